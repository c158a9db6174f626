/*
 * Static facade over the in-memory service: init stores the application context in
 * AppContextHolder, deleteGroupConversation goes to ConversationCache, and the other calls go to
 * StandInService. sendMessage casts its argument, so a Message that is not a ChatMessage throws
 * ClassCastException.
 */
package cn.jpush.im.android.api;

import android.content.Context;

import cn.jpush.im.android.AppContextHolder;
import cn.jpush.im.android.StandInService;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.android.conversation.ChatMessage;
import cn.jpush.im.android.database.ConversationCache;
import cn.jpush.im.api.BasicCallback;

import java.io.File;
import java.util.List;

// Stand-in for the IM SDK's client API, as the app and the IM code call it. The service is not rebuilt:
// the calls go to the in-memory StandInService; callbacks and events come on the main thread.
public class JMessageClient {
    public static final int FLAG_NOTIFY_SILENCE = 0;
    public static final int FLAG_NOTIFY_WITH_SOUND = 1;
    public static final int FLAG_NOTIFY_WITH_VIBRATE = 2;
    public static final int FLAG_NOTIFY_WITH_LED = 4;
    public static final int FLAG_NOTIFY_DEFAULT = 7;
    public static final int FLAG_NOTIFY_DISABLE = 0x80000000;

    public static void init(Context context) {
        init(context, false);
    }

    /**
     * msgRoaming is ignored here, whereas the real SDK uses it to turn on syncing of message
     * history across devices.
     */
    public static void init(Context context, boolean msgRoaming) {
        AppContextHolder.context = AppContextHolder.appContext = context.getApplicationContext();
    }

    public static void setNotificationFlag(int flag) {
        StandInService.notificationFlags = flag;
    }

    public static void registerEventReceiver(Object receiver) {
        StandInService.addReceiver(receiver);
    }

    public static void unRegisterEventReceiver(Object receiver) {
        StandInService.removeReceiver(receiver);
    }

    public static void register(String userName, String password, BasicCallback callback) {
        StandInService.register(userName, password, callback);
    }

    public static void login(String userName, String password, BasicCallback callback) {
        StandInService.login(userName, password, callback);
    }

    public static void logout() {
        StandInService.logout();
    }

    public static UserInfo getMyInfo() {
        return StandInService.myInfo();
    }

    public static void getUserInfo(String userName, GetUserInfoCallback callback) {
        StandInService.getUserInfo(userName, callback);
    }

    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        StandInService.updateMyInfo(field, info, callback);
    }

    public static void updateUserAvatar(File avatar, BasicCallback callback) {
        StandInService.updateAvatar(avatar, callback);
    }

    public static List<Conversation> getConversationList() {
        return StandInService.conversationList();
    }

    public static Conversation getSingleConversation(String userName) {
        return StandInService.conversation(userName, false);
    }

    public static boolean deleteSingleConversation(String userName) {
        return StandInService.deleteConversation(userName);
    }

    public static int getAllUnReadMsgCount() {
        return StandInService.unreadCount();
    }

    public static void sendMessage(Message message) {
        StandInService.send((ChatMessage) message);
    }

    // The in-memory service keeps no no-disturb list, blacklist or blocked groups: each is empty.
    public static void getNoDisturblist(BasicCallback callback) {
        StandInService.reply(callback, 0, "");
    }

    public static void getBlacklist(BasicCallback callback) {
        StandInService.reply(callback, 0, "");
    }

    public static void getBlockedGroupsList(BasicCallback callback) {
        StandInService.reply(callback, 0, "");
    }

    public static boolean deleteGroupConversation(long groupId) {
        return ConversationCache.getInstance().deleteGroupConversation(groupId);
    }
}
