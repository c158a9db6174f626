package cn.jpush.im.android.protocol.pb.sync;

import cn.jpush.im.android.proto.ByteString;

import java.util.List;

// Stand-in for the IM SDK's protocol message of a server or group event, read-only like a parsed
// protocol message. getTargetIds and getDesc are the to-uid list and the description under other names.
public class ContactSyncMessage {
    private String sortKey;
    private long eventId, ctime, gid, fromUid, fromGid, timestamp, targetGid, serverMsgId;
    private int eventType, extra, returnCode;
    private List<Long> toUidList;
    private ByteString description;

    public String getSortKey() { return sortKey; }
    public long getEventId() { return eventId; }
    public long getCtime() { return ctime; }
    public long getGid() { return gid; }
    public long getFromUid() { return fromUid; }
    public long getFromGid() { return fromGid; }
    public long getTimestamp() { return timestamp; }
    public long getTargetGid() { return targetGid; }
    public long getServerMsgId() { return serverMsgId; }
    public int getEventType() { return eventType; }
    public int getExtra() { return extra; }
    public int getReturnCode() { return returnCode; }
    public List<Long> getToUidList() { return toUidList; }
    public List<Long> getTargetIds() { return toUidList; }
    public ByteString getDescription() { return description; }
    public ByteString getDesc() { return description; }
}
