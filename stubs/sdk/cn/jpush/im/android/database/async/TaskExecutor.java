package cn.jpush.im.android.database.async;

import android.content.Context;

import cn.jpush.im.android.database.DbExecutor;
import cn.jpush.im.android.tasks.Continuation;
import cn.jpush.im.android.tasks.Task;

// Stand-in for the IM SDK's runner of database work after other tasks, as the conversation DAO calls it.
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    public static TaskExecutor getInstance(Context context) {
        return INSTANCE;
    }

    public TaskExecutor getDatabase() {
        return this;
    }

    // Deletes the rows once the given task is done.
    public Task<Boolean> delete(Task<Object> after, final String table, final String where, final String[] args) {
        return after.continueWith(new Continuation<Object, Boolean>() {
            public Boolean then(Task<Object> task) {
                return DbExecutor.delete(table, where, args);
            }
        });
    }
}
