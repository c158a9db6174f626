package cn.jpush.im.android.tasks;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;

// Stand-in for the IM SDK's task fetching a group's members. The in-memory service keeps no groups, so the
// callback hears that the group is not found. The flags are not used.
public class GetGroupMembersTask {
    private final GetUserInfoListCallback callback;

    public GetGroupMembersTask(long groupId, GetUserInfoListCallback callback, boolean flag1, boolean flag2) {
        this.callback = callback;
    }

    public void execute() {
        StandInService.reply(callback, 2, "group not found");
    }
}
