/*
 * Turns a server folder array into FolderInfo objects, one per element in order. A folder's place
 * in the list is the first index of the photo pairs used elsewhere.
 */
package com.solrovia.nsaba.entity;

import com.solrovia.nsaba.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/** One folder of a gallery: the addresses of its photos. */
public class FolderInfo {
    public List<String> files;

    /** Reads the server's [{"files": [...]}, ...]. */
    static List<FolderInfo> list(JSONArray array) throws JSONException {
        List<FolderInfo> folders = new ArrayList<FolderInfo>();
        for (int i = 0; i < array.length(); i++) {
            FolderInfo folder = new FolderInfo();
            // A missing "files" key throws JSONException, failing the whole list.
            folder.files = Utils.toStrings(array.getJSONObject(i).getJSONArray("files"));
            folders.add(folder);
        }
        return folders;
    }
}
