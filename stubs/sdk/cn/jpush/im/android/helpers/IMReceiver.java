package cn.jpush.im.android.helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

// Stand-in for the IM SDK's receiver of a message notification's click. The stand-in service posts the
// NotificationClickEvent itself (StandInService.post), so nothing is left to do here.
public class IMReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
