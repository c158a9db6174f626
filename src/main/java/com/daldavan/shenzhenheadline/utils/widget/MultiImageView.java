/*
 * Rebuilds all its children on each setList call as a vertical stack of horizontal rows, each row
 * holding three equal-weight cells. Real cells are square ImageViews loaded through
 * PekingImageLoader, and padding cells are empty Views. Clicks read the listener field at tap
 * time, so a listener set after setList still receives them.
 */
package com.daldavan.shenzhenheadline.utils.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;

import java.util.List;

/**
 * Grid of up to nine square images, three to a row; a tap reports the image's index.
 */
public class MultiImageView extends LinearLayout {
    private static final int COLUMNS = 3;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnItemClickListener listener;

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setList(List<String> urls) {
        removeAllViews();
        // URLs past the ninth are ignored, and an empty list leaves no rows.
        int count = Math.min(urls.size(), 9);
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        // Loops up to count rounded up to a multiple of three; e.g. 4 urls give 6 cells, and cells
        // 4 and 5 become blank Views so the fourth image keeps one third of the width instead of
        // stretching across the row.
        for (int i = 0; i < (count + COLUMNS - 1) / COLUMNS * COLUMNS; i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // The 4dp gaps go only between rows and between cells, never at the outer edges.
                rowParams.topMargin = i == 0 ? 0 : gap;
                addView(row, rowParams);
            }
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.leftMargin = i % COLUMNS == 0 ? 0 : gap;
            if (i >= count) {
                row.addView(new View(getContext()), params);
                continue;
            }
            ImageView image = new ImageView(getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    // Passing the width spec as the height makes each cell as tall as it is wide.
                    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                }
            };
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Copied into a final local so each click reports its own index.
            final int position = i;
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(v, position);
                }
            });
            row.addView(image, params);
            PekingImageLoader.displayImage(urls.get(i), image, R.mipmap.ic_place_h_s);
        }
    }
}
