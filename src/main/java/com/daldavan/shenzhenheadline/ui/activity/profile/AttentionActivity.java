/*
 * Shows the signed-in user's social lists in one screen: either the people they follow and their
 * fans, fetched a page at a time from the server, or an inbox of one-to-one JMessage conversations
 * read from the local IM client. The intent extra chosen at start fixes the mode. The
 * pull-to-refresh layout drives getResponse, whose results arrive in onSuccess for the HTTP mode
 * or on a background thread for the inbox. Both paths fill one shared list that the adapter
 * renders. In inbox mode a long press opens a reused dialog whose two buttons delete a
 * conversation or mark it read, keyed by the remembered row position.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.UserInfo;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.AttentionAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.AttentionModel;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 关注页
 */
public class AttentionActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "AttentionActivity";

    /**
     * Intent extra key for the mode. Value 1 shows the follow/fan lists, value 3 shows the message
     * inbox, and a missing extra falls back to 1.
     */
    public static final String ATTENTION_TYPE = "Attention_type";

    /**
     * Mode taken from the intent. It picks both the screen setup in init and the data source in
     * getResponse.
     */
    private int intType;

    private PullRefreshLayout mRefreshLayout;

    private TextView tvEmpty;

    /**
     * Backing list for the adapter. It is shared by the HTTP callback, the inbox loader thread and
     * the delete action.
     */
    private List<AttentionModel.AttentionBody.AttentionUser> list;

    private AttentionAdapter adapter;

    /**
     * Cached IM identity. When it is null, opening a chat is replaced by the login check in
     * Utils.checkIMLogin.
     */
    private UserInfo myInfo;
    /**
     * Generic two-button dialog, relabelled in init and used as the inbox's long-press menu.
     */
    private Dialog choosePicDialog;
    private TextView tvChoosePic;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        Intent intent = getIntent();
        // An unknown value such as 2 matches no case in the switch below, so it keeps the default
        // setup with dataType 1.
        intType = intent.getIntExtra(ATTENTION_TYPE, 1);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_attention, baseLayout, false);
        mRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.refreshLayout);
        ListView lvAttention = (ListView) view.findViewById(R.id.lvAttention);
        mRefreshLayout.setHeaderView(new ClassicHeader(this, null));
        mRefreshLayout.setFooterView(new ClassicLoadView(this, mRefreshLayout));
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout v) {
                ((ClassicLoadView) mRefreshLayout.getFooterView()).loadStart();
                // A pull-down restarts paging at cursor 0, so onSuccess clears the old rows. A
                // pull-up load keeps the cursor that the last page set.
                beginNum = 0;
                getResponse();
            }

            @Override
            public void onLoading(PullRefreshLayout v) {
                getResponse();
            }
        });

        tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
        RadioGroup rgAttention = (RadioGroup) view.findViewById(R.id.rgAttention);
        addToBase(view);
        list = new ArrayList<>();
        adapter = new AttentionAdapter(this, R.layout.list_item_attention, list);
        lvAttention.setAdapter(adapter);
        lvAttention.setOnItemClickListener(this);
        lvAttention.setOnItemLongClickListener(this);
        // The dialog's buttons are renamed to delete and mark-as-read. Their clicks come back to
        // this activity's onClick, which tells them apart by view id.
        choosePicDialog = DialogUtils.createChoosePicDialog(this);
        TextView tvGetPhoto = (TextView) choosePicDialog.findViewById(R.id.tvGetPhoto);
        tvChoosePic = (TextView) choosePicDialog.findViewById(R.id.tvChoosePic);
        tvGetPhoto.setText("删除");
        tvChoosePic.setText("设为已读");
        tvGetPhoto.setTextColor(ResLoader.getColor(R.color.tab_sel));
        tvGetPhoto.setOnClickListener(this);
        tvChoosePic.setOnClickListener(this);
        switch (intType) {
            case 1: {
                initAction(1, "关注", intent.getStringExtra("fromActivity"));
                tvEmpty.setText("您还没有关注其他人");
                rgAttention.setVisibility(View.VISIBLE);
                // Switching tabs changes dataType, which onSuccess does not reset. autoRefresh
                // then reloads from cursor 0 so the other list replaces the current one.
                rgAttention.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        switch (checkedId) {
                            case R.id.rbAttention: {
                                dataType = 1;
                                tvEmpty.setText("您还没有关注其他人");
                                break;
                            }
                            case R.id.rbFans: {
                                dataType = 2;
                                tvEmpty.setText("暂时没有关注您的粉丝");
                                break;
                            }
                        }
                        adapter.setType(dataType);
                        mRefreshLayout.autoRefresh();
                    }
                });
                break;
            }
            case 3: {
                initAction(1, "站内信", intent.getStringExtra("fromActivity"));
                tvEmpty.setText("您还没有收到站内信");
                rgAttention.setVisibility(View.GONE);
                // Registers this activity with the IM client for events. onDestroy unregisters it.
                JMessageClient.registerEventReceiver(this);
                //需要的数据类型
                dataType = 3;
                break;
            }
        }
        // Repeats the adapter type after the switch, so the mode-3 value and the default of 1 both
        // reach the adapter before any data loads.
        adapter.setType(dataType);
        // The first load, in either mode, once the layout is attached.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        });
        myInfo = JMessageClient.getMyInfo();
        try {
            if (null == myInfo) {
                Utils.checkIMLogin(this);
            } else {
                // When the launching intent names a user, a chat with that user opens straight
                // away on top of this list. This only happens when an IM identity already exists.
                String targetId = intent.getStringExtra("UserName");
                String targetName = intent.getStringExtra("NickName");
                if (null != targetId) {
                    startActivity(new Intent(this, ChatActivity.class)
                            .putExtra("targetId", targetId)
                            .putExtra("targetAppKey", "")
                            .putExtra("fromActivity", 1 == dataType ? "关注" : 3 == dataType ? "站内信" : "")
                            .putExtra("convTitle", targetName));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 1 means follows, 2 means fans, 3 means inbox. It is sent to the server as "type" and decides
     * which row gestures do anything.
     */
    private int dataType = 1;
    /**
     * Paging cursor. It is 0 for the first page, and afterwards it holds the cTime of the last row
     * received.
     */
    private long beginNum = 0;

    /**
     * Starts a load for the current mode. Every branch must end with the refresh and load-more
     * indicators completed, or the layout stays busy.
     */
    private void getResponse() {
        showProgressDialog();
        switch (intType) {
            case 1:
            case 2: {
                Body body = new Body();
                body.put("type", dataType);
                body.put("beginNum", beginNum);
                // Requests ten rows after the cursor. The reply comes back through onSuccess or
                // onError with mode 0.
                body.put("amount", 10);
                OKHttpClient.doPost("https://app.newsapp.example/new/getAttentionList.php", new BaseModel(body), this, 0);
                break;
            }
            case 3: {
                // Reading the conversation list runs off the UI thread. The list is rebuilt from
                // scratch each time, so inbox mode has no paging and beginNum is ignored.
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        List<Conversation> conversationList = JMessageClient.getConversationList();
                        Log.d(TAG, "getResponse: " + GsonUtil.toJson(conversationList));
                        final List<AttentionModel.AttentionBody.AttentionUser> rows = new ArrayList<>();
                        if (null != conversationList && conversationList.size() > 0) {
                            for (Conversation item : conversationList) {
                                AttentionModel.AttentionBody.AttentionUser row = new AttentionModel.AttentionBody.AttentionUser();
                                // Only single-user conversations become rows. Group and other
                                // conversation types are skipped.
                                if (item.getType() == ConversationType.single) {
                                    try {
                                        UserInfo target = (UserInfo) item.getTargetInfo();
                                        if (null != target.getUserName()) {
                                            // A row needs a username that starts with the app's
                                            // prefix string and a non-empty nickname. The id
                                            // stored in userId is the username minus its first
                                            // four characters, and later gets the prefix added
                                            // back for chat and delete calls.
                                            if (target.getUserName().startsWith(getString(R.string.prefix)) && !TextUtils.isEmpty(target.getNickname())) {
                                                row.userId = target.getUserName().substring(4);
                                                if (null != item.getLatestMessage()) {
                                                    // Milliseconds are turned into whole seconds as
                                                    // text. For example, 1500000000123 becomes
                                                    // "1500000000".
                                                    row.cTime = item.getLatestMessage().getCreateTime() / 1000 + "";
                                                }
                                                // A locally cached avatar is shown through a file
                                                // URI, and an empty string stands for no avatar.
                                                row.headPic = null != target.getAvatarFile() ? "file://" + target.getAvatarFile().getAbsolutePath() : "";
                                                row.info = item.getLatestText();
                                                row.userName = target.getNickname();
                                                row.unReadMsgCnt = item.getUnReadMsgCnt();
                                                rows.add(row);
                                            } else {
                                                // Conversations that fail the prefix or nickname
                                                // test are hidden, and their unread count is zeroed.
                                                item.setUnReadMessageCnt(0);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                        // View changes must run on the UI thread. An empty result hides the whole
                        // refresh layout, which leaves the tvEmpty message visible.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                list.clear();
                                list.addAll(rows);
                                if (null == list || list.size() == 0) {
                                    mRefreshLayout.setVisibility(View.GONE);
                                } else {
                                    mRefreshLayout.setVisibility(View.VISIBLE);
                                }
                                adapter.notifyDataSetChanged();
                                try {
                                    dismissProgressDialog();
                                    mRefreshLayout.refreshComplete();
                                    mRefreshLayout.loadMoreComplete();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }.start();
                break;
            }
        }
    }

    /**
     * Handles the follow/fan page response. The indicators are stopped first, before parsing, so a
     * parse failure cannot leave them spinning.
     */
    @Override
    public void onSuccess(String response, int mode) {
        super.onSuccess(response, mode);
        try {
            dismissProgressDialog();
            try {
                mRefreshLayout.refreshComplete();
                mRefreshLayout.loadMoreComplete();
            } catch (Exception e) {
                e.printStackTrace();
            }
            AttentionModel attentionModel = GsonUtil.fromJson(response, AttentionModel.class);
            // Cursor 0 means this reply answers a refresh, so it replaces the list instead of
            // adding to it.
            if (beginNum == 0) {
                list.clear();
            }
            List<AttentionModel.AttentionBody.AttentionUser> page = attentionModel.getBody().lists;
            // A non-empty page moves the cursor to its last row's cTime. For example, if the last
            // row has cTime "1500000000", the next load sends beginNum 1500000000. An empty page
            // marks the footer as finished.
            if (Utils.checkCollect(page, 0)) {
                beginNum = Long.parseLong(page.get(page.size() - 1).cTime);
                list.addAll(page);
            } else {
                ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
            }
            // Same rule as the inbox path: with no rows the refresh layout is hidden so the empty
            // text shows.
            if (null == list || list.size() == 0) {
                mRefreshLayout.setVisibility(View.GONE);
            } else {
                mRefreshLayout.setVisibility(View.VISIBLE);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Failure only stops the indicators. The list and the cursor are left unchanged, so the next
     * pull retries the same page.
     */
    @Override
    public void onError(Exception e, int mode) {
        super.onError(e, mode);
        try {
            mRefreshLayout.refreshComplete();
            mRefreshLayout.loadMoreComplete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only inbox rows react to a tap. They open the chat for that user, with the prefix rebuilt
     * from the stored userId.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (3 == dataType) {
            if (null == myInfo) {
                Utils.checkIMLogin(this);
            } else {
                startActivity(new Intent(this, ChatActivity.class)
                        .putExtra("targetId", getString(R.string.prefix) + list.get(position).userId)
                        .putExtra("targetAppKey", "")
                        .putExtra("fromActivity", 1 == dataType ? "关注" : 3 == dataType ? "站内信" : "")
                        .putExtra("convTitle", list.get(position).userName));
            }
        }
    }

    /**
     * In inbox mode the press is consumed, the row index is remembered for onClick, and the menu
     * opens. In other modes it returns false and nothing happens.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int pressedPosition, long id) {
        boolean result = false;
        if (dataType == 3) {
            position = pressedPosition;
            // The mark-as-read button only appears when the row has unread messages.
            tvChoosePic.setVisibility(list.get(position).unReadMsgCnt > 0 ? View.VISIBLE : View.GONE);
            choosePicDialog.show();
        }
        if (dataType == 3) {
            result = true;
        }
        return result;
    }

    /**
     * Row targeted by the dialog, with -1 meaning none. It is cleared after a successful delete.
     */
    private int position = -1;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The bounds check guards against a stale index if the list was rebuilt or shortened after
        // the long press.
        if (position > -1 && position < list.size()) {
            switch (v.getId()) {
                case R.id.tvGetPhoto: {
                    boolean result;
                    // The local row is removed and the dialog closed only when the IM client
                    // reports the deletion. A failure leaves the dialog open and only shows a
                    // toast.
                    result = JMessageClient.deleteSingleConversation(getString(R.string.prefix) + list.get(position).userId);
                    if (result) {
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                        position = -1;
                        choosePicDialog.dismiss();
                    }
                    ToastCtrl.getInstance().showToast(0, "删除" + (result ? "成功" : "失败"));
                    if (null == list || list.size() == 0) {
                        mRefreshLayout.setVisibility(View.GONE);
                    } else {
                        mRefreshLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                }
                case R.id.tvChoosePic: {
                    Conversation conversation = JMessageClient.getSingleConversation(getString(R.string.prefix) + list.get(position).userId);
                    if (null != conversation) {
                        // The unread count is reset on the stored conversation. The dialog closes
                        // whether or not a conversation was found.
                        conversation.resetUnreadCount();
                        list.get(position).unReadMsgCnt = 0;
                    }
                    choosePicDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Unregistering first balances the registration made in init for inbox mode.
     */
    @Override
    protected void onDestroy() {
        JMessageClient.unRegisterEventReceiver(this);
        super.onDestroy();
    }
}
