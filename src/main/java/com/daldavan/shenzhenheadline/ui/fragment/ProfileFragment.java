package com.daldavan.shenzhenheadline.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.TextView;

import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.event.MessageEvent;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.event.GoldCountEvent;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.PekingStringCallBack;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.ui.activity.LoginActivity;
import com.daldavan.shenzhenheadline.ui.activity.WebActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.CollectActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.FeedBackActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.FragmentContainerActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.IncomeDetailActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.MessageCenterActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.SettingActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;
import com.daldavan.shenzhenheadline.utils.widget.roundimg.RoundedImageView;
import com.daldavan.shenzhenheadline.utils.widget.ticker.TickerView;
import com.huajiao.sdk.hjbase.utils.NumberUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class ProfileFragment extends BaseHandlerFragment implements View.OnClickListener {
    private static final String TAG = "ProfileFragment";
    private String title;
    private boolean loggedIn;
    private View rootView, ctv_login, point_message, ll_set_invite, tvIncome;
    private PullRefreshLayout mPullRefreshLayout;
    private TextView tv_login_rule, tv_user_name, tv_user_invite;
    private TickerView tick_all_income, tick_cash, tick_gold;
    private RoundedImageView riv_head_pic;
    private DecimalFormat decimalFormat;
    private Runnable rLetterNotification, rFriendNotification;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_profile, container, false);
            initData();
            initView(rootView);
            JMessageClient.registerEventReceiver(this);
        }
        return rootView;
    }

    private void initData() {
        title = "返回";
        decimalFormat = new DecimalFormat("0.00");
        rLetterNotification = new Runnable() {
            @Override
            public void run() {
                final int messageCount = JMessageClient.getAllUnReadMsgCount();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        point_message.setVisibility(messageCount > 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        };
        rFriendNotification = new Runnable() {
            @Override
            public void run() {
                final int numFriEvent = PrefController.getAccount() != null ? PrefController.loadIntParam
                        ("config", PrefController.getAccount().getBody().userId + "unreadNewFriendEventNumber") : 0;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        point_message.setVisibility(numFriEvent > 0 ? View.VISIBLE : View.GONE);
                    }
                });
            }
        };
    }

    private void initView(View rootView) {
        //设置下拉刷新
        mPullRefreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.refresh_layout_profile);
        ClassicHeader classicHeader = new ClassicHeader(getActivity(), null);
        mPullRefreshLayout.setHeaderView(classicHeader);
        mPullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListenerAdapter() {
            @Override
            public void onRefresh(PullRefreshLayout view) {
                if (PrefController.getAccount() == null) {
                    mPullRefreshLayout.refreshComplete();
                    return;
                }
                postNetwork();
            }
        });
        //登录按钮
        ctv_login = rootView.findViewById(R.id.ctv_login);
        tv_login_rule = (TextView) rootView.findViewById(R.id.tv_login_rule);
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        tv_login_rule.setText(TextUtils.concat("注册送", decimalFormat.format((float) PrefController.getGlobalNumber
                        ("REGMIN", 100) / 100),
                "~", decimalFormat.format((float) PrefController.getGlobalNumber("REGMAX", 100) / 100), "元红包"));
        riv_head_pic = (RoundedImageView) rootView.findViewById(R.id.riv_head_pic);
        riv_head_pic.setOnClickListener(this);
        tv_user_name = (TextView) rootView.findViewById(R.id.tv_user_name);
        tv_user_invite = (TextView) rootView.findViewById(R.id.tv_user_invite);
        tv_user_invite.setOnClickListener(this);
        tick_gold = (TickerView) rootView.findViewById(R.id.tick_gold);
        tick_cash = (TickerView) rootView.findViewById(R.id.tick_cash);
        tick_all_income = (TickerView) rootView.findViewById(R.id.tick_all_income);
        tick_gold.setAnimationDuration(2000);
        tick_cash.setAnimationDuration(2000);
        tick_all_income.setAnimationDuration(2000);
        View point_task = rootView.findViewById(R.id.point_task),
                iv_exchange_cash = rootView.findViewById(R.id.iv_exchange_cash),
                ctv_tiro_task = rootView.findViewById(R.id.ctv_tiro_task),
                point_exchange_cash = rootView.findViewById(R.id.point_exchange_cash),
                iv_message_center = rootView.findViewById(R.id.iv_message_center);

        TextView tv_master_tip = (TextView) rootView.findViewById(R.id.tv_master_tip),
                tvUnit = (TextView) rootView.findViewById(R.id.tv_unit),
                tvUnitShop = (TextView) rootView.findViewById(R.id.tv_unit_shop);
        tvUnit.setText(PrefController.getUnit());
        tvUnitShop.setText(TextUtils.concat(PrefController.getUnit(), "商城"));
        tv_master_tip.setText(TextUtils.concat("每邀请一个徒弟奖励您",
                decimalFormat.format((float) PrefController.getGlobalNumber("TEACHERMIN", 100) / 100), "~",
                decimalFormat.format((float) PrefController.getGlobalNumber("TEACHERMAX", 500) / 100), "元"));
        point_message = rootView.findViewById(R.id.point_message);
        ll_set_invite = rootView.findViewById(R.id.ll_set_invite);

        ctv_login.setOnClickListener(this);
        ll_set_invite.setOnClickListener(this);
        tvIncome = rootView.findViewById(R.id.tv_income_detail);
        tvIncome.setOnClickListener(this);

        View rl_mark = rootView.findViewById(R.id.rl_mark);
        if (URLUtil.isNetworkUrl(PrefController.getConfig().getBody().shopUrl)) {
            rl_mark.setVisibility(View.VISIBLE);
            rl_mark.setOnClickListener(this);
        } else rl_mark.setVisibility(View.GONE);

        rootView.findViewById(R.id.ll_accumulation).setOnClickListener(this);
        rootView.findViewById(R.id.rl_exchange_cash).setOnClickListener(this);
        rootView.findViewById(R.id.rl_message_center).setOnClickListener(this);
        rootView.findViewById(R.id.ll_get_gold).setOnClickListener(this);
        rootView.findViewById(R.id.ll_receive_disciples).setOnClickListener(this);
        rootView.findViewById(R.id.ll_help_feedback).setOnClickListener(this);
        rootView.findViewById(R.id.ll_user_collect).setOnClickListener(this);
        rootView.findViewById(R.id.ll_setting).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.profile));
        boolean isLogin = PrefController.getAccount() != null;
        if (loggedIn != isLogin) {
            riv_head_pic.setVisibility(isLogin ? View.VISIBLE : View.GONE);
            tv_user_name.setVisibility(isLogin ? View.VISIBLE : View.GONE);
            tv_user_invite.setVisibility(isLogin ? View.VISIBLE : View.GONE);
            tvIncome.setVisibility(isLogin ? View.VISIBLE : View.GONE);
            ctv_login.setVisibility(isLogin ? View.GONE : View.VISIBLE);
            tv_login_rule.setVisibility(isLogin ? View.GONE : View.VISIBLE);
            loggedIn = isLogin;
        }
        if (isLogin) {
            postNetwork();
        } else {
            ll_set_invite.setVisibility(View.VISIBLE);
            tick_gold.setText("0");
            tick_cash.setText("0.00元");
            tick_all_income.setText("0.00元");
        }
    }

    private void postNetwork() {
        Body body = new Body();
        body.put("userId", PrefController.getAccount().getBody().userId);
        OKHttpClient.doPost("https://app.headline.example/new/getUinfoById.php",
                new BaseModel(body), this, 1);
    }

    @Override
    public void onSuccess(String json, int code) {
        super.onSuccess(json, code);
        mPullRefreshLayout.refreshComplete();
        if (code == 1) {
            try {
                final UserModel userModel = GsonUtil.fromJson(json, UserModel.class);
                final UserModel account = PrefController.getAccount();
                account.getBody().uInvite = userModel.getBody().uInvite;
                account.getBody().integral = userModel.getBody().integral;
                account.getBody().cash = userModel.getBody().cash;
                account.getBody().sumcon = userModel.getBody().sumcon;
                //通知金币数量变化
                EventBus.getDefault().postSticky(new GoldCountEvent(NumberUtils.parseInt(userModel.getBody().integral,
                        0)));
                //校验师傅的邀请码
                if (!TextUtils.isEmpty(userModel.getBody().teacher)) {
                    Body body = new Body();
                    body.put("userInvite", userModel.getBody().teacher);
                    OKHttpClient.doPost("https://app.headline.example/new/getUinfoByInvite.php",
                            new BaseModel(body), new PekingStringCallBack() {
                                @Override
                                public void onSuccess(String json, int code) {
                                    try {
                                        int error = new JSONObject(json).optJSONObject("head").optInt("error_code");
                                        if (error == 0) {
                                            account.getBody().teacher = userModel.getBody().teacher;
                                        } else {
                                            account.getBody().teacher = null;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    PrefController.storageAccount(account);
                                }

                                @Override
                                public void onError(Exception e, int code) {
                                    PrefController.storageAccount(account);
                                }
                            }, 103);
                } else {
                    PrefController.storageAccount(account);
                }
                tick_gold.setText(String.valueOf(NumberUtils.parseInt(account.getBody().integral, 0)));
                tick_cash.setText(decimalFormat.format(NumberUtils.parseInt(account.getBody().cash, 0) / 100F) + "元");
                tick_all_income.setText(decimalFormat.format(account.getBody().sumcon / 100F) + "元");
                tv_user_name.setText(account.getBody().userName);
                tv_user_invite.setText(TextUtils.concat("我的邀请码:", TextUtils.isEmpty(account.getBody().uInvite) ?
                        account.getBody().userId : account.getBody().uInvite, ">"));
                PekingImageLoader.displayImage(account.getBody().headPic, riv_head_pic, R.mipmap.ic_avatar_place);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onFragmentFirstVisible() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctv_login://登录/注册
                startActivity(new Intent(getActivity(), LoginActivity.class));
                break;
            case R.id.riv_head_pic://查看详细资料
                startActivity(new Intent(getActivity(), FragmentContainerActivity.class)
                        .putExtra("title_type", 5).putExtra("fromActivity", title));
                break;
            case R.id.tv_user_invite://邀请码
                startActivity(new Intent(getActivity(), FragmentContainerActivity.class)
                        .putExtra("title_type", 8).putExtra("fromActivity", title));
                break;
            case R.id.ll_accumulation:
                if (PrefController.getAccount() == null) return;
            case R.id.tv_income_detail://累计收入
                startActivity(new Intent(getActivity(), IncomeDetailActivity.class)
                        .putExtra("fromActivity", title));
                break;
            case R.id.rl_mark://积分商城
                if (!Utils.checkLogin(getActivity(), "请您先进行登录!")) return;
                UserModel.BodyBean bodyBean = PrefController.getAccount().getBody();
                StringBuilder key = new StringBuilder();
                key.append(bodyBean.regTime.substring(4, 8));
                if (bodyBean.userTmpp != null) {
                    String userTempC = bodyBean.userTmpp.substring(bodyBean.userTmpp.length() - 8, bodyBean
                            .userTmpp.length() - 4);
                    key.append(userTempC);
                } else if (bodyBean.pwd != null) {
                    key.append(bodyBean.pwd.substring(bodyBean.pwd.length() - 8, bodyBean.pwd.length() - 4));
                } else {
                    key.append(Utils.MD5(""));
                }
                key.append(Utils.MD5(bodyBean.userId));
                startActivity(new Intent(getActivity(), WebActivity.class)
                        .putExtra("title", ResLoader.getString(R.string.app_name) + PrefController.getConfig()
                                .getBody().inteName + "商城")
                        .putExtra("fromActivity", "我的")
                        .putExtra("link", TextUtils.concat(PrefController.getConfig().getBody().shopUrl,
                                "?userid=", bodyBean.userId, "&key=", key.toString()).toString()));
                break;
            case R.id.rl_exchange_cash://兑换金币/现金
                if (!Utils.checkLogin(getActivity(), "请您先进行登录!")) return;
                startActivity(new Intent(getActivity(), FragmentContainerActivity.class).putExtra
                        ("title_type", 7));
                break;
            case R.id.rl_message_center://消息中心
                startActivity(new Intent(getActivity(), MessageCenterActivity.class)
                        .putExtra("fromActivity", title));
                break;
            case R.id.ll_get_gold://赚金币
                if (!Utils.checkLogin(getActivity(), "请您先登录")) return;
                startActivity(new Intent(getActivity(), WebActivity.class).putExtra("fromActivity", title)
                        .putExtra("link", "https://app.headline.example/new/adtaskPan.php?user=" + PrefController
                                .getAccount().getBody().userId));
                break;
            case R.id.ll_receive_disciples://我的徒弟
                if (!Utils.checkLogin(getActivity(), "请您先登录")) return;
                startActivity(new Intent(getActivity(), FragmentContainerActivity.class)
                        .putExtra("fromActivity", title));
                break;
            case R.id.ll_set_invite:
                if (PrefController.getAccount() != null) {
                    startActivity(new Intent(getActivity(), FragmentContainerActivity.class)
                            .putExtra("title_type", 4));
                } else {
                    final Dialog loginDialog = DialogUtils.createDialog(getActivity(), R.layout.dialog2login,
                            -1, -1, R.style.CenterDialogScale, Gravity.CENTER, false);
                    View.OnClickListener loginClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.tv_dialog_login:
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                    getActivity().overridePendingTransition(R.anim.dialog_anim_enter_translate, 0);
                                    loginDialog.dismiss();
                                    break;
                                case R.id.iv_close_popup:
                                    loginDialog.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    };
                    loginDialog.findViewById(R.id.tv_dialog_login).setOnClickListener(loginClick);
                    loginDialog.findViewById(R.id.iv_close_popup).setOnClickListener(loginClick);
                    loginDialog.show();
                }
                break;
            case R.id.ll_help_feedback://帮助与反馈
                startActivity(new Intent(getActivity(), FeedBackActivity.class)
                        .putExtra("fromActivity", title));
                break;
            case R.id.ll_user_collect://我的收藏
                if (!Utils.checkLogin(getActivity(), "请您先登录")) return;
                startActivity(new Intent(getActivity(), CollectActivity.class)
                        .putExtra("fromActivity", title));
                break;
            case R.id.ll_setting://设置
                startActivity(new Intent(getActivity(), SettingActivity.class)
                        .putExtra("fromActivity", title));
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event != null) new Thread(rLetterNotification).start();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ContactNotifyEvent event) {
        switch (event.getType()) {
            case invite_received://收到好友邀请
                try {
                    String userId = PrefController.getAccount().getBody().userId;
                    List<String> imFriend = GsonUtil.GsonToList(PrefController.loadParam("user_im_friend",
                            userId), String.class);
                    if (imFriend == null) imFriend = new ArrayList<>();
                    if (!imFriend.contains(event.getFromUsername())) {
                        imFriend.add(0, event.getFromUsername());
                        PrefController.storageParam("user_im_friend", userId, GsonUtil.toJson(imFriend));
                        int unreadCount = PrefController.loadIntParam("config",
                                PrefController.getAccount().getBody().userId + "unreadNewFriendEventNumber");
                        PrefController.storageParam("config", PrefController.getAccount().getBody().userId +
                                "unreadNewFriendEventNumber", unreadCount + 1);
                        new Thread(rFriendNotification).start();
                    }
                } catch (Exception e) {
                    PrefController.sharedPref("user_im_friend").edit().clear().apply();
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.profile));
    }
}
