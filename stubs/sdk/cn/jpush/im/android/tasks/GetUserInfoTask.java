package cn.jpush.im.android.tasks;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;

// Stand-in for the IM SDK's task fetching a user's profile, by id or by name: it comes from the in-memory
// service. The flags (cache and sync choices of the SDK) are not used.
public class GetUserInfoTask {
    private final long uid;
    private final String userName;
    private final GetUserInfoCallback callback;

    public GetUserInfoTask(long uid, GetUserInfoCallback callback, boolean flag1, boolean flag2, boolean flag3) {
        this.uid = uid;
        this.userName = null;
        this.callback = callback;
    }

    public GetUserInfoTask(String userName, String appKey, GetUserInfoCallback callback, boolean flag1, boolean flag2, boolean flag3) {
        this.uid = 0L;
        this.userName = userName;
        this.callback = callback;
    }

    public void execute() {
        StandInService.getUserInfo(userName != null ? userName : StandInService.userName(uid), callback);
    }
}
