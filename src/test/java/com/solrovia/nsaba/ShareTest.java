/*
 * Robolectric tests of sharing the first gallery photo. Two fake apps, Chat and Facebook, are
 * registered for image sends, and shareImage opens a chooser that lists them. Chat gets a send
 * intent at once. Facebook goes through the server's login page and upload call, which leave a
 * token in shared preferences and an album key in userInfo.
 */
package com.solrovia.nsaba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;

import com.solrovia.nsaba.activity.UserGalleryActivity;
import com.solrovia.nsaba.stub.PhotographerServer;
import com.solrovia.nsaba.view.UserImageItemView;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends StubServerTest {

    private PhotographerServer.Client client;
    private UserGalleryActivity gallery;
    private String photo;
    /**
     * Where the Facebook token is kept; a test can seed it to skip the login page.
     */
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SolroVia", 0);

    @Before
    public void open() {
        for (String app : new String[] {"Chat", "Facebook"}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "com.example." + app;
            info.activityInfo.name = "Share";
            info.activityInfo.applicationInfo = new ApplicationInfo();
            info.activityInfo.applicationInfo.nonLocalizedLabel = app;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                    .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/*"), info);
        }
        client = login(CODE);
        gallery = Robolectric.buildActivity(UserGalleryActivity.class).setup().get();
        photo = server.url() + "photos/Ceremony/IMG.1.jpg";
    }

    /** Shares the first photo with the app on that row of the chooser. */
    private void share(int row) {
        ((UserImageItemView) ((RecyclerView) gallery.findViewById(R.id.gallery_grid)).getChildAt(0)).shareImage(photo, photo);
        // Row 0 is Chat and row 1 is Facebook.
        ListView apps = ShadowAlertDialog.getLatestAlertDialog().getListView();
        assertEquals(2, apps.getAdapter().getCount());
        apps.getAdapter().getView(row, null, apps).performClick();
        settle();
    }

    private WebView loginPage() {
        // The login dialog's web view must have loaded the server's facebook/login page.
        WebView page = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web_fblogin);
        assertEquals(server.url() + "facebook/login", shadowOf(page).getLastLoadedUrl());
        return page;
    }

    @Test
    public void aChosenAppIsSentThePhotoAndTheServerHearsOfIt() {
        // Chat gets the photo as a stream along with the share text, and the server is told the
        // app's name.
        share(0);
        Intent sent = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.example.Chat", sent.getPackage());
        assertEquals("IMG.1.jpg", ((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        assertEquals("Our wedding photos", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Arrays.asList("Chat"), client.shares);
    }

    @Test
    public void facebookLogsInFirstThenUploadsIntoOneAlbum() throws Exception {
        // With no token yet, the first Facebook share opens the login page instead of uploading.
        share(1);
        WebView page = loginPage();
        String html;
        // The page is also fetched here to read the text its script alerts; handing that alert to
        // the web view's chrome client is how the token arrives.
        try (InputStream in = new URL(server.url() + "facebook/login").openStream()) {
            html = new String(in.readAllBytes(), "UTF-8");
        }
        // "alert('" is 7 characters long, so +7 starts right after it, and the message runs to the
        // first "')".
        String alert = html.substring(html.indexOf("alert('") + 7, html.indexOf("')"));
        shadowOf(page).getWebChromeClient().onJsAlert(page, server.url(), alert, new JsResult(result -> { }));
        assertTrue(prefs.getString("token", "").length() > 0);

        // Now logged in, the share uploads, and the server's new album key is kept in userInfo.
        share(1);
        assertEquals("Success - Image uploaded to facebook ", ShadowToast.getTextOfLatestToast());
        assertTrue(client.facebookAlbumKey.startsWith("album-"));
        assertEquals(client.facebookAlbumKey, WZApplication.userInfo.getfacebookAlbumKey());
        // The third share reuses that key, so the album stays the same and both uploads are
        // recorded.
        share(1);
        assertEquals(Arrays.asList("Facebook " + photo, "Facebook " + photo), client.shares);
        assertEquals(client.facebookAlbumKey, WZApplication.userInfo.getfacebookAlbumKey());
    }

    @Test
    public void aRefusedUploadShowsWhyAndTheLoginAgain() {
        // With a seeded expired token the server refuses: the toast shows its answer, the login
        // page opens again and no share is recorded.
        prefs.edit().putString("token", "expired").commit();
        share(1);
        assertEquals("Fail Your Facebook login has expired", ShadowToast.getTextOfLatestToast());
        loginPage();
        assertTrue(client.shares.isEmpty());
    }
}
