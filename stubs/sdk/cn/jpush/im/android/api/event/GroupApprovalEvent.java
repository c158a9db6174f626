/*
 * Subclass builders pass their own instance to the package-private constructor and reuse these
 * setters; build returns that live instance, and addFromUsername appends.
 */
package cn.jpush.im.android.api.event;

import java.util.ArrayList;
import java.util.List;

// Stand-in for the IM SDK's event of a request to join a group, waiting for approval.
public class GroupApprovalEvent {
    long cTime, eventId, gid, fromUid, fromGid;
    int eventType, extra, returnCode;
    String desc;
    List<Long> toUidList;
    final List<String> fromUsernames = new ArrayList<String>();

    public static class Builder {
        final GroupApprovalEvent event;

        public Builder() {
            this(new GroupApprovalEvent());
        }

        Builder(GroupApprovalEvent event) {
            this.event = event;
        }

        public Builder setcTime(long cTime) { event.cTime = cTime; return this; }
        public Builder setDesc(String desc) { event.desc = desc; return this; }
        public Builder setEventId(long eventId) { event.eventId = eventId; return this; }
        public Builder setEventType(int eventType) { event.eventType = eventType; return this; }
        public Builder setExtra(int extra) { event.extra = extra; return this; }
        public Builder setGid(long gid) { event.gid = gid; return this; }
        public Builder setFromUid(long fromUid) { event.fromUid = fromUid; return this; }
        public Builder setToUidList(List<Long> toUidList) { event.toUidList = toUidList; return this; }
        public Builder setFromGid(long fromGid) { event.fromGid = fromGid; return this; }
        public Builder setReturnCode(int returnCode) { event.returnCode = returnCode; return this; }
        public Builder addFromUsername(String userName) { event.fromUsernames.add(userName); return this; }

        public GroupApprovalEvent build() {
            return event;
        }
    }
}
