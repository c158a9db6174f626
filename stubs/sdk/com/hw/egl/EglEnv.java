// Stand-in for the device video encoder's EGL context (com.hw.egl.EglEnv); no GPU here, so it holds nothing.
package com.hw.egl;

public class EglEnv {

    public EglEnv(EglEnv shared, int flags) {
    }
}
