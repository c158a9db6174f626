/*
 * Turns raw touch events on a RecyclerView into item click and long-click callbacks without
 * consuming them. onInterceptTouchEvent records the DOWN position and time and marks the gesture
 * as a move once movement exceeds the touch slop. On UP it classifies the gesture as a tap, or as
 * a long press after more than 1000 ms. The child under the pointer then gets the matching
 * listener call. Every return path gives false, so the RecyclerView keeps handling scrolling
 * itself.
 */
package com.daldavan.shenzhenheadline.interfaces;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class RecyclerViewClickListener extends RecyclerView.SimpleOnItemTouchListener {

    private OnRVItemClickListener mListener;
    private OnRVItemLongClickListener mLongClickListener;
    private boolean isSingleTapUp = false;
    private boolean isLongPressUp = false;
    private long mDownTime;
    private int touchSlop;

    public OnRVItemLongClickListener getLongClickListener() {
        return mLongClickListener;
    }

    public void setLongClickListener(OnRVItemLongClickListener mLongClickListener) {
        this.mLongClickListener = mLongClickListener;
    }

    public RecyclerViewClickListener(Context context, OnRVItemClickListener mListener) {
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        this.mListener = mListener;
    }

    private int mLastDownX, mLastDownY;

    private boolean isMove = false; // 判断是否滑动

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent ev) {
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastDownX = x;
                mLastDownY = y;
                mDownTime = System.currentTimeMillis();
                isMove = false;
                isLongPressUp = isSingleTapUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Either axis beyond the slop counts: with a slop of 8, dx 9 and dy 0 marks a
                // move.
                if (Math.abs(x - mLastDownX) > touchSlop || Math.abs(y - mLastDownY) > touchSlop) {
                    isMove = true; // 一旦滑动就不获取TapUp事件
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!isMove) {
                    // Only elapsed time strictly over 1000 ms is a long press; exactly 1000 ms
                    // still counts as a tap.
                    if (System.currentTimeMillis() - mDownTime > 1000)// long click
                        isLongPressUp = true;
                    else
                        isSingleTapUp = true;
                }
                break;
        }

        // This runs for every action, but on DOWN and MOVE both flags are false, so nothing fires
        // until UP.
        View childView = recyclerView.findChildViewUnder(ev.getX(), ev.getY());
        if (null == childView) {
            // Touches on empty space report nothing, and any pending tap flag is cleared on the
            // next DOWN.
            return false;
        }
        int position = recyclerView.getChildLayoutPosition(childView);
        // 长按被消费，则单击事件不处理
        if (isLongPressUp && mLongClickListener != null && mLongClickListener.onItemLongClick(recyclerView, childView, position)) {
            isSingleTapUp = false;
        }
        if (isSingleTapUp && null != mListener)
            mListener.onItemClick(recyclerView, childView, position);
        // Flags are cleared after dispatch so the same release cannot trigger a second callback.
        if (isLongPressUp || isSingleTapUp) {
            isLongPressUp = isSingleTapUp = false;
            return false;
        }
        return false;
    }


}
