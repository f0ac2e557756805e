/*
 * Posts the photo's name, the product id and whether the change is to the quick album to the
 * "product" path, with no progress dialog. Only a successful answer reaches the listener, with the
 * answer's quickAlbumCount (0 when absent). A failed call tells the caller nothing.
 */
package com.solrovia.nsaba.network;

import android.content.Context;

import org.json.JSONObject;

/** Adds a photo to a product (or to the quick album) on the server, or removes it. */
public class AddRemoveProductTask extends ServerTask {

    public interface OnRequestListener {
        void onResponse(int quickAlbumCount);
    }

    private final OnRequestListener listener;

    /** listener may be null; it hears the quick album's new count. */
    public AddRemoveProductTask(Context context, boolean isAdd, String fileName, long productId, boolean isQuickAlbum,
                                OnRequestListener listener) {
        super(context, false, "product",
                json("add", isAdd, "file", fileName, "productId", productId, "quickAlbum", isQuickAlbum));
        this.listener = listener;
    }

    @Override
    protected void onAnswer(JSONObject answer) {
        if (listener != null && succeeded(answer)) {
            listener.onResponse(answer.optInt("quickAlbumCount"));
        }
    }
}
