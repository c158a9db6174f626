// Stand-in for the old Weibo SDK's share request base (com.sina.weibo.sdk 3.x).
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
    public String transaction;
}
