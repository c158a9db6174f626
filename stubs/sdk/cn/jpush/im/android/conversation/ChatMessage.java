/*
 * A field bag: every setter stores its value as given, with no checks or derived state, so
 * content, target info and sender stay null until set by hand, and contentType is never derived
 * from content.
 */
package cn.jpush.im.android.conversation;

import cn.jpush.im.android.api.content.MessageContent;
import cn.jpush.im.android.api.enums.ContentType;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.enums.MessageDirect;
import cn.jpush.im.android.api.enums.MessageStatus;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.api.options.MessageSendingOptions;

import com.google.gson.jpush.JsonElement;

// Stand-in for the IM SDK's message record behind Message, with the members the app, the in-memory service
// and the IM code use. Read from JSON, its content comes as msgBody (the raw JSON kept in rawJson when its
// type is unknown); the content, target info and sender are not part of the JSON.
public class ChatMessage extends Message {
    public String rawJson;
    private int version, fromNameType, readFlag, unreceiptCnt;
    private String fromID, fromName, fromAppKey, targetID, targetName, targetAppKey, rawContentType;
    private com.google.gson.JsonElement msgBody;
    private ConversationType targetType;
    private ContentType contentType;
    private MessageDirect direct;
    private MessageStatus status;
    private long createTime, senderUserInfoMTime, mediaMtime, unreceiptMtime;
    private Long serverMessageId;
    private boolean atMe, atAll;
    private MessageSendingOptions messageSendingOptions;
    private transient MessageContent content;
    private transient Object targetInfo;
    private transient UserInfo fromUser;

    public int getVersion() { return version; }
    public String getFromID() { return fromID; }
    public String getFromName() { return fromName; }
    /**
     * Boxes the int field, so the result is never null; an absent value reads as 0.
     */
    public Integer getFromNameType() { return fromNameType; }
    public String getFromAppKey() { return fromAppKey; }
    public String getTargetID() { return targetID; }
    public String getTargetName() { return targetName; }
    public String getTargetAppKey() { return targetAppKey; }
    public String getRawContentType() { return rawContentType; }
    /**
     * Builds a new jpush JsonElement from the Gson element on each call; null when no body was
     * read.
     */
    public JsonElement getContentJson() { return msgBody == null ? null : new JsonElement(msgBody); }
    @Override public ConversationType getTargetType() { return targetType; }
    @Override public ContentType getContentType() { return contentType; }
    @Override public MessageDirect getDirect() { return direct; }
    public MessageStatus getStatus() { return status; }
    @Override public long getCreateTime() { return createTime; }
    @Override public Long getServerMessageId() { return serverMessageId; }
    public long getSenderUserInfoMTime() { return senderUserInfoMTime; }
    public long getUnreceiptMtime() { return unreceiptMtime; }
    public boolean isAtMe() { return atMe; }
    public boolean isAtAll() { return atAll; }
    public MessageSendingOptions getMessageSendingOptions() { return messageSendingOptions; }
    @Override public MessageContent getContent() { return content; }
    @Override public Object getTargetInfo() { return targetInfo; }
    @Override public UserInfo getFromUser() { return fromUser; }

    public void setFromID(String fromID) { this.fromID = fromID; }
    public void setFromName(String fromName) { this.fromName = fromName; }
    public void setFromAppKey(String fromAppKey) { this.fromAppKey = fromAppKey; }
    public void setTargetID(String targetID) { this.targetID = targetID; }
    public void setTargetName(String targetName) { this.targetName = targetName; }
    public void setTargetAppKey(String targetAppKey) { this.targetAppKey = targetAppKey; }
    public void setRawContentType(String rawContentType) { this.rawContentType = rawContentType; }
    /**
     * Writes the same field as setRawContentType.
     */
    public void setContentTypeName(String rawContentType) { this.rawContentType = rawContentType; }
    public void setTargetType(ConversationType targetType) { this.targetType = targetType; }
    public void setContentType(ContentType contentType) { this.contentType = contentType; }
    public void setDirect(MessageDirect direct) { this.direct = direct; }
    public void setStatus(MessageStatus status) { this.status = status; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public void setServerMessageId(Long serverMessageId) { this.serverMessageId = serverMessageId; }
    public void setMediaMtime(long mediaMtime) { this.mediaMtime = mediaMtime; }
    public void setReadFlag(int readFlag) { this.readFlag = readFlag; }
    public void setUnreceiptCnt(int unreceiptCnt) { this.unreceiptCnt = unreceiptCnt; }
    public void setUnreceiptMtime(long unreceiptMtime) { this.unreceiptMtime = unreceiptMtime; }
    public void setMessageSendingOptions(MessageSendingOptions options) { this.messageSendingOptions = options; }
    public void setContent(MessageContent content) { this.content = content; }
    public void setTargetInfo(Object targetInfo) { this.targetInfo = targetInfo; }
    public void setFromUser(UserInfo fromUser) { this.fromUser = fromUser; }
}
