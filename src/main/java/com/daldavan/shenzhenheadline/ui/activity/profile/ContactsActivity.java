/*
 * Shows either the signed-in user's IM friend list or the list of users who sent friend requests,
 * chosen by the contactType extra (1 or 2). onCreate builds the toolbar and the list. onResume
 * calls getResponse to refill the shared friendUsers list behind the adapter, and the registered
 * onEvent receiver refreshes the unread badge or the request list when an invitation arrives. A
 * long press in friend mode stores removePosition and opens a dialog whose delete action removes
 * that friend. The per-user unread-request counter in preferences feeds the badge and is reset
 * when the request screen opens or any instance is destroyed.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.im.android.api.ContactManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.callback.GetUserInfoListCallback;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.IMUserInfoAdapter;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.ui.activity.FindFriendActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.CustomTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */
public class ContactsActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Intent extra key read in onCreate: 1 means friends and 2 means friend requests. The same key
     * is used when this activity launches itself in request mode.
     */
    private static final String CONTACT_TYPE = "contactType";
    private static final String TAG = "ContactsActivity";
    private TextView tvContactHint;
    private IMUserInfoAdapter contactAdapter;
    private int contactType;
    private Dialog selectDialog;
    /**
     * Index into friendUsers of the long-pressed row, already corrected for the header row. The
     * dialog's delete handler reads it later.
     */
    private int removePosition;
    private View mRootView;
    private CustomTextView pointUnReadEvent;
    /**
     * Resolved when the object is constructed, so an account must already be stored by then. It is
     * also the preferences key for the stored request-name list.
     */
    private String userId = PrefController.getAccount().getBody().userId;
    /**
     * Backing list shared by reference with the adapter. It is cleared and refilled in place,
     * never replaced, so notifyDataSetChanged sees the change.
     */
    private List<UserInfo> friendUsers;
    private String actionTitle;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = LayoutInflater.from(this).inflate(R.layout.fragment_contacts, null);
        contactType = getIntent().getIntExtra(CONTACT_TYPE, 1);
        // Indexed directly by contactType, so only 0 to 2 are valid. For example, 2 gives the
        // request title, which is passed to ChatActivity as the back label.
        actionTitle = new String[]{"", "好友", "新的朋友"}[contactType];//点击item进入聊天后的返回标题
        switch (contactType) {
            case 1://好友
                initAction(4, "好友", "返回", null, 0, R.drawable.ic_set_attention);
                break;
            case 2://请求表
                initAction(1, "新的朋友", "好友");
                break;
        }
        addToBase(mRootView);
        init();
        // Registering here makes onEvent receive contact events until onDestroy unregisters this
        // activity.
        JMessageClient.registerEventReceiver(this);
    }

    private void init() {
        ListView lvContactFriend = ((ListView) mRootView.findViewById(R.id.lv_contact_friend));
        tvContactHint = (TextView) mRootView.findViewById(R.id.tv_contact_hint);
        friendUsers = new ArrayList<>();
        contactAdapter = new IMUserInfoAdapter(this, R.layout.list_item_contact, friendUsers);
        contactAdapter.setType(contactType);
        // One dialog is created up front and reused. Its first option becomes the delete-friend
        // action routed to onClick, and the second option is hidden.
        selectDialog = DialogUtils.createChoosePicDialog(ContactsActivity.this);
        TextView tvDelFriend = (TextView) selectDialog.findViewById(R.id.tvGetPhoto);
        selectDialog.findViewById(R.id.tvChoosePic).setVisibility(View.GONE);
        tvDelFriend.setText("删除好友");
        tvDelFriend.setTextColor(ResLoader.getColor(R.color.tab_sel));
        tvDelFriend.setOnClickListener(this);
        switch (contactType) {
            case 1://好友
                tvContactHint.setText(R.string.tip_no_friend);
                View headerView = LayoutInflater.from(this).inflate(R.layout.header_contact, null);
                headerView.findViewById(R.id.ll_new_friend).setOnClickListener(this);
                pointUnReadEvent = (CustomTextView) headerView.findViewById(R.id.point_new_friend);
                // Friend mode adds a header row for new-friend requests, which shifts every list
                // position by one. onItemClick and onItemLongClick subtract 1 to allow for it.
                lvContactFriend.addHeaderView(headerView);
                break;
            case 2:
                tvContactHint.setText(R.string.tip_no_msg);
                break;
        }
        lvContactFriend.setAdapter(contactAdapter);
        lvContactFriend.setOnItemClickListener(this);
        lvContactFriend.setOnItemLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (contactType == 1) {
            // The badge shows when this user's stored unread count is above 0. pointUnReadEvent
            // exists only in friend mode, hence the mode check.
            pointUnReadEvent.setVisibility(PrefController.loadIntParam("config", PrefController.getAccount().getBody().userId + "unreadNewFriendEventNumber") > 0 ? View.VISIBLE : View.GONE);
            pointUnReadEvent.setText(String.valueOf(PrefController.loadIntParam("config", PrefController.getAccount().getBody().userId + "unreadNewFriendEventNumber")));
        }
        // The list reloads on every resume, so returning from the request screen or a chat shows
        // current data.
        getResponse();
    }

    //发起请求(好友/新的朋友)
    public void getResponse() {
        switch (contactType) {
            case 1://好友
                // On success the list is replaced with the server's friend list. On failure the
                // old contents stay and Utils.checkIMLogin is called. In both cases the empty hint
                // follows the list size.
                ContactManager.getFriendList(new GetUserInfoListCallback() {
                    @Override
                    public void gotResult(int errorCode, String errorMsg, List<UserInfo> userInfoList) {
                        if (errorCode == 0) {
                            friendUsers.clear();
                            friendUsers.addAll(userInfoList);
                            contactAdapter.notifyDataSetChanged();
                        } else {
                            Utils.checkIMLogin(ContactsActivity.this);
                        }
                        tvContactHint.setVisibility(friendUsers.size() > 0 ? View.GONE : View.VISIBLE);
                    }
                });
                break;
            case 2://好友请求
                // In request mode the user names are a JSON string array stored under
                // user_im_friend, keyed by userId, and each name is looked up separately.
                friendUsers.clear();
                contactAdapter.notifyDataSetChanged();
                String storedNames = PrefController.loadParam("user_im_friend", userId);
                List<String> list = GsonUtil.GsonToList(storedNames, String.class);
                Log.d(TAG, "onClick: " + storedNames);
                if (list != null) {
                    for (String userName : list) {
                        JMessageClient.getUserInfo(userName, new GetUserInfoCallback() {
                            @Override
                            public void gotResult(int responseCode, String responseMessage, UserInfo userInfo) {
                                Log.d(TAG, "gotResult: i=" + responseCode + "  s=" + responseMessage + " userInfo=" + userInfo);
                                // Each lookup returns on its own callback, so rows appear one at a
                                // time in callback order. contains skips a user who is already in
                                // the list.
                                if (userInfo != null && !friendUsers.contains(userInfo)) {
                                    friendUsers.add(userInfo);
                                    contactAdapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
                // The hint follows the stored name count, not friendUsers, because the lookups
                // have not returned yet. For example, two stored names hide the hint even before
                // any row shows.
                tvContactHint.setVisibility(list == null || list.size() == 0 ? View.VISIBLE : View.GONE);
                break;
        }
    }

    /**
     * 处理联系人变化相关事件
     */
    public void onEvent(final ContactNotifyEvent event) {
        switch (event.getType()) {
            //收到来自对方的邀请
            case invite_received:
                // The refresh waits 300 ms before reading the count or reloading. Only
                // invite_received is handled; other event types are only logged.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        switch (contactType) {
                            case 1://好友
                                int size = PrefController.loadIntParam("config", PrefController.getAccount().getBody().userId + "unreadNewFriendEventNumber");
                                pointUnReadEvent.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
                                // Friend mode re-reads the unread count for the badge, while
                                // request mode reloads the whole request list.
                                pointUnReadEvent.setText(String.valueOf(size));
                                break;
                            case 2://请求表
                                getResponse();
                                break;
                        }
                    }
                }, 300);
                break;
        }
        Log.d(TAG, "onEvent: " + event.toString());
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivActionRightTwo:
                startActivity(new Intent(this, FindFriendActivity.class).putExtra("fromActivity", "好友").putExtra("titleType", 1));
                break;
            case R.id.ll_new_friend:
                // Opening the request screen clears the unread counter first, so the badge stays
                // hidden when the user comes back.
                PrefController.storageParam("config", PrefController.getAccount().getBody().userId + "unreadNewFriendEventNumber", 0);//请求表未读消息数
                startActivity(new Intent(this, ContactsActivity.class).putExtra(CONTACT_TYPE, 2));
                break;
            case R.id.tvGetPhoto:
                // This is the dialog's delete action. The friend at removePosition is removed on
                // the server. Only on success is that user dropped from friendUsers, from the
                // stored request-name list and from their single conversation.
                friendUsers.get(removePosition).removeFromFriendList(new BasicCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage) {
                        selectDialog.dismiss();
                        if (responseCode == 0) {
                            UserInfo info = friendUsers.get(removePosition);
                            friendUsers.remove(removePosition);
                            List<String> list = GsonUtil.GsonToList(PrefController.loadParam("user_im_friend", userId), String.class);
                            if (list != null) {
                                list.remove(info.getUserName());
                                PrefController.storageParam("user_im_friend", userId, GsonUtil.toJson(list));
                            }
                            JMessageClient.deleteSingleConversation(info.getUserName());
                            // The adapter refresh and the toast are posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    contactAdapter.notifyDataSetChanged();
                                    ToastCtrl.getInstance().showToast(0, "删除成功");
                                }
                            });
                        } else {
                            ToastCtrl.getInstance().showToast(0, responseMessage);
                        }
                    }
                });
                break;
        }
    }

    @Override
    public void onDestroy() {
        JMessageClient.unRegisterEventReceiver(this);
        // Destroying any instance, including the friend list, resets the unread counter to 0.
        PrefController.storageParam("config", PrefController.getAccount().getBody().userId + "unreadNewFriendEventNumber", 0);//请求表未读消息数
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Friend mode subtracts the header row, so tapping row 3 opens friendUsers index 2. Only
        // users still marked as friends open a chat, so tapping an unanswered request does
        // nothing.
        position = contactType == 1 ? position - 1 : position;
        UserInfo userInfo = friendUsers.get(position);
        if (userInfo.isFriend()) {
            startActivity(new Intent(this, ChatActivity.class).putExtra("targetId", userInfo.getUserName()).putExtra("fromActivity", actionTitle).putExtra("convTitle", userInfo.getNickname()));
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (contactType == 1) {
            removePosition = position - 1;
            selectDialog.show();
        }
        // Returning true only in friend mode consumes the long press. Request mode lets it pass
        // without showing a dialog.
        return contactType == 1;
    }
}
