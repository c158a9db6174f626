/*
 * Same shape as IClickRefresh: one argument-free onRefresh callback.
 */
package com.daldavan.shenzhenheadline.interfaces;

public interface IRefresh {

    void onRefresh();
}
