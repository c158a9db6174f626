package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.UserInfo;

// Stand-in for the IM SDK's event of the signed-in user logged out elsewhere.
public class UserLogoutEvent {
    private final UserInfo myInfo;

    public UserLogoutEvent(UserInfo myInfo) {
        this.myInfo = myInfo;
    }
}
