package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

// Stand-in for the IM SDK's text content of a message.
public class TextContent extends MessageContent {
    private String text;

    public TextContent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.text;
    }
}
