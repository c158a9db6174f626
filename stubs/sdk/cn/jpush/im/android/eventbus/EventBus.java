package cn.jpush.im.android.eventbus;

import cn.jpush.im.android.StandInService;

// Stand-in for the IM SDK's event bus: an event posted here goes to the receivers registered through
// JMessageClient.registerEventReceiver.
public class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public void post(Object event) {
        StandInService.post(event);
    }
}
