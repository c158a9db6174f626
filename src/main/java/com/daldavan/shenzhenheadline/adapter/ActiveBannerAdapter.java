package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.interfaces.BannerEntity;
import com.daldavan.shenzhenheadline.interfaces.OnItemClickListener;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the event banner. With more than one banner a copy of the last one is put in front and
 * a copy of the first one at the end, so the pager can loop: 3 banners give pages 3,1,2,3,1.
 * Every page carries its pager position under R.string.position for ClipViewPager.
 */
public class ActiveBannerAdapter extends PagerAdapter {
    private final Context context;
    private List<BannerEntity> banners = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public ActiveBannerAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<BannerEntity> banners) {
        this.banners = banners;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        return banners.size() > 1 ? banners.size() + 2 : banners.size();
    }

    /**
     * Index into the banner list shown by a pager position.
     */
    private int getRealPosition(int position) {
        int size = banners.size();
        if (size <= 1) return position;
        if (position == 0) return size - 1;
        if (position == size + 1) return 0;
        return position - 1;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final int realPosition = getRealPosition(position);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setTag(R.string.position, position);
        PekingImageLoader.displayImage(banners.get(realPosition).getUrl(), imageView, R.mipmap.ic_place_h_l);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, realPosition);
                }
            }
        });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // New data rebuilds every page.
        return POSITION_NONE;
    }
}
