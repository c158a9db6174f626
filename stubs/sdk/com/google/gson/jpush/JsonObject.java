package com.google.gson.jpush;

// Stand-in for the IM SDK's repackaged gson: a thin wrapper of a com.google.gson (2.8.5) JsonObject.
public final class JsonObject extends JsonElement {

    public JsonObject(com.google.gson.JsonObject object) {
        super(object);
    }

    public boolean has(String memberName) {
        return ((com.google.gson.JsonObject) element).has(memberName);
    }

    public JsonPrimitive getAsJsonPrimitive(String memberName) {
        com.google.gson.JsonPrimitive primitive = ((com.google.gson.JsonObject) element).getAsJsonPrimitive(memberName);
        return primitive == null ? null : new JsonPrimitive(primitive);
    }
}
