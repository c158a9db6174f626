package cn.jpush.im.android.tasks;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;

import java.util.ArrayList;

// Stand-in for the IM SDK's task fetching the blacklist. The in-memory service keeps none: it is empty.
public class GetBlackListTask {
    private final GetUserInfoListCallback callback;

    public GetBlackListTask(GetUserInfoListCallback callback, boolean flag) {
        this.callback = callback;
    }

    public void execute() {
        StandInService.onMain(callback, new Runnable() {
            public void run() {
                callback.gotResult(0, "", new ArrayList<UserInfo>());
            }
        });
    }
}
