/*
 * Hooks for RecyclerView drag and swipe: whether a holder may drag, whether a move onto a target
 * is accepted, and how a swipe is handled.
 */
package com.daldavan.shenzhenheadline.interfaces;

import android.support.v7.widget.RecyclerView;

public interface OnItemTouchCallbackListener {
    boolean onMove(RecyclerView rv, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target);

    void onSwiped(RecyclerView.ViewHolder holder, int orientation);

    boolean canDrag(RecyclerView rv, RecyclerView.ViewHolder holder);
}
