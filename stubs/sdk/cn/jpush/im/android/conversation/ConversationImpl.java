package cn.jpush.im.android.conversation;

import android.text.TextUtils;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.content.PromptContent;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.image.HashUtils;
import cn.jpush.im.android.proto.im.MessageReceipts;
import cn.jpush.im.android.tasks.Task;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

// Stand-in for the IM SDK's conversation record behind Conversation, with the members the app, the
// in-memory service and the IM code use. Its messages are kept in memory, in the order they came.
public class ConversationImpl extends Conversation {
    protected ConversationType type;
    protected String targetId, targetAppKey, title, latestText = "";
    protected long lastMsgDate;
    protected Object targetInfo;
    protected int unReadMsgCnt;
    private String uuid = UUID.randomUUID().toString(), tableName, ownerKey, extra, avatar, messagePrefix;
    private ContentType latestType;
    private long readMarker;
    private transient List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private transient ChatMessage latestMessage;
    private transient Map<Long, Long> pendingIds = new HashMap<Long, Long>();

    @Override public ConversationType getType() { return type; }
    @Override public String getTargetId() { return targetId; }
    public String getTargetAppKey() { return targetAppKey; }
    @Override public String getTitle() { return title; }
    @Override public Object getTargetInfo() { return targetInfo; }
    @Override public String getLatestText() { return latestText; }
    public long getLastMsgDate() { return lastMsgDate; }
    @Override public int getUnReadMsgCnt() { return unReadMsgCnt; }
    public String getId() { return uuid; }
    public String getTableName() { return tableName; }
    public String getOwnerKey() { return ownerKey; }
    public String getExtra() { return extra; }
    public long getReadMarker() { return readMarker; }
    public File getAvatarFile() { return TextUtils.isEmpty(avatar) ? null : new File(avatar); }
    @Override public synchronized Message getLatestMessage() { return latestMessage; }

