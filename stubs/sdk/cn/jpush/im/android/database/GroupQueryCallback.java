package cn.jpush.im.android.database;

import android.database.Cursor;

import cn.jpush.im.android.tasks.Continuation;
import cn.jpush.im.android.tasks.Task;

// Stand-in for the group DAO's step that tells whether the group's row exists.
final class GroupQueryCallback implements Continuation<Cursor, Boolean> {

    public Boolean then(Task<Cursor> task) {
        return GroupDao.hasRows(task.getResult());
    }
}
