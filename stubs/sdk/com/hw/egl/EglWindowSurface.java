// Stand-in for the device video encoder's EGL window surface (com.hw.egl.EglWindowSurface); no GPU here, so frames are dropped.
package com.hw.egl;

import android.view.Surface;

public class EglWindowSurface {

    public EglWindowSurface(EglEnv egl, Surface surface, boolean releaseSurface) {
    }

    public int makeCurrent() {
        return 0;
    }

    public void setPresentationTime(long nsecs) {
    }

    public void swapBuffers() {
    }

    public void release() {
    }
}
