package cn.jpush.im.android.proto.im;

import cn.jpush.im.android.proto.ByteString;

// Stand-in for the IM SDK's protocol message of a pushed chat message, read-only like a parsed protocol
// message. The sender and message ids are those of the header.
public final class Notify {

    public static class NotifyPacket {
        private Header header;
        private MessageContent body;
        private Options options;
        private long ctime;

        public Header getHeader() { return header; }
        public MessageContent getMessageContent() { return body; }
        public MessageContent getBody() { return body; }
        public Options getOptions() { return options; }
        public long getCtime() { return ctime; }
        public long getFromUid() { return header.senderId; }
        public long getMsgid() { return header.messageId; }
    }

    public static class Header {
        private long senderId, messageId, targetId;

        public long getSenderId() { return senderId; }
        public long getMessageId() { return messageId; }
        public long getTargetId() { return targetId; }
    }

    public static class MessageContent {
        private ByteString content;
        private Notification notification;

        public ByteString getContent() { return content; }
        public Notification getNotification() { return notification; }
    }

    public static class Notification {
        private boolean customEnabled;
        private ByteString title, text, atPrefix;

        public boolean getCustomEnabled() { return customEnabled; }
        public ByteString getTitle() { return title; }
        public ByteString getText() { return text; }
        public ByteString getAtPrefix() { return atPrefix; }
    }

    public static class Options {
        private boolean noNotification;

        public boolean getNoNotification() { return noNotification; }
    }
}
