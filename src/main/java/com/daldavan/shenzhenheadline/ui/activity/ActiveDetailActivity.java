/*
 * Shows one event page in a web view and runs its sign-up and favorite controls. The event id and
 * link come from a serialized list item or from a "link" extra, and they are replaced each time
 * the web view starts loading a network page. Every request goes through OKHttpClient.doPost with
 * this activity as the callback and a request type that onSuccess switches on: 0 is detail, 1 is
 * join check, 2 is favorite toggle and 3 is sign-up submit. The detail response sets the favorite
 * star, the sign-up field lists and the close time. Those values decide how the join bar looks and
 * what a tap on it opens.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import cn.magicwindow.mlink.annotation.MLinkRouter;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.ActiveCheckJoin;
import com.daldavan.shenzhenheadline.model.FreeListModel;
import com.daldavan.shenzhenheadline.ui.activity.profile.FragmentContainerActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ShareUtils;
import com.daldavan.shenzhenheadline.utils.StringHelper;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.CustomTextView;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * Makes this screen a route target for the given MLink key; BaseActivity.onStart passes incoming
 * URIs to the MLink router.
 */
@MLinkRouter(keys = {"bj_com_active"})
public class ActiveDetailActivity extends BaseWebActivity {

    // Intent extra key whose value must be a FreeListModel.FreeListBody.FreeActive; initData reads
    // it.
    public static final String ACTIVE = "active";

    private String detailTitle;
    private String detailIcon;
    // Comma-separated sign-up field ids from the detail response ("signup"). The join tap parses
    // them as integers.
    private String dataList;
    // Comma-separated "signup_must" values from the detail response, passed on unparsed as
    // strings.
    private String noEmptyDataList;
    private String joinInfo;
    private String desc;
    // Favorite state: 0 until the detail arrives, 1 when not favorited, 2 when favorited. It is
    // sent as optMood and flipped after a successful toggle.
    private int optMoodCollect = 0;
    private String title;
    // Close time in seconds. It stays 0 when neither the intent nor the response gives one, and 0
    // makes the sign-up show as ended.
    private long activeCloseTime;

    private CustomTextView btnJoin;
    private RelativeLayout rlJoinActive;

