/*
 * Long-press callback for a RecyclerView item; the boolean result reports whether the press was
 * consumed.
 */
package com.daldavan.shenzhenheadline.interfaces;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnRVItemLongClickListener {
    boolean onItemLongClick(RecyclerView parent, View view, int position);
}
