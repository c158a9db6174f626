/*
 * Static helpers that resolve a resource id against the context from
 * PekingApplication.getPekingAppContext(), so callers need no Activity or View. Color and drawable
 * lookups go through ContextCompat, and the rest go through the context's Resources.
 */
package com.daldavan.shenzhenheadline.utils.res;

import android.graphics.drawable.Drawable;
import android.support.annotation.ArrayRes;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;

import com.daldavan.shenzhenheadline.PekingApplication;

/**
 * Resources through the application context, usable before any screen exists.
 */
public class ResLoader {

    public static int getColor(@ColorRes int id) {
        // ContextCompat chooses the lookup that suits the platform level. An id that does not
        // exist throws Resources.NotFoundException.
        return ContextCompat.getColor(PekingApplication.getPekingAppContext(), id);
    }

    public static String getString(@StringRes int id) {
        return PekingApplication.getPekingAppContext().getString(id);
    }

    public static String[] getStringArray(@ArrayRes int id) {
        return PekingApplication.getPekingAppContext().getResources().getStringArray(id);
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(PekingApplication.getPekingAppContext(), id);
    }

    public static float getDimention(@DimenRes int id) {
        // Returns the value already converted to pixels for the current density and not rounded;
        // e.g. 8dp at density 2.0 gives 16.0.
        return PekingApplication.getPekingAppContext().getResources().getDimension(id);
    }
}
