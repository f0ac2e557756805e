/*
 * Lets a logged-in user pick photos from their own image groups, within a minimum and maximum
 * count, and add them to the cart with a product. onCreate reads the product and bounds, and each
 * onResume rebuilds a flat list of (group, file) index pairs and a fresh grid adapter. The
 * adapter's checkbox listeners keep the shared checkedPositions set and the "selected" label up to
 * date. onAddToCart checks the count, then either sends a single picture through
 * ImageCroppingActivity, whose result comes back through onActivityResult, or goes straight to
 * addToCart. addToCart chains GetPropertiesTask and SaveProductInCartTask, then replaces this
 * screen with UserCartActivity.
 */
package com.solrovia.nsaba.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.solrovia.nsaba.R;
import com.solrovia.nsaba.WZApplication;
import com.solrovia.nsaba.entity.ColorItem;
import com.solrovia.nsaba.entity.OptionInfo;
import com.solrovia.nsaba.entity.OptionPriceInfo;
import com.solrovia.nsaba.network.GetPropertiesTask;
import com.solrovia.nsaba.network.SaveProductInCartTask;
import com.solrovia.nsaba.utils.MyLog;
import com.solrovia.nsaba.utils.Pair;
import com.solrovia.nsaba.view.TopNavigationBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserGalleryForProductActivity extends BaseActivity {

    private RecyclerView mProductsRecyclerView;

    private Spinner spinnerFolder;

    private Button btnSelectAll;

    private TextView textSelectDescription;

    private TextView textSelectedValue;

    /**
     * HTML template whose %s gets the current selection count through String.format.
     */
    private String mSelectedText;

    /**
     * Plain-text bounds message shown in toasts whenever a selection falls outside the bounds.
     */
    private String mSelectedDescription;

    /**
     * Same message as mSelectedDescription, with the numbers wrapped in bold tags for the
     * on-screen label.
     */
    private String mSelectedDescriptionHtmlFormat;

    TopNavigationBar topNavigationBar;

    /**
     * These keys name the incoming Intent extras and also the Bundle entries written by
     * onSaveInstanceState.
     */
    public static final String EXTRA_JSON_OPTIONS = "com.solrovia.nsaba.activity.UserGalleryForProductActivity.EXTRA_JSON_OPTIONS";
    public static final String EXTRA_PRODUCT_ID = "com.solrovia.nsaba.activity.UserGalleryForProductActivity.EXTRA_PRODUCT_ID";
    public static final String EXTRA_MIN_VAL = "com.solrovia.nsaba.activity.UserGalleryForProductActivity.EXTRA_MIN_VAL";
    public static final String EXTRA_MAX_VAL = "com.solrovia.nsaba.activity.UserGalleryForProductActivity.EXTRA_MAX_VAL";
    public static final String EXTRA_TOTAL_PRICE = "com.solrovia.nsaba.activity.UserGalleryForProductActivity.EXTRA_TOTAL_PRICE";
    public static final String EXTRA_NEED_CROPPING = "com.solrovia.nsaba.activity.UserGalleryForProductActivity.EXTRA_NEED_CROPPING";
    public static final String EXTRA_CROPPING_PROPERTIES = "com.solrovia.nsaba.activity.UserGalleryForProductActivity.EXTRA_CROPPING_PROPERTIES";

    private static final int REQUEST_CROPPING_IMAGE = 1;

    /**
     * Maps each grid position to (index into userInfo.images, index into that entry's files). With
     * two groups of 2 and 3 files, the list is (0,0),(0,1),(1,0),(1,1),(1,2), so position 3
     * resolves to group 1, file 1.
     */
    private List<Pair<Integer, Integer>> listImages;

    private long mProductId;

    private int mMinValue;

    /**
     * Zero means no maximum was given; refreshGallery replaces it with the total number of images.
     */
    private int mMaxValue;

    private String mOptions;

    private double mTotalPrice;

    /**
     * The cropping fields come only from the Intent and are read again on every onCreate, so they
     * are not kept in the saved state.
     */
    private boolean mNeedCropping;

    private int mCroppingProperties;

    /**
     * Grid positions (indexes into listImages) that are currently checked, shared by the adapter,
     * the label, onAddToCart and addToCart. Being a set, adding a position twice is harmless, and
     * refreshGallery never clears it, so checks survive the adapter rebuild on each resume.
     */
    @NonNull
    private Set<Integer> checkedPositions = new HashSet<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag picks between the left-to-right layout and the _rtl variant.
        if (WZApplication.photographerInfo.isEnglishVersion()) {
            setContentView(R.layout.activity_gallery_for_product);
        } else {
            setContentView(R.layout.activity_gallery_for_product_rtl);
        }
        // Only logged-in users get the screen set up; anyone else goes to startOver.
        if (WZApplication.userInfo != null
                && WZApplication.userInfo.isLogined()) {
            // On a fresh start, missing extras fall back to -1 for the product and 0 for the rest;
            // on a restore, the values come from the keys that onSaveInstanceState wrote.
            if(savedInstanceState == null) {
                mProductId = getIntent().getLongExtra(EXTRA_PRODUCT_ID, -1);
                mMinValue = getIntent().getIntExtra(EXTRA_MIN_VAL, 0);
                mMaxValue = getIntent().getIntExtra(EXTRA_MAX_VAL, 0);
                mOptions = getIntent().getStringExtra(EXTRA_JSON_OPTIONS);
                mTotalPrice = getIntent().getDoubleExtra(EXTRA_TOTAL_PRICE, 0);
            }
            else{
                mProductId = savedInstanceState.getLong(EXTRA_PRODUCT_ID);
                mMinValue = savedInstanceState.getInt(EXTRA_MIN_VAL);
                mMaxValue = savedInstanceState.getInt(EXTRA_MAX_VAL);
                mOptions = savedInstanceState.getString(EXTRA_JSON_OPTIONS);
                mTotalPrice = savedInstanceState.getDouble(EXTRA_TOTAL_PRICE, 0);
            }

            mNeedCropping = getIntent().getBooleanExtra(EXTRA_NEED_CROPPING, false);
            mCroppingProperties = getIntent().getIntExtra(EXTRA_CROPPING_PROPERTIES, 0);

            if (mProductId == -1) {
                finish();
            }

            mSelectedText = "<b>"
                    + WZApplication.photographerInfo.txtSelected + ":</b> %s";
            topNavigationBar = (TopNavigationBar) findViewById(R.id.top_nav_bar);
            textSelectDescription = (TextView) findViewById(R.id.text_select_description);
            textSelectedValue = (TextView) findViewById(R.id.text_selected_value);
            mProductsRecyclerView = (RecyclerView) findViewById(R.id.folder_grid);
            btnSelectAll = (Button) findViewById(R.id.button_select_all);
            btnSelectAll.setText(WZApplication.photographerInfo.txtAll);
            // The adapter is null until onResume has run refreshGallery, so a tap before that does
            // nothing.
            btnSelectAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RecyclerView.Adapter adapter = mProductsRecyclerView.getAdapter();

                    if (adapter != null)
                        ((GalleryRecyclerViewAdapter) adapter).selectAll();
                }
            });
            spinnerFolder = (Spinner) findViewById(R.id.spinner_folder);
            ((Button) findViewById(R.id.btn_add_cart))
                    .setText(WZApplication.photographerInfo.txtAddToCart);

            // Two columns with vertical orientation; the last argument keeps the layout from being
            // reversed.
            mProductsRecyclerView.setLayoutManager(new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false));
            initLayout();
        } else {
            startOver();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXTRA_PRODUCT_ID, mProductId);
        outState.putInt(EXTRA_MIN_VAL, mMinValue);
        outState.putInt(EXTRA_MAX_VAL, mMaxValue);
        outState.putString(EXTRA_JSON_OPTIONS, mOptions);
        outState.putDouble(EXTRA_TOTAL_PRICE, mTotalPrice);
    }

    /**
     * Rebuilds the image list, the bounds texts, the label and a new adapter; it runs on every
     * onResume, including the first one after onCreate.
     */
    private void refreshGallery() {
        listImages = new ArrayList<>();

        // Flattens the nested groups and files in order, one pair per file.
        for (int i = 0; i < WZApplication.userInfo.images.size(); i++)
            for (int j = 0; j < WZApplication.userInfo.images.get(i).files.size(); j++) {
                listImages.add(Pair.create(i, j));
            }
        // Example: with no maximum given and 5 images in total, the maximum becomes 5. The new
        // value is then stored by the next onSaveInstanceState.
        if (mMaxValue == 0)
            mMaxValue = listImages.size();
        // With min 1 and max 5, "{min}" becomes "1" and "{max}" becomes "5" in the toast text.
        mSelectedDescription = WZApplication.photographerInfo
                .txtselectUpFrom.replace("{min}", "" + mMinValue);

        mSelectedDescription = mSelectedDescription.replace("{max}", "" + mMaxValue);

        // With the same numbers, "{min}" becomes "<b>1</b>" and "{max}" becomes "<b>5</b>", so
        // Html.fromHtml shows them in bold.
        mSelectedDescriptionHtmlFormat = WZApplication.photographerInfo
                .txtselectUpFrom.replace("{min}", "<b>" + mMinValue + "</b>");
        mSelectedDescriptionHtmlFormat = mSelectedDescriptionHtmlFormat.replace("{max}", "<b>" + mMaxValue + "</b>");

        textSelectDescription.setText(Html.fromHtml(mSelectedDescriptionHtmlFormat));
        // The label shows what checkedPositions already holds, e.g. after a resume.
        textSelectedValue.setText(Html.fromHtml(String.format(mSelectedText, checkedPositions.size())));

        // Each bind reads checkedPositions, so positions checked before the rebuild appear checked
        // again.
        mProductsRecyclerView.setAdapter(new GalleryRecyclerViewAdapter(getActivity(), listImages));
    }

    public void initLayout() {
        topNavigationBar = (TopNavigationBar) findViewById(R.id.top_nav_bar);

        // The back arrow and the drawer icon swap sides between the two language layouts.
        if (WZApplication.photographerInfo.isEnglishVersion()) {
            topNavigationBar.setLeftImage(R.drawable.back_arrow, WZApplication.photographerInfo.titleFontColor);
            topNavigationBar.setRightImage(R.drawable.ic_button_drawer, WZApplication.photographerInfo.titleFontColor);
        } else {
            topNavigationBar.setLeftImage(R.drawable.ic_button_drawer, WZApplication.photographerInfo.titleFontColor);
            topNavigationBar.setRightImage(R.drawable.back_arrow, WZApplication.photographerInfo.titleFontColor);
        }

        topNavigationBar.setTitle(WZApplication.photographerInfo.txtShoppingCart);

        // The folder spinner holds one fixed placeholder entry.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item,
                new String[]{"Select folder..."});

        spinnerFolder.setAdapter(adapter);

        onTopLeftClick(null);
    }

    /**
     * Finishes the screen, whichever icon is on the right in the current layout.
     */
    @Override
    public void onTopRightClick(View v) {
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();

        application.handleScreenTrackingAnalytics("UserGalleryForProductActivity");

        refreshGallery();
    }

    /**
     * Handles only a successful crop. It packs the returned rectangle into
     * {"x","y","width","height"} (a missing extra counts as 0) and adds to the cart with the price
     * the cropper returned. Any other result adds nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CROPPING_IMAGE:
                    int width = data.getIntExtra("width", 0);
                    int height = data.getIntExtra("height", 0);
                    int fromX = data.getIntExtra("fromX", 0);
                    int fromY = data.getIntExtra("fromY", 0);
                    double finalPrice = data.getDoubleExtra("finalPrice", 0);

                    JSONObject croppingObject = new JSONObject();

                    try {
                        croppingObject.put("x", fromX);
                        croppingObject.put("y", fromY);
                        croppingObject.put("width", width);
                        croppingObject.put("height", height);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    addToCart(croppingObject, finalPrice);
                    break;
            }
        }
    }

    /**
     * Entry point for the add-to-cart button. A count outside [min, max] only shows the bounds
     * toast; for example, with min 1 and 0 checked, nothing is sent.
     */
    public void onAddToCart(View v) {
        int checkedSize = checkedPositions.size();

        if (checkedSize < mMinValue || checkedSize > mMaxValue) {
            Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
        } else {
            // Cropping applies only when exactly one picture is checked; with several pictures the
            // product is added uncropped at mTotalPrice.
            if (mNeedCropping && checkedSize == 1) {
                String pictureUri = "";
                // The set holds exactly one position here; it is resolved through listImages to
                // that file's URL.
                Iterator<Integer> itr = checkedPositions.iterator();
                if (itr.hasNext()) {
                    int position = itr.next();
                    Pair<Integer, Integer> pair = listImages.get(position);
                    int i = pair.first;
                    int j = pair.second;

                    pictureUri = WZApplication.userInfo.images.get(i).files.get(j);
                }

                // The extras below are what ImageCroppingActivity receives, and its result returns
                // under REQUEST_CROPPING_IMAGE.
                Intent cropIntent = new Intent(this, ImageCroppingActivity.class);
                cropIntent.putExtra("image", pictureUri);
                cropIntent.putExtra("croppingProperty", mCroppingProperties);
                cropIntent.putExtra("productId", mProductId);
                cropIntent.putExtra("positionProduct", 0);
                cropIntent.putExtra("startPrice", mTotalPrice);

                startActivityForResult(cropIntent, REQUEST_CROPPING_IMAGE);

                // Returning here means the cart entry is built only after the crop result arrives.
                return;
            }

            addToCart(null, mTotalPrice);
        }
    }

    /**
     * Sends the checked pictures to the cart. croppingObject is null unless the entry comes from
     * the crop path, and finalPrice is either mTotalPrice or the cropper's price. The count is
     * captured at call time. The cart request is built and sent only once GetPropertiesTask calls
     * back.
     */
    private void addToCart(final JSONObject croppingObject, final double finalPrice) {
        final int checkedSize = checkedPositions.size();

        new GetPropertiesTask(getActivity(), mProductId, true, new GetPropertiesTask.OnGetPropertieslistener() {
            @Override
            public void onResponse(ArrayList<OptionInfo> listOpetionInfo,
                                   ArrayList<OptionPriceInfo> listOptionPriceInfo, ColorItem c, double price) {
                JSONObject obj = new JSONObject();

                try {
                    obj.put("uguid", WZApplication.userInfo.GUID);
                    // The product id goes as a decimal string, the count is fixed at 1, and
                    // variant is the literal string "{}".
                    obj.put("productID", String.format("%d",mProductId));
                    obj.put("count", 1);
                    obj.put("totalPrice", finalPrice);
                    obj.put("variant", "{}");

                    // mOptions holds JSON text from the caller. If it is malformed, the
                    // JSONException skips every key after this one, but the save below still runs.
                    if(mOptions != null)
                        obj.put("options", new JSONObject(mOptions));

                    // One picture goes under "picture" as a single string; several go under
                    // "pictures" as an array in the set's iteration order, which HashSet does not
                    // tie to grid order.
                    if (checkedSize == 1) {
                        Iterator<Integer> itr = checkedPositions.iterator();
                        if (itr.hasNext()) {
                            int position = itr.next();
                            Pair<Integer, Integer> pair = listImages.get(position);
                            int i = pair.first;
                            int j = pair.second;

                            obj.put("picture", WZApplication.userInfo.images.get(i).files.get(j));
                        }
                    } else {
                        JSONArray jsonPictures = new JSONArray();

                        for (int position : checkedPositions) {
                            Pair<Integer, Integer> pair = listImages.get(position);
                            int i = pair.first;
                            int j = pair.second;

                            jsonPictures.put(WZApplication.userInfo.images.get(i).files.get(j));
                        }
                        obj.put("pictures", jsonPictures);
                    }

                    if (croppingObject != null) {
                        obj.put("croppingData", croppingObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On the save callback, whatever valid is, it logs an analytics event (for example
                // a price of 12.5 is formatted as "12.50"), closes this screen and opens the cart.
                new SaveProductInCartTask(getActivity(), obj, true,
                        new SaveProductInCartTask.OnSaveProductInCartListner() {
                            @Override
                            public void OnSaveProductInCart(boolean valid) {
                                application.handleEventTrackingAnalytics("UserProduct", "Add Product To Cart",
                                        String.format("ProductID: %s Price:%.2f"
                                                , "" + mProductId, finalPrice));

                                finish();
                                Intent intent = new Intent(getActivity(), UserCartActivity.class);
                                startActivity(intent);
                            }
                        }).execute();
            }
        }).execute();


    }

    /**
     * Inner class, so it reads and writes the activity's checkedPositions, mMaxValue,
     * mSelectedDescription and textSelectedValue directly.
     */
    private class GalleryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final Context mContext;

        /**
         * The same list instance that refreshGallery stores in the activity field of the same
         * name.
         */
        private final List<Pair<Integer, Integer>> listImages;

        public GalleryRecyclerViewAdapter(Context context, List<Pair<Integer, Integer>> listImages) {
            mContext = context;
            this.listImages = listImages;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.item_product_gallery, parent, false);

            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((ViewHolder) holder).bind(listImages.get(position));
        }

        @Override
        public int getItemCount() {
            return listImages != null ? listImages.size() : 0;
        }

        /**
         * Toggles between all checked and none checked. It refuses with the bounds toast when
         * there are more images than the maximum. With 4 images, max 5 and 2 checked, the first
         * press checks all 4 and a second press clears them. Only the count is compared, not which
         * positions are in the set.
         */
        public void selectAll() {
            if (listImages.size() > mMaxValue) {
                Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
                return;
            }

            if (checkedPositions.size() == listImages.size())
                checkedPositions.clear();
            else {
                for (int i = 0, len = listImages.size(); i < len; i++) {
                    checkedPositions.add(i);
                }
            }

            // Rebinding every row lets each bind set its checkbox from the updated set.
            notifyDataSetChanged();
        }

        /**
         * Item ids are simply the positions.
         */
        @Override
        public long getItemId (int nPosition)
        {
            return nPosition;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private final ImageView ivImage;
            private final CheckBox checked;
            private final View layoutContainer;

            public ViewHolder(View itemView) {
                super(itemView);

                ivImage = (ImageView) itemView.findViewById(R.id.image_view);
                checked = (CheckBox) itemView.findViewById(R.id.checkbox);
                layoutContainer = itemView.findViewById(R.id.layout_container);

                // Tapping the image flips the checkbox, unless it would add a check while the
                // maximum is already reached. setChecked then fires onCheckedChanged, which
                // updates the set.
                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!checked.isChecked() && checkedPositions.size() >= mMaxValue) {
                            Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
                        } else {
                            checked.setChecked(!checked.isChecked());
                        }
                    }
                });

                // A CompoundButton toggles and fires onCheckedChanged before this click listener
                // runs, so the new position is already counted here. For example, with max 3 and 3
                // already checked, a fourth tap makes the size 4, which triggers the toast and an
                // uncheck that removes it again.
                checked.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checked.isChecked() && checkedPositions.size() > mMaxValue) {
                            Toast.makeText(getActivity(), mSelectedDescription, Toast.LENGTH_SHORT).show();
                            checked.setChecked(false);
                        }
                    }
                });

                // This listener is the only place where the grid changes checkedPositions. It keys
                // the set by adapter position and also sets or clears the green selected border.
                checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            checkedPositions.add(getAdapterPosition());
                            layoutContainer.setBackgroundResource(R.drawable.green_border_rectangle_selected_images);
                        } else {
                            checkedPositions.remove(getAdapterPosition());
                            layoutContainer.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        }

                        textSelectedValue.setText(Html.fromHtml(String.format(mSelectedText, checkedPositions.size())));
                    }
                });
            }

            /**
             * Resolves the pair to a file URL, starts an asynchronous Picasso load that shows a
             * transparent placeholder until the image arrives, and restores the checkbox from
             * checkedPositions.
             */
            public void bind(Pair<Integer, Integer> pair) {
                int i = pair.first;
                int j = pair.second;

                String imageUrl = WZApplication.userInfo.images.get(i).files.get(j);
                int posLastIndex = imageUrl.lastIndexOf(".");
                imageUrl =
                        imageUrl.substring(0, posLastIndex) +
                                imageUrl.substring(posLastIndex);
                MyLog.d("Image = %s", imageUrl);

                itemView.setTag(pair);

                Picasso.with(mContext)
                        .load(imageUrl)
                        .placeholder(android.R.color.transparent)
                        .into(ivImage);

                // setChecked fires the listener only when the state actually changes, so a
                // recycled row has its border and set entry corrected, while an unchanged row
                // triggers nothing.
                if (checkedPositions.contains(getAdapterPosition())) {
                    checked.setChecked(true);
                } else {
                    checked.setChecked(false);
                }
            }
        }
    }
}
