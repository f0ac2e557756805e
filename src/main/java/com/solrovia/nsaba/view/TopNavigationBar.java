/*
 * A horizontal bar built in code, holding the left image, then a title that fills the remaining
 * width, then the right image, in that child order. Image clicks are forwarded to the hosting
 * activity's onTopLeftClick and onTopRightClick, so the bar must sit in a BaseActivity.
 */
package com.solrovia.nsaba.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.nsaba.R;
import com.solrovia.nsaba.activity.BaseActivity;

/** The bar on top of a screen: an image on each side, calling the activity's onTopLeftClick / onTopRightClick, and a title. */
public class TopNavigationBar extends LinearLayout {

    private final ImageView leftImage;
    private final ImageView rightImage;
    private final TextView title;

    public TopNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.main_purple_color);
        setGravity(Gravity.CENTER_VERTICAL);
        leftImage = new ImageView(context);
        title = new TextView(context);
        title.setGravity(Gravity.CENTER);
        title.setTextColor(Color.WHITE);
        title.setTextSize(18);
        rightImage = new ImageView(context);
        addView(leftImage);
        // Width 0 with weight 1 makes the title take all the space between the images, and its
        // text is centred there.
        addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(rightImage);
        // The cast happens on each click, so a context that isn't a BaseActivity fails with
        // ClassCastException only when an image is clicked.
        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getContext()).onTopLeftClick(v);
            }
        });
        rightImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) getContext()).onTopRightClick(v);
            }
        });
    }

    public void setLeftImage(int resId, int color) {
        leftImage.setImageResource(resId);
        // The tint is set with every image change, so callers pass it each time.
        leftImage.setColorFilter(color);
    }

    public void setRightImage(int resId, int color) {
        rightImage.setImageResource(resId);
        rightImage.setColorFilter(color);
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
