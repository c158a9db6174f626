package com.daldavan.shenzhenheadline.utils.widget.wheel.adapter;

/**
 * The items a wheel shows.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
