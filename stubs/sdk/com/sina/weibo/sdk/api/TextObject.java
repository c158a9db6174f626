// Stand-in for the old Weibo SDK's text part of a share message (com.sina.weibo.sdk 3.x).
package com.sina.weibo.sdk.api;

public class TextObject {
    public String text;
}
