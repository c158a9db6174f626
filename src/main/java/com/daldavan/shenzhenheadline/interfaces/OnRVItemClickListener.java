/*
 * Item-click callback receiving the RecyclerView, the child view and its layout position.
 */
package com.daldavan.shenzhenheadline.interfaces;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface OnRVItemClickListener {

    void onItemClick(RecyclerView parent, View view, int position);
}
