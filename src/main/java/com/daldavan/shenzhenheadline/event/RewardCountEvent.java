/*
 * Plain holder of two public ints that stay zero until a caller sets them.
 */
package com.daldavan.shenzhenheadline.event;

/**
 * 活动时间
 */

public class RewardCountEvent {
    public int lastRewardCount;//活动N天后结束
    public int pauseSecond;//N秒后弹广告框
}
