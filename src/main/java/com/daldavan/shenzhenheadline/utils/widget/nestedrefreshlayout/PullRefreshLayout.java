/*
 * Pull-to-refresh and pull-to-load container. Touches pass through onInterceptTouchEvent, then
 * onTouchEvent, and checkDrag decides there whether a drag starts. A drag translates the content,
 * header and footer together by half the finger distance. The header is laid out just above the
 * top edge and the footer just below the bottom, so this shared offset slides them into view. On
 * release the offset is compared with the header or footer height: past it, work starts (animate
 * to that height and notify the listener), otherwise the views spring back to 0. refreshing and
 * loading block new drags until refreshComplete or loadMoreComplete clears them.
 */
package com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Wraps one scrolling child (the first child in XML). Pulling down at the top shows the header and,
 * released past its height, calls onRefresh; pulling up at the bottom shows the footer and, while
 * loading is enabled, calls onLoading. Both stay open until refreshComplete / loadMoreComplete.
 */
public class PullRefreshLayout extends FrameLayout {
    public static final int STATE_PULL = 0;
    public static final int STATE_RELEASE = 1;
    public static final int STATE_WORKING = 2;

    /** A header or footer that shows the pull state. */
    public interface StateView {
        void setState(int state);
    }

    public interface OnRefreshListener {
        void onRefresh(PullRefreshLayout refreshLayout);

        void onLoading(PullRefreshLayout refreshLayout);
    }

    public static class OnRefreshListenerAdapter implements OnRefreshListener {
        @Override
        public void onRefresh(PullRefreshLayout refreshLayout) {
        }

        @Override
        public void onLoading(PullRefreshLayout refreshLayout) {
        }
    }

    private View content, header, footer;
    private OnRefreshListener listener;
    /**
     * refreshing and loading each mean work is under way and block new drags. dragging is set once
     * a gesture has claimed the touch stream.
     */
    private boolean refreshing, loading, loadMoreEnable = true, dragging;
    /**
     * downY is reset to the finger position when a drag starts, so offset counts from there rather
     * than from ACTION_DOWN. offset is the current translation: positive shows the header,
     * negative the footer.
     */
    private float downY, offset;
    private final int touchSlop;
    private ValueAnimator animator;

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first inflated child becomes the content. Header and footer are added after it.
        if (getChildCount() > 0) content = getChildAt(0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setHeaderView(View view) {
        if (header != null) removeView(header);
        header = view;
        // Added after the content, so it draws over it. The previous header is removed first so
        // only one exists.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setFooterView(View view) {
        if (footer != null) removeView(footer);
        footer = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public View getFooterView() {
        return footer;
    }

    /** Turned off by the footer when there is no more data (ending a running load); the footer can still be pulled into view. */
    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        // Turning loading off during a running load closes the footer, so loading does not stay
        // set.
        if (!enable && loading) loadMoreComplete();
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void autoRefresh() {
        // Ignored while either operation runs. Otherwise the header opens and onRefresh fires as
        // if the user had released past the threshold.
        if (refreshing || loading) return;
        startRefresh();
    }

    public void refreshComplete() {
        refreshing = false;
        // A refresh completed while its header is still moving in closes it too.
        if (offset > 0 || !loading && animator != null && animator.isRunning()) animateTo(0);
        setState(header, STATE_PULL);
    }

    public void loadMoreComplete() {
        loading = false;
        // Mirrors refreshComplete. It closes when the footer is showing, or when an animation is
        // running and no refresh is under way.
        if (offset < 0 || !refreshing && animator != null && animator.isRunning()) animateTo(0);
        setState(footer, STATE_PULL);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left, height = bottom - top;
        if (content != null) content.layout(0, 0, width, height);
        // The header sits fully above the top and the footer fully below the bottom, so both are
        // off screen at offset 0. applyOffset then gives a newly added header or footer the
        // current translation.
        if (header != null) header.layout(0, -header.getMeasuredHeight(), width, 0);
        if (footer != null) footer.layout(0, height, width, height + footer.getMeasuredHeight());
        applyOffset(offset);
    }

    private boolean canScroll(int direction) {
        return content != null && content.canScrollVertically(direction);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return checkDrag(ev);
    }

    /** Starts a drag once the finger has moved past the slop towards an end the content cannot scroll to. */
    private boolean checkDrag(MotionEvent ev) {
        // No new drag while work runs, so an open header or footer cannot be pulled further.
        if (refreshing || loading) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            float dy = ev.getY() - downY;
            // Example with a slop of 8: a 10 px move down while the list is at its top starts a
            // header drag. The same move mid-list does not, and the child keeps the scroll.
            if ((dy > touchSlop && header != null && !canScroll(-1))
                    || (dy < -touchSlop && footer != null && !canScroll(1))) {
                dragging = true;
                downY = ev.getY();
            }
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            checkDrag(ev);
            // When no child consumed the DOWN, returning true keeps this view receiving the rest
            // of the gesture, so checkDrag can still start a drag on a later MOVE.
            return !refreshing && !loading;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Halved for resistance: a 300 px pull gives an offset of 150. A pull towards a
                // missing header or footer is pinned to 0. The footer side is capped at 1.5 times
                // its height; the header side has no cap.
                float next = (ev.getY() - downY) / 2;
                if (next > 0 && header == null || next < 0 && footer == null) next = 0;
                if (next < 0) next = Math.max(next, -footer.getHeight() * 1.5f);
                applyOffset(next);
                if (next > 0) setState(header, next >= header.getHeight() ? STATE_RELEASE : STATE_PULL);
                else if (next < 0 && loadMoreEnable) setState(footer, -next >= footer.getHeight() ? STATE_RELEASE : STATE_PULL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Example with a 60 px footer and loading enabled: an offset of -70 starts
                // loading. At -40, or with loading off, the views spring back.
                if (offset > 0 && offset >= header.getHeight()) startRefresh();
                else if (offset < 0 && loadMoreEnable && -offset >= footer.getHeight()) startLoading();
                else animateTo(0);
                break;
        }
        return true;
    }

    private void startRefresh() {
        refreshing = true;
        setState(header, STATE_WORKING);
        animateTo(header == null ? 0 : header.getHeight());
        if (listener != null) listener.onRefresh(this);
    }

    private void startLoading() {
        loading = true;
        setState(footer, STATE_WORKING);
        animateTo(-footer.getHeight());
        if (listener != null) listener.onLoading(this);
    }

    private void setState(View view, int state) {
        if (view instanceof StateView) ((StateView) view).setState(state);
    }

    /**
     * All three views move by the same amount, which keeps header and footer attached to the
     * content's edges.
     */
    private void applyOffset(float value) {
        offset = value;
        for (View view : new View[]{content, header, footer}) {
            if (view != null) view.setTranslationY(value);
        }
    }

    private void animateTo(float target) {
        // Cancelling first stops two animations from fighting over offset.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                applyOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
