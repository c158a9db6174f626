// Stand-in for the GDT native express ad size (com.qq.e).
package com.qq.e.ads.nativ;

public class ADSize {
    public static final int FULL_WIDTH = -1;

    public ADSize(int width, int height) {
    }
}
