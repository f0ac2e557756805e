/*
 * An ImageView that is always measured square.
 */
package com.solrovia.nsaba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A photo cell image: as high as it is wide. */
public class AspectImageView extends ImageView {

    public AspectImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec for both dimensions makes the height follow the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
