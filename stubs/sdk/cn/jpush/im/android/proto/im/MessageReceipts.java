package cn.jpush.im.android.proto.im;

// Stand-in for the IM SDK's protocol message of read receipts, read-only like a parsed protocol message.
// getMtime is the unreceipt time under another name.
public final class MessageReceipts {

    public static class ReceiptItem {
        private long msgId, unreceiptMtime;
        private int unreceiptCount;

        public long getMsgId() { return msgId; }
        public int getUnreceiptCount() { return unreceiptCount; }
        public long getUnreceiptMtime() { return unreceiptMtime; }
        public long getMtime() { return unreceiptMtime; }
    }
}
