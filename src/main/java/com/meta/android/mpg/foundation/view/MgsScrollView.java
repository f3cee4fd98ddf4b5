/*
 * Caps a ScrollView's height. When a positive maxHeight is set, onMeasure replaces the parent's
 * height constraint with an AT_MOST of that value.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView whose height is capped by setMaxHeight.
 */
public class MgsScrollView extends ScrollView {

    private int maxHeight;

    public MgsScrollView(Context context) {
        super(context);
    }

    public MgsScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MgsScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Caps the height in pixels; 0 means no cap.
     */
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // requestLayout is needed because the cap only takes effect at the next measure pass.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // The parent's own height limit is discarded. With maxHeight 300 the view may measure
            // up to 300 px even if the parent offered 200.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
