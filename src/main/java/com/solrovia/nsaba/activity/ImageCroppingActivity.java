/*
 * Lets the client mark part of a photo and hands that part back in the photo's own pixels. Picasso
 * loads the photo into target, which keeps the bitmap for onDone. The touch listener records the
 * drag and moves the selection view over it. onDone maps the drag from view coordinates to photo
 * pixels with toPhoto and finishes with RESULT_OK.
 */
package com.solrovia.nsaba.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.solrovia.nsaba.R;

/**
 * Shows the photo of the "image" extra; the client drags a rectangle over it. Done returns the
 * rectangle in the photo's pixels (fromX, fromY, width, height; the whole photo when nothing was
 * dragged) and finalPrice, the "startPrice" extra.
 */
public class ImageCroppingActivity extends BaseActivity {

    private ImageView image;
    private View selection;
    private Bitmap photo;
    /** The drag's first and last points, in the image view's coordinates. */
    private float startX, startY, endX, endY;

    /** Held here because Picasso keeps only a weak reference to it. */
    private final Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // photo stays null until this runs, and onDone does nothing until then.
            photo = bitmap;
            image.setImageBitmap(bitmap);
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cropping);
        image = (ImageView) findViewById(R.id.crop_image);
        selection = findViewById(R.id.crop_selection);
        Picasso.with(this).load(getIntent().getStringExtra("image")).into(target);
        image.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN moves the start point; every later MOVE and the final UP move
                // only the end point, so the rectangle always spans from where the finger went
                // down to where it is now.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    startX = event.getX();
                    startY = event.getY();
                }
                endX = event.getX();
                endY = event.getY();
                // The corner is the smaller of each pair, so a drag up or to the left still gives
                // a positive width and height.
                selection.setX(Math.min(startX, endX));
                selection.setY(Math.min(startY, endY));
                selection.getLayoutParams().width = (int) Math.abs(endX - startX);
                selection.getLayoutParams().height = (int) Math.abs(endY - startY);
                selection.requestLayout();
                // Returning true claims the gesture, so the view keeps receiving the MOVE and UP
                // events.
                return true;
            }
        });
    }

    public void onDone(View v) {
        if (photo == null) {
            return;
        }
        // The image view fits the photo in its centre, scaled by scale.
        float scale = Math.min((float) image.getWidth() / photo.getWidth(), (float) image.getHeight() / photo.getHeight());
        // left and top are the blank margins around the fitted photo. For example, a 1000x500 view
        // and a 2000x2000 photo give scale min(0.5, 0.25) = 0.25, left (1000 - 500) / 2 = 250 and
        // top 0.
        float left = (image.getWidth() - photo.getWidth() * scale) / 2;
        float top = (image.getHeight() - photo.getHeight() * scale) / 2;
        // Each corner is mapped and clamped on its own, and width and height are the differences
        // of the clamped corners, so a drag that runs off the photo is cut at its edge.
        int fromX = toPhoto(Math.min(startX, endX), left, scale, photo.getWidth());
        int fromY = toPhoto(Math.min(startY, endY), top, scale, photo.getHeight());
        int width = toPhoto(Math.max(startX, endX), left, scale, photo.getWidth()) - fromX;
        int height = toPhoto(Math.max(startY, endY), top, scale, photo.getHeight()) - fromY;
        // A tap, a drag that lies wholly in a margin, or no drag at all (all four points still 0)
        // maps both corners to the same value and gives a zero side; the whole photo is returned
        // then.
        if (width == 0 || height == 0) {
            fromX = 0;
            fromY = 0;
            width = photo.getWidth();
            height = photo.getHeight();
        }
        Intent result = new Intent();
        result.putExtra("fromX", fromX);
        result.putExtra("fromY", fromY);
        result.putExtra("width", width);
        result.putExtra("height", height);
        // The price goes back unchanged, or 0 when the caller gave no startPrice.
        result.putExtra("finalPrice", getIntent().getDoubleExtra("startPrice", 0));
        setResult(RESULT_OK, result);
        finish();
    }

    /** A point of the view on the photo, kept inside it. */
    private static int toPhoto(float viewPosition, float offset, float scale, int size) {
        // With the numbers above, view x 400 gives (400 - 250) / 0.25 = 600. View x 100 gives
        // -600, clamped to 0, and view x 900 gives 2600, clamped to 2000.
        return Math.max(0, Math.min(size, Math.round((viewPosition - offset) / scale)));
    }
}
