package cn.jpush.im.android.api.enums;

// Stand-in for the IM SDK's conversation types.
public enum ConversationType {
    single, group, chatroom
}
