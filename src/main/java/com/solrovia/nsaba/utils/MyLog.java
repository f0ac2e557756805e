/*
 * Debug logging under one fixed tag, with the message built as String.format(format, args).
 */
package com.solrovia.nsaba.utils;

import android.util.Log;

public class MyLog {
    private static final String TAG = "nsaba";

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
