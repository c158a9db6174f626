package cn.jpush.im.android.tasks;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;

// Stand-in for the IM SDK's task fetching the friend list, from the in-memory service.
public class GetFriendListTask {
    private final GetUserInfoListCallback callback;

    public GetFriendListTask(GetUserInfoListCallback callback, boolean flag) {
        this.callback = callback;
    }

    public void execute() {
        StandInService.friendList(callback);
    }
}
