/*
 * Asks the server's "facebook/upload" call to upload a file with the given token and album key,
 * and hands the answer to the listener as a ShareImageInfo.
 */
package com.solrovia.nsaba.network;

import android.content.Context;

import com.solrovia.nsaba.entity.ShareImageInfo;

import org.json.JSONObject;

/** Has the server upload a photo to the client's Facebook album, with the client's Facebook token. */
public class putImageTask extends ServerTask {

    public interface onGetInfoListener2 {
        /** info is null when the server can't be reached. */
        void onGetInfo(ShareImageInfo info);
    }

    private final onGetInfoListener2 listener;

    public putImageTask(Context context, String token, String file, String albumKey, onGetInfoListener2 listener) {
        super(context, false, "facebook/upload", json("token", token, "file", file, "albumKey", albumKey));
        this.listener = listener;
    }

    @Override
    protected void onAnswer(JSONObject answer) {
        ShareImageInfo info = null;
        // A null answer gives the listener null, while a reply missing a field still yields an
        // info, since optString returns an empty string for an absent key.
        if (answer != null) {
            info = new ShareImageInfo();
            info.result = answer.optString("result");
            info.message = answer.optString("message");
            info.facebookAlbumKey = answer.optString("facebookAlbumKey");
        }
        listener.onGetInfo(info);
    }
}
