// Stand-in for the device video encoder's filter factory (com.hw.filter.EncoderFilterFactory).
package com.hw.filter;

public class EncoderFilterFactory {

    public static EncoderFilter create(int type, int flags) {
        return new EncoderFilter();
    }
}
