package cn.jpush.im.android.image;

import cn.jpush.im.android.api.model.Message;

import java.util.Comparator;

// Stand-in for the IM SDK's message ordering: by creation time, oldest first.
public final class MessageSorting {

    public static class MessageComparator implements Comparator<Message> {
        public int compare(Message a, Message b) {
            return Long.compare(a.getCreateTime(), b.getCreateTime());
        }
    }
}
