package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.Message;

import java.util.List;

// Stand-in for the IM SDK's event of chat room messages that arrived.
public class ChatRoomMessageEvent extends MessageBaseEvent {
    private final List<Message> messages;

    public ChatRoomMessageEvent(int responseCode, String responseDesc, List<Message> messages) {
        super(responseCode, responseDesc);
        this.messages = messages;
    }

    public List<Message> getMessages() {
        return messages;
    }
}
