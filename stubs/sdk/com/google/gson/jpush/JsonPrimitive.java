package com.google.gson.jpush;

// Stand-in for the IM SDK's repackaged gson: a thin wrapper of a com.google.gson (2.8.5) JsonPrimitive.
public final class JsonPrimitive extends JsonElement {

    public JsonPrimitive(com.google.gson.JsonPrimitive primitive) {
        super(primitive);
    }

    public long getAsLong() {
        return element.getAsLong();
    }
}
