/*
 * Posts the product id to "properties" and turns the answer's options and optionPrices arrays into
 * lists. It passes them to the listener with the product's price. Every key is optional: a missing
 * array gives an empty list, missing strings become empty and a missing price is NaN.
 */
package com.solrovia.nsaba.network;

import android.content.Context;

import com.solrovia.nsaba.entity.ColorItem;
import com.solrovia.nsaba.entity.OptionInfo;
import com.solrovia.nsaba.entity.OptionPriceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** Asks the server for a product's options, their prices and the product's price. */
public class GetPropertiesTask extends ServerTask {

    public interface OnGetPropertieslistener {
        void onResponse(ArrayList<OptionInfo> listOpetionInfo, ArrayList<OptionPriceInfo> listOptionPriceInfo,
                        ColorItem c, double price);
    }

    private final OnGetPropertieslistener listener;

    public GetPropertiesTask(Context context, long productId, boolean showProgress, OnGetPropertieslistener listener) {
        super(context, showProgress, "properties", json("productId", productId));
        this.listener = listener;
    }

    @Override
    protected void onAnswer(JSONObject answer) {
        // A failed call never reaches the listener, so a caller waiting on it hears nothing.
        if (answer == null) {
            return;
        }
        ArrayList<OptionInfo> options = new ArrayList<OptionInfo>();
        JSONArray array = answer.optJSONArray("options");
        // The null check sits in the loop condition, so a missing array skips the loop.
        for (int i = 0; array != null && i < array.length(); i++) {
            OptionInfo option = new OptionInfo();
            option.name = array.optJSONObject(i).optString("name");
            option.value = array.optJSONObject(i).optString("value");
            options.add(option);
        }
        ArrayList<OptionPriceInfo> prices = new ArrayList<OptionPriceInfo>();
        array = answer.optJSONArray("optionPrices");
        for (int i = 0; array != null && i < array.length(); i++) {
            OptionPriceInfo price = new OptionPriceInfo();
            price.option = array.optJSONObject(i).optString("option");
            price.price = array.optJSONObject(i).optDouble("price");
            prices.add(price);
        }
        // The colour is always passed as null.
        listener.onResponse(options, prices, null, answer.optDouble("price"));
    }
}
