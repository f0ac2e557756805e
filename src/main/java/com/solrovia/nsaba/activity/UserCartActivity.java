/*
 * Shows only the photographer's shopping-cart title, in a text view built in code from
 * photographerInfo.
 */
package com.solrovia.nsaba.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.solrovia.nsaba.WZApplication;

/** The shopping cart screen. */
public class UserCartActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(WZApplication.photographerInfo.txtShoppingCart);
        setContentView(text);
    }
}
