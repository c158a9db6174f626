/*
 * Scales each page by its offset from the centre. The offset is clamped to [-1, 1], then the scale
 * runs linearly from MAX_SCALE at 0 down to MIN_SCALE at ±1, equally on both axes.
 */
package com.daldavan.shenzhenheadline.utils.library;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    public static final float MIN_SCALE = 0.9f;
    public static final float MAX_SCALE = 1.1f;

    @Override
    public void transformPage(View page, float position) {
        if (position < -1) {
            position = -1;
        } else if (position > 1) {
            position = 1;
        }

        float scale;
        if (position < 0) {
            // For example, -0.5 gives 0.9 + 0.5 × 0.2 = 1.0.
            scale = MIN_SCALE + (1 + position) * (MAX_SCALE - MIN_SCALE);
        } else {
            scale = MIN_SCALE + (1 - position) * (MAX_SCALE - MIN_SCALE);
        }

        page.setScaleX(scale);
        page.setScaleY(scale);

        // Below KITKAT, the parent is asked to lay out again after each scale change.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
            page.getParent().requestLayout();
    }
}
