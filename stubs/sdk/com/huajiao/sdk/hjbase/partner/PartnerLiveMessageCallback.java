// Stand-in for the Huajiao live SDK's live-channel listener (com.huajiao.sdk.hjbase.partner.PartnerLiveMessageCallback).
package com.huajiao.sdk.hjbase.partner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public interface PartnerLiveMessageCallback {

    void onGetSDKMessage(PartnerMessage partnerMessage);

    void onCreateLiveChannel(PartnerInitInfo partnerInitInfo, PartnerMsgChannel partnerMsgChannel);

    void onDestroyChannel();

    View onGetPartnerCustomizedView(Activity activity, ViewGroup viewGroup);
}
