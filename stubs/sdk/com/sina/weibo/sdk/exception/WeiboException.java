// Stand-in for the old Weibo SDK's exception (com.sina.weibo.sdk 3.x).
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
