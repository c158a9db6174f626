/*
 * Serves a wheel's rows from a fixed array, one row per element, in array order.
 */
package com.daldavan.shenzhenheadline.utils.widget.wheel.adapter;

import android.content.Context;

/**
 * Wheel items from an array; each item is shown as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {
    private final T[] items;

    public ArrayWheelAdapter(Context context, T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Out-of-range indexes give null rather than an exception, and the wheel skips null rows.
        if (index < 0 || index >= items.length) return null;
        T item = items[index];
        // A CharSequence element is kept as it is, so any spans survive. A null element becomes
        // the text "null" through String.valueOf(Object).
        return item instanceof CharSequence ? (CharSequence) item : String.valueOf(item);
    }
}
