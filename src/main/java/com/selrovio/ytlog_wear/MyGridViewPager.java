/*
 * A GridViewPager that keeps the same constructors but leaves its attach-to-window handling empty.
 */
package com.selrovio.ytlog_wear;

import android.content.Context;
import android.support.wearable.view.GridViewPager;
import android.util.AttributeSet;

public class MyGridViewPager extends GridViewPager {
    public MyGridViewPager(Context context) {
        super(context);
    }

    public MyGridViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public MyGridViewPager(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * The body is empty and has no super call, so GridViewPager's own attach-time work does not
     * run.
     */
    @Override
    public void onAttachedToWindow() {

    }
}
