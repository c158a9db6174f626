/*
 * Single-method callback with no arguments or result, used to trigger a refresh.
 */
package com.daldavan.shenzhenheadline.interfaces;

public interface IClickRefresh {

    void onRefresh();
}
