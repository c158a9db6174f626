/*
 * Keeps the state in checked and draws both track and thumb from it in onDraw. setChecked only
 * stores the state and invalidates. The click listener installed by the constructor flips the
 * state through setChecked and then passes the new value to the change listener.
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
 * On/off switch: a rounded track with a round thumb. A tap flips it and reports the new state;
 * setChecked does not report.
 */
public class SlideSwitch extends View {

    public interface OnChangeListener {
        void onChange(SlideSwitch slideSwitch, boolean on);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean checked;
    private OnChangeListener listener;

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state changes before the listener runs, so a listener that reads the switch
                // sees the new value.
                setChecked(!checked);
                if (listener != null) listener.onChange(SlideSwitch.this, checked);
            }
        });
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public void setOnChangeListener(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // The default size is 50 x 30 dp, shrunk or replaced by whatever the parent's measure
        // specs demand.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight(), r = h / 2;
        rect.set(0, 0, getWidth(), h);
        paint.setColor(checked ? Color.rgb(0x4c, 0xd9, 0x64) : Color.LTGRAY);
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The thumb sits at the left end when off and at the right end when on. Its radius r - 2
        // leaves a 2 px ring of track around it.
        canvas.drawCircle(checked ? getWidth() - r : r, r, r - 2, paint);
    }
}
