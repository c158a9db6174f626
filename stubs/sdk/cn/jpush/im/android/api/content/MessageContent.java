package cn.jpush.im.android.api.content;

import cn.jpush.im.android.api.enums.ContentType;

import com.google.gson.Gson;
import com.google.gson.jpush.JsonElement;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the IM SDK's base of message contents, with their extras.
public abstract class MessageContent {
    protected Map<String, Object> extras = new HashMap<String, Object>();

    public abstract ContentType getContentType();

    public void setExtras(Map<String, String> extras) {
        this.extras = new HashMap<String, Object>(extras);
    }

    public void setBooleanExtra(String key, Boolean value) {
        extras.put(key, value);
    }

    public void setStringExtra(String key, String value) {
        extras.put(key, value);
    }

    public void setNumberExtra(String key, Number value) {
        extras.put(key, value);
    }

    // A text or prompt content read from its JSON; null for the kinds the stand-in has no class for.
    public static MessageContent fromJson(JsonElement json, ContentType type) {
        Class<? extends MessageContent> kind = type == ContentType.text ? TextContent.class : type == ContentType.prompt ? PromptContent.class : null;
        return kind == null ? null : new Gson().fromJson(json.toString(), kind);
    }
}
