/*
 * Wraps a horizontal RecyclerView whose adapter reports a huge item count and maps each position
 * back onto the entity list by modulo, so paging never reaches an end. PagerSnapHelper settles
 * each scroll on a whole page. The self-reposting next runnable drives the auto-advance, and
 * playing holds the wanted state: setPlaying, setEntities and attachment all re-arm the timer from
 * it, while detachment only cancels it.
 */
package com.daldavan.shenzhenheadline.utils.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.interfaces.BannerEntity;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Endless horizontal banner of BannerEntity pictures with their titles. It turns to the next page
 * every few seconds while playing (the default) and reports a tap with the entity's index.
 */
public class RecyclerBanner extends FrameLayout {
    private static final long INTERVAL = 4000;

    public interface OnPagerClickListener<T extends BannerEntity> {
        void onClick(int position, T entity);
    }

    /**
     * The banner's own list. setEntities replaces its contents, so later changes to the caller's
     * list are not seen.
     */
    private final List<BannerEntity> entities = new ArrayList<>();
    private final RecyclerView recyclerView;
    private final LinearLayoutManager layoutManager;
    private OnPagerClickListener listener;
    private boolean playing = true;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            // Advances from whichever page is first visible, so a manual swipe is picked up. It
            // then posts itself again and keeps running until removeCallbacks cancels it.
            recyclerView.smoothScrollToPosition(layoutManager.findFirstVisibleItemPosition() + 1);
            postDelayed(this, INTERVAL);
        }
    };

    public RecyclerBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(new BannerAdapter());
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEntities(List<? extends BannerEntity> list) {
        entities.clear();
        entities.addAll(list);
        recyclerView.getAdapter().notifyDataSetChanged();
        // Starts deep inside the range so the user can also swipe backwards. The start is a
        // multiple of the size, so position % size is 0 and the first entity shows first; e.g. 3
        // entities start at 3000.
        if (entities.size() > 1) layoutManager.scrollToPosition(entities.size() * 1000);
        setPlaying(playing);
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        // Always cancels the pending run first, so repeated calls never queue two loops and the
        // next page turns a full interval after this call.
        removeCallbacks(next);
        // With one entity or none, the banner never auto-scrolls.
        if (playing && entities.size() > 1) postDelayed(next, INTERVAL);
    }

    public void setOnPagerClickListener(OnPagerClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop while off screen. playing is left unchanged so reattaching resumes it.
        removeCallbacks(next);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setPlaying(playing);
    }

    private class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // More than one entity gives an effectively endless count. One or none gives the real
            // count, so there is nothing to scroll past.
            return entities.size() > 1 ? Integer.MAX_VALUE : entities.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // onBindViewHolder finds the parts by child order, with the image as child 0 and the
            // title bar as child 1.
            FrameLayout page = new FrameLayout(parent.getContext());
            page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            TextView title = new TextView(parent.getContext());
            int padding = (int) (8 * getResources().getDisplayMetrics().density);
            title.setPadding(padding, padding / 2, padding, padding / 2);
            title.setTextColor(Color.WHITE);
            title.setBackgroundColor(0x66000000);
            title.setSingleLine(true);
            page.addView(title, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Maps the adapter position to a list index; e.g. position 3004 with 3 entities gives
            // 1.
            final int index = position % entities.size();
            final BannerEntity entity = entities.get(index);
            FrameLayout page = (FrameLayout) holder.itemView;
            PekingImageLoader.displayImage(entity.getUrl(), (ImageView) page.getChildAt(0), R.mipmap.ic_place_h_s);
            TextView title = (TextView) page.getChildAt(1);
            title.setText(entity.getTitle());
            title.setVisibility(entity.getTitle() == null || entity.getTitle().isEmpty() ? View.GONE : View.VISIBLE);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the list index, not the adapter position.
                    if (listener != null) listener.onClick(index, entity);
                }
            });
        }
    }
}
