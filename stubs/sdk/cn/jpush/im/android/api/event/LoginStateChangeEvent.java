package cn.jpush.im.android.api.event;

import cn.jpush.im.android.api.model.UserInfo;

// Stand-in for the IM SDK's event of the signed-in user's session ending, with the reason.
public class LoginStateChangeEvent {
    public enum Reason { user_password_change, user_logout, user_disabled, user_deleted }

    private final UserInfo myInfo;
    private final Reason reason;

    public LoginStateChangeEvent(UserInfo myInfo, Reason reason) {
        this.myInfo = myInfo;
        this.reason = reason;
    }
}
