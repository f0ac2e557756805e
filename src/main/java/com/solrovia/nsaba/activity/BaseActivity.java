/*
 * Base of every screen. It keeps the WZApplication for subclasses and returns to the start screen
 * when the client must log in again. It also closes the screen from the top bar's back arrow,
 * whose side follows the photographer's language. Before the login answer arrives, the empty
 * PhotographerInfo has no language, so isEnglishVersion is false and the right image is the one
 * that closes.
 */
package com.solrovia.nsaba.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.solrovia.nsaba.R;
import com.solrovia.nsaba.WZApplication;

public class BaseActivity extends Activity {

    protected WZApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (WZApplication) getApplication();
    }

    public Activity getActivity() {
        return this;
    }

    /** Forgets the client and goes back to the start screen, with nothing left behind it. */
    public void startOver() {
        WZApplication.userInfo = null;
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from the start screen leaves
        // the app instead of returning to a screen that needs userInfo.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /** The top bar's left image, the back arrow in English; v is null when called while the screen is built. */
    public void onTopLeftClick(View v) {
        // A null v makes this do nothing, so calling it while the screen is built never closes the
        // screen.
        if (v != null && WZApplication.photographerInfo.isEnglishVersion()) {
            finish();
        }
    }

    /** The top bar's right image, the back arrow in the right-to-left languages. */
    public void onTopRightClick(View v) {
        if (!WZApplication.photographerInfo.isEnglishVersion()) {
            finish();
        }
    }

    public void showMoodboardFinishSelectionConfirmationDlg() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.finish_selection_title)
                .setMessage(R.string.finish_selection_message)
                .setPositiveButton(R.string.yes, null)
                .setNegativeButton(R.string.no, null)
                .show();
    }
}
