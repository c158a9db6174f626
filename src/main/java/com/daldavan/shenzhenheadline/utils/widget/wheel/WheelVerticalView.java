/*
 * Draws a vertical picker wheel and gives AbstractWheel the vertical side of its work: the row
 * height, the Y coordinate of touches and the Y fling velocity. It asks for five rows of height
 * and paints the rows around the fractional `scroll` position, fading each row by its distance
 * from the middle.
 */
package com.daldavan.shenzhenheadline.utils.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * Vertical wheel showing five rows; the middle row, between two lines, is the current item.
 */
public class WheelVerticalView extends AbstractWheel {
    private static final int VISIBLE_ITEMS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int itemHeight;

    public WheelVerticalView(Context context) {
        this(context, null);
    }

    public WheelVerticalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Row height is 40 density-independent pixels, so at density 2 one row is 80 px.
        itemHeight = (int) (40 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        // The text size is in scaled pixels, so it follows the user's font-size setting as well as
        // the density.
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
        paint.setStrokeWidth(density);
    }

    @Override
    protected int getItemSize() {
        return itemHeight;
    }

    @Override
    protected float getMotionCoordinate(MotionEvent event) {
        return event.getY();
    }

    @Override
    protected float getVelocity(VelocityTracker tracker) {
        return tracker.getYVelocity();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent's spec. Height asks for five rows (5 × 80 = 400 px at
        // density 2), and resolveSize caps that under an AT_MOST spec or replaces it under an
        // EXACTLY one.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float middle = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        // These two lines, half a row above and below the centre, frame the current item.
        canvas.drawLine(0, middle - itemHeight / 2f, getWidth(), middle - itemHeight / 2f, paint);
        canvas.drawLine(0, middle + itemHeight / 2f, getWidth(), middle + itemHeight / 2f, paint);
        int count = getItemsCount();
        Paint.FontMetrics fm = paint.getFontMetrics();
        // One extra row is drawn beyond the two on each side so that rows cut off at the edges
        // still appear while scrolling. With scroll 7.3 the loop covers rows 4 to 10.
        for (int i = (int) scroll - VISIBLE_ITEMS / 2 - 1; i <= (int) scroll + VISIBLE_ITEMS / 2 + 1; i++) {
            // Rows outside the adapter's range are skipped, and so are null texts, which
            // ArrayWheelAdapter returns for out-of-range indexes.
            if (i < 0 || i >= count) continue;
            CharSequence text = getViewAdapter().getItemText(i);
            if (text == null) continue;
            float distance = Math.abs(i - scroll);
            paint.setColor(distance < 0.5f ? Color.BLACK : Color.GRAY);
            // The alpha is set after setColor because setColor replaces the alpha. The divisor is
            // 5/2+1 = 3, so distance 0 gives 255, distance 1.5 gives 127, and from distance 2.4 on
            // the 0.2 floor holds it at 51.
            paint.setAlpha((int) (255 * Math.max(0.2f, 1 - distance / (VISIBLE_ITEMS / 2 + 1))));
            // Each row is offset from the middle by its fractional distance from scroll. With
            // scroll 7.3, row 8 is centred 0.7 rows below the middle.
            float center = middle + (i - scroll) * itemHeight;
            // Subtracting the mean of ascent and descent moves the baseline so the glyphs sit
            // vertically centred on the row.
            canvas.drawText(text, 0, text.length(), getWidth() / 2f, center - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
