// Stand-in for the GDT ad SDK's error (com.qq.e): the ad stand-ins fill no ad and report this.
package com.qq.e.comm.util;

public class AdError {
    public static final AdError NO_AD = new AdError(1, "no ad: ad service not available");
    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
