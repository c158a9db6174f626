// Stand-in for the Huajiao live SDK's result callback (com.huajiao.sdk.hjbase.env.PartnerResultCallback).
package com.huajiao.sdk.hjbase.env;

public interface PartnerResultCallback<T> {

    void onSuccess(T result);

    void onFailure(int code, String msg);
}
