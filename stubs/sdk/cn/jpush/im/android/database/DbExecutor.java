package cn.jpush.im.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jpush.im.android.AppContextHolder;
import cn.jpush.im.android.tasks.Task;

import java.util.concurrent.Callable;

// Stand-in for the IM SDK's database runner: the app's SQLite database of the IM records (im.db), with
// the *Async and *InBackground forms run on the tasks' background thread.
public final class DbExecutor {
    private static SQLiteDatabase database;

    public interface Transaction {
        Object execInTransaction();
    }

    private static synchronized SQLiteDatabase db() {
        if (database == null) {
            database = AppContextHolder.appContext.openOrCreateDatabase("im.db", Context.MODE_PRIVATE, null);
        }
        return database;
    }

    public static Object runInTransaction(Transaction transaction) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            Object result = transaction.execInTransaction();
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    public static Cursor rawQuery(String sql, String[] args) {
        return db().rawQuery(sql, args);
    }

    public static Cursor query(String table, String[] columns, String selection, String[] args, String orderBy, String limit) {
        return db().query(table, columns, selection, args, null, null, orderBy, limit);
    }

    public static boolean update(String table, ContentValues values, String where, String[] args) {
        return db().update(table, values, where, args) > 0;
    }

    public static long insert(String table, ContentValues values) {
        return db().insert(table, null, values);
    }

    public static boolean delete(String table, String where, String[] args) {
        return db().delete(table, where, args) > 0;
    }

    public static void execSQL(String sql) {
        db().execSQL(sql);
    }

    public static Task<Boolean> updateAsync(final String table, final ContentValues values, final String where, final String[] args) {
        return Task.submit(new Callable<Boolean>() {
            public Boolean call() {
                return update(table, values, where, args);
            }
        });
    }

    public static Task<Cursor> rawQueryAsync(final String sql, final String[] args) {
        return Task.submit(new Callable<Cursor>() {
            public Cursor call() {
                return rawQuery(sql, args);
            }
        });
    }

    public static Task<Long> insertAsync(final String table, final ContentValues values) {
        return Task.submit(new Callable<Long>() {
            public Long call() {
                return insert(table, values);
            }
        });
    }

    public static Task<Boolean> updateInBackground(String table, ContentValues values, String where, String[] args) {
        return updateAsync(table, values, where, args);
    }

    public static Task<Cursor> rawQueryInBackground(String sql, String[] args) {
        return rawQueryAsync(sql, args);
    }

    public static Task<Long> insertInBackground(String table, ContentValues values) {
        return insertAsync(table, values);
    }
}
