/*
 * Dispatches incoming push broadcasts by action string. Most actions are only printed to standard
 * output; the notification-opened action goes on to openNotification. That method parses the JSON
 * extra, takes its detailLink, and opens NewsDetailActivity with it, stacking HomeActivity
 * underneath when ViewUtils.isBackground returns false. If the extra is missing or cannot be
 * parsed, it opens HomeActivity alone.
 */
package com.daldavan.shenzhenheadline.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.daldavan.shenzhenheadline.ui.activity.HomeActivity;
import com.daldavan.shenzhenheadline.ui.activity.NewsDetailActivity;
import com.daldavan.shenzhenheadline.utils.ViewUtils;

import org.json.JSONObject;

/**
 * Receives JPush broadcasts: registration, custom messages, notifications and connection changes.
 */
public class PekingPushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// getExtras returns null for an intent without extras. The branches below that read bundle
		// expect the broadcast to carry extras.
		Bundle bundle = intent.getExtras();
		String action = intent.getAction();
		// The constant sits on the left of each equals call, so a null action falls through to the
		// final else branch instead of throwing.
		if ("cn.jpush.android.intent.REGISTRATION".equals(action)) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            System.out.println("[MyReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(action)) {
            System.out.println("[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(action)) {
            System.out.println("[MyReceiver] 接收到推送下来的通知");
            // Bundle.getInt returns 0 when the notification ID key is absent.
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            System.out.println("[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(action)) {
            System.out.println("[MyReceiver] 用户点击打开了通知");
            openNotification(context,bundle);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(action)) {
            System.out.println("[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if("cn.jpush.android.intent.CONNECTION".equals(action)) {
            // Read from the intent itself rather than from bundle, and false when the extra is
            // absent.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            System.out.println("[MyReceiver]" + action + " connected state change to "+connected);
        } else {
            System.out.println("[MyReceiver] Unhandled intent - " + action);
        }
	}

	//打开自定义的Activity
	private void openNotification(Context context, Bundle bundle) {
        // With no extra this is null, so building the JSONObject fails and the catch below opens
        // HomeActivity instead.
        String extra = bundle.getString("cn.jpush.android.EXTRA");
        try {
            JSONObject extraJson = new JSONObject(extra);
            // When isBackground returns false, HomeActivity is launched beneath the detail screen
            // so that Back from the detail lands on it. Otherwise only the detail screen is
            // started on top of the existing task.
            if (!ViewUtils.isBackground(context, context.getPackageName())) {
                Log.i("NotificationReceiver", "the app process is not alive");

                Intent homeIntent = new Intent(context, HomeActivity.class);

                // A receiver context needs NEW_TASK on the first intent given to startActivities.
                // CLEAR_TOP closes anything above an existing HomeActivity before the detail
                // screen is pushed.
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                Intent detailIntent = new Intent(context, NewsDetailActivity.class);
                // optString does not throw when detailLink is absent, so an extra without it still
                // opens the detail screen.
                detailIntent.putExtra("link", extraJson.optString("detailLink"));
                context.startActivities(new Intent[]{homeIntent, detailIntent});

            } else {
                Log.i("NotificationReceiver", "the app process is alive");

                Intent detailIntent = new Intent(context, NewsDetailActivity.class);
                // This is a single launch from a receiver context, so NEW_TASK is required here as
                // well.
                detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                detailIntent.putExtra("link", extraJson.optString("detailLink"));
                context.startActivity(detailIntent);
            }
        } catch (Exception e) {
            // Any failure above, including a missing or malformed extra, ends with HomeActivity
            // opened on its own with the same flags as the stacked launch.
            e.printStackTrace();
            Intent homeIntent = new Intent(context, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(homeIntent);
        }
    }
}
