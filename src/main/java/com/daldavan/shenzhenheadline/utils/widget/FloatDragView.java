/*
 * A RelativeLayout the user drags inside its parent, which keeps moving on a main-thread Handler
 * timer after release. ACTION_UP saves the bounds into left/top/right/bottom and starts one of two
 * loops: a slide toward the nearer side edge, or a diagonal drift that bounces off the parent
 * edges. A layout listener reapplies the same saved bounds after each layout, so a relayout does
 * not snap the view back. Any pending loop is cleared before a new one starts, and on detach.
 */
package com.daldavan.shenzhenheadline.utils.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class FloatDragView extends RelativeLayout {
    private static final String TAG = "FloatDragView";
    /**
     * Drift direction per axis; changeFlag flips these at the parent edges.
     */
    private boolean moveToBottom = true;
    private boolean moveToRight = true;
    private static final int MOVING = 10010;
    private static final int MOVING_TO_PAD = 10011;
    /**
     * Last saved bounds, written on ACTION_UP and by each timer tick; all zero until the first
     * release.
     */
    private int left, top, bottom, right;
    private int parentWidth, parentHeight;
    private float lastX, lastY;
    private View.OnClickListener onClickListener;
    /**
     * isTouching as it was before the latest ACTION_DOWN, put back when a tap counts as a click.
     */
    private boolean lastTouching;

    public FloatDragView(Context context) {
        this(context, null);
    }

    public FloatDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FloatDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A zero sum means nothing has been saved yet, so the layout's own position is
                // kept.
                if (FloatDragView.this.left + FloatDragView.this.top + FloatDragView.this.bottom + FloatDragView.this.right == 0)
                    return;
                v.setTop(FloatDragView.this.top);
                v.setLeft(FloatDragView.this.left);
                v.setBottom(FloatDragView.this.bottom);
                v.setRight(FloatDragView.this.right);
            }
        });
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup parent = (ViewGroup) getParent();
        parentWidth = parent.getMeasuredWidth();
        parentHeight = parent.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The parent has its final size by the time it lays out its children.
        ViewGroup parent = (ViewGroup) getParent();
        parentWidth = parent.getWidth();
        parentHeight = parent.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float xInView = event.getX();
        float yInView = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouching=isTouching;
                isTouching = true;
                lastX = xInView;
                lastY = yInView;
                break;
            case MotionEvent.ACTION_UP:
                // A release within 10 px of the saved left and top counts as a click, e.g. saved
                // left 100 and current left 105.
                if(Math.abs(getLeft()-left)<10&&Math.abs(getTop()-top)<10){
                    if (onClickListener != null) {
                        // Restoring the earlier flag makes startMoving below pick the same loop as
                        // before the tap, so tapping a drifting view keeps it drifting.
                        isTouching=lastTouching;
                        onClickListener.onClick(this);
                    }
                }
                left = getLeft();
                top = getTop();
                bottom = getBottom();
                right = getRight();
                changeFlag();
                startMoving();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX/lastY need no update: offsetting the view by the finger's delta puts the
                // finger back at the same point inside it. Moving toward an edge is allowed only
                // while that edge is still inside the parent.
                if ((getLeft() >= 0 && xInView - lastX < 0) || (getRight() <= parentWidth && xInView - lastX > 0))
                    offsetLeftAndRight((int) (xInView - lastX));
                if ((getTop() >= 0 && yInView - lastY < 0) || (getBottom() <= parentHeight && yInView - lastY > 0))
                    offsetTopAndBottom((int) (yInView - lastY));
                break;
        }
        Log.d(TAG, "onTouchEvent: xInView==" + xInView + "  lastX==" + lastX + "yInView==" + yInView + "  lastY==" + lastY);
        return true;
    }

    private boolean isTouching = false;

    public void startMoving() {
        // Clearing pending messages first keeps a single loop running.
        stopMoving();
        if (isTouching) {
            // Picks the nearer side: with parentWidth 1080, left 700 and right 900, the right gap
            // of 180 is below 700, so it slides right.
            moveToRight = parentWidth - right < left;
            handler.sendEmptyMessageDelayed(MOVING_TO_PAD, 10);
        } else {
            handler.sendEmptyMessageDelayed(MOVING, 20);
        }
    }

    private void changeFlag() {
        if (getLeft() <= 0) {
            moveToRight = true;
        } else if (getRight() >= parentWidth) {
            moveToRight = false;
        }
        if (getTop() <= 0) {
            moveToBottom = true;
        } else if (getBottom() >= parentHeight) {
            moveToBottom = false;
        }
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MOVING:
                    if (!isTouching) {
                        // Rereads the real bounds each tick, since a drag or layout may have moved
                        // the view.
                        left = getLeft();
                        top = getTop();
                        bottom = getBottom();
                        right = getRight();
                        if (left + top + bottom + right != 0) {
                            changeFlag();
                            left += (moveToRight ? 2 : -2);
                            top += (moveToBottom ? 2 : -2);
                            right += (moveToRight ? 2 : -2);
                            bottom += (moveToBottom ? 2 : -2);
                            // Setting the bounds directly moves the view without a layout pass;
                            // the saved fields let the layout listener put it back here after one.
                            setTop(top);
                            setLeft(left);
                            setBottom(bottom);
                            setRight(right);
                            Log.d(TAG, "l=" + left + "  t=" + top + "  r =" + right + "  b=" + bottom);
                        }
                        Log.d(TAG, "l=" + left + "  t=" + top + "  r =" + right + "  b=" + bottom);
                        // 2 px on both axes every 40 ms while no touch is active.
                        handler.sendEmptyMessageDelayed(MOVING, 40);
                    }
                    break;
                case MOVING_TO_PAD:
                    // The check uses the saved bounds, so the slide ends once an edge is already
                    // past the parent.
                    if (left < 0 || right > parentWidth) {
                        return;
                    }
                    // 2 px every 10 ms along x only; top and bottom keep their saved values.
                    left += (moveToRight ? 2 : -2);
                    right += (moveToRight ? 2 : -2);
                    setTop(top);
                    setLeft(left);
                    setBottom(bottom);
                    setRight(right);
                    handler.sendEmptyMessageDelayed(MOVING_TO_PAD, 10);

                    break;
            }
        }
    };


    public void stopMoving() {
        handler.removeMessages(MOVING);
        handler.removeMessages(MOVING_TO_PAD);
    }

    public void setOnFloatClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Drops pending ticks so the Handler stops moving a detached view.
        stopMoving();
        super.onDetachedFromWindow();
    }
}
