/*
 * Text header for PullRefreshLayout. setState picks one of three fixed texts: working, release,
 * and pull for any other value. Its 16 dp padding above and below sets the height the layout uses
 * as its refresh threshold.
 */
package com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;

/**
 * Default pull-down header: one line of text telling the pull state.
 */
public class ClassicHeader extends TextView implements PullRefreshLayout.StateView {

    public ClassicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setTextSize(14);
        // Starts with the pull text so the header has a measured height before the first drag.
        setState(PullRefreshLayout.STATE_PULL);
    }

    @Override
    public void setState(int state) {
        setText(state == PullRefreshLayout.STATE_WORKING ? "正在刷新..."
                : state == PullRefreshLayout.STATE_RELEASE ? "松开立即刷新" : "下拉刷新");
    }
}
