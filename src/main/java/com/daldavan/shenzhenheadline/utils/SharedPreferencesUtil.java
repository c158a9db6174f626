/*
 * Reads and writes the app's default SharedPreferences through static helpers and parses date
 * text. Each write commits synchronously, and the boolean-returning puts report whether the commit
 * succeeded. When a key is absent, reads return a fixed default ("", false, 0) or the caller's.
 */
package com.daldavan.shenzhenheadline.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.daldavan.shenzhenheadline.PekingApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class
SharedPreferencesUtil {

    /**
     * Taken once at class initialization, so the application context must exist before the first
     * call here.
     */
    private static Context m_context = PekingApplication.getPekingAppContext();

    public static final SharedPreferences getSharedPreference() {
        return PreferenceManager.getDefaultSharedPreferences(m_context);
    }

    public static final void RemoveValue(String key) {
        SharedPreferences sp = getSharedPreference();
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        if (!editor.commit()) {
            Log.e("移除Shared", "save " + key + " failed");
        }
    }

    public static final String getValue(String key) {
        // A missing key and a key stored through putStringValue with null both read as an empty
        // string; hasValue tells them apart.
        return getSharedPreference().getString(key, "");
    }

    public static final Boolean getBooleanValue(String key) {
        return getSharedPreference().getBoolean(key, false);
    }

    public static final void putBooleanValue(String key, boolean value) {
        final SharedPreferences preferences = getSharedPreference();
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static final int getIntValue(String key) {
        return getSharedPreference().getInt(key, 0);
    }

    public static final long getLongValue(String key, long defVal) {
        // Reading a key stored under another type throws ClassCastException, as with every getter
        // here.
        return getSharedPreference().getLong(key, defVal);
    }

    public static final boolean putLongValue(String key, Long value) {
        SharedPreferences sp = getSharedPreference();
        SharedPreferences.Editor editor = sp.edit();
        // A null value throws NullPointerException when unboxed for putLong.
        editor.putLong(key, value);
        if (!editor.commit()) {
            return false;
        }
        return true;
    }

    public static final Boolean hasValue(String key) {
        return getSharedPreference().contains(key);
    }

    public static final boolean putStringValue(String key, String value) {
        // null is stored as an empty string.
        if (value == null) {
            value = "";
        }
        SharedPreferences sp = getSharedPreference();
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        if (!editor.commit()) {
            return false;
        }
        return true;
    }

    public static final boolean putIntValue(String key, int value) {
        SharedPreferences sp = getSharedPreference();
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        if (!editor.commit()) {
            return false;
        }
        return true;
    }


    public static void clear() {
        SharedPreferences sp = getSharedPreference();
        SharedPreferences.Editor editor = sp.edit();
        // Removes every key in the default preferences, not only those written through this class.
        editor.clear();
        editor.commit();
    }

    public static Date stringToDate(String dateStr) {
        Date date = null;
        // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe; text
        // not starting with the yyyy-MM-dd HH:mm pattern yields null.
        DateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm");
        try {
            date = format.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }
}
