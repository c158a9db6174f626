package cn.jpush.im.android.tasks;

import android.content.Context;

import java.util.Map;

// Stand-in for the IM SDK's task fetching several groups' info. The in-memory service keeps no groups, so
// the callback hears that they are not found.
public class GetGroupInfoListTask {
    private final Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups;
    private final GetGroupInfoInBatchCallback callback;

    public abstract static class GetGroupInfoInBatchCallback {
        public abstract void gotResult(int responseCode, String responseMessage, Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups);
    }

    public GetGroupInfoListTask(Context context, Map<Long, GetGroupInfoListTaskMng.GroupEntity> groups, GetGroupInfoInBatchCallback callback, boolean flag) {
        this.groups = groups;
        this.callback = callback;
    }

    public void execute() {
        callback.gotResult(2, "group not found", groups);
    }
}
