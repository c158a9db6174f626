package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;

// Stand-in for the IM SDK's event of a message retracted by its sender.
public class MessageRetractEvent {
    private final Conversation conversation;
    private final Message retractedMessage;

    public MessageRetractEvent(Conversation conversation, Message retractedMessage) {
        this.conversation = conversation;
        this.retractedMessage = retractedMessage;
    }
}
