/*
 * Reports to the server's "share" call which app a photo went to; the answer is ignored, so the
 * caller learns nothing back.
 */
package com.solrovia.nsaba.network;

import android.content.Context;

import org.json.JSONObject;

/** Tells the server which app the client shared a photo with. */
public class putImageTaskWhatsup extends ServerTask {

    public putImageTaskWhatsup(Context context, String app) {
        super(context, false, "share", json("app", app));
    }

    @Override
    protected void onAnswer(JSONObject answer) {
    }
}
