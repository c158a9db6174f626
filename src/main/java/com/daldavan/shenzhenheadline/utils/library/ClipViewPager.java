/*
 * A ViewPager that turns a short tap on a neighbouring, scaled page into a jump to that page, and
 * can step forward one page every 3000 ms. dispatchTouchEvent records the press point. On release,
 * if the finger moved no more than DISTANCE on either axis, it asks viewOfClickOnScreen for the
 * child under the raw touch point. That method reads each child's page index from its
 * R.string.position tag and adjusts its bounds using the ScalePageTransformer constants.
 * onTouchEvent stops the auto-advance on press and restarts it on release or cancel through
 * setLoop.
 */
package com.daldavan.shenzhenheadline.utils.library;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.daldavan.shenzhenheadline.R;

public class ClipViewPager extends ViewPager {
    /**
     * Largest movement in pixels, on either axis, that still counts as a tap; 4 px across and 12
     * px down counts as a drag.
     */
    private static final float DISTANCE = 10;
    private float downX;
    private float downY;
    /**
     * Pending auto-advance task, non-null only while looping, which isLooping reports.
     */
    private Runnable action;

    public ClipViewPager(Context context) {
        super(context);
    }

    public ClipViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            float x = ev.getX();
            float y = ev.getY();
            // A drag goes straight to the pager without any hit test.
            if (Math.abs(x - downX) > DISTANCE || Math.abs(y - downY) > DISTANCE)
                return super.dispatchTouchEvent(ev);
            View view = viewOfClickOnScreen(ev);
            if (view != null) {
                // The cast unboxes, so each child's tag needs an Integer.
                final int position = (int) view.getTag(R.string.position);

                if (getCurrentItem() != position) {
                    setCurrentItem(position);
                }
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    // 获取点击的视图
    private View viewOfClickOnScreen(MotionEvent event) {
        int childCount = getChildCount();
        final int currentItem = getCurrentItem();
        int[] location = new int[2];

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            final int childPosition = (int) child.getTag(R.string.position);
            child.getLocationOnScreen(location);
            int left = location[0];
            int top = location[1];
            int right = location[0] + child.getWidth();
            int bottom = location[1] + child.getHeight();
            if (childPosition < currentItem) { //左边的页面
                // For a page left of centre, both edges move left by half the growth to MAX_SCALE
                // plus half the shrink from MIN_SCALE; with width 100 that is about 5 + 5 = 10 px.
                right -= child.getWidth() * (ScalePageTransformer.MAX_SCALE - 1) * 0.5 + child.getWidth() * Math.abs(ScalePageTransformer.MIN_SCALE - 1) * 0.5;
                left -= child.getWidth() * (ScalePageTransformer.MAX_SCALE - 1) * 0.5 + child.getWidth() * Math.abs(ScalePageTransformer.MIN_SCALE - 1) * 0.5;
            } else if (childPosition == currentItem) {  //正中间的页面
                // For the centre page only the left edge moves, by width times 0.1, which is 10 px
                // for width 100.
                left += child.getWidth() * Math.abs(ScalePageTransformer.MIN_SCALE - 1);
            } else if (childPosition > currentItem) { //右边的页面
                // For a page right of centre, both edges move left by half the shrink, which is 5
                // px for width 100.
                right -= child.getWidth() * Math.abs(ScalePageTransformer.MIN_SCALE - 1) * 0.5;
                left -= child.getWidth() * Math.abs(ScalePageTransformer.MIN_SCALE - 1) * 0.5;
            }
            // Raw coordinates are used because the bounds come from getLocationOnScreen; the first
            // matching child in child order wins.
            float x = event.getRawX();
            float y = event.getRawY();  //触摸点是否在某个界面上的范围内
            if (x > left && x < right && y > top && y < bottom) {
                return child;   //判断是否点击了某个界面
            }
        }

        return null;
    }

    /**
     * 设置是否循环展示
     */
    public void setLoop(boolean isLoop) {
        if (isLoop) {
            // A repeated setLoop(true) posts no second task.
            if (action == null) {
                action = new Runnable() {
                    @Override
                    public void run() {
                        int currentItem = getCurrentItem();
                        try {
                            // Each run advances one page with smooth scrolling and reposts itself
                            // until setLoop(false) removes it.
                            setCurrentItem(++currentItem, true);
                            postDelayed(this, 3000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                };
                postDelayed(action, 3000);
            }
        } else {
            removeCallbacks(action);
            action = null;
        }
    }

    public boolean isLooping() {
        return action != null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A release or cancel restarts looping with a fresh 3000 ms delay, even if looping
                // was off before the touch.
                setLoop(false);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setLoop(true);
                break;
        }

        return super.onTouchEvent(ev);
    }
}