    private Dialog joinActiveDialog;
    private EditText etPhone;
    private EditText etMail;
    private EditText etComment;
    // A value of "1" hides the join button entirely.
    private String noSub;
    private String detailId;
    private String detailContent;
    private String exp;
    private String detailLink;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // baseLayout exists only after super.onCreate, so inflation must come after it. initData
        // must run before initView because initView loads detailLink.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_active, baseLayout, false);
        initData();
        initView(view);
        addToBase(view);
        getNewsDetail();
        checkJoin();
    }

    private void initData() {
        Intent intent = getIntent();
        // Fixed title used for the bar and also passed to the sign-up form screen as
        // ACTIVITY_FROM.
        title = "活动详情";
        if (intent != null) {
            FreeListModel.FreeListBody.FreeActive active = (FreeListModel.FreeListBody.FreeActive) intent.getSerializableExtra(ACTIVE);
            if (active != null) {
                detailIcon = active.activePic;
                detailId = active.activeId;
                detailTitle = active.activeTitle;
                detailLink = active.detailLink;
                detailContent = active.content;
                // Falls back to 0 when the close time cannot be parsed, so the sign-up then reads
                // as ended.
                activeCloseTime = NumberUtils.parseLong(active.activeCloseTime, 0L);
                noSub = active.noSub;
            } else if (intent.hasExtra("link")) {
                // Deep-link path: only the "id" query parameter becomes detailId. A missing
                // parameter or a parse failure leaves it null.
                detailLink = intent.getStringExtra("link");

                try {
                    Uri uri = Uri.parse(detailLink);
                    if (uri != null)
                        detailId = uri.getQueryParameter("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // When true, the back button shows closeDialog instead of navigating.
            noBack = Utils.isNoBack(detailLink);
            String from = intent.getStringExtra("fromActivity");
            // Type 4 shows the "fromActivity" text on the left, with the star and forward icons on
            // the right.
            initAction(4, title, from, null, R.mipmap.ic_star_uncheck, R.mipmap.ic_forward);
        }
    }

    private void initView(View view) {
        // A 2dp padding on both right icons shrinks their drawn size inside the bar.
        final int padding = Utils.dip2px(2);
        ivActionRightOne.setPadding(padding, padding, padding, padding);
        ivActionRightTwo.setPadding(padding, padding, padding, padding);
        ivActionRightTwo.setVisibility(View.VISIBLE);

        // The join dialog is built once and reused. Its fields are prefilled from the join-check
        // response and read when the user submits.
        joinActiveDialog = DialogUtils.createJoinActive(this);
        etPhone = (EditText) joinActiveDialog.findViewById(R.id.etPhone);
        etMail = (EditText) joinActiveDialog.findViewById(R.id.etMail);
        etComment = (EditText) joinActiveDialog.findViewById(R.id.etComment);
        joinActiveDialog.findViewById(R.id.btn_dialog_submit).setOnClickListener(this);

        mWebView = (WebView) view.findViewById(R.id.wvActive);
        rlJoinActive = (RelativeLayout) view.findViewById(R.id.rl_join_active);
        rlJoinActive.setOnClickListener(this);
        btnJoin = (CustomTextView) view.findViewById(R.id.active_btnJoin);

        initWebView();

        // Every network URL the web view starts, including the first load, updates the id and link
        // and refetches detail and join state. As a result, the starting page is requested twice.
        mWebView.setWebViewClient(new DetailWebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                showProgressDialog();
                Log.d("NewsDetailActivity", "onPageStarted: " + url);

                // reload the detail and join state for every page the web view navigates to
                if (URLUtil.isNetworkUrl(url)) {
                    Uri uri = null;
                    try {
                        // Going through URL.toURI makes malformed URLs throw. When that happens
                        // uri stays null and the refetch is skipped.
                        uri = Uri.parse(new URL(url).toURI().toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (uri != null) {
                        // "id" wins over "newsid". If neither is present, the previous detailId is
                        // kept but detailLink still moves to the new URL.
                        if (uri.getQueryParameter("id") != null)
                            detailId = uri.getQueryParameter("id");
                        else if (uri.getQueryParameter("newsid") != null)
                            detailId = uri.getQueryParameter("newsid");

                        detailLink = url;

                        getNewsDetail();
                        checkJoin();
                    }
                }
                super.onPageStarted(view, url, favicon);
            }
        });
        // Loads the link after Utils.addUriParams has processed it. When there is no valid link,
        // nothing triggers the refetch in onPageStarted.
        mWebView.loadUrl(Utils.addUriParams(detailLink, true));
    }

    private void getNewsDetail() {
        Body body = new Body();
        // Request type 0. The response sets favorite state, sign-up fields and close time.
        body.put("type", "2");
        body.put("infoId", detailId);
        OKHttpClient.doPost("https://api.example/new/getNewsDetails.php", new BaseModel(body), this, 0);
    }

    // Request type 1. The response prefills phone, mail and comment in the join dialog.
    public void checkJoin() {
        Body body = new Body();
        body.put("actId", detailId);
        OKHttpClient.doPost("https://api.example/new/checkjoin.php", new BaseModel(body), this, 1);
    }

    private void checkCollect() {
        Body body = new Body();
        body.put("type", "2");
        // Sends the current state, and success then flips it. For example, optMood 1 that succeeds
        // turns the star on and stores 2.
        body.put("optMood", optMoodCollect);
        body.put("infoId", detailId);
        OKHttpClient.doPost("https://api.example/new/setCollect.php", new BaseModel(body), this, 2);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivActionLeft:
                // Back handling follows this order: confirm dialog when noBack is set, then web
                // history, then closing the screen.
                if (noBack) {

                    closeDialog.show();
                    return;
                }

                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                    return;
                }

                closeActivity();
                break;
            case R.id.ivActionRightOne:
                // A login is required before favoriting. Without one, checkLogin decides what the
                // user sees.
                if (!Utils.checkLogin(this))
                    return;
                checkCollect();
                break;
            case R.id.ivActionRightTwo:
                // Lets the page run its share script first, then opens the share sheet with the
                // current detail fields.
                ShareUtils.js2ShareWeb(mWebView);
                ShareUtils.oneKeyShare(ActiveDetailActivity.this, detailIcon, detailTitle, detailContent, detailLink);
                break;
            case R.id.rl_join_active:
                // Not logged in: shows a toast and opens login with request code 999, which
                // onActivityResult watches.
                if (PrefController.getAccount() != null) {
                    // With no sign-up fields and no "exp" list, the simple phone/mail/comment
                    // dialog is enough.
                    if (TextUtils.isEmpty(dataList) && TextUtils.isEmpty(exp))
                        joinActiveDialog.show();
                    else {

                        // Entries that are not integers are skipped. For example, "1,2,x" becomes
                        // [1, 2].
                        List<Integer> list = new ArrayList<>();
                        if (!TextUtils.isEmpty(dataList)) {
                            String[] dataStrArray = dataList.split(",");
                            for (String str : dataStrArray) {
                                try {
                                    list.add(Integer.parseInt(str));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        List<String> expList = null;
                        if (!TextUtils.isEmpty(exp))
                            try {
                                // Copied into an ArrayList so it can be put into the intent as a
                                // serializable extra.
                                expList = new ArrayList<>(Arrays.asList(exp.split(",")));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        // Utils.checkCollect decides whether either list calls for the full form
                        // screen. If it does not, the simple dialog is shown.
                        if (Utils.checkCollect(list, 0) || Utils.checkCollect(expList, 0)) {
                            List<String> noEmptyList = new ArrayList<>();
                            if (!TextUtils.isEmpty(noEmptyDataList)) {
                                String[] dataStrArray = noEmptyDataList.split(",");
                                for (String str : dataStrArray) {
                                    try {
                                        noEmptyList.add(str);
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Opens the form screen as title type 11 with both field lists.
                            // expList may be null when "exp" was empty.
                            startActivity(new Intent(this, FragmentContainerActivity.class)
                                    .putExtra("actId", detailId)
                                    .putExtra(TITLE_TYPE, 11)
                                    .putExtra(ACTIVITY_FROM, title)
                                    .putExtra("list_data", (ArrayList) list)
                                    .putExtra("list_exp_data", (ArrayList) expList)
                                    .putExtra("join_info", joinInfo)
                                    .putExtra("desc", desc)
                                    .putExtra("no_empty_list_data", (ArrayList) noEmptyList)
                            );
                        } else
                            joinActiveDialog.show();
                    }
                } else {
                    ToastCtrl.getInstance().showToast(0, "请登录");
                    startActivityForResult(new Intent(this, LoginActivity.class), 999);
                }
                break;
            case R.id.btn_dialog_submit:
                // Validation failures only show a toast and leave the dialog open. Mail and
                // comment are trimmed, but the phone number is sent as typed.
                String phone = etPhone.getText().toString();
                if (StringUtils.isEmpty(phone))
                    ToastCtrl.getInstance().showToast(0, "请输入电话号码");
                else if (!StringHelper.getInstance().isPhoneNumber(phone, true))
                    ToastCtrl.getInstance().showToast(0, "请输入正确的11位电话号码");
                else {
                    joinActiveDialog.dismiss();
                    Body body = new Body();
                    body.put("actId", detailId);
                    body.put("mobile", phone);
                    body.put("eMail", etMail.getText().toString().trim());
                    body.put("addr", etComment.getText().toString().trim());
                    // The progress dialog shown here is dismissed when the type 3 response
                    // arrives.
                    showProgressDialog();
                    OKHttpClient.doPost("https://api.example/new/activeJoin.php", new BaseModel(body), this, 3);
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onSuccess(String response, int type) {
        // Each case parses the raw JSON again. Any parse or null failure is caught below and only
        // printed.
        super.onSuccess(response, type);
        try {
            JSONObject head = new JSONObject(response).optJSONObject("head");

            switch (type) {
                case 0:
                    JSONObject body = new JSONObject(response).optJSONObject("body");
                    // Fields are updated only on error_code 0. The join bar below is still redrawn
                    // using whatever values are already held.
                    if (head.optInt("error_code") == 0) {
                        if (body.optInt("colectflag") == 0) {
                            optMoodCollect = 1;
                            ivActionRightOne.setImageResource(R.mipmap.ic_star_uncheck);
                        } else {
                            optMoodCollect = 2;
                            ivActionRightOne.setImageResource(R.mipmap.ic_star_checked);
                        }
                        detailIcon = body.optString("detailIcon");
                        dataList = body.optString("signup");
                        noEmptyDataList = body.optString("signup_must");
                        exp = body.optString("exp");
                        detailTitle = body.optString("detailTitle");
                        detailContent = body.optString("detailContent");
                        joinInfo = body.optString("joinInfo");
                        desc = body.optString("desc");
                        // "closetime" is preferred over "activeCloseTime". If both are empty, the
                        // close time from the intent stays.
                        if (!TextUtils.isEmpty(body.optString("closetime")))
                            activeCloseTime = body.optLong("closetime");
                        else if (!TextUtils.isEmpty(body.optString("activeCloseTime")))
                            activeCloseTime = body.optLong("activeCloseTime");
                        noSub = body.optString("noSub");
                    }
                    if ("1".equals(noSub))
                        btnJoin.setVisibility(View.GONE);
                    else
                        try {
                            // the close time is given in seconds
                            if (activeCloseTime < System.currentTimeMillis() / 1000) {
                                btnJoin.setText("报名已结束");
                                btnJoin.setTextDrawable(0, 0, 0, 1);
                                rlJoinActive.setEnabled(false);
                                rlJoinActive.setBackgroundColor(Color.GRAY);
                            } else {
                                btnJoin.setText("立即报名");
                                rlJoinActive.setEnabled(true);
                                int size = Utils.dip2px(20);
                                btnJoin.setTextDrawable(R.mipmap.ic_sign_up,size,size,1);
                                rlJoinActive.setBackgroundColor(Color.BLACK);
                            }
                            // The bar becomes visible only after its state is set. A failure while
                            // setting it hides the bar instead.
                            rlJoinActive.setVisibility(View.VISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            rlJoinActive.setVisibility(View.GONE);
                        }
                    break;
                case 1:
                    // Fills the dialog with the details the user signed up with before.
                    ActiveCheckJoin checkJoin = GsonUtil.fromJson(response, ActiveCheckJoin.class);
                    etPhone.setText(checkJoin.getBody().mobile);
                    etMail.setText(checkJoin.getBody().email);
                    etComment.setText(checkJoin.getBody().addr);
                    break;
                case 2:
                    // Flips the local favorite state only when the server reports success. On
                    // failure the star stays as it was.
                    if (head.optInt("error_code") == 0) {
                        if (optMoodCollect == 1) {
                            optMoodCollect = 2;
                            ivActionRightOne.setImageResource(R.mipmap.ic_star_checked);
                            ToastCtrl.getInstance().showToast(0, "收藏成功！");
                        } else {
                            optMoodCollect = 1;
                            ivActionRightOne.setImageResource(R.mipmap.ic_star_uncheck);
                            ToastCtrl.getInstance().showToast(0, "取消收藏！");

                        }
                    }
                    break;
                case 3:
                    // Shows the server's error_msg on failure. Whatever the outcome, the join
                    // check then runs again to refresh the dialog fields.
                    dismissProgressDialog();
                    if (head.optInt("error_code") == 0)
                        ToastCtrl.getInstance().showToast(0, ResLoader.getString(R.string.sign_up_success));
                    else
                        ToastCtrl.getInstance().showToast(0, head.optString("error_msg"));
                    checkJoin();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the login started from the join tap returns result 99, the detail is fetched again
        // so it reflects the logged-in account.
        if (requestCode == 999 && resultCode == 99) {
            getNewsDetail();
        }
    }
}
