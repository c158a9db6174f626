package cn.jpush.im.android.api.enums;

// Stand-in for the IM SDK's message states.
public enum MessageStatus {
    created, send_success, send_fail, receive_success, receive_fail
}
