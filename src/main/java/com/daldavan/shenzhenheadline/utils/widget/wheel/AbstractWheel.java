/*
 * A drag turns finger movement into scroll, measured in items and clamped to the first and last
 * item. On release, the tracked velocity adds a fling distance, and settle animates scroll to the
 * rounded target. setCurrentItem then commits that target and notifies listeners if the item
 * changed. scroll moves freely during touch and animation, while currentItem changes only through
 * setCurrentItem.
 */
package com.daldavan.shenzhenheadline.utils.widget.wheel;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import com.daldavan.shenzhenheadline.utils.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrollable wheel of adapter items. Dragging moves the items, a release settles on the nearest
 * one (a fling goes further); setCurrentItem and the settled item report to the listeners when the
 * current item changes. Subclasses give the direction: item size, touch coordinate and drawing.
 */
public abstract class AbstractWheel extends View {
    private WheelViewAdapter adapter;
    private int currentItem;
    /** Position in items (fractional while moving); the item at it is drawn in the middle. */
    protected float scroll;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private VelocityTracker velocityTracker;
    private float lastCoordinate;
    private ValueAnimator animator;

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    protected abstract int getItemSize();

    protected abstract float getMotionCoordinate(MotionEvent event);

    /** Velocity along the wheel, in pixels per second, of a tracker after computeCurrentVelocity. */
    protected abstract float getVelocity(VelocityTracker tracker);

    public void setViewAdapter(WheelViewAdapter adapter) {
        this.adapter = adapter;
        int count = getItemsCount();
        // Keeps the current item inside a smaller adapter. With an empty adapter it is left
        // unchanged.
        if (count > 0 && currentItem >= count) setCurrentItem(count - 1);
        scroll = currentItem;
        invalidate();
    }

    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    protected int getItemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        if (animator != null) animator.cancel();
        // Only negative indexes are corrected; an index past the end is kept as given.
        index = Math.max(0, index);
        int old = currentItem;
        currentItem = index;
        // Jumps without animation. The cancel above stops a running settle from overwriting this
        // index when it ends.
        scroll = index;
        invalidate();
        if (old != index) {
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, index);
            }
        }
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemsCount();
        // With no items, or no item size yet (it is divided by below), the touch is not taken.
        if (count == 0 || getItemSize() == 0) return false;
        if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
        float coordinate = getMotionCoordinate(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (animator != null) animator.cancel();
                // Keeps the parent from taking over the drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger forward scrolls back: with 40 px items, a +80 px move takes
                // scroll from 5 to 3.
                scroll = Math.max(0, Math.min(count - 1, scroll - (coordinate - lastCoordinate) / getItemSize()));
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                // Fling distance is a quarter second of travel at the release speed, in items. At
                // 800 px/s with 40 px items that is 5, so scroll 3.2 settles at round(3.2 - 5) =
                // -2, which is clamped to 0.
                float fling = getVelocity(velocityTracker) * 0.25f / getItemSize();
                velocityTracker.recycle();
                velocityTracker = null;
                settle(Math.max(0, Math.min(count - 1, Math.round(scroll - fling))));
                break;
        }
        // Stored after every event, including DOWN, so the first MOVE measures from the touch-down
        // point.
        lastCoordinate = coordinate;
        return true;
    }

    private void settle(final int target) {
        animator = ValueAnimator.ofFloat(scroll, target);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scroll = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // cancel also calls onAnimationEnd, so a settle cancelled by a new touch or by
            // setCurrentItem must not commit its target.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled) setCurrentItem(target);
            }
        });
        animator.start();
    }
}
