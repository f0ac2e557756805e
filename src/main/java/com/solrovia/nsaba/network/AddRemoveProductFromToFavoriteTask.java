/*
 * Posts add and file to the "favorite" path with no progress dialog. It reports whether the
 * answer's result is success, together with the answer's code. The listener hears back even when
 * the call fails: -1 then means no answer, and a missing code reads as 0.
 */
package com.solrovia.nsaba.network;

import android.content.Context;

import org.json.JSONObject;

/** Adds a photo, by its name, to the client's favourites on the server, or removes it. */
public class AddRemoveProductFromToFavoriteTask extends ServerTask {

    public interface OnRequestListener {
        void onResponse(boolean success, int serverRetCode);
    }

    private final OnRequestListener listener;

    public AddRemoveProductFromToFavoriteTask(Context context, boolean isAdd, String fileName, OnRequestListener listener) {
        super(context, false, "favorite", json("add", isAdd, "file", fileName));
        this.listener = listener;
    }

    @Override
    protected void onAnswer(JSONObject answer) {
        listener.onResponse(succeeded(answer), answer == null ? -1 : answer.optInt("code"));
    }
}
