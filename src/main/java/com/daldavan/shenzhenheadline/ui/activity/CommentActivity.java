/*
 * Shows a paged, pull-to-refresh list of comments fetched from the server and lets a logged-in
 * user post one. In mode 2 it lists the comments for infoId, and tapping a row opens this same
 * activity in mode 1 for that comment. Mode 1 shows the tapped comment as a list header above its
 * replies, and tapping any row opens the write dialog to reply. Both requests report back to
 * onSuccess and onError, with request code 0 for a page fetch and 1 for a post. The cursor
 * beginNum and the comms list are shared by the refresh listener, the fetch and the response
 * handler.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.CommentModel;
import com.daldavan.shenzhenheadline.model.CommentModel.CommentBody.Comm;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;
import com.daldavan.shenzhenheadline.utils.widget.roundimg.RoundedImageView;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CommentActivity extends BaseActivity {
    private int type = 1;//1 详情  2 评论
    private ListView lvComment;
    private List<Comm> comms;
    private CommentAdapter adapter;
    /**
     * Paging cursor sent with each fetch: 0 means the first page, otherwise it is the id of the
     * last comment loaded. onSuccess clears comms whenever it is 0.
     */
    private long beginNum = 0L;
    private String infoId;
    private String commentId;
    private int comment_count;
    private int commentType;
    public static final String COMMENT_COUNT = "visitCount";
    public static final String COMMENT_TYPE = "commentType";
    private PullRefreshLayout mRefreshLayout;
    private Dialog writeCommentDialog;
    private EditText etComment;
    /**
     * Quoted text appended to a mode 1 post; each row tap sets it from the tapped comment.
     */
    private String repContent = "";
    /**
     * The comment whose replies mode 1 shows. Mode 1 reads it for the header and for commentId, so
     * callers pass it as the "comm" extra, as the mode 2 row tap does.
     */
    private Comm upComm;
    /**
     * When false, a row tap shows a toast instead of the write dialog. It is also passed on to
     * child screens.
     */
    private boolean showCommentDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        initView();
        // Posted to the view's queue so the first automatic refresh starts after onCreate has set
        // up the layout. It fires onRefresh and so the first page fetch.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // Mode defaults to 1 when the extra is absent.
        type = intent.getIntExtra("title_type", 1);
        infoId = intent.getStringExtra("infoId");
        comment_count = intent.getIntExtra(COMMENT_COUNT, 0);
        commentType = intent.getIntExtra(COMMENT_TYPE, 1);
        showCommentDialog = intent.getBooleanExtra("showCommentDialog", true);
        upComm = (Comm) intent.getSerializableExtra("comm");
        switch (type) {
            case 1:
                initAction(1, "详情", intent.getStringExtra("fromActivity"));
                if (upComm != null) {
                    // In mode 1, replies are fetched and posted under the id of the comment being
                    // viewed.
                    commentId = upComm.id;
                }
                break;
            case 2:
                commentId = "0";
                initAction(1, "评论", "返回");
                break;
        }
    }

    private void initView() {
        // The dialog is built first because its send button routes to this activity's onClick, and
        // postDiscuss reads etComment.
        writeCommentDialog = DialogUtils.createWriteCommentDialog(this);
        etComment = (EditText) writeCommentDialog.findViewById(R.id.etComment);
        writeCommentDialog.findViewById(R.id.btnSend).setOnClickListener(this);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_comment, baseLayout, false);
        mRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.refreshLayout);
        mRefreshLayout.setHeaderView(new ClassicHeader(this, null));
        mRefreshLayout.setFooterView(new ClassicLoadView(this, mRefreshLayout));
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout view) {
                // A refresh restarts from the first page, and loadStart re-enables the footer
                // after an earlier loadFinish marked the end of the data.
                beginNum = 0L;
                ((ClassicLoadView) mRefreshLayout.getFooterView()).loadStart();
                getComments();
            }

            @Override
            public void onLoading(PullRefreshLayout view) {
                // Load-more keeps the current beginNum, so it continues after the last comment
                // received.
                getComments();
            }
        });
        lvComment = (ListView) view.findViewById(R.id.lvComment);
        // Dividers stay hidden until onSuccess finds at least one comment.
        lvComment.setDividerHeight(0);
        addToBase(view);

        // Mode 1 renders the parent comment as a header row using the list item layout, with the
        // separator and the "all comments" label made visible.
        if (type == 1) {
            View headView = LayoutInflater.from(this).inflate(R.layout.list_item_comment, null);
            headView.findViewById(R.id.vLine).setVisibility(View.VISIBLE);
            headView.findViewById(R.id.tvAllComments).setVisibility(View.VISIBLE);
            PekingImageLoader.displayImage(upComm.headPic, (RoundedImageView) headView.findViewById(R.id.civAvatar), R.mipmap.ic_avatar_round_place);
            ((TextView) headView.findViewById(R.id.tvUserName)).setText(upComm.userName);
            ((TextView) headView.findViewById(R.id.tvTime)).setText(Utils.getPastTime(upComm.cTime));
            ((TextView) headView.findViewById(R.id.tvComment)).setText(upComm.content);
            ((TextView) headView.findViewById(R.id.tvReplay)).setText(upComm.comment.equals("0") ? "暂无回复" : "回复数：" + upComm.comment);
            // The tag lets a tap on the header resolve to upComm, the same way a row resolves to
            // its comment.
            headView.findViewById(R.id.civAvatar).setTag(upComm);
            lvComment.addHeaderView(headView);
        }
        comms = new ArrayList<>();
        adapter = new CommentAdapter();
        lvComment.setAdapter(adapter);
        lvComment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The comment is read from the avatar tag, not by position, because the header
                // shifts positions by one in mode 1 and getItem returns null.
                Comm itemComm = (Comm) view.findViewById(R.id.civAvatar).getTag();
                if (itemComm == null) {
                    return;
                }
                switch (type) {
                    case 1:
                        // Example: tapping a comment by user "a" that says "hi" sets repContent to
                        // " //@a hi". postDiscuss then appends it after the typed text.
                        repContent = " //@" + itemComm.userName + " " + itemComm.content;
                        // The dialog opens only when checkLogin returns true; the prompt message
                        // is passed to it.
                        if (Utils.checkLogin(CommentActivity.this, "请先登录,才能进行评论哦~")) {
                            if (showCommentDialog) {
                                writeCommentDialog.show();
                            } else {
                                ToastCtrl.getInstance().showToast(0, "评论功能暂不开放");
                            }
                        }
                        break;
                    case 2:
                        // Opens a mode 1 copy of this screen for the tapped comment, carrying
                        // infoId, commentType and showCommentDialog along.
                        startActivity(new Intent(CommentActivity.this, CommentActivity.class)
                                .putExtra("infoId", infoId)
                                .putExtra(COMMENT_TYPE, commentType)
                                .putExtra("title_type", 1)
                                .putExtra("comm", itemComm)
                                .putExtra("fromActivity", "返回")
                                .putExtra("showCommentDialog", showCommentDialog));
                        break;
                }
            }
        });
    }

    /**
     * Fetches one page of up to 10 comments starting at beginNum. onSuccess dismisses the progress
     * dialog.
     */
    private void getComments() {
        showProgressDialog();
        Body body = new Body();
        body.put("type", commentType);
        body.put("infoId", infoId);
        body.put("commentId", commentId);
        body.put("beginNum", beginNum);
        body.put("amount", 10);
        // Request code 0 routes the response to the page branch of onSuccess.
        OKHttpClient.doPost("https://api.news.example/new/getDiscuss.php", new BaseModel(body), this, 0);
    }

    private void postDiscuss() {
        Body body = new Body();
        body.put("type", commentType);
        body.put("infoId", infoId);
        body.put("commentId", commentId);
        // Only mode 1 appends the quoted reply text.
        body.put("content", etComment.getText().toString() + (type == 1 ? repContent : ""));
        // Request code 1 routes the response to the post branch of onSuccess.
        OKHttpClient.doPost("https://api.news.example/new/discuss.php", new BaseModel(body), this, 1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnSend:
                // Blank input is rejected with a toast, and the dialog stays open.
                if (StringUtils.isEmpty(etComment.getText().toString())) {
                    ToastCtrl.getInstance().showToast(0, "请填写评论内容");
                    return;
                }
                postDiscuss();
                // The input is cleared and the dialog closed as soon as the request is sent,
                // without waiting for the response. The progress dialog covers the wait.
                etComment.setText(null);
                writeCommentDialog.dismiss();
                showProgressDialog();
                break;
        }
    }

    @Override
    public void onSuccess(String data, int requestCode) {
        super.onSuccess(data, requestCode);
        try {
            dismissProgressDialog();
            switch (requestCode) {
                case 0:
                    // Both completions are called because the response may answer either a refresh
                    // or a load-more. Failures here are only logged, so the list still updates.
                    try {
                        mRefreshLayout.refreshComplete();
                        mRefreshLayout.loadMoreComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommentModel commentModel = GsonUtil.fromJson(data, CommentModel.class);
                    // A fetch with beginNum 0 is a fresh first page, so older rows are dropped
                    // before the new ones are appended.
                    if (beginNum == 0L) {
                        comms.clear();
                    }
                    List<Comm> com = commentModel.getBody().com;
                    // A non-empty page is appended and advances the cursor. An empty page marks
                    // the footer finished, so no load-more follows until a refresh calls
                    // loadStart.
                    if (Utils.checkCollect(com, 0)) {
                        comms.addAll(com);
                        // Example: if the page's last comment has id "57", the next load-more
                        // sends beginNum 57. An id that fails to parse gives 0.
                        beginNum = NumberUtils.parseLong(com.get(com.size() - 1).id, 0L);
                    } else {
                        ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
                    }
                    lvComment.setDividerHeight(Utils.checkCollect(comms, 0) ? 1 : 0);
                    adapter.notifyDataSetChanged();
                    break;
                case 1:
                    // Success is judged by head.error_code, where 0 means the post was accepted;
                    // any other value shows the server's error_msg.
                    JSONObject head = new JSONObject(data).optJSONObject("head");
                    if (head.optInt("error_code") == 0) {
                        ToastCtrl.getInstance().showToast(0, "评论上传成功，审核中...");
                    } else {
                        ToastCtrl.getInstance().showToast(0, head.optString("error_msg"));
                    }
                    break;
            }
        } catch (Exception e) {
            // Parse failures in either branch are only logged, and the list is left unchanged.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e, int requestCode) {
        super.onError(e, requestCode);
        try {
            // On failure both spinners stop and the footer is marked finished, so loading more
            // waits for a pull-to-refresh. The cursor and the list keep their values.
            mRefreshLayout.refreshComplete();
            ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    private class CommentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Unless comms passes checkCollect with 1, the adapter reports a single row, so the
            // list draws one row instead of none.
            return Utils.checkCollect(comms, 1) ? comms.size() : 1;
        }

        @Override
        public Object getItem(int position) {
            // Rows are not looked up through the adapter; click handling reads the Comm from the
            // avatar tag.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(CommentActivity.this).inflate(R.layout.list_item_comment, parent, false);
                holder = new ViewHolder(convertView);
            } else {
                // The holder is kept in the row's own tag, while the avatar view carries the Comm
                // in a separate tag.
                holder = (ViewHolder) convertView.getTag();
                if (holder == null) {
                    holder = new ViewHolder(convertView);
                }
            }
            convertView.setTag(holder);
            initData(position, holder);
            return convertView;
        }

        protected void initData(int position, ViewHolder holder) {
            // A position with no entry in comms shows the placeholder text in place of the comment
            // layout.
            if (Utils.checkCollect(comms, position)) {
                Comm comm = comms.get(position);
                holder.ll_comment.setVisibility(View.VISIBLE);
                holder.tvHideComment.setVisibility(View.GONE);
                PekingImageLoader.displayImage(comm.headPic, holder.civAvatar, R.mipmap.ic_avatar_round_place);
                holder.tvUserName.setText(comm.userName);
                holder.tvTime.setText(Utils.getPastTime(comm.cTime));
                holder.tvComment.setText(comm.content);
                holder.tvReplay.setText("0".equals(comm.comment) ? "暂无回复" : "回复数：" + comm.comment);
                // Set on every bind so that a recycled row always points to the comment it now
                // shows.
                holder.civAvatar.setTag(comm);
            } else {
                holder.ll_comment.setVisibility(View.GONE);
                holder.civAvatar.setTag(null);
                holder.tvHideComment.setVisibility(View.VISIBLE);
                // Example: comment_count 0 and no upComm give the message with the extra note
                // about comments under review, while comment_count 3 gives the short message.
                holder.tvHideComment.setText(comment_count <= 0 && (upComm == null || NumberUtils.parseInt(upComm.comment, 0) <= 0) ? "暂无评论，快去评论吧~\n(部分评论正在审核中)" : "暂无评论，快去评论吧");
            }
        }

        private class ViewHolder {
            private LinearLayout ll_comment;
            private RoundedImageView civAvatar;
            private TextView tvUserName;
            private TextView tvTime;
            private TextView tvComment;
            private TextView tvReplay;
            private TextView tvHideComment;

            public ViewHolder(View v) {
                super();
                ll_comment = (LinearLayout) v.findViewById(R.id.ll_comment);
                civAvatar = (RoundedImageView) v.findViewById(R.id.civAvatar);
                tvUserName = (TextView) v.findViewById(R.id.tvUserName);
                tvTime = (TextView) v.findViewById(R.id.tvTime);
                tvComment = (TextView) v.findViewById(R.id.tvComment);
                tvReplay = (TextView) v.findViewById(R.id.tvReplay);
                tvHideComment = (TextView) v.findViewById(R.id.tvHideComment);
            }
        }
    }
}
