package com.google.gson.jpush;

// Stand-in for the IM SDK's repackaged gson: a thin wrapper of a com.google.gson (2.8.5) element.
public class JsonElement {
    final com.google.gson.JsonElement element;

    public JsonElement(com.google.gson.JsonElement element) {
        this.element = element;
    }

    @Override
    public String toString() {
        return element.toString();
    }
}
