package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.UserInfo;

// Stand-in for the IM SDK's event of the signed-in user's account deleted.
public class UserDeletedEvent {
    private final UserInfo myInfo;

    public UserDeletedEvent(UserInfo myInfo) {
        this.myInfo = myInfo;
    }
}
