/*
 * ViewPager whose interception catches the IllegalArgumentException thrown by the base class and
 * then declines to intercept. The touch goes on to the child page instead of crashing.
 */
package com.daldavan.shenzhenheadline.utils.widget.picutils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores the IllegalArgumentException a zooming page's multi-touch can raise.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
