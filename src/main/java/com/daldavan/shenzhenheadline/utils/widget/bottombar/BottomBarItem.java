/*
 * Builds its children in code: a 24dp icon inside a FrameLayout with an 8dp red oval dot at its
 * top end, and an 11sp text below. setStatus applies the icon ids and text colors read from XML or
 * set later, and every state change and icon setter goes through it. showNotify toggles the dot on
 * its own.
 */
package com.daldavan.shenzhenheadline.utils.widget.bottombar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.DrawableRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;

/**
 * One tab of a BottomBarLayout: an icon (normal / selected) with a red notify dot, and a text.
 */
public class BottomBarItem extends LinearLayout {
    private final ImageView icon;
    private final TextView textView;
    private final View dot;
    /**
     * When XML leaves them out, the icon ids default to 0 and the colors to grey and red.
     */
    private int iconNormal, iconSelected, colorNormal, colorSelected;
    private boolean selected;

    public BottomBarItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomBarItem);
        iconNormal = a.getResourceId(R.styleable.BottomBarItem_bbi_iconNormal, 0);
        iconSelected = a.getResourceId(R.styleable.BottomBarItem_bbi_iconSelected, 0);
        colorNormal = a.getColor(R.styleable.BottomBarItem_bbi_textColorNormal, Color.GRAY);
        colorSelected = a.getColor(R.styleable.BottomBarItem_bbi_textColorSelected, Color.RED);
        String text = a.getString(R.styleable.BottomBarItem_bbi_text);
        // All attribute values are read before recycle, since the array may not be used after it.
        a.recycle();

        FrameLayout iconBox = new FrameLayout(context);
        icon = new ImageView(context);
        int size = (int) (24 * density);
        iconBox.addView(icon, new FrameLayout.LayoutParams(size, size));
        dot = new View(context);
        GradientDrawable round = new GradientDrawable();
        round.setShape(GradientDrawable.OVAL);
        round.setColor(Color.RED);
        dot.setBackground(round);
        dot.setVisibility(GONE);
        int dotSize = (int) (8 * density);
        // The dot is anchored to the icon's box rather than to the whole item, so it sits over the
        // icon's top end corner.
        iconBox.addView(dot, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.END | Gravity.TOP));
        addView(iconBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textView = new TextView(context);
        // Size is in sp, so it follows the user's font scale.
        textView.setTextSize(11);
        textView.setText(text);
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Starts unselected so the normal icon and color show until a layout selects the item.
        setStatus(false);
    }

    public TextView getTextView() {
        return textView;
    }

    public void setIconNormalResourceId(@DrawableRes int res) {
        iconNormal = res;
        // Reapplies the current state so a new icon shows at once if that state uses it.
        setStatus(selected);
    }

    public void setIconSelectedResourceId(@DrawableRes int res) {
        iconSelected = res;
        setStatus(selected);
    }

    /**
     * Leaves the dot alone, so a notify dot survives selection changes.
     */
    public void setStatus(boolean selected) {
        this.selected = selected;
        icon.setImageResource(selected ? iconSelected : iconNormal);
        textView.setTextColor(selected ? colorSelected : colorNormal);
    }

    public void showNotify(boolean show) {
        dot.setVisibility(show ? VISIBLE : GONE);
    }
}
