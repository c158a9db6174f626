// Stand-in for the Huajiao live SDK's partner-login callback (com.huajiao.sdk.hjbase.env.PartnerLoginCallback).
package com.huajiao.sdk.hjbase.env;

import android.app.Activity;

public interface PartnerLoginCallback {

    void onPartnerLoginRequest(Activity activity, PartnerResultCallback<Boolean> callback);

    void onPartnerLoginSuccess(String uid, String partnerToken, String uid2);

    void onPartnerLoginFail(String code, String msg);

    String getPartnerId();

    String getPartnerToken();
}
