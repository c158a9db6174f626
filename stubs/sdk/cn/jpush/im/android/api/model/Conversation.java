package cn.jpush.im.android.api.model;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.enums.ConversationType;

import java.util.List;

// Stand-in for the IM SDK's conversation, as the app and the IM code use it; ConversationImpl holds the data.
public abstract class Conversation {

    public static Conversation createSingleConversation(String userName) {
        return StandInService.conversation(userName, true);
    }

    public abstract ConversationType getType();

    public abstract String getTargetId();

    public abstract String getTitle();

    public abstract Object getTargetInfo();

    public abstract Message getLatestMessage();

    public abstract String getLatestText();

    public abstract int getUnReadMsgCnt();

    public abstract boolean setUnReadMessageCnt(int count);

    public abstract boolean resetUnreadCount();

    public abstract List<Message> getAllMessage();

    // The limit messages before the offset newest ones, oldest first.
    public abstract List<Message> getMessagesFromNewest(int offset, int limit);

    public abstract Message createSendTextMessage(String text);
}
