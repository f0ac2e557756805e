/*
 * Builds the gallery screen from WZApplication.userInfo, which must already hold a logged-in
 * client or the screen goes straight back to the start screen. Every photo of every folder becomes
 * one (folder, file) index pair in listImages, shown in a two-column grid of UserImageItemView
 * cells. The main product's chosen photos go into a horizontal strip, each image tagged with its
 * address. Text views show the album, favourite, quick-album and sharing counts. The update
 * methods are public so the strip and the counts can change after a selection changes.
 */
package com.solrovia.nsaba.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.solrovia.nsaba.R;
import com.solrovia.nsaba.WZApplication;
import com.solrovia.nsaba.entity.ProductInfo;
import com.solrovia.nsaba.utils.Pair;
import com.solrovia.nsaba.utils.Utils;
import com.solrovia.nsaba.view.TopNavigationBar;
import com.solrovia.nsaba.view.UserImageItemView;

import java.util.ArrayList;
import java.util.List;

/** The client's gallery: every photo as a UserImageItemView cell, the main product's photos in a strip, and the counts. */
public class UserGalleryActivity extends BaseActivity {

    public String title;

    /** Set when a selection changed, so a menu would be built again. */
    public boolean isMenuRefresh;

    public RecyclerView.Adapter<RecyclerView.ViewHolder> userGalleryRvAdapterAdapter;

    /**
     * Each entry is (folder index in userInfo.images, file index in that folder's files), and its
     * place in this list is its grid position.
     */
    private final List<Pair<Integer, Integer>> listImages = new ArrayList<Pair<Integer, Integer>>();

    private LinearLayout layoutPreview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return after startOver matters: without it the rest of onCreate would read a null
        // userInfo.
        if (WZApplication.userInfo == null || !WZApplication.userInfo.isLogined()) {
            startOver();
            return;
        }
        setContentView(R.layout.activity_user_gallery);
        title = getString(R.string.gallery_title);
        ((TopNavigationBar) findViewById(R.id.top_nav_bar)).setTitle(title);
        layoutPreview = (LinearLayout) findViewById(R.id.layout_preview);

        // Folders of 3 and 2 files give (0,0), (0,1), (0,2), (1,0), (1,1), so grid cell 3 is the
        // first file of the second folder.
        for (int i = 0; i < WZApplication.userInfo.images.size(); i++) {
            for (int j = 0; j < WZApplication.userInfo.images.get(i).files.size(); j++) {
                listImages.add(Pair.create(i, j));
            }
        }
        userGalleryRvAdapterAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // All cells are of one kind, so viewType plays no part and the holder is an empty
                // anonymous subclass that wraps the item view.
                return new RecyclerView.ViewHolder(new UserImageItemView(UserGalleryActivity.this)) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((UserImageItemView) holder.itemView).setInfo(listImages.get(position), false);
            }

            @Override
            public int getItemCount() {
                return listImages.size();
            }
        };
        RecyclerView grid = (RecyclerView) findViewById(R.id.gallery_grid);
        grid.setLayoutManager(new GridLayoutManager(this, 2));
        grid.setAdapter(userGalleryRvAdapterAdapter);

        // Every product marked isMainProduct is shown. If more than one is marked, their photos
        // share the strip and the album count ends as the last one's size.
        for (ProductInfo product : WZApplication.userInfo.products) {
            if (product.isMainProduct) {
                for (Pair<Integer, Integer> pair : product.images) {
                    // The address built here is also the strip image's tag, so removing the photo
                    // later needs the same address.
                    updateScrollableImagePreview(Utils.getUrl(WZApplication.userInfo, pair), true);
                }
                updateAlbumBottomPreviewForMainProduct(product.images.size());
            }
        }
        updateAlbumBottomPreviewForFavoriteProduct(WZApplication.userInfo.favouriteImages.size());
        onQuickAlbumAddedRemoved(true, null, WZApplication.userInfo.numberOfImagesQuickAlbum);
        setupSharingLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        application.handleScreenTrackingAnalytics("UserGalleryActivity");
    }

    /** The quick album's count, as the server gave it. */
    public void onQuickAlbumAddedRemoved(boolean isAdd, String url, int quickAlbumCount) {
        ((TextView) findViewById(R.id.text_quick_album_count))
                .setText(getString(R.string.quick_album_count, quickAlbumCount));
    }

    /** Adds that photo to the main product's strip, or takes it out. */
    public void updateScrollableImagePreview(String url, boolean isAdd) {
        if (isAdd) {
            ImageView preview = new ImageView(this);
            preview.setTag(url);
            preview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Each strip image is a square as tall as the strip's layout height, so the strip
            // needs a fixed height in the layout, not a wrap or match constant.
            int size = layoutPreview.getLayoutParams().height;
            layoutPreview.addView(preview, new LinearLayout.LayoutParams(size, size));
            // The strip loads the small version of the photo, while the tag keeps the full
            // address.
            Picasso.with(this).load(Utils.getSmallImageUrl(url)).into(preview);
        } else {
            // findViewWithTag returns the first view whose tag equals url, so a photo added twice
            // needs two removals.
            layoutPreview.removeView(layoutPreview.findViewWithTag(url));
        }
    }

    public void updateAlbumBottomPreviewForMainProduct(int count) {
        ((TextView) findViewById(R.id.text_album_count)).setText(getString(R.string.album_count, count));
    }

    public void updateAlbumBottomPreviewForFavoriteProduct(int count) {
        ((TextView) findViewById(R.id.text_favorite_count)).setText(getString(R.string.favorite_count, count));
    }

    /** Shows the photo large, titled with its name. */
    public void goToCarosel(String url, String fileName) {
        ImageView photo = new ImageView(this);
        // adjustViewBounds keeps the photo's proportions inside the dialog.
        photo.setAdjustViewBounds(true);
        Picasso.with(this).load(url).into(photo);
        new AlertDialog.Builder(this).setTitle(fileName).setView(photo).show();
    }

    /** The bar with the number of photos marked for sharing, hidden when there are none. */
    public void setupSharingLayout() {
        TextView textSharing = (TextView) findViewById(R.id.text_sharing);
        int count = WZApplication.userInfo.sharingImages.size();
        textSharing.setText(getString(R.string.sharing_count, count));
        // GONE rather than INVISIBLE, so the bar takes no space when no photo is marked.
        textSharing.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }
}
