/*
 * Each setText stores the previous text and animates progress from 0 to 1. onDraw walks both
 * strings from their last character, pairing characters by their distance from the right end. A
 * changed pair draws a short strip of characters moved up by progress, so the old character leaves
 * at the top and the new one enters from below. onMeasure sizes the view to the wider of the two
 * texts so both fit during the roll.
 */
package com.daldavan.shenzhenheadline.utils.widget.ticker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;

/**
 * Single-line text whose characters roll vertically to their new value when the text changes.
 * Characters aligned from the right are rolled through the character list when both the old and
 * the new one are in it (e.g. 3 to 6 passes 4 and 5), otherwise they roll straight over.
 * Reads android:textSize, android:textColor and android:gravity.
 */
public class TickerView extends View {
    /**
     * Positions in this array are the indexes read in the constructor: 0 size, 1 color, 2 gravity.
     */
    private static final int[] ATTRS = {android.R.attr.textSize, android.R.attr.textColor, android.R.attr.gravity};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String text = "", oldText = "";
    private String characterList = "";
    private long duration = 350;
    private Interpolator interpolator;
    /**
     * At 1 nothing is rolling and every character is drawn at its final value.
     */
    private float progress = 1;
    private int gravity;
    private ValueAnimator animator;

    public TickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        paint.setTextSize(a.getDimension(0, 14 * getResources().getDisplayMetrics().scaledDensity));
        paint.setColor(a.getColor(1, Color.BLACK));
        gravity = a.getInt(2, Gravity.START);
        a.recycle();
    }

    public void setCharacterList(char[] list) {
        characterList = new String(list);
    }

    public void setAnimationDuration(long duration) {
        this.duration = duration;
    }

    public void setAnimationInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setText(String text) {
        setText(text, true);
    }

    public void setText(String text, boolean animate) {
        if (text == null) text = "";
        if (text.equals(this.text)) return;
        // Cancelling also runs onAnimationEnd, which sets progress to 1. oldText becomes the
        // previous target, not the glyphs that were partly rolled.
        if (animator != null) animator.cancel();
        oldText = this.text;
        this.text = text;
        // The size depends on both texts, so a new measure is needed.
        requestLayout();
        if (!animate || duration <= 0) {
            progress = 1;
            invalidate();
            return;
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(duration);
        if (interpolator != null) animator.setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progress = 1;
                invalidate();
            }
        });
        animator.start();
    }

    private float textWidth() {
        return Math.max(paint.measureText(text), paint.measureText(oldText));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        setMeasuredDimension(
                resolveSize((int) Math.ceil(textWidth()) + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize((int) Math.ceil(fm.bottom - fm.top) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        float lineHeight = fm.bottom - fm.top;
        // Centers the line box vertically. fm.top is negative, so subtracting it moves the
        // baseline down from the top of the box.
        float baseline = (getHeight() - lineHeight) / 2 - fm.top;
        float width = paint.measureText(text);
        int horizontal = gravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        // Gravity chooses the right edge of the new text, and characters are placed leftwards from
        // it. An older text that is longer extends further left.
        float right = horizontal == Gravity.CENTER_HORIZONTAL ? (getWidth() + width) / 2
                : horizontal == Gravity.RIGHT || horizontal == Gravity.END ? getWidth() - getPaddingRight()
                : getPaddingLeft() + width;
        canvas.save();
        canvas.clipRect(0, 0, getWidth(), getHeight());
        int n = Math.max(text.length(), oldText.length());
        for (int i = 1; i <= n; i++) {
            // 0 marks a slot beyond the start of the shorter string. Such a slot takes the old
            // character's width.
            char to = i <= text.length() ? text.charAt(text.length() - i) : 0;
            char from = i <= oldText.length() ? oldText.charAt(oldText.length() - i) : 0;
            String shown = to == 0 ? String.valueOf(from) : String.valueOf(to);
            right -= paint.measureText(shown);
            // At rest, or when a slot is unchanged, only the new character is drawn. A removed
            // slot (to is 0) draws nothing.
            if (progress >= 1 || from == to) {
                if (to != 0) canvas.drawText(shown, right, baseline, paint);
                continue;
            }
            int start = characterList.indexOf(from), end = characterList.indexOf(to);
            String path;
            if (start >= 0 && end >= 0) {
                // Example with the list 0123456789.,: 3 to 6 gives the path 3456, and 6 to 3 gives
                // the reversed path 6543, so the roll passes the digits between.
                path = start <= end ? characterList.substring(start, end + 1)
                        : new StringBuilder(characterList.substring(end, start + 1)).reverse().toString();
            } else {
                // Characters outside the list roll across a two-character strip. An added or
                // removed slot is shown as a space.
                path = (from == 0 ? " " : String.valueOf(from)) + (to == 0 ? " " : String.valueOf(to));
            }
            // Example: path 3456 at progress 0.5 gives position 1.5. The 4 is drawn half a line up
            // and the 5 half a line below it, and the clip hides what passes beyond the view.
            float position = progress * (path.length() - 1);
            int index = (int) position;
            float shift = (position - index) * lineHeight;
            canvas.drawText(path, index, index + 1, right, baseline - shift, paint);
            if (index + 1 < path.length())
                canvas.drawText(path, index + 1, index + 2, right, baseline - shift + lineHeight, paint);
        }
        canvas.restore();
    }
}
