/*
 * Helpers for URLs: encoding and decoding through android.net.Uri, and the local download path for
 * a remote file.
 */
package com.solrovia.nsaba.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

public class GlobalFunc {

    /** Encodes what a URL can't hold (spaces and the like), keeping its separators. */
    public static String encodeUrl(String url) {
        return Uri.encode(url, ":/?&=#%@+,;~");
    }

    public static String decodeUrl(String url) {
        return Uri.decode(url);
    }

    /** Where a downloaded copy of that file is kept: the downloads folder, under the file's name. */
    public static String getDownloadFilePath(String file) {
        // Decodes the text after the last '/', so ".../Party/Dance%201.jpg" gives "Dance 1.jpg";
        // with no '/' the whole string is used.
        String name = decodeUrl(file.substring(file.lastIndexOf('/') + 1));
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), name).getPath();
    }
}
