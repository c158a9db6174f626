package cn.jpush.im.android.api;

import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.api.BasicCallback;

// Stand-in for the IM SDK's contact API, as the app and the IM code call it: friends and invitations in
// the in-memory StandInService. Two users who invited each other become friends.
public class ContactManager {

    public static void getFriendList(GetUserInfoListCallback callback) {
        StandInService.friendList(callback);
    }

    public static void sendInvitationRequest(String targetUserName, String appKey, String reason, BasicCallback callback) {
        StandInService.invite(targetUserName, reason, callback);
    }
}
