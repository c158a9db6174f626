/*
 * Holds one public int, the gold total, given through the constructor.
 */
package com.daldavan.shenzhenheadline.event;

/**
 * 金币总数
 */

public class GoldCountEvent {
    public int uIntegral;//金币总数

    public GoldCountEvent(int uIntegral) {
        this.uIntegral = uIntegral;
    }
}
