package cn.jpush.im.android.image;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.ContactInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Stand-in for the IM SDK's look-up of users by id, from the in-memory service: one look-up, handing on
// either the user names (UserInfoCallback) or the profiles (GetUserInfoListCallback). Code 2: not all found.
public final class UserIdHelper {
    private static final Map<String, Long> cachedIds = new HashMap<String, Long>();

    public abstract static class UserInfoCallback {
        public abstract void gotResult(int responseCode, String responseMessage, List<String> userNames);
    }

    public static void fetchUserInfos(List<Long> uids, UserInfoCallback callback) { fetch(uids, callback, null); }
    public static void fetchUserInfo(long uid, UserInfoCallback callback) { fetch(Collections.singleton(uid), callback, null); }
    public static void fetchUserInfo(List<Long> uids, UserInfoCallback callback) { fetch(uids, callback, null); }
    public static void fetchUserNames(Set<Long> uids, UserInfoCallback callback) { fetch(uids, callback, null); }
    public static void fetchUserInfoList(Set<Long> uids, GetUserInfoListCallback callback) { fetch(uids, null, callback); }
    public static void fetchUserInfo(long uid, GetUserInfoListCallback callback) { fetch(Collections.singleton(uid), null, callback); }
    public static void getUserInfoByUid(long uid, GetUserInfoListCallback callback) { fetch(Collections.singleton(uid), null, callback); }

    private static void fetch(Collection<Long> uids, UserInfoCallback names, final GetUserInfoListCallback infos) {
        final List<UserInfo> users = StandInService.usersById(uids);
        final int code = users.size() == uids.size() ? 0 : 2;
        final String desc = code == 0 ? "" : "user not found";
        if (names != null) {
            List<String> userNames = new ArrayList<String>();
            for (UserInfo user : users) userNames.add(user.getUserName());
            names.gotResult(code, desc, userNames);
        }
        StandInService.onMain(infos, new Runnable() {
            public void run() {
                infos.gotResult(code, desc, users);
            }
        });
    }

    public static String getUserName(long uid) {
        return StandInService.userName(uid);
    }

    public static String getAppKey(long uid) {
        List<UserInfo> users = StandInService.usersById(Collections.singleton(uid));
        return users.isEmpty() ? null : ((ContactInfo) users.get(0)).getAppKey();
    }

    public static synchronized long getUserId(String userName, String appKey) {
        Long uid = cachedIds.get(userName + "/" + appKey);
        return uid != null ? uid : StandInService.userId(userName);
    }

    public static synchronized void cacheUserId(String userName, String appKey, long uid) {
        cachedIds.put(userName + "/" + appKey, uid);
    }
}
