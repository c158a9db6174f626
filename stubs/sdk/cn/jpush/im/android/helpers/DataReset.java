package cn.jpush.im.android.helpers;

import cn.jpush.im.android.database.UserInfoStore;

// Stand-in for the IM SDK's reset of the local data when the account is gone: the cached users are dropped.
public class DataReset {

    public static void clear() {
        UserInfoStore.clearUserCache();
    }
}
