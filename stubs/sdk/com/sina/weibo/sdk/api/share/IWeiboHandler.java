// Stand-in for the old Weibo SDK's share response handler (com.sina.weibo.sdk 3.x).
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
