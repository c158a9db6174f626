package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

// Stand-in for the IM SDK's event of a message that arrived.
public class MessageEvent extends MessageBaseEvent {
    private final Message message;

    public MessageEvent(int responseCode, String responseDesc, Message message) {
        super(responseCode, responseDesc);
        this.message = message;
    }

    public Message getMessage() {
        return message;
    }
}
