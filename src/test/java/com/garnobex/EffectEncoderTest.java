package com.garnobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.interf.EncoderListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EffectEncoderTest {

    /** The README example: start, one frame and stop on the encoder stand-in. */
    @Test(timeout = 10000)
    public void startsEncodesAFrameAndStops() throws Exception {
        EffectEncoder encoder = new EffectEncoder();
        int ret = encoder.start(null, new EncoderListener() {   // null: the encoder makes its own EglEnv
            @Override
            public void onError(int code) {
                System.out.println("encoder error " + code);
            }
        }, 640, 360, 800 * 1000, 25, 50);                      // width, height, bit rate, fps, gop; ret == 0
        assertEquals(0, ret);
        assertEquals(0, encoder.encode(encoder.nextTimestamp()));
        assertFalse(encoder.isFinished());
        encoder.stopFilter();
        while (!encoder.isFinished()) Thread.sleep(5);           // the drain thread ends at end of stream
        assertEquals(0, encoder.release());
    }
}
