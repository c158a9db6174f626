package cn.jpush.im.android;

import android.content.Context;

// Stand-in for the IM SDK's session: the signed-in user of the in-memory service, the session flag that
// contact sync sets, and the notification flags.
public class ClientSession {
    private static int flag;

    public static void setFlag(int value) {
        flag = value;
    }

    public static Context getContext() {
        return AppContextHolder.appContext;
    }

    public static String getUsername() {
        return StandInService.myName();
    }

    public static long getMyUid() {
        return StandInService.myUid();
    }

    // 1 while a conversation is on screen.
    public static int getInConversationFlag() {
        return AppContextHolder.currentTargetKey == null ? 0 : 1;
    }

    public static int getNotificationFlags() {
        return StandInService.notificationFlags;
    }
}
