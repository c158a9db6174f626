package cn.jpush.im.android.database.table;

// Stand-in for the IM SDK's table of a conversation's message ids: local id, server id and time.
public final class MessageIdHelper {

    public static String createTableSql(String tableName) {
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (local_id INTEGER PRIMARY KEY AUTOINCREMENT, server_id INTEGER, create_time INTEGER)";
    }
}
