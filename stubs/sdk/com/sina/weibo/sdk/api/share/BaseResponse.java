// Stand-in for the old Weibo SDK's share response (com.sina.weibo.sdk 3.x): 0 ok, 1 cancel, 2 failed.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
}
