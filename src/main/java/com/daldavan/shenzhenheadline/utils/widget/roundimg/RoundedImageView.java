/*
 * Reads the corner radius, oval flag, border width and border color from XML. On every draw it
 * builds a path inset by half the border width, clips the image drawing to that path, and strokes
 * the same path as the border. The inset keeps the stroke, which is centered on the path, inside
 * the view.
 */
package com.daldavan.shenzhenheadline.utils.widget.roundimg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.daldavan.shenzhenheadline.R;

/**
 * ImageView clipped to a rounded rectangle (or an oval) with an optional border.
 */
public class RoundedImageView extends ImageView {
    private final Path path = new Path();
    private final RectF rect = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float cornerRadius;
    private boolean oval;
    private int borderWidth;

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        cornerRadius = a.getDimension(R.styleable.RoundedImageView_riv_cornerRadius, 0);
        oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        borderWidth = a.getDimensionPixelSize(R.styleable.RoundedImageView_riv_borderWidth, 0);
        borderPaint.setColor(a.getColor(R.styleable.RoundedImageView_riv_borderColor, Color.LTGRAY));
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
    }

    /** Border width in pixels; 0 hides the border. */
    public void setBorderWidth(int width) {
        borderWidth = width;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: a 4 px border on a 100 px view gives a rect from 2 to 98, so the stroke covers
        // 0 to 4 and 96 to 100.
        float half = borderWidth / 2f;
        rect.set(half, half, getWidth() - half, getHeight() - half);
        path.reset();
        if (oval) path.addOval(rect, Path.Direction.CW);
        else path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        // save and restore limit the clip to the image drawing. The border is drawn afterwards,
        // unclipped, over the image edge.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            canvas.drawPath(path, borderPaint);
        }
    }
}
