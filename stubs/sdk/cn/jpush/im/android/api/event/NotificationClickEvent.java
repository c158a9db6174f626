package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

// Stand-in for the IM SDK's event of a click on a message's notification.
public class NotificationClickEvent {
    private final Message message;

    public NotificationClickEvent(Message message) {
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
