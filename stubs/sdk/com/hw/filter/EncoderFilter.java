// Stand-in for the device video encoder (com.hw.filter.EncoderFilter): no codec here, so nothing is ever output;
// drain() says "wait" (3) until stop(), then "done" (1).
package com.hw.filter;

import android.view.Surface;

import com.interf.EncoderListener;

import java.nio.ByteBuffer;

public class EncoderFilter {

    private volatile boolean stopped;

    public void configure(int width, int height, int bitRate, int frameRate, int gopSize) {
    }

    public void setListener(EncoderListener listener) {
    }

    public void prepare() {
    }

    public int start() {
        stopped = false;
        return 0;
    }

    public int drain() {
        return stopped ? 1 : 3;
    }

    public Surface getInputSurface() {
        return new Surface();
    }

    public ByteBuffer getOutputBuffer() {
        return ByteBuffer.allocate(0);
    }

    public int process(int timestamp) {
        return 0;
    }

    public void stop() {
        stopped = true;
    }

    public void release() {
        stopped = true;
    }
}
