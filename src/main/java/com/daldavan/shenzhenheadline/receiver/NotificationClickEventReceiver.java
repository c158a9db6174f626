/*
 * Listens for JMessage notification-click events and opens AttentionActivity for the user on the
 * other side of the clicked message. The constructor registers the instance with JMessageClient.
 * After that, onEvent runs on the main thread for each click: it builds an Intent from the message
 * target's user name and nickname and starts it from the stored context.
 */
package com.daldavan.shenzhenheadline.receiver;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;

import com.daldavan.shenzhenheadline.ui.activity.profile.AttentionActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationClickEventReceiver {

    private static final String TAG = NotificationClickEventReceiver.class.getSimpleName();
    private Context mContext;

    public NotificationClickEventReceiver(Context context) {
        this.mContext = context;
        // Registration happens in the constructor, so creating an instance is enough to start
        // receiving events. The context passed in stays referenced for as long as the instance
        // does.
        JMessageClient.registerEventReceiver(this);
    }

    /**
     * 处理点击通知栏通知事件
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationClickEvent event) {
    	Log.d(TAG, "[onEvent] NotificationClickEvent !!!!");
        if(event == null){
            Log.w(TAG, "[onNotificationClick] notificationClickEvent is null");
            return;
        }
        Message msg = event.getMessage();
        if(msg != null) {
            // The target info is cast to UserInfo for both extras, so the message's target must be
            // a user for these casts to succeed.
            Intent notificationIntent = new Intent(mContext, AttentionActivity.class)
                    .putExtra("Attention_type",3)
                    .putExtra("UserName",((UserInfo)msg.getTargetInfo()).getUserName())
                    .putExtra("NickName",((UserInfo)msg.getTargetInfo()).getNickname());
            // NEW_TASK is needed because mContext may not be an Activity. CLEAR_TOP reuses an
            // AttentionActivity already in the task by closing the activities above it.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mContext.startActivity(notificationIntent);
        }else {
        	Log.w(TAG, "[onNotificationClick] message is null");
        }
    }
}
