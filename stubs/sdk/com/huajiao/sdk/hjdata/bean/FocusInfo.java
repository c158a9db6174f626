// Stand-in for the Huajiao live SDK's live-feed bean (com.huajiao.sdk.hjdata.bean.FocusInfo).
package com.huajiao.sdk.hjdata.bean;

import android.os.Bundle;

public class FocusInfo {

    public AuthorBean author;
    private String liveId;

    public FocusInfo(String liveId) {
        this.liveId = liveId;
    }

    public Bundle getContentBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("liveId", liveId);
        return bundle;
    }
}
