/*
 * onDraw and onTouchEvent both take stop positions from stopX, so the drawn stops and the touch
 * targets always agree. setRating clamps and redraws without notifying. A touch picks the nearest
 * stop and notifies only when it differs from the current rating.
 */
package com.daldavan.shenzhenheadline.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Font-size picker: a line with four labelled stops (rating 0..3) and a thumb on the chosen one.
 * A touch moves the thumb to the nearest stop and reports it.
 */
public class TextRatingBar extends View {
    private static final String[] LABELS = {"小", "中", "大", "特大"};

    public interface OnRatingListener {
        void onRating(int rating);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cached display density; every size here is given in dp and multiplied by it.
     */
    private final float density;
    private int rating;
    private OnRatingListener listener;

    public TextRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(14 * density);
    }

    public void setRating(int rating) {
        this.rating = Math.max(0, Math.min(LABELS.length - 1, rating));
        invalidate();
    }

    public void setOnRatingListener(OnRatingListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height defaults to 70dp, while width follows the parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (70 * density), heightMeasureSpec));
    }

    /**
     * Spreads the stops evenly between 30dp margins; e.g. width 360 px at density 1 gives stops at
     * 30, 130, 230 and 330.
     */
    private float stopX(int index) {
        float margin = 30 * density;
        return margin + (getWidth() - 2 * margin) * index / (LABELS.length - 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float lineY = getHeight() * 0.65f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(density);
        // This 1dp stroke width also serves the tick marks drawn in the loop.
        canvas.drawLine(stopX(0), lineY, stopX(LABELS.length - 1), lineY, paint);
        for (int i = 0; i < LABELS.length; i++) {
            float x = stopX(i);
            paint.setColor(i == rating ? Color.RED : Color.GRAY);
            canvas.drawText(LABELS[i], x, lineY - 14 * density, paint);
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(x, lineY - 4 * density, x, lineY + 4 * density, paint);
        }
        paint.setColor(Color.RED);
        canvas.drawCircle(stopX(rating), lineY, 8 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int nearest = 0;
        for (int i = 1; i < LABELS.length; i++) {
            // The strict comparison keeps the lower stop on a tie; in the example above, a touch
            // at x 200 picks stop 2 (at 230).
            if (Math.abs(event.getX() - stopX(i)) < Math.abs(event.getX() - stopX(nearest))) nearest = i;
        }
        if (nearest != rating) {
            setRating(nearest);
            if (listener != null) listener.onRating(nearest);
        }
        // Consumes every action, moves included, so dragging the finger keeps updating the rating.
        return true;
    }
}
