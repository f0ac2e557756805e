/*
 * Builds its whole screen in code as one text: the proofing product's name, then the
 * photographer's limit sentence with {n} replaced by the limit. For example, "Album" with limit 40
 * gives "Album ... 40 ...". It needs a logged-in client that has a proofing product.
 */
package com.solrovia.nsaba.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.solrovia.nsaba.WZApplication;
import com.solrovia.nsaba.entity.ProductInfo;

/** Tells the client that the proofing product holds as many photos as it may. */
public class SorryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProductInfo product = WZApplication.userInfo.ProofingProduct();
        TextView text = new TextView(this);
        text.setText(product.name + " " + WZApplication.photographerInfo.txtIsLimitedToXPhotos.replace("{n}", "" + product.limit));
        setContentView(text);
    }
}
