package com.daldavan.shenzhenheadline.interfaces;

import android.view.View;

/**
 * Description: RecyclerView Item 点击事件监听
 */
public interface OnItemClickListener {
    /**
     * position is the item's index in the adapter as reported by the caller.
     */
    void onItemClick(View view, int position);
}
