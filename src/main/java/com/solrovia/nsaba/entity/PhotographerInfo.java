/*
 * Holds the photographer's texts, title colour, language and photos, read from the "photographer"
 * object of the login answer. The empty constructor keeps the defaults: white titles, no texts, no
 * photos and no language. The JSON constructor needs every key and throws JSONException on the
 * first one that is missing.
 */
package com.solrovia.nsaba.entity;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** The photographer's settings and texts, from the login answer. */
public class PhotographerInfo {
    private String language;
    public int titleFontColor = Color.WHITE;
    public String txtSelected;
    public String txtAll;
    public String txtAddToCart;
    public String txtShoppingCart;
    /** "... {min} ... {max} ..." */
    public String txtselectUpFrom;
    public String txtmin;
    public String txtmax;
    /** "... {n} ..." */
    public String txtIsLimitedToXPhotos;
    /** The photographer's own photos. */
    public List<FolderInfo> images = new ArrayList<FolderInfo>();

    public PhotographerInfo() {
    }

    public PhotographerInfo(JSONObject o) throws JSONException {
        language = o.getString("language");
        // Color.parseColor throws IllegalArgumentException rather than JSONException on a text it
        // can't read.
        titleFontColor = Color.parseColor(o.getString("titleFontColor"));
        txtSelected = o.getString("txtSelected");
        txtAll = o.getString("txtAll");
        txtAddToCart = o.getString("txtAddToCart");
        txtShoppingCart = o.getString("txtShoppingCart");
        txtselectUpFrom = o.getString("txtselectUpFrom");
        txtmin = o.getString("txtmin");
        txtmax = o.getString("txtmax");
        txtIsLimitedToXPhotos = o.getString("txtIsLimitedToXPhotos");
        images = FolderInfo.list(o.getJSONArray("images"));
    }

    /** Derived: the app is set to English; every other language is written right to left. */
    public boolean isEnglishVersion() {
        return "en".equals(language);
    }
}
