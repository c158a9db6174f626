/*
 * Draws a spinner of twelve rounded bars around the centre, fading from opaque white toward
 * transparent, and turns the whole view in 30-degree steps. onMeasure fixes a square size and the
 * bar size, onDraw paints the bars by rotating the canvas, and a lazily built ValueAnimator drives
 * setRotation; attaching to a window starts it and detaching cancels it.
 */
package com.daldavan.shenzhenheadline.utils.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.graphics.ColorUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.daldavan.shenzhenheadline.utils.Utils;

public class IOSLoadingView extends View {
    private int count = 12;
    private int width, height;
    private int widthRect, heightRect;
    /**
     * Blended from white toward transparent by 0, 0.1, 0.2, 0.3 and 0.4; bars past the fifth reuse
     * the last shade.
     */
    private int[] colors = new int[5];
    private RectF barRect;
    private Paint rectPaint;
    private ValueAnimator valueAnimator;

    public IOSLoadingView(Context context) {
        this(context, null);
    }

    public IOSLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IOSLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectPaint.setAntiAlias(true);
        for (int i = 0; i < colors.length; i++) {
            colors[i] = ColorUtils.blendARGB(Color.WHITE, Color.TRANSPARENT, i * 0.1f);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an exact size in either dimension the spinner is 50 dp square; otherwise it
        // takes the smaller of the two given sizes.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY && MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            width = height = Utils.dip2px(50);
        } else {
            width = height = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }
        // For a 120 px view each bar is 10 px wide and 32 px tall.
        widthRect = width / count;
        heightRect = (int) (width * 0.27f);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (barRect == null) {
            // Built once from the first measured size: one bar centred at the top edge.
            barRect = new RectF((width - widthRect) / 2, 0, (width + widthRect) / 2, heightRect);
        }
        for (int i = 0; i < count; i++) {
            if (i < colors.length) {
                rectPaint.setColor(colors[i]);
            } else {
                rectPaint.setColor(colors[colors.length - 1]);
            }

            canvas.drawRoundRect(barRect, barRect.width() / 2, barRect.width() / 2, rectPaint);
            // -30 degrees about the centre per bar; twelve turns make a full circle.
            canvas.rotate(-360 / count, width / 2, height / 2);
        }
    }

    public void setAnimating(boolean running) {
        Log.d(getClass().getName(), "setAnimating: "+running);
        if (valueAnimator == null) {
            // Values 0 to 12 over 1.2 s give one step per 100 ms; each step turns the view to
            // value*30 degrees, and 12 gives 360, the same as 0.
            valueAnimator = ValueAnimator.ofInt(0, count);
            valueAnimator.setDuration(count * 100);
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.setRepeatMode(ValueAnimator.RESTART);
            valueAnimator.setRepeatCount(ValueAnimator.INFINITE);//循环
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    setRotation(((int) animation.getAnimatedValue()) * 360 / count);
                }
            });
        }
        if (running) {
            // isStarted keeps repeated calls from restarting a running cycle.
            if (!valueAnimator.isStarted())
                valueAnimator.start();
        } else {
            valueAnimator.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        setAnimating(true);
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        setAnimating(false);
        super.onDetachedFromWindow();
    }
}
