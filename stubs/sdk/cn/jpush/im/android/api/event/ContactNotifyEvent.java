/*
 * The Builder fills one instance in place, and build returns that same object, so later setter
 * calls change an event already built.
 */
package cn.jpush.im.android.api.event;

// Stand-in for the IM SDK's contact event. Event type 6 is a deleted contact; extra 2 an accepted
// invitation; any other an invitation received.
public class ContactNotifyEvent {
    public enum Type { invite_received, invite_accepted, contact_deleted }

    private long cTime, eventId, gid;
    private int eventType, extra, returnCode;
    private String desc, fromUsername, fromUserAppKey;

    public Type getType() {
        return eventType == 6 ? Type.contact_deleted : extra == 2 ? Type.invite_accepted : Type.invite_received;
    }

    public String getFromUsername() {
        return fromUsername;
    }

    public static class Builder {
        private final ContactNotifyEvent event = new ContactNotifyEvent();

        public Builder setcTime(long cTime) { event.cTime = cTime; return this; }
        public Builder setDesc(String desc) { event.desc = desc; return this; }
        public Builder setEventId(long eventId) { event.eventId = eventId; return this; }
        public Builder setEventType(int eventType) { event.eventType = eventType; return this; }
        public Builder setExtra(int extra) { event.extra = extra; return this; }
        public Builder setGid(long gid) { event.gid = gid; return this; }
        public Builder setReturnCode(int returnCode) { event.returnCode = returnCode; return this; }
        public Builder setFromUsername(String fromUsername) { event.fromUsername = fromUsername; return this; }
        public Builder setfromUserAppKey(String appKey) { event.fromUserAppKey = appKey; return this; }

        public ContactNotifyEvent build() {
            return event;
        }
    }
}