    public void setType(ConversationType type) { this.type = type; }
    public void setTargetId(String targetId) { this.targetId = targetId; }
    public void setTargetAppKey(String targetAppKey) { this.targetAppKey = targetAppKey; }
    public void setTitle(String title) { this.title = title; }
    public void setTargetInfo(Object targetInfo) { this.targetInfo = targetInfo; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public void setTableName(String tableName) { this.tableName = tableName; }
    public void setOwnerKey(String ownerKey) { this.ownerKey = ownerKey; }
    public void setExtra(String extra) { this.extra = extra; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public void setLatestText(String latestText) { this.latestText = latestText; }
    public void setLatestType(ContentType latestType) { this.latestType = latestType; }
    public void setLastMsgDate(long lastMsgDate) { this.lastMsgDate = lastMsgDate; }
    public void setReadMarker(long readMarker) { this.readMarker = readMarker; }
    public void setMessagePrefix(String messagePrefix) { this.messagePrefix = messagePrefix; }
    public void setUnReadMsgCnt(int count) { setUnReadMessageCnt(count); }

    protected String resolveTitle() {
        return title;
    }

    // The latest message, its text (text and prompt contents) and time.
    public synchronized void setLatestMessage(ChatMessage msg) {
        latestMessage = msg;
        latestType = msg == null ? null : msg.getContentType();
        MessageContent content = msg == null ? null : msg.getContent();
        latestText = content instanceof TextContent ? ((TextContent) content).getText()
                : content instanceof PromptContent ? ((PromptContent) content).getPromptText() : "";
        if (msg != null) lastMsgDate = Math.max(lastMsgDate, msg.getCreateTime());
    }

    @Override
    public synchronized boolean setUnReadMessageCnt(int count) {
        unReadMsgCnt = count;
        return true;
    }

    protected boolean updateUnreadMsgCnt(int count) {
        return setUnReadMessageCnt(count);
    }

    @Override
    public synchronized boolean resetUnreadCount() {
        return setUnReadMessageCnt(0);
    }

    public synchronized int refreshUnreadCount() {
        return unReadMsgCnt;
    }

    @Override
    public synchronized List<Message> getAllMessage() {
        return new ArrayList<Message>(messages);
    }

    @Override
    public synchronized List<Message> getMessagesFromNewest(int offset, int limit) {
        int end = Math.max(messages.size() - offset, 0);
        return new ArrayList<Message>(messages.subList(Math.max(end - limit, 0), end));
    }

    @Override
    public Message createSendTextMessage(String text) {
        return StandInService.outgoing(targetId, new TextContent(text));
    }

    public synchronized Message getMessage(long serverMessageId) {
        for (ChatMessage msg : messages) if (Long.valueOf(serverMessageId).equals(msg.getServerMessageId())) return msg;
        return null;
    }

    // Keeps the message, and counts it as unread where asked.
    public ChatMessage saveAndNotify(ChatMessage msg, boolean countUnread) {
        saveMessage(msg);
        if (countUnread) updateUnreadMsgCnt(getUnReadMsgCnt() + 1);
        return msg;
    }

    protected synchronized Message saveMessage(ChatMessage msg) {
        messages.add(msg);
        if (latestMessage == null || msg.getCreateTime() >= latestMessage.getCreateTime()) setLatestMessage(msg);
        return msg;
    }

    // A group event notice put in the conversation as a received message.
    public Message receiveMessage(GroupEventNotice notice, String fromId, String fromName, String fromAppKey, long createTime, long serverMessageId, String targetName) {
        ChatMessage msg = new ChatMessage();
        msg.setTargetType(type);
        msg.setTargetID(targetId);
        msg.setTargetAppKey(targetAppKey);
        msg.setTargetName(targetName);
        msg.setFromID(fromId);
        msg.setFromName(fromName);
        msg.setFromAppKey(fromAppKey);
        msg.setContent(notice);
        msg.setContentType(notice.getContentType());
        msg.setDirect(MessageDirect.receive);
        msg.setStatus(MessageStatus.receive_success);
        msg.setCreateTime(createTime);
        msg.setServerMessageId(serverMessageId);
        msg.setTargetInfo(targetInfo);
        return saveMessage(msg);
    }

    // The same, with the time given as a sort key.
    public Message receiveMessage(GroupEventNotice notice, String fromId, String fromName, String fromAppKey, String sortKey, long serverMessageId, String targetName) {
        return receiveMessage(notice, fromId, fromName, fromAppKey, HashUtils.parseLong(sortKey), serverMessageId, targetName);
    }

    // Messages fetched again from the server: those not here yet are kept, and the unread ones counted.
    public List<ChatMessage> roamMessages(long startTime, List<ChatMessage> fetched, Collection<Long> historyIds, Collection<Long> receiptIds,
                                          ChatMessage latest, int unreadCount) {
        List<ChatMessage> saved = new ArrayList<ChatMessage>();
        for (ChatMessage msg : fetched) {
            if (msg.getServerMessageId() == null || getMessage(msg.getServerMessageId()) == null) {
                saveMessage(msg);
                saved.add(msg);
            }
        }
        updateUnreadMsgCnt(getUnReadMsgCnt() + unreadCount);
        return saved;
    }

    // A server message id seen here, with its time.
    public synchronized Task<Long> addPendingId(long serverMessageId, long time) {
        pendingIds.put(serverMessageId, time);
        return Task.forResult(serverMessageId);
    }

    public Task<Void> updateReceipts(Collection<MessageReceipts.ReceiptItem> items) {
        for (MessageReceipts.ReceiptItem item : items) {
            Message msg = getMessage(item.getMsgId());
            if (msg != null) updateUnreceipt(msg, item.getUnreceiptCount(), item.getUnreceiptMtime());
        }
        return Task.forResult(null);
    }

    // The message leaves this conversation.
    public synchronized void retractMessage(Message message, BasicCallback callback) {
        boolean removed = messages.remove(message);
        if (removed && message == latestMessage) setLatestMessage(messages.isEmpty() ? null : messages.get(messages.size() - 1));
        StandInService.reply(callback, removed ? 0 : 2, removed ? "" : "message not found");
    }

    public boolean updateMessageMtime(Message msg, long mediaMtime) {
        ((ChatMessage) msg).setMediaMtime(mediaMtime);
        return true;
    }

    public synchronized boolean updateMessageContent(Message msg, MessageContent content) {
        if (msg == null || content == null) return false;
        ChatMessage chat = (ChatMessage) msg;
        chat.setContentType(content.getContentType());
        chat.setContentTypeName(content.getContentType().toString());
        chat.setContent(content);
        if (chat == latestMessage) setLatestMessage(chat);
        return true;
    }

    public boolean updateMessageExtras(Message msg, Map<String, String> extras) {
        if (msg == null || msg.getContent() == null || extras == null) return false;
        msg.getContent().setExtras(extras);
        return true;
    }

    public boolean updateMessageExtra(Message msg, String key, Boolean value) {
        if (msg == null || msg.getContent() == null || key == null || value == null) return false;
        msg.getContent().setBooleanExtra(key, value);
        return true;
    }

    public boolean updateMessageExtra(Message msg, String key, String value) {
        if (msg == null || msg.getContent() == null || key == null || value == null) return false;
        msg.getContent().setStringExtra(key, value);
        return true;
    }

    public boolean updateMessageExtra(Message msg, String key, Number value) {
        if (msg == null || msg.getContent() == null || key == null || value == null) return false;
        msg.getContent().setNumberExtra(key, value);
        return true;
    }

    public boolean updateMessageStatus(Message msg, MessageStatus status) {
        if (msg == null || status == null) return false;
        ((ChatMessage) msg).setStatus(status);
        return true;
    }

    public synchronized boolean markMessagesRead(Collection<Long> serverMessageIds) {
        for (ChatMessage msg : messages) if (serverMessageIds.contains(msg.getServerMessageId())) msg.setReadFlag(1);
        return true;
    }

    public boolean updateMessageServerId(Message msg, Long serverMessageId) {
        if (msg == null || serverMessageId == null || serverMessageId <= 0L) return false;
        ((ChatMessage) msg).setServerMessageId(serverMessageId);
        return true;
    }

    public boolean updateUnreceipt(Message msg, int unreceiptCount, long unreceiptMtime) {
        ChatMessage chat = (ChatMessage) msg;
        if (unreceiptMtime <= chat.getUnreceiptMtime()) return false;
        chat.setUnreceiptCnt(unreceiptCount);
        chat.setUnreceiptMtime(unreceiptMtime);
        return true;
    }
}
