/*
 * Robolectric tests of the gallery's photo cells against a stub photographer server. Each test
 * logs in with a code, builds UserGalleryActivity and clicks controls inside laid-out cells. It
 * then checks what the stub client recorded, the shared WZApplication.userInfo and the counters on
 * screen.
 */
package com.solrovia.nsaba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.solrovia.nsaba.activity.SorryActivity;
import com.solrovia.nsaba.activity.UserGalleryActivity;
import com.solrovia.nsaba.stub.PhotographerServer;
import com.solrovia.nsaba.utils.Pair;
import com.solrovia.nsaba.view.UserImageItemView;

import java.util.Arrays;
import java.util.Collections;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A tall screen, so the grid lays out three rows of cells. */
@Config(qualifiers = "h1200dp")
public class GalleryCellTest extends StubServerTest {

    /**
     * The first photo's path, in the form the stub records in its product lists.
     */
    private static final String IMG_1 = "Ceremony/IMG.1.jpg";

    private PhotographerServer.Client client;
    private UserGalleryActivity gallery;

    /**
     * Logs in before building the activity, and keeps the stub's client so tests can read what the
     * server recorded.
     */
    private void open(String code) {
        client = login(code);
        gallery = Robolectric.buildActivity(UserGalleryActivity.class).setup().get();
    }

    /**
     * getChildAt counts only the cells currently laid out, not adapter positions; the tall screen
     * keeps the first three rows laid out.
     */
    private UserImageItemView cell(int position) {
        return (UserImageItemView) ((RecyclerView) gallery.findViewById(R.id.gallery_grid)).getChildAt(position);
    }

    /**
     * Always calls settle() after the click and before any assertion, then returns the control so
     * its checked state or text can be read.
     */
    private View tap(int position, int id) {
        View view = cell(position).findViewById(id);
        view.performClick();
        settle();
        return view;
    }

    private String text(int id) {
        return ((TextView) gallery.findViewById(id)).getText().toString();
    }

    /**
     * Two taps add and then remove "IMG.1" on the server; after the server stops, a third tap must
     * leave local favourites empty, so the failed call's change is rolled back.
     */
    @Test
    public void favouriteTogglesOnTheServerAndIsUndoneWhenTheCallFails() {
        open(CODE);
        tap(0, R.id.user_image_make_favorite);
        assertEquals(Arrays.asList("IMG.1"), client.favourites);
        assertEquals("Favourites: 1", text(R.id.text_favorite_count));
        tap(0, R.id.user_image_make_favorite);
        assertTrue(client.favourites.isEmpty());

        server.stop();
        tap(0, R.id.user_image_make_favorite);
        assertTrue(WZApplication.userInfo.favouriteImages.isEmpty());
    }

    @Test
    public void productButtonAddsAndRemovesUpToTheLimit() {
        open(CODE);
        // In the stub data btn_action_one is product 5, labelled Album, and btn_action_two is
        // product 6, Canvas.
        TextView album = (TextView) tap(0, R.id.btn_action_one);
        assertEquals(Arrays.asList(IMG_1), client.products.get(5L));
        assertEquals("Album (1)", album.getText().toString());
        assertEquals(1, ((ViewGroup) gallery.findViewById(R.id.layout_preview)).getChildCount());
        assertEquals("Album: 1", text(R.id.text_album_count));
        tap(0, R.id.btn_action_one);
        assertTrue(client.products.get(5L).isEmpty());
        assertEquals(0, ((ViewGroup) gallery.findViewById(R.id.layout_preview)).getChildCount());

        // Canvas holds one photo, so the second cell's tap is refused with a toast and only IMG_1
        // stays.
        tap(0, R.id.btn_action_two);
        tap(1, R.id.btn_action_two);
        assertEquals("Canvas is limited to 1 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(IMG_1), client.products.get(6L));
    }

    @Test
    public void moodboardAsksToFinishOnceTheAlbumIsFull() {
        open(CODE);
        // Clears dialogs left by earlier tests, so the null check below means that no dialog has
        // appeared yet.
        ShadowAlertDialog.reset();
        tap(0, R.id.btn_action_one);
        tap(1, R.id.btn_action_one);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The third photo fills the album, and only then does the finish dialog show.
        tap(2, R.id.btn_action_one);
        assertEquals(3, client.products.get(5L).size());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void proofingStarSelectsUntilItsLimitThenSaysSorry() {
        open(CODE);
        // Star adds to product 9, which takes two photos, so the third tap stays unchecked and
        // SorryActivity is started.
        assertTrue(((Checkable) tap(0, R.id.btn_star_me)).isChecked());
        tap(1, R.id.btn_star_me);
        assertFalse(((Checkable) tap(2, R.id.btn_star_me)).isChecked());
        assertEquals(2, client.products.get(9L).size());
        assertEquals(SorryActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void quickAlbumCountComesBackFromTheServer() {
        // This login code gives a user with a quick album, so the cell shows the quick-album
        // buttons.
        open("jones2026");
        assertEquals(View.VISIBLE, cell(0).findViewById(R.id.layout_buttons_quick_album).getVisibility());
        assertTrue(((Checkable) tap(0, R.id.image_button_check)).isChecked());
        assertEquals(Arrays.asList("Party/Dance 1.jpg"), client.quickAlbum);
        assertEquals("Quick album: 1", text(R.id.text_quick_album_count));
        tap(0, R.id.image_button_check);
        assertEquals(0, WZApplication.userInfo.numberOfImagesQuickAlbum);
    }

    @Test
    public void aPhotographerPhotoIsLookedUpInTheQuickAlbumByItsOwnFile() {
        open(CODE);
        // A file is put straight into filesInQuickAlbum and cell 0 is rebound to pair (0, 1), so
        // the check box must follow that list.
        WZApplication.userInfo.filesInQuickAlbum.add("Party/Dance 2.jpg");
        cell(0).setInfo(Pair.create(0, 1), true);
        assertTrue(((Checkable) cell(0).findViewById(R.id.image_button_check)).isChecked());
    }

    @Test
    public void shareMarkFillsTheSharingBar() {
        open(CODE);
        // The first cell's pair, (0, 0), is what goes into sharingImages.
        tap(0, R.id.btn_share);
        assertEquals(Collections.singletonList(Pair.create(0, 0)), WZApplication.userInfo.sharingImages);
        assertEquals("Marked for sharing: 1", text(R.id.text_sharing));
        tap(0, R.id.btn_share);
        assertEquals(View.GONE, gallery.findViewById(R.id.text_sharing).getVisibility());
    }

    @Test
    public void printShowsThePhotoLargeWithItsName() {
        open(CODE);
        // The print dialog's title is the file name without its folder.
        tap(0, R.id.btn_print_me);
        assertEquals("IMG.1.jpg", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void emptyCellHidesItsControlsAndDatesFollowTheirFormat() {
        open(CODE);
        cell(0).setInfoEmpty();
        for (int id : new int[] {R.id.user_image_make_favorite, R.id.btn_share, R.id.btn_star_me, R.id.tv_name}) {
            assertEquals(View.GONE, cell(0).findViewById(id).getVisibility());
        }
        // GregorianCalendar months count from 0, so 11 is December and gives "15.12"; both
        // directions use the default time zone.
        long millis = new GregorianCalendar(2026, 11, 15, 9, 30).getTimeInMillis();
        assertEquals("15.12.2026 09:30", UserImageItemView.getDate(millis, "dd.MM.yyyy HH:mm"));
    }
}
