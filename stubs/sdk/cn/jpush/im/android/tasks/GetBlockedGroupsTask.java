package cn.jpush.im.android.tasks;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.api.BasicCallback;

// Stand-in for the IM SDK's task fetching the blocked groups. The in-memory service keeps no groups: there
// are none.
public class GetBlockedGroupsTask {
    private final BasicCallback callback;

    public GetBlockedGroupsTask(BasicCallback callback, boolean flag) {
        this.callback = callback;
    }

    public void execute() {
        StandInService.reply(callback, 0, "");
    }
}
