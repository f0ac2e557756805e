/*
 * Runs the start flow once and prints what a user would see, without asserting anything. After the
 * settled login click, it prints the latest toast when no user was stored. Otherwise it builds the
 * gallery from the intent the login screen started, and print() walks that gallery from its decor
 * view down.
 */
package com.solrovia.nsaba;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.solrovia.nsaba.activity.LoginActivity;
import com.solrovia.nsaba.activity.UserGalleryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app in Robolectric against the stub server: the start screen takes the code given
 * with -Dcode, then what the gallery screen shows is printed. Run by the README's start command.
 */
public class StartApp extends StubServerTest {

    @Test
    public void run() {
        System.out.println("Stub server at " + server.url());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_code)).setText(System.getProperty("code", CODE));
        login.findViewById(R.id.btn_enter).performClick();
        // The click only queues the login call on the paused executor, and settle() runs it and
        // the work its answer posts before userInfo is read.
        settle();
        if (WZApplication.userInfo == null) {
            System.out.println("Start screen says: " + ShadowToast.getTextOfLatestToast());
            return;
        }
        UserGalleryActivity gallery = Robolectric.buildActivity(UserGalleryActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        print(gallery.getWindow().getDecorView(), "");
    }

    /** Each shown text of the screen, indented by its depth. */
    private static void print(View view, String indent) {
        // INVISIBLE or GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof RecyclerView) {
            // The adapter counts every photo, but the walk below reaches only the cells that have
            // been laid out.
            System.out.println(indent + ((RecyclerView) view).getAdapter().getItemCount() + " photos; the first cells:");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Indent grows only below a RecyclerView, so cell texts print two spaces deeper
                // than the count line, however deeply the layout is nested.
                print(((ViewGroup) view).getChildAt(i), indent + (view instanceof RecyclerView ? "  " : ""));
            }
        }
    }
}
