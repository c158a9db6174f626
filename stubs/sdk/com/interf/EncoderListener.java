// Stand-in for the device video encoder's listener (com.interf.EncoderListener).
package com.interf;

public interface EncoderListener {

    void onError(int code);
}
