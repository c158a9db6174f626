/*
 * Persists channels in one SQLite table created on first open and reads them back as Channel
 * lists. A lazily created singleton owns a single SQLiteOpenHelper, and every read goes through
 * query, which sorts rows by the autoincrement id. The order of saveChannel calls and of each
 * saved list is therefore the order read back. saveChannel only appends, so replacing the stored
 * set needs deleteAllChannel first, or rows are duplicated.
 */
package com.daldavan.shenzhenheadline.utils.widget.gridview.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.utils.widget.gridview.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel store: a SQLite table of channels kept in the order they were saved.
 */
public class ChannelManage {
    /**
     * Single instance shared by all callers, built lazily by getManage with the application
     * context.
     */
    private static ChannelManage manage;
    private final SQLiteOpenHelper helper;

    private ChannelManage(Context context) {
        // onCreate runs only when channel.db does not exist yet, so a changed CREATE statement
        // reaches existing installs only through a raised version and onUpgrade.
        helper = new SQLiteOpenHelper(context, "channel.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // selected is the one INTEGER column, read back with getInt, and the others are
                // text; id only fixes the read order.
                db.execSQL("CREATE TABLE channel (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, "
                        + "channel_id TEXT, type TEXT, has_banner TEXT, selected INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    /**
     * The method is synchronized so two threads calling it first at the same moment cannot build
     * two helpers.
     */
    public static synchronized ChannelManage getManage() {
        if (manage == null) manage = new ChannelManage(PekingApplication.getPekingAppContext());
        return manage;
    }

    public List<Channel> getAllChannel() {
        return query(null, null);
    }

    /** Channels whose selected flag is the given one ("1" chosen, "0" not). */
    public List<Channel> getUserChannel(String selected) {
        return query("selected = ?", new String[]{selected});
    }

    public List<Channel> getUserChannel(String selected, String type) {
        return query("selected = ? AND type = ?", new String[]{selected, type});
    }

    public void deleteAllChannel() {
        helper.getWritableDatabase().delete("channel", null, null);
    }

    /**
     * All inserts share one transaction. If anything throws before setTransactionSuccessful,
     * endTransaction rolls every row back. An empty list commits nothing.
     */
    public void saveChannel(List<Channel> channels) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (Channel channel : channels) {
                ContentValues values = new ContentValues();
                values.put("name", channel.getName());
                values.put("channel_id", channel.getChannel_id());
                values.put("type", channel.getType());
                values.put("has_banner", channel.getHasBanner());
                values.put("selected", channel.getSelected());
                db.insert("channel", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Maps each row to a new Channel by column position, which must match the projection order
     * below. A null selection returns every row. The cursor is closed even if the mapping throws.
     */
    private List<Channel> query(String selection, String[] args) {
        List<Channel> channels = new ArrayList<>();
        Cursor cursor = helper.getReadableDatabase().query("channel",
                new String[]{"name", "channel_id", "type", "has_banner", "selected"}, selection, args, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                Channel channel = new Channel();
                channel.setName(cursor.getString(0));
                channel.setChannel_id(cursor.getString(1));
                channel.setType(cursor.getString(2));
                channel.setHasBanner(cursor.getString(3));
                channel.setSelected(cursor.getInt(4));
                channels.add(channel);
            }
        } finally {
            cursor.close();
        }
        return channels;
    }
}
