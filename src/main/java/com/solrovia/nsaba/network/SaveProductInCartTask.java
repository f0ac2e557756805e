/*
 * Posts the caller's JSON entry to "cart" as it stands. It adds no uguid unless the caller built
 * the entry with one. The listener hears only whether the result was success, which is false for a
 * failed call too.
 */
package com.solrovia.nsaba.network;

import android.content.Context;

import org.json.JSONObject;

/** Sends a cart entry, as the caller built it, to the server. */
public class SaveProductInCartTask extends ServerTask {

    public interface OnSaveProductInCartListner {
        void OnSaveProductInCart(boolean valid);
    }

    private final OnSaveProductInCartListner listener;

    public SaveProductInCartTask(Context context, JSONObject entry, boolean showProgress, OnSaveProductInCartListner listener) {
        super(context, showProgress, "cart", entry);
        this.listener = listener;
    }

    @Override
    protected void onAnswer(JSONObject answer) {
        listener.OnSaveProductInCart(succeeded(answer));
    }
}
