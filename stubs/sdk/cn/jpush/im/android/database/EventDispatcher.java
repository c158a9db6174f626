package cn.jpush.im.android.database;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Stand-in for the IM SDK's record of the events handled, per group (0 for the others): a handled event is
// dispatched once, and isProcessed tells it again. isEventHandled/markEventHandled are the same under other names.
public final class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    private final Map<Long, Map<Long, Long>> handled = new HashMap<Long, Map<Long, Long>>();

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isProcessed(long groupId, long eventId) {
        return handled.containsKey(groupId) && handled.get(groupId).containsKey(eventId);
    }

    public synchronized void markProcessed(long groupId, long eventId, long time) {
        if (!handled.containsKey(groupId)) handled.put(groupId, new HashMap<Long, Long>());
        handled.get(groupId).put(eventId, time);
    }

    public boolean isEventHandled(long groupId, long eventId) {
        return isProcessed(groupId, eventId);
    }

    public void markEventHandled(long groupId, long eventId, long time) {
        markProcessed(groupId, eventId, time);
    }

    public void dispatch(long groupId, List<cn.jpush.im.android.proto.message.sync.ContactSyncMessage> messages) {
        for (cn.jpush.im.android.proto.message.sync.ContactSyncMessage msg : messages) markProcessed(groupId, msg.getMsgId(), msg.getSortKey());
    }

    public void dispatchGroupEvents(long groupId, List<cn.jpush.im.android.protocol.pb.sync.ContactSyncMessage> events) {
        for (cn.jpush.im.android.protocol.pb.sync.ContactSyncMessage event : events) markProcessed(groupId, event.getEventId(), event.getCtime());
    }
}
