/*
 * Base of every server call. A subclass builds its body with json in its constructor, and the
 * caller starts the task with execute. onPreExecute shows the optional progress dialog.
 * doInBackground posts the body and reads the whole answer off the main thread. onPostExecute
 * closes the dialog and hands the answer to the subclass's onAnswer. AsyncTask allows one execute
 * per instance, so each call needs a new task.
 */
package com.solrovia.nsaba.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.solrovia.nsaba.WZApplication;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the photographer's server: posts a JSON body to a path below WZApplication.serverUrl
 * and hands the JSON answer, or null when the call fails, to onAnswer on the main thread.
 */
public abstract class ServerTask extends AsyncTask<Void, Void, JSONObject> {

    private final String path;
    private final JSONObject body;
    private ProgressDialog progress;

    protected ServerTask(Context context, boolean showProgress, String path, JSONObject body) {
        this.path = path;
        this.body = body;
        if (showProgress) {
            progress = new ProgressDialog(context);
            progress.setMessage("Please wait...");
        }
    }

    /** A body of the given keys and values, with the client's id. */
    protected static JSONObject json(Object... keysAndValues) {
        JSONObject body = new JSONObject();
        try {
            // The client's id is read when the body is built, not when it is sent. With no client
            // the value is null, and JSONObject.put with null removes the key, so such a body has
            // no uguid.
            body.put("uguid", WZApplication.userInfo == null ? null : WZApplication.userInfo.GUID);
            // keysAndValues must alternate a String key and its value. An odd count throws
            // ArrayIndexOutOfBoundsException, and a key that is not a String throws
            // ClassCastException.
            for (int i = 0; i < keysAndValues.length; i += 2) {
                body.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return body;
    }

    protected abstract void onAnswer(JSONObject answer);

    @Override
    protected void onPreExecute() {
        if (progress != null) {
            progress.show();
        }
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            // serverUrl ends with a slash, so each path is given without a leading one, for
            // example "login".
            HttpURLConnection connection = (HttpURLConnection) new URL(WZApplication.serverUrl + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // getInputStream throws on HTTP error statuses, which sends those to the catch as
            // well.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the answer, which ends the loop; the buffer is never
            // empty, so read never returns 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                answer.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            Log.e("ServerTask", path + " failed", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject answer) {
        // The dialog is closed before onAnswer, so a subclass that opens a new screen does not
        // leave the dialog showing.
        if (progress != null) {
            progress.dismiss();
        }
        onAnswer(answer);
    }

    /** The answer's "result" is "success". */
    protected static boolean succeeded(JSONObject answer) {
        return answer != null && "success".equals(answer.optString("result"));
    }
}
