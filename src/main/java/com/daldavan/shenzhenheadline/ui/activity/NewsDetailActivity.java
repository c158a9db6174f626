/*
 * Shows one news article in a WebView and wraps it with collect, like, comment, share and
 * reading-reward controls. onCreate picks the page link from the launching intent, then initView
 * builds the layout and loads it. Each network page that starts loading and carries a news id
 * triggers a detail request. onSuccess routes each server reply by request tag (0 details, 1
 * collect, 2 comment, 3 like) and updates the shared optMood flags and icons. Reward figures come
 * either from that detail reply or from page script through BJTTchangeJl, which posts sticky
 * EventBus events and runs a countdown on the UI.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.magicwindow.mlink.annotation.MLinkRouter;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.event.GoldCountEvent;
import com.daldavan.shenzhenheadline.event.RewardCountEvent;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.CollectModel;
import com.daldavan.shenzhenheadline.model.DetailChangeEvent;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ShareUtils;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.CustomTextView;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.net.URL;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Registers this screen as the deep-link target for the two listed keys.
 */
@MLinkRouter(keys = {"bj_com", "bj_com_info"})
public class NewsDetailActivity extends BaseWebActivity {
    // Both optMood flags use 0 before details load, 1 for not yet collected or liked and 2 for
    // collected or liked. clickPosition stays -1 unless the caller passes a list position.
    private int optMoodCollect = 0, optMoodLike = 0, clickPosition = -1;
    // Sent as "type" in every request. It defaults to 1 and is forced to 3 for an info_link
    // launch, which also shows the like row.
    private int titleType;
    private String detailComment, detailContent, detailIcon, detailLink, detailTitle;
    private EditText etComment;
    private View ll_state_counter;
    private TextView tvBubble, tv_time_counter;
    private ImageView ivCollect, ivLike, iv_left_reward;
    private Dialog writeCommentDialog;
    // showCommentDialog is true unless the detail reply marks comments closed. noBack makes the
    // back controls ask for confirmation instead of navigating.
    private boolean showCommentDialog = false, noBack = false;
    private CustomTextView ctv_left_reward_count, ctv_gold;
    private PopupWindow popupWindow;
    // Holds the one running reward countdown so a newer one, or onDestroy, can cancel it.
    private CountDownTimer countDownTimer;


