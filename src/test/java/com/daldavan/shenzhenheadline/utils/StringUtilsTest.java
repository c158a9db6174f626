package com.daldavan.shenzhenheadline.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    /** The countdown of the reading timer and the daily share: hours are not wrapped at a day. */
    @Test
    public void countDownKeepsHoursPastADay() {
        assertEquals("00:00:59", StringUtils.getCountDownString(59999L));
        assertEquals("25:01:01", StringUtils.getCountDownString(90061000L));
    }
}
