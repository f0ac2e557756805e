/*
 * Posts the gallery code to "login" with a progress dialog, and on success replaces both
 * WZApplication entities before telling the listener. onLogin gets one of three values: "" when no
 * answer came, the server's message when the result is not success, and null once both objects
 * have parsed.
 */
package com.solrovia.nsaba.network;

import android.content.Context;

import com.solrovia.nsaba.WZApplication;
import com.solrovia.nsaba.entity.PhotographerInfo;
import com.solrovia.nsaba.entity.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/** Logs the client in with a gallery code, filling WZApplication.userInfo and photographerInfo. */
public class LoginTask extends ServerTask {

    public interface OnLoginListener {
        /** message is null when the client is logged in, else the reason why not. */
        void onLogin(String message);
    }

    private final OnLoginListener listener;

    public LoginTask(Context context, String code, OnLoginListener listener) {
        super(context, true, "login", json("code", code));
        this.listener = listener;
    }

    @Override
    protected void onAnswer(JSONObject answer) {
        if (answer == null) {
            listener.onLogin("");
        } else if (!succeeded(answer)) {
            listener.onLogin(answer.optString("message"));
        } else {
            try {
                // The photographer is set first, so if the user object fails to parse, the new
                // photographer stays while userInfo keeps its earlier value.
                WZApplication.photographerInfo = new PhotographerInfo(answer.getJSONObject("photographer"));
                WZApplication.userInfo = new UserInfo(answer.getJSONObject("user"));
                listener.onLogin(null);
            } catch (JSONException e) {
                listener.onLogin(e.getMessage());
            }
        }
    }
}
