/*
 * current holds the selected index, and select is the only place that changes it. Taps on children
 * and page changes from the tied ViewPager both go through select. It updates current before
 * moving the pager, so the onPageSelected that this triggers sees the same index and does not
 * select again.
 */
package com.daldavan.shenzhenheadline.utils.widget.bottombar;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Row of BottomBarItem children tied to a ViewPager. A tap (or a page swipe) reports the item to
 * the listener while getCurrentItem() still returns the previous one, then selects it.
 */
public class BottomBarLayout extends LinearLayout {

    public interface OnItemSelectedListener {
        void onItemSelected(BottomBarItem item, int position);
    }

    private ViewPager viewPager;
    private OnItemSelectedListener listener;
    private int current;

    public BottomBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Wires only the children present at inflation. Each must be a BottomBarItem, because
        // getBottomItem casts.
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getBottomItem(i).setStatus(i == current);
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(position);
                }
            });
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // This check skips a page this layout has already moved to itself.
                if (position != current) select(position);
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public BottomBarItem getBottomItem(int position) {
        return (BottomBarItem) getChildAt(position);
    }

    public int getCurrentItem() {
        return current;
    }

    public void showNotify(int position) {
        getBottomItem(position).showNotify(true);
    }

    public void hideNotify(int position) {
        getBottomItem(position).showNotify(false);
    }

    private void select(int position) {
        // A tap on the already selected item is reported too, then stops at the next line with
        // nothing changed.
        if (listener != null) listener.onItemSelected(getBottomItem(position), position);
        if (position == current) return;
        getBottomItem(current).setStatus(false);
        current = position;
        getBottomItem(position).setStatus(true);
        // false switches pages without the scroll animation.
        if (viewPager != null) viewPager.setCurrentItem(position, false);
    }
}
