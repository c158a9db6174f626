package cn.jpush.im.android.api.enums;

// Stand-in for the IM SDK's message directions.
public enum MessageDirect {
    send, receive
}
