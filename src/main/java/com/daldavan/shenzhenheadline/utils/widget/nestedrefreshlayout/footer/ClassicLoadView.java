/*
 * Text footer for PullRefreshLayout that switches the layout's load-more flag itself. loadStart
 * turns the flag on and shows the pull text; loadFinish turns it off and shows the end text. While
 * finished, setState is ignored, so pulls after the last page keep the end text instead of
 * prompting to load.
 */
package com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;

/**
 * Default pull-up footer. loadFinish shows "no more data" and stops its layout from loading more
 * until loadStart re-arms it.
 */
public class ClassicLoadView extends TextView implements PullRefreshLayout.StateView {
    private final PullRefreshLayout refreshLayout;
    private boolean finished;

    public ClassicLoadView(Context context, PullRefreshLayout refreshLayout) {
        super(context);
        this.refreshLayout = refreshLayout;
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        setTextColor(Color.GRAY);
        setTextSize(14);
        // Called from the constructor, so the layout has load-more enabled as soon as this footer
        // is created, even before it is set as the footer.
        loadStart();
    }

    public void loadStart() {
        finished = false;
        refreshLayout.setLoadMoreEnable(true);
        setState(PullRefreshLayout.STATE_PULL);
    }

    public void loadFinish() {
        finished = true;
        refreshLayout.setLoadMoreEnable(false);
        setText("没有更多数据了");
    }

    @Override
    public void setState(int state) {
        if (finished) return;
        setText(state == PullRefreshLayout.STATE_WORKING ? "正在加载..."
                : state == PullRefreshLayout.STATE_RELEASE ? "松开加载更多" : "上拉加载更多");
    }
}
