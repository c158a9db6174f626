package cn.jpush.im.android.helpers;

import cn.jpush.im.android.StandInService;

// Stand-in for the IM SDK's reset of the session when the account is gone: the user is signed out.
public class SessionReset {

    public static void reset() {
        StandInService.logout();
    }
}
