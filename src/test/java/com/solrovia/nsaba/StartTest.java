/*
 * Drives the login screen against PhotographerServer and checks where it leads. enter() types a
 * code on a fresh screen, clicks enter, settles the queued calls and returns the intent the screen
 * started, or null when none was started. The tests then open the gallery from that intent or read
 * the toast.
 */
package com.solrovia.nsaba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.nsaba.activity.LoginActivity;
import com.solrovia.nsaba.activity.UserGalleryActivity;
import com.solrovia.nsaba.view.UserImageItemView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends StubServerTest {

    private Intent enter(String code) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_code)).setText(code);
        login.findViewById(R.id.btn_enter).performClick();
        settle();
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void codeOpensTheGalleryWithACellForEachPhoto() {
        // The surrounding spaces require the screen to trim the code, since the server looks users
        // up by the exact string.
        Intent next = enter(" " + CODE + " ");
        assertEquals(UserGalleryActivity.class.getName(), next.getComponent().getClassName());

        UserGalleryActivity gallery = Robolectric.buildActivity(UserGalleryActivity.class, next).setup().get();
        RecyclerView grid = (RecyclerView) gallery.findViewById(R.id.gallery_grid);
        assertEquals(5, grid.getAdapter().getItemCount());
        UserImageItemView cell = (UserImageItemView) grid.getChildAt(0);
        assertEquals(" IMG.1", ((TextView) cell.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.VISIBLE, cell.findViewById(R.id.user_image_make_favorite).getVisibility());
        assertEquals("Album", ((TextView) cell.findViewById(R.id.btn_action_one)).getText().toString());
    }

    @Test
    public void emptyOrUnknownCodeStaysWithAMessage() {
        // Only spaces count as empty here, so this message also shows that the code is trimmed
        // before the check.
        assertNull(enter("  "));
        assertEquals("Please enter your gallery code", ShadowToast.getTextOfLatestToast());
        // The toast shows the server's failure message for an unknown code, and no activity
        // starts.
        assertNull(enter("nobody"));
        assertEquals("Unknown gallery code", ShadowToast.getTextOfLatestToast());
        assertNull(WZApplication.userInfo);
    }

    @Test
    public void productButtonRowsFollowTheIdArithmetic() {
        // If resources change so that these pairs are no longer adjacent ids, this fails.
        assertEquals(R.layout.view_layout_buttons_3, R.layout.view_layout_buttons_2 + 1);
        assertEquals(R.id.btn_action_two, R.id.btn_action_one + 1);
    }
}
