/*
 * Holds the app-wide state that every screen and server call reads, all in static fields: the
 * logged-in client, the photographer's settings and the server address. onCreate fills serverUrl
 * from resources before any screen starts, so ServerTask can build its addresses. The two tracking
 * methods only write log lines.
 */
package com.solrovia.nsaba;

import android.app.Application;
import android.util.Log;

import com.solrovia.nsaba.entity.PhotographerInfo;
import com.solrovia.nsaba.entity.UserInfo;

public class WZApplication extends Application {

    private static final String TAG = "Analytics";

    /** The logged-in client; null until the start screen fills it, and again after startOver. */
    public static UserInfo userInfo;

    /** Empty until the login answer replaces it, so screens can ask for the language before that. */
    public static PhotographerInfo photographerInfo = new PhotographerInfo();

    /** The photographer's server, with a trailing slash. */
    public static String serverUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        serverUrl = getString(R.string.server_url);
    }

    // Analytics is an outside service; this stand-in only logs the events.
    public void handleScreenTrackingAnalytics(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }

    public void handleEventTrackingAnalytics(String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }
}
