package cn.jpush.im.android.database;

import cn.jpush.im.android.image.Logger;
import cn.jpush.im.android.tasks.Continuation;
import cn.jpush.im.android.tasks.Task;

// Stand-in for the group DAO's last step: it logs whether the group was saved and hands that on.
final class LogCallback implements Continuation<Boolean, Boolean> {

    public Boolean then(Task<Boolean> task) {
        Logger.debug("GroupDao", "group saved: " + task.getResult());
        return Boolean.TRUE.equals(task.getResult());
    }
}
