package cn.jpush.im.android.common;

import java.util.LinkedList;

// Stand-in for the IM SDK's queue of the messages that arrive before the notifier's worker starts.
final class MessageQueue {
    private final LinkedList<Object> items = new LinkedList<Object>();
    int size;

    synchronized void offer(Object item) {
        items.offer(item);
        size = items.size();
    }

    synchronized Object poll() {
        Object item = items.poll();
        size = items.size();
        return item;
    }

    synchronized boolean hasPending() {
        return !items.isEmpty();
    }

    synchronized void clear() {
        items.clear();
        size = 0;
    }
}
