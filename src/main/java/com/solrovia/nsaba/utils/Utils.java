/*
 * Maps gallery photo pairs to addresses and file names, and reads JSON arrays into lists; a pair
 * is (index into userInfo.images, index into that folder's files).
 */
package com.solrovia.nsaba.utils;

import com.solrovia.nsaba.WZApplication;
import com.solrovia.nsaba.entity.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Utils {

    /** The address of the photo that pair names: (folder index, file index). */
    public static String getUrl(UserInfo userInfo, Pair<Integer, Integer> pair) {
        return userInfo.images.get(pair.first).files.get(pair.second);
    }

    /** The decoded path of a photo below the client's base address, e.g. "Party/Dance 1.jpg". */
    public static String urlToFileName(String url) {
        // Cuts off as many characters as the encoded WZApplication.userInfo.baseUrl has, so url
        // must start with that encoded form; the rest is decoded.
        return GlobalFunc.decodeUrl(url.substring(GlobalFunc.encodeUrl(WZApplication.userInfo.baseUrl).length()));
    }

    /** The server keeps a small version of each photo in a "small" folder beside it. */
    public static String getSmallImageUrl(String url) {
        int slash = url.lastIndexOf('/');
        // Inserts "/small" before the last '/', so "a/b/c.jpg" becomes "a/b/small/c.jpg"; url must
        // contain a '/'.
        return url.substring(0, slash) + "/small" + url.substring(slash);
    }

    public static List<String> toStrings(JSONArray array) throws JSONException {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getString(i));
        }
        return list;
    }

    /** Reads [[folder, file], ...] as photo pairs. */
    public static List<Pair<Integer, Integer>> toPairs(JSONArray array) throws JSONException {
        List<Pair<Integer, Integer>> list = new ArrayList<Pair<Integer, Integer>>();
        for (int i = 0; i < array.length(); i++) {
            // Each inner array's first two ints become (folder, file); any other shape throws
            // JSONException.
            list.add(Pair.create(array.getJSONArray(i).getInt(0), array.getJSONArray(i).getInt(1)));
        }
        return list;
    }
}
