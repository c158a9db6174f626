/*
 * Plain event holder carrying an item position, visit count, progress and channel code.
 */
package com.daldavan.shenzhenheadline.model;

public class DetailChangeEvent {
   public int position;
   public int visitCount;
   public long progress;
   public String channelCode;
}
