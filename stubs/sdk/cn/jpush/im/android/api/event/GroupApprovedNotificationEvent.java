package cn.jpush.im.android.api.event;

import cn.jpush.im.android.eventbus.EventBus;
import cn.jpush.im.android.protocol.pb.sync.ContactSyncMessage;

import java.util.List;

// Stand-in for the IM SDK's event of members let into a group. memberAdded: it comes from a member-added
// group event rather than from the approval notice.
public class GroupApprovedNotificationEvent {
    private final boolean memberAdded;
    private final long appKey, groupId, fromUid;
    private final List<Long> approvedUids;

    public GroupApprovedNotificationEvent(boolean memberAdded, long appKey, long groupId, long fromUid, List<Long> approvedUids) {
        this.memberAdded = memberAdded;
        this.appKey = appKey;
        this.groupId = groupId;
        this.fromUid = fromUid;
        this.approvedUids = approvedUids;
    }

    public static void processAndSendGroupApprovedEvent(ContactSyncMessage msg) {
        EventBus.getDefault().post(new GroupApprovedNotificationEvent(true, 0L, msg.getGid(), msg.getFromUid(), msg.getToUidList()));
    }
}
