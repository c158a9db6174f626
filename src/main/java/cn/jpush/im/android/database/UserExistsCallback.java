/*
 * Turns the cursor from a background existence query into a Boolean through
 * UserTable.existsRecord, which also closes that cursor.
 */
package cn.jpush.im.android.database;

import android.database.Cursor;

import cn.jpush.im.android.tasks.Continuation;
import cn.jpush.im.android.tasks.Task;

final class UserExistsCallback implements Continuation
{
    @Override
    public Object then(Task resultTask) throws Exception
    {
        Cursor cursor = (Cursor)resultTask.getResult();
        return Boolean.valueOf(UserTable.existsRecord(cursor));
    }
}
