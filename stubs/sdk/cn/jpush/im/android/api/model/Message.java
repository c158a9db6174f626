package cn.jpush.im.android.api.model;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;

// Stand-in for the IM SDK's message, as the app and the IM code use it; ChatMessage holds the data.
public abstract class Message {

    public abstract MessageContent getContent();

    public abstract ContentType getContentType();

    public abstract long getCreateTime();

    public abstract UserInfo getFromUser();

    public abstract MessageDirect getDirect();

    public abstract Object getTargetInfo();

    public abstract ConversationType getTargetType();

    public abstract Long getServerMessageId();
}
