package cn.jpush.im.android.proto;

// Stand-in for the byte strings of the IM SDK's protocol messages: UTF-8 text.
public final class ByteString {
    private final String text;

    public ByteString(String text) {
        this.text = text;
    }

    public String toStringUtf8() {
        return text;
    }
}
