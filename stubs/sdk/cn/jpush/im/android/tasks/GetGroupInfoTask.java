package cn.jpush.im.android.tasks;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.callback.GetGroupInfoCallback;

// Stand-in for the IM SDK's task fetching a group's info. The in-memory service keeps no groups, so the
// callback hears that the group is not found. The flags are not used.
public class GetGroupInfoTask {
    private final GetGroupInfoCallback callback;

    public GetGroupInfoTask(long groupId, GetGroupInfoCallback callback, boolean flag1, boolean flag2) {
        this.callback = callback;
    }

    public GetGroupInfoTask(long groupId, GetGroupInfoCallback callback, boolean flag1, boolean flag2, boolean flag3) {
        this.callback = callback;
    }

    public void execute() {
        StandInService.reply(callback, 2, "group not found");
    }
}
