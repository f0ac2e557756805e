/*
 * Reads one product from the login answer. id, name, limit and images are required keys, and a
 * missing isMainProduct reads as false. images holds (folder, file) index pairs into the client's
 * gallery.
 */
package com.solrovia.nsaba.entity;

import com.solrovia.nsaba.utils.Pair;
import com.solrovia.nsaba.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A product the client fills with photos, e.g. an album; images are the photos chosen for it. */
public class ProductInfo {
    public long id;
    public String name;
    public int limit;
    public List<Pair<Integer, Integer>> images;
    public boolean isMainProduct;

    public ProductInfo(JSONObject o) throws JSONException {
        id = o.getLong("id");
        name = o.getString("name");
        limit = o.getInt("limit");
        images = Utils.toPairs(o.getJSONArray("images"));
        isMainProduct = o.optBoolean("isMainProduct");
    }
}