    // Intent extra key for the caller's list position, echoed back in DetailChangeEvent.
    public static final String CLICK_POSITION = "clickPosition";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // The default type of 1 applies when the extra is absent.
            titleType = intent.getIntExtra("title_type", 1);
            clickPosition = intent.getIntExtra(CLICK_POSITION, -1);
            Log.d(getClass().getSimpleName(), "onCreate: intent=" + intent.getExtras().toString());
            // The launch source is chosen in order: a saved collect item, a plain link, a network
            // info_link, and otherwise a link built from the newsId extra.
            CollectModel.CollectBody.Collect collect = (CollectModel.CollectBody.Collect) intent.getSerializableExtra("collect");
            if (collect != null) {
                // Only the first picture of the collect item is kept as the share icon, and only
                // when Utils.checkCollect accepts the list.
                detailIcon = Utils.checkCollect(collect.picurl, 0) ? collect.picurl.get(0) : null;
                detailId = collect.id;
                detailTitle = collect.title;
                detailLink = collect.detailLink;
                detailContent = collect.content;
                detailComment = collect.comment;
            } else if (intent.hasExtra("link")) {
                detailLink = intent.getStringExtra("link");
            } else if (intent.hasExtra("info_link") && URLUtil.isNetworkUrl(intent.getStringExtra("info_link"))) {
                titleType = 3;
                detailLink = intent.getStringExtra("info_link");
            } else
                detailLink = TextUtils.concat("https://app.newsportal.example/new/", "newshow.php?newsid=", intent.getStringExtra("newsId")).toString();
            // The progress dialog is shown before the view exists so the user sees loading while
            // the page and detail request start.
            showProgressDialog();
            initAction(-1, "");
            initView();
            initWebView();
        }
    }

    private void initView() {
        // The comment dialog is built once and reused, and its send button routes through this
        // activity's onClick.
        writeCommentDialog = DialogUtils.createWriteCommentDialog(this);
        etComment = (EditText) writeCommentDialog.findViewById(R.id.etComment);
        ((Button) writeCommentDialog.findViewById(R.id.btnSend)).setOnClickListener(this);
        closeDialog = DialogUtils.createTwoBtnDialog(this, "温馨提示", "确定要离开当前页面吗?");
        closeDialog.findViewById(R.id.btnRight).setOnClickListener(this);
        View centerView = LayoutInflater.from(this).inflate(R.layout.activity_news_detail, baseLayout, false);
        ll_state_counter = centerView.findViewById(R.id.ll_state_counter);
        tv_time_counter = (TextView) centerView.findViewById(R.id.tv_time_counter);
        TextView tvWriteComment = (TextView) centerView.findViewById(R.id.tvWriteComment);
        mWebView = (WebView) centerView.findViewById(R.id.wvNewsDetail);
        tvLeft = (TextView) centerView.findViewById(R.id.tv_finish);
        tvLeft.setOnClickListener(this);
        tvWriteComment.setOnClickListener(this);
        ((ImageView) centerView.findViewById(R.id.ivComment)).setOnClickListener(this);
        centerView.findViewById(R.id.iv_finish).setOnClickListener(this);
        centerView.findViewById(R.id.rl_left_reward).setOnClickListener(this);
        ctv_left_reward_count = (CustomTextView) centerView.findViewById(R.id.ctv_left_reward_count);
        ctv_gold = (CustomTextView) centerView.findViewById(R.id.ctv_gold);
        // The like area and its divider appear only for type 3.
        centerView.findViewById(R.id.rl_detail_like).setVisibility(titleType == 3 ? View.VISIBLE : View.GONE);
        viewLine.setVisibility(titleType == 3 ? View.VISIBLE : View.GONE);
        ivCollect = (ImageView) centerView.findViewById(R.id.ivCollect);
        iv_left_reward = (ImageView) centerView.findViewById(R.id.iv_left_reward);
        ImageView ivShare = (ImageView) centerView.findViewById(R.id.ivShare);
        ivShare.setOnClickListener(this);
        ivLike = (ImageView) centerView.findViewById(R.id.iv_like);
        ivLike.setOnClickListener(this);
        ivShare.setVisibility(View.VISIBLE);
        tvBubble = (TextView) centerView.findViewById(R.id.tv_bubble);
        addToBase(centerView);
        ivCollect.setOnClickListener(this);
        // Decided from the initial link only; later in-page navigation does not recompute it.
        noBack = Utils.isNoBack(detailLink);
        mWebView.setWebViewClient(new DetailWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every page start that carries a recognizable id updates detailId and detailLink
                // and refetches details, so share, collect and comment act on the page in view.
                // For example, a query of newsid=42 sets detailId to "42". A columnshow.php page
                // with id=7 sets it to "7".
                if (URLUtil.isNetworkUrl(url)) {
                    Uri uri = null;
                    // A URL that fails to convert leaves uri null and skips the id lookup, but the
                    // page still loads.
                    try {
                        uri = Uri.parse(new URL(url).toURI().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (uri != null && uri.getHost() != null) {
                        if (uri.getQueryParameter("newsid") != null) {
                            detailId = uri.getQueryParameter("newsid");
                            if (detailId != null) {
                                detailLink = url;
                                getNewsDetail(detailId);
                            }
                        } else if (url.contains("columnshow.php") && uri.getQueryParameter("id") != null) {
                            detailId = uri.getQueryParameter("id");
                            if (detailId != null) {
                                detailLink = url;
                                getNewsDetail(detailId);
                            }
                        }
                    }
                }
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // When the network is gone after a load, the page is hidden and the progress
                // dialog is shown again instead of leaving a broken page visible.
                if (!Utils.isNetworkAvailable(getApplication())) {
                    showProgressDialog();
                    mWebView.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplication(), "请检查网络设置", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Utils.addUriParams appends extra parameters to the link before loading.
        mWebView.loadUrl(Utils.addUriParams(detailLink, true));
    }

    @JavascriptInterface
    public void BJTTchangeJl(final int count, final int time, final int gold) {
        //发送奖励信息
        RewardCountEvent event = new RewardCountEvent();
        event.lastRewardCount = count;
        event.pauseSecond = time;
        // Sticky posts let subscribers that register later still receive the latest reward and
        // gold values.
        EventBus.getDefault().postSticky(event);
        EventBus.getDefault().postSticky(new GoldCountEvent(gold));
        handler.post(new Runnable() {
            public void run() {
                // Saturation 0 turns the reward icon grey while the countdown runs.
                ColorMatrix cm = new ColorMatrix();
                cm.setSaturation(0);
                ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
                iv_left_reward.setColorFilter(filter);
                ctv_left_reward_count.setSolidColor(Color.GRAY);
                ctv_left_reward_count.setText(String.valueOf(count));
                // A gold value of 0 hides the gold badge entirely.
                if (gold == 0)
                    ctv_gold.setVisibility(View.GONE);
                else {
                    ctv_gold.setVisibility(View.VISIBLE);
                    ctv_gold.setText(String.valueOf(gold));
                }
                if (time > 0) {
                    ll_state_counter.setVisibility(View.VISIBLE);
                    // Cancelling first keeps two timers from writing to the same counter.
                    if (countDownTimer != null) countDownTimer.cancel();
                    // Seconds become milliseconds with one tick per second. For example, time 90
                    // gives 90000 ms and 90 label updates before onFinish.
                    countDownTimer = new CountDownTimer(time * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            tv_time_counter.setText(StringUtils.getCountDownString(millisUntilFinished));
                        }

                        @Override
                        public void onFinish() {
                            // When the wait ends, the counter hides and the icon and badge regain
                            // their red, active look.
                            ll_state_counter.setVisibility(View.GONE);
                            iv_left_reward.setColorFilter(null);
                            ctv_left_reward_count.setSolidColor(ContextCompat.getColor(NewsDetailActivity.this, R.color.text_red));
                        }
                    };
                    countDownTimer.start();
                } else {
                    // With no wait time, the active look is restored at once.
                    ll_state_counter.setVisibility(View.GONE);
                    iv_left_reward.setColorFilter(null);
                    ctv_left_reward_count.setSolidColor(ContextCompat.getColor(NewsDetailActivity.this, R.color.text_red));
                }
            }
        });

    }

    // Tag 0 marks this reply as the detail load in onSuccess.
    private void getNewsDetail(String id) {
        Body body = new Body();
        body.put("type", titleType);
        body.put("infoId", id);
        OKHttpClient.doPost("https://app.newsportal.example/new/getNewsDetails.php", new BaseModel(body), this, 0);
    }

    // Sends the current collect state, tag 1. The reply flips the state only on success.
    private void checkCollect(String id) {
        Body body = new Body();
        body.put("type", titleType);
        body.put("optMood", optMoodCollect);
        body.put("infoId", id);
        OKHttpClient.doPost("https://app.newsportal.example/new/setCollect.php", new BaseModel(body), this, 1);
    }

    // Reads the comment text at call time, so onClick must call this before clearing the field.
    // commentId 0 posts a top-level comment. Uses tag 2.
    private void postDiscuss(String id) {
        Body body = new Body();
        body.put("type", titleType);
        body.put("infoId", id);
        body.put("commentId", 0);
        body.put("content", etComment.getText().toString());
        OKHttpClient.doPost("https://app.newsportal.example/new/discuss.php", new BaseModel(body), this, 2);
    }

    // Sends the current like state, tag 3.
    private void checkLike(String id) {
        Body body = new Body();
        body.put("type", titleType);
        body.put("optMood", optMoodLike);
        body.put("infoId", id);
        OKHttpClient.doPost("https://app.newsportal.example/new/setLike.php", new BaseModel(body), this, 3);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRight:
                // Falls through on purpose, so confirming the leave dialog dismisses it and then
                // closes like tvRight.
                if (closeDialog != null) closeDialog.dismiss();
            case R.id.tvRight:
                closeActivity();
                break;
            case R.id.btnSend:
                // An empty comment only shows a toast. Otherwise the text is posted, the field
                // cleared, the dialog closed and progress shown until tag 2 replies.
                if (StringUtils.isEmpty(etComment.getText().toString()))
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请填写评论内容");
                else {
                    postDiscuss(detailId);
                    etComment.setText(null);
                    writeCommentDialog.dismiss();
                    showProgressDialog();
                }
                break;
            case R.id.ivActionLeft:
            case R.id.iv_finish:
            case R.id.tv_finish:
                if (noBack) {
                    closeDialog.show();
                } else {
                    // Steps back through in-page history first and closes only when there is none.
                    if (mWebView.canGoBack())
                        mWebView.goBack();
                    else closeActivity();
                }
                break;
            case R.id.ivCollect:
                // Utils.checkLogin gates the request.
                if (Utils.checkLogin(this))
                    checkCollect(detailId);
                break;
            case R.id.ivComment:
                // Passes the comment count from the last detail reply as visitCount, parsed with a
                // fallback of 0 when it is not a number.
                startActivity(new Intent(this, CommentActivity.class).putExtra("infoId", detailId).putExtra("commentType", titleType).putExtra("title_type", 2).putExtra("visitCount", NumberUtils.parseInt(detailComment, 0)).putExtra("showCommentDialog", showCommentDialog));
                break;
            case R.id.ivShare:
                //调用js代码
                ShareUtils.js2ShareWeb(mWebView);
                // The native share uses the detail fields from the collect item or the latest
                // detail reply, so they may be null before either fills them.
                ShareUtils.oneKeyShare(this, detailIcon, detailTitle, detailContent, detailLink);
                break;
            case R.id.iv_like:
                if (Utils.checkLogin(this)) {
                    // A like already in state 2 is not sent again; a toast says so instead.
                    if (optMoodLike != 2)
                        checkLike(detailId);
                    else
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "您已经点过赞了!");
                }
                break;
            case R.id.rl_left_reward:
                // The rule popup and its listeners are built only once, on first tap.
                if (popupWindow == null) {
                    popupWindow = new PopupWindow(this);
                    popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.pic_bg_popup_left));
                    View contentView = LayoutInflater.from(this).inflate(R.layout.popup_reward_rule_left, null);
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.iv_close_popup:
                                    popupWindow.dismiss();
                                    break;
                                case R.id.tv_read_reward_rule:
                                    startActivity(new Intent(NewsDetailActivity.this, WebActivity.class).putExtra("link", "file:///android_asset/make_money_rule.html"));
                                    popupWindow.dismiss();
                                    break;
                            }
                        }
                    };
                    contentView.findViewById(R.id.iv_close_popup).setOnClickListener(onClickListener);
                    contentView.findViewById(R.id.tv_read_reward_rule).setOnClickListener(onClickListener);
                    popupWindow.setContentView(contentView);
                }
                ((TextView) popupWindow.getContentView().findViewById(R.id.tv_tip_reward)).
                        setText(TextUtils.concat(getString(R.string.app_name), "新闻新福利,任意新闻认真阅读全文即可获得10", PrefController.getUnit(),
                                "奖励。本日阅读剩余奖励", ctv_left_reward_count.getText(), "次"));
                // Tapping again while it is visible closes it.
                if (popupWindow.isShowing()) popupWindow.dismiss();
                else {
                    // Shifted 10 dp left and 5 dp up from the tapped view.
                    PopupWindowCompat.showAsDropDown(popupWindow, view, -Utils.dip2px(10), -Utils.dip2px(5), Gravity.BOTTOM);
                }
                break;
            case R.id.tvWriteComment:
                // Comments closed by the server stop here with a toast, before the login check.
                if (!showCommentDialog) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "此功能暂不开放");
                    break;
                }
                if (Utils.checkLogin(this))
                    writeCommentDialog.show();
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onSuccess(String content, int tag) {
        super.onSuccess(content, tag);
        try {
            // The head error_code decides success for every tag. Any JSON failure falls to the
            // catch, where only tag 2 is reported to the user.
            JSONObject head = new JSONObject(content).getJSONObject("head");
            switch (tag) {
                case 0:
                    JSONObject body = new JSONObject(content).getJSONObject("body");
                    if (head.optInt("error_code") == 0) {
                        // A flag of 0 means not collected, state 1; any other value means
                        // collected, state 2. Likes follow the same rule below.
                        if (body.optInt("colectflag") == 0) {
                            optMoodCollect = 1;
                            ivCollect.setImageResource(R.mipmap.ic_star_uncheck);
                        } else {
                            optMoodCollect = 2;
                            ivCollect.setImageResource(R.mipmap.ic_star_checked);
                        }
                        if (body.optInt("likeflag") == 0) {
                            optMoodLike = 1;
                            ivLike.setImageResource(R.mipmap.ic_dislike);
                        } else {
                            optMoodLike = 2;
                            ivLike.setImageResource(R.mipmap.ic_has_liked);
                        }
                        // Read tags are stored only for a logged-in account, keyed by its user id.
                        if (PrefController.getAccount() != null) {
                            String tags = body.optString("tags");
                            if (!TextUtils.isEmpty(tags))
                                PrefController.storeUserReadTags(PrefController.getAccount().getBody().userId, tags);
                        }
                        int visitCount = NumberUtils.parseInt(body.optString("visit"), 0);
                        // The visit count goes out as a DetailChangeEvent only when positive, so a
                        // missing or non-numeric value posts nothing.
                        if (visitCount > 0) {
                            postDetailEvent(visitCount);
                        }
                        detailComment = body.optString("comment");
                        // The bubble shows only a digits-only count above zero. For example, "12"
                        // shows, while "0", "" or "1k" hide it.
                        if (TextUtils.isEmpty(detailComment) || "0".equals(detailComment) || !detailComment.matches("[0-9]+")) {
                            tvBubble.setVisibility(View.GONE);
                        } else {
                            tvBubble.setVisibility(View.VISIBLE);
                            tvBubble.setText(detailComment);
                        }
                        showCommentDialog = !"close".equals(body.optString("comAvailable"));
                        detailIcon = body.optString("detailIcon");
                        detailTitle = body.optString("detailTitle");
                        detailContent = body.optString("detailContent");
                        // Missing reward fields read as 0, which hides the gold badge and skips
                        // the countdown.
                        BJTTchangeJl(body.optInt("awardCount"), body.optInt("pauseSecond"), body.optInt("uIntegral"));
                        iv_left_reward.setVisibility(View.VISIBLE);
                        ctv_left_reward_count.setVisibility(View.VISIBLE);
                    }
                    break;
                case 1:
                    if (head.optInt("error_code") == 0)
                        if (optMoodCollect == 1) {
                            optMoodCollect = 2;
                            ivCollect.setImageResource(R.mipmap.ic_star_checked);
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "收藏成功！");
                        } else {
                            optMoodCollect = 1;
                            ivCollect.setImageResource(R.mipmap.ic_star_uncheck);
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "取消收藏！");
                        }
                    break;
                case 2:
                    // The progress dialog from send is closed whether or not the server accepted
                    // the comment.
                    dismissProgressDialog();
                    if (head.optInt("error_code") == 0) {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "评论上传成功，审核中...");
                    } else ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "评论失败");
                    break;
                case 3:
                    if (head.optInt("error_code") == 0)
                        if (optMoodLike == 1) {
                            optMoodLike = 2;
                            ivLike.setImageResource(R.mipmap.ic_has_liked);
                        } else {
                            optMoodLike = 1;
                            ivLike.setImageResource(R.mipmap.ic_dislike);
                        }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (tag == 2) {
                dismissProgressDialog();
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "评论失败");
            }
        }
    }

    @Override
    public void onError(Exception e, int tag) {
        super.onError(e, tag);
        // Only the comment request reports a failure to the user; the others fail silently here.
        if (tag == 2) {
            dismissProgressDialog();
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "评论失败");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so no tick touches views after the activity is gone.
        if (countDownTimer != null) countDownTimer.cancel();
        super.onDestroy();
    }

    // Sends a sticky event with the current detailId in channelCode, the caller's list position
    // and the new visit count.
    protected void postDetailEvent(int visitCount) {
        DetailChangeEvent event = new DetailChangeEvent();
        event.channelCode = detailId;
        event.position = clickPosition;
        event.visitCount = visitCount;
        EventBus.getDefault().postSticky(event);
    }
}
