// Stand-in for the Huajiao live SDK's live entry (com.huajiao.sdk.live.HJLiveSDK): keeps the partner's live-channel listener.
package com.huajiao.sdk.live;

import com.huajiao.sdk.hjbase.partner.PartnerLiveMessageCallback;

public class HJLiveSDK {

    private static PartnerLiveMessageCallback messageCallback;

    public static void setPartnerMessageCallback(PartnerLiveMessageCallback callback) {
        messageCallback = callback;
    }

    public static PartnerLiveMessageCallback getPartnerMessageCallback() {
        return messageCallback;
    }

    public static void clearHardwareCodingException() {
    }

    public static void setTagName(String tagName) {
    }
}
