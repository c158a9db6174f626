package com.google.gson.jpush.reflect;

// Stand-in for the IM SDK's repackaged gson TypeToken: gson 2.8.5's, under this name.
public class TypeToken<T> extends com.google.gson.reflect.TypeToken<T> {

    protected TypeToken() {
    }
}
