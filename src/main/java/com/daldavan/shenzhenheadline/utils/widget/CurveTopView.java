/*
 * Fills the view in white below a top edge drawn as a quadratic curve across the full width, with
 * setControlPoint choosing the bend; onDraw rebuilds the one shared Path each frame from the
 * current size and offset.
 */
package com.daldavan.shenzhenheadline.utils.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.daldavan.shenzhenheadline.utils.Utils;

public class CurveTopView extends View {
    private Path path;
    private Paint mMaskPaint;
    /**
     * Control-point offset: positive bows the top edge down, zero or negative bows it up.
     */
    private float y1=Utils.dip2px(30);

    public CurveTopView(Context context) {
        this(context, null);
    }

    public CurveTopView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CurveTopView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        path=new Path();
        mMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMaskPaint.setColor(Color.WHITE);
        mMaskPaint.setStyle(Paint.Style.FILL);
        mMaskPaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(getWidth()==0||getHeight()==0)return;
        measure(0,0);
        int width=getWidth();
        int height=getHeight();

        path.reset();
        if(y1>0){
            path.moveTo(0,0);
            // The curve's midpoint reaches y1/2, so y1=60 puts the centre of the top edge 30 px
            // down.
            path.quadTo(width/2,y1,width,0);
            path.lineTo(width,height);
            path.lineTo(0,height);
            path.lineTo(0,0);
            path.close();
            canvas.drawPath(path, mMaskPaint);
        }else{
            // With y1=-40 the corners sit at 40 and the middle at 20; the whole shape shifts down
            // by -y1, so its bottom runs past the view.
            path.moveTo(0,-y1);
            path.quadTo(width/2,0,width,-y1);
            path.lineTo(width,height-y1);
            path.lineTo(0,height-y1);
            path.lineTo(0,-y1);
            path.close();
            canvas.drawPath(path, mMaskPaint);
        }

    }

    public void setControlPoint(float y1) {
        this.y1 = y1;
        invalidate();
    }

}
