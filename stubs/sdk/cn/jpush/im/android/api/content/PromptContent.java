package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

// Stand-in for the IM SDK's prompt content: a line of text the SDK itself puts in a conversation.
public class PromptContent extends MessageContent {
    public enum PromptType { message_retract }

    private String promptText;
    private PromptType promptType;

    public PromptContent(String promptText, PromptType promptType) {
        this.promptText = promptText;
        this.promptType = promptType;
    }

    public String getPromptText() {
        return promptText;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.prompt;
    }
}
