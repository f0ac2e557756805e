/*
 * Robolectric tests of UserGalleryForProductActivity, which picks photos for one product, and of
 * ImageCroppingActivity. open() always passes product 6, a minimum of one photo, a total of 45.5
 * and a JSON option, and varies only the maximum and the cropping flag. Photos are picked by
 * tapping a cell's image or its checkbox. Add to cart is judged by the entries the stub records
 * and by the next activity started.
 */
package com.solrovia.nsaba;

import static com.solrovia.nsaba.activity.UserGalleryForProductActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.nsaba.activity.ImageCroppingActivity;
import com.solrovia.nsaba.activity.LoginActivity;
import com.solrovia.nsaba.activity.UserCartActivity;
import com.solrovia.nsaba.activity.UserGalleryForProductActivity;
import com.solrovia.nsaba.stub.PhotographerServer;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ProductPickerTest extends StubServerTest {

    /**
     * Built from a minimum of 1 and a maximum of 2; the same text is the toast for any refused
     * pick or for too few photos.
     */
    private static final String HINT = "Select from 1 to 2 photos";

    private PhotographerServer.Client client;
    private ActivityController<UserGalleryForProductActivity> controller;
    private UserGalleryForProductActivity picker;

    /**
     * Logs in first, and keeps the controller so tests can recreate, pause and resume the picker.
     */
    private void open(int max, boolean cropping) {
        client = login(CODE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserGalleryForProductActivity.class)
                .putExtra(EXTRA_PRODUCT_ID, 6L).putExtra(EXTRA_MIN_VAL, 1).putExtra(EXTRA_MAX_VAL, max)
                .putExtra(EXTRA_TOTAL_PRICE, 45.5).putExtra(EXTRA_JSON_OPTIONS, "{\"Size\":\"30x40\"}")
                .putExtra(EXTRA_NEED_CROPPING, cropping).putExtra(EXTRA_CROPPING_PROPERTIES, 1);
        controller = Robolectric.buildActivity(UserGalleryForProductActivity.class, intent).setup();
        picker = controller.get();
    }

    /**
     * A child index among the laid-out cells, not an adapter position.
     */
    private ViewGroup cell(int position) {
        return (ViewGroup) ((RecyclerView) picker.findViewById(R.id.folder_grid)).getChildAt(position);
    }

    private CheckBox box(int position) {
        return (CheckBox) cell(position).findViewById(R.id.checkbox);
    }

    private String text(int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    /**
     * Returns the stub's cart, which stays empty when nothing was sent.
     */
    private List<JSONObject> addToCart() {
        picker.findViewById(R.id.btn_add_cart).performClick();
        settle();
        return client.cart;
    }

    /**
     * The stub user has five photos.
     */
    @Test
    public void opensWithTheTextsAndAllPhotosInTwoColumns() {
        open(2, false);
        RecyclerView grid = (RecyclerView) picker.findViewById(R.id.folder_grid);
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(HINT, text(R.id.text_select_description));
        assertEquals("Selected: 0", text(R.id.text_selected_value));
        assertEquals("All", text(R.id.button_select_all));
        assertEquals("Add to cart", text(R.id.btn_add_cart));
    }

    /**
     * With no login the picker finishes and starts LoginActivity; when logged in but given no
     * product extras, it still finishes.
     */
    @Test
    public void closesWithoutAProductAndStartsOverWithoutALogin() {
        UserGalleryForProductActivity noUser = Robolectric.buildActivity(UserGalleryForProductActivity.class).create().get();
        assertTrue(noUser.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(noUser).getNextStartedActivity().getComponent().getClassName());

        login(CODE);
        assertTrue(Robolectric.buildActivity(UserGalleryForProductActivity.class).create().get().isFinishing());
    }

    /**
     * The image and the checkbox both select a photo, and a selected cell loses its plain
     * ColorDrawable background.
     */
    @Test
    public void photoAndCheckboxPickUpToTheCap() {
        open(2, false);
        cell(0).findViewById(R.id.image_view).performClick();
        box(1).performClick();
        assertEquals("Selected: 2", text(R.id.text_selected_value));
        assertFalse(cell(0).getBackground() instanceof ColorDrawable);

        // A third pick by image is refused and shows the hint.
        cell(2).findViewById(R.id.image_view).performClick();
        assertFalse(box(2).isChecked());
        assertEquals(HINT, ShadowToast.getTextOfLatestToast());
        // Clearing the toast proves that the checkbox path also shows the hint, rather than
        // leaving the earlier toast.
        ShadowToast.reset();
        box(3).performClick();
        assertFalse(box(3).isChecked());
        assertEquals(HINT, ShadowToast.getTextOfLatestToast());

        // Tapping a picked photo's image unpicks it and restores the plain background.
        cell(0).findViewById(R.id.image_view).performClick();
        assertEquals("Selected: 1", text(R.id.text_selected_value));
        assertTrue(cell(0).getBackground() instanceof ColorDrawable);
    }

    /**
     * A maximum of 5 equals the photo count, so All picks every photo and a second click clears
     * them.
     */
    @Test
    public void allSelectsAndClearsUnlessThereAreMorePhotosThanTheCap() {
        open(5, false);
        picker.findViewById(R.id.button_select_all).performClick();
        settle();
        assertEquals("Selected: 5", text(R.id.text_selected_value));
        assertTrue(box(3).isChecked());
        picker.findViewById(R.id.button_select_all).performClick();
        settle();
        assertEquals("Selected: 0", text(R.id.text_selected_value));

        // open() logs in again and replaces the client, controller and picker; with a maximum of
        // 2, All is refused and nothing is picked.
        open(2, false);
        picker.findViewById(R.id.button_select_all).performClick();
        settle();
        assertEquals(HINT, ShadowToast.getTextOfLatestToast());
        assertEquals("Selected: 0", text(R.id.text_selected_value));
    }

    /**
     * No photo is below the minimum of 1, so nothing is sent and no activity starts.
     */
    @Test
    public void tooFewPhotosSendNothing() {
        open(2, false);
        assertTrue(addToCart().isEmpty());
        assertEquals(HINT, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());
    }

    @Test
    public void onePhotoGoesUnderPictureThenTheCartOpens() throws Exception {
        open(2, false);
        // Box 1 holds Ceremony/IMG.2.jpg.
        box(1).performClick();
        JSONObject entry = addToCart().get(0);
        // One photo goes under "picture"; getString reads productID as "6" whatever JSON type it
        // holds, and the price and options come from the extras.
        assertEquals(server.url() + "photos/Ceremony/IMG.2.jpg", entry.getString("picture"));
        assertEquals("6", entry.getString("productID"));
        assertEquals(45.5, entry.getDouble("totalPrice"), 0);
        assertEquals("30x40", entry.getJSONObject("options").getString("Size"));
        // After sending, the cart opens and the picker finishes.
        assertEquals(UserCartActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void severalPhotosGoUnderPictures() throws Exception {
        open(2, false);
        box(0).performClick();
        box(3).performClick();
        // Two photos go under "pictures" in no checked order, so both are joined and searched; the
        // space in Dance 1 arrives encoded as %20.
        JSONArray pictures = addToCart().get(0).getJSONArray("pictures");
        String both = pictures.getString(0) + " " + pictures.getString(1);
        assertTrue(both, both.contains("Ceremony/IMG.1.jpg") && both.contains("Party/Dance%201.jpg"));
    }

    @Test
    public void oneCroppedPhotoAddsTheRectangleAndItsPrice() throws Exception {
        open(2, true);
        // Box 3 is Party/Dance 1.jpg; with cropping on, add to cart opens ImageCroppingActivity
        // for a result instead of sending.
        box(3).performClick();
        picker.findViewById(R.id.btn_add_cart).performClick();
        Intent cropIntent = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(ImageCroppingActivity.class.getName(), cropIntent.getComponent().getClassName());
        assertEquals(server.url() + "photos/Party/Dance%201.jpg", cropIntent.getStringExtra("image"));

        // The crop screen is built from that very intent, and the test waits until its image has
        // loaded.
        ImageCroppingActivity cropping = Robolectric.buildActivity(ImageCroppingActivity.class, cropIntent).setup().get();
        ImageView image = (ImageView) cropping.findViewById(R.id.crop_image);
        waitFor(() -> image.getDrawable() != null);
        // The 120x80 photo is fitted into the view: drag from its (30, 20) to (90, 60).
        float scale = Math.min(image.getWidth() / 120f, image.getHeight() / 80f);
        // The fitted image is centred, so these are its margins; a 600x600 view gives scale 5 (the
        // smaller of 600/120 and 600/80), left 0 and top 100.
        float left = (image.getWidth() - 120 * scale) / 2;
        float top = (image.getHeight() - 80 * scale) / 2;
        // Pressing at the bottom-right and releasing at the top-left must still give (30, 20, 60,
        // 40), so the drag is stored by its top-left corner and a positive size.
        touch(image, MotionEvent.ACTION_DOWN, left + 90 * scale, top + 60 * scale);
        touch(image, MotionEvent.ACTION_UP, left + 30 * scale, top + 20 * scale);
        cropping.findViewById(R.id.btn_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(cropping).getResultCode());

        // Hands the crop result back to the picker, which then sends the entry with croppingData
        // built from it.
        shadowOf(picker).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(cropping).getResultIntent());
        settle();
        JSONObject entry = client.cart.get(0);
        assertEquals("{\"x\":30,\"y\":20,\"width\":60,\"height\":40}", entry.getJSONObject("croppingData").toString());
        assertEquals(45.5, entry.getDouble("totalPrice"), 0);
        assertEquals(server.url() + "photos/Party/Dance%201.jpg", entry.getString("picture"));
    }

    /**
     * Sends one event straight to the view, at coordinates relative to it.
     */
    private static void touch(ImageView view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /**
     * Done without a drag returns the whole 120x80 photo at 0, 0 and gives startPrice back as
     * finalPrice; the -1 defaults would reveal a missing extra.
     */
    @Test
    public void croppingWithoutADragTakesTheWholePhoto() throws Exception {
        login(CODE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageCroppingActivity.class)
                .putExtra("image", server.url() + "photos/Ceremony/IMG_3.jpg")
                .putExtra("startPrice", 9.5);
        ImageCroppingActivity cropping = Robolectric.buildActivity(ImageCroppingActivity.class, intent).setup().get();
        waitFor(() -> ((ImageView) cropping.findViewById(R.id.crop_image)).getDrawable() != null);
        cropping.findViewById(R.id.btn_done).performClick();
        Intent result = shadowOf(cropping).getResultIntent();
        assertEquals("0 0 120 80 9.5", result.getIntExtra("fromX", -1) + " " + result.getIntExtra("fromY", -1) + " "
                + result.getIntExtra("width", -1) + " " + result.getIntExtra("height", -1) + " "
                + result.getDoubleExtra("finalPrice", 0));
    }

    /**
     * The hint must survive recreation and the selection must survive a pause and resume; the cart
     * entry still carries the product and the price.
     */
    @Test
    public void resumeAndRecreationKeepTheirValuesAndTheBackSideCloses() throws Exception {
        open(2, false);
        controller.recreate();
        // After recreate the controller holds a new activity, so the field is read again.
        picker = controller.get();
        assertEquals(HINT, text(R.id.text_select_description));
        box(0).performClick();
        controller.pause().resume();
        assertEquals("Selected: 1", text(R.id.text_selected_value));
        JSONObject entry = addToCart().get(0);
        assertEquals("6", entry.getString("productID"));
        assertEquals(45.5, entry.getDouble("totalPrice"), 0);

        // Child 0 of the top bar is its left image, whose click finishes the picker.
        open(2, false);
        ((ViewGroup) picker.findViewById(R.id.top_nav_bar)).getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
    }
}
