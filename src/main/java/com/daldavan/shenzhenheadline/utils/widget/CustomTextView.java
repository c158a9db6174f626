/*
 * Keeps one GradientDrawable as the view's background. The constructor fills its color, stroke and
 * radius from XML attributes, and the two setters each change one property of that same drawable
 * and install it again. setTextDrawable works on the compound drawables instead and leaves the
 * background alone.
 */
package com.daldavan.shenzhenheadline.utils.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;

/**
 * TextView on a rounded shape background (fill, stroke and corner radius from XML or code) with a
 * compound drawable of a given size.
 */
public class CustomTextView extends TextView {
    /**
     * Every setter shares this drawable, so setting the fill keeps the stroke and radius already
     * applied, and vice versa.
     */
    private final GradientDrawable shape = new GradientDrawable();

    public CustomTextView(Context context) {
        this(context, null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        shape.setColor(a.getColor(R.styleable.CustomTextView_ctv_solidColor, Color.TRANSPARENT));
        shape.setStroke(a.getDimensionPixelSize(R.styleable.CustomTextView_ctv_strokeWidth, 0),
                a.getColor(R.styleable.CustomTextView_ctv_strokeColor, Color.TRANSPARENT));
        shape.setCornerRadius(a.getDimension(R.styleable.CustomTextView_ctv_radius, 0));
        // Any attribute of this styleable given in XML counts. With none, the view keeps whatever
        // background the theme or XML gives it. The count is read before recycle because the array
        // may not be used after it.
        boolean hasShape = a.getIndexCount() > 0;
        a.recycle();
        if (hasShape) setBackground(shape);
    }

    public void setSolidColor(@ColorInt int color) {
        shape.setColor(color);
        setBackground(shape);
    }

    /**
     * Width is in pixels and the color is a resource id resolved here, unlike setSolidColor, which
     * takes a ready color int.
     */
    public void setStrokeColorAndWidth(int width, @ColorRes int colorRes) {
        shape.setStroke(width, ContextCompat.getColor(getContext(), colorRes));
        setBackground(shape);
    }

    /**
     * @param position 1 left, 2 top, 3 right, 4 bottom; res 0 removes the drawables
     */
    public void setTextDrawable(@DrawableRes int res, int width, int height, int position) {
        Drawable d = null;
        if (res != 0) {
            d = ContextCompat.getDrawable(getContext(), res);
            // setCompoundDrawables draws nothing without bounds; width and height are in pixels.
            d.setBounds(0, 0, width, height);
        }
        // A position outside 1 to 4 clears all four slots, just as res 0 does.
        setCompoundDrawables(position == 1 ? d : null, position == 2 ? d : null,
                position == 3 ? d : null, position == 4 ? d : null);
    }
}
