/*
 * setProgress clamps and stores the value. onDraw paints two arcs from it with one stroked paint,
 * swapping its color between them: first the full grey track, then the orange share.
 */
package com.daldavan.shenzhenheadline.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Half-circle progress arc (0..100) over a grey half-circle track.
 */
public class SportProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;

    public SportProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(8 * getResources().getDisplayMetrics().density);
    }

    public void setProgress(int progress) {
        // Out-of-range input is clamped; e.g. 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = paint.getStrokeWidth();
        // Fits a half circle into the view, inset by the stroke so the stroke is not cut off.
        float radius = Math.min(getWidth() / 2f, getHeight()) - stroke;
        float cx = getWidth() / 2f;
        rect.set(cx - radius, stroke, cx + radius, stroke + 2 * radius);
        paint.setColor(Color.rgb(0xee, 0xee, 0xee));
        // Starts at 180 degrees (the left end) and sweeps clockwise over the top; progress 50
        // gives a 90 degree sweep ending at the top.
        canvas.drawArc(rect, 180, 180, false, paint);
        paint.setColor(Color.rgb(0xff, 0x84, 0x25));
        canvas.drawArc(rect, 180, 180 * progress / 100f, false, paint);
    }
}
