package cn.jpush.im.android.proto.message.sync;

import cn.jpush.im.android.proto.ByteString;

import java.util.List;

// Stand-in for the IM SDK's protocol message of a contact sync (friends, blacklist, no-disturb, groups),
// read-only like a parsed protocol message.
public class ContactSyncMessage {
    private long sortKey, targetUid, msgId, category;
    private int source, requestType, eventType;
    private ByteString payload;
    private List<Long> userIds;

    public long getSortKey() { return sortKey; }
    public long getTargetUid() { return targetUid; }
    public long getMsgId() { return msgId; }
    public int getSource() { return source; }
    public int getRequestType() { return requestType; }
    public int getEventType() { return eventType; }
    public ByteString getPayload() { return payload; }
    public List<Long> getUserIds() { return userIds; }
    public long getCategory() { return category; }
}
