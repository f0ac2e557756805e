/*
 * A button whose label is rebuilt from three fields whenever any of them changes, so the name, the
 * count and the count's visibility can be set in any order.
 */
package com.solrovia.nsaba.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.solrovia.nsaba.R;

/** A product's button on a photo cell: the product's name and, when shown, how many photos it holds. */
public class PhotoActionButton extends Button {

    private String productName = "";
    private int productCount;
    private boolean countVisible;

    public PhotoActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.drawable.photo_action_background);
    }

    public void setProductName(String name) {
        productName = name;
        showText();
    }

    /** The main product's name is shown in bold. */
    public void setIsMainProduct() {
        // Bold stays once set, because nothing here resets the typeface.
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    public void setVisibleCount(boolean visible) {
        countVisible = visible;
        showText();
    }

    public void setProductCount(int count) {
        productCount = count;
        showText();
    }

    private void showText() {
        // With the count shown, name "Album" and count 1 read "Album (1)"; otherwise the label is
        // the name alone, which is empty until a name is set.
        setText(countVisible ? productName + " (" + productCount + ")" : productName);
    }
}
