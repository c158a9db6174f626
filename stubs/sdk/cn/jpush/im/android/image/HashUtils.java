package cn.jpush.im.android.image;

import android.text.TextUtils;

import java.util.Collection;

// Stand-in for the IM SDK's small helpers: ids read from text, and the SQL clauses of the DAOs (their
// values go as parameters; the ids of an IN clause are numbers).
public final class HashUtils {

    // The id written in text such as an event's description; 0 when there is none.
    public static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static long hash(String text) {
        return parseLong(text);
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static String buildInClause(String column, Collection<Long> ids) {
        return ids == null || ids.isEmpty() ? "" : column + " IN (" + TextUtils.join(",", ids) + ")";
    }

    public static String buildWhereClause(String[] columns) {
        return TextUtils.join(" = ? AND ", columns) + " = ?";
    }

    public static String buildSelection(String[] columns) {
        return buildWhereClause(columns);
    }
}
