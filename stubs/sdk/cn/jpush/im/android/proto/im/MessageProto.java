package cn.jpush.im.android.proto.im;

import cn.jpush.im.android.proto.ByteString;

// Stand-in for the IM SDK's protocol message of one chat message, read-only like a parsed protocol message.
public final class MessageProto {

    public static class MessagePacket {
        private long fromUid, ctime, msgid;
        private ByteString content;

        public long getFromUid() { return fromUid; }
        public long getCtime() { return ctime; }
        public long getMsgid() { return msgid; }
        public ByteString getContent() { return content; }
    }
}
