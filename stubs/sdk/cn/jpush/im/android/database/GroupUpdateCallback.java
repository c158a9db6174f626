package cn.jpush.im.android.database;

import android.content.ContentValues;

import cn.jpush.im.android.conversation.GroupInfoImpl;
import cn.jpush.im.android.tasks.Continuation;
import cn.jpush.im.android.tasks.Task;

// Stand-in for the group DAO's step after a group's row was inserted: the change goes to the caches.
final class GroupUpdateCallback implements Continuation<Long, Boolean> {
    private final GroupInfoImpl group;
    private final ContentValues values;

    GroupUpdateCallback(GroupInfoImpl group, ContentValues values) {
        this.group = group;
        this.values = values;
    }

    public Boolean then(Task<Long> task) {
        boolean inserted = task.getResult() != null && task.getResult() > 0;
        if (inserted) GroupDao.notifyGroupChanged(group.getGroupID(), values);
        return inserted;
    }
}
