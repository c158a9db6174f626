/*
 * Hosts the app's main screen: three tab pages in a ViewPager driven by a bottom bar, plus a
 * version check, an update download, a first-run guide and a one-time font-size prompt. onCreate
 * builds the page list in initData, wires the pager and bar in initView, then posts the version
 * check whose reply reaches onSuccess as request code 0. A newer version opens an update dialog;
 * the download reports progress through mHandler, which reads the field body saved from that reply
 * and installs the package at 100. onResume compares the stored account with userLogIn and, when
 * it changes, relabels the tabs and swaps page 1 between the news list and the disciples page.
 * Fragments register themselves through setSelectedFragment, and back presses, activity results
 * and picture refreshes are forwarded to that fragment.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.event.ContactNotifyEvent;
import cn.jpush.im.android.api.event.MessageEvent;
import cn.jzvd.JZVideoPlayer;
import cn.magicwindow.Session;
import cn.magicwindow.mlink.annotation.MLinkDefaultRouter;

import com.daldavan.shenzhenheadline.Constants;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.FragmentAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.BaseHandlerInterface;
import com.daldavan.shenzhenheadline.model.ChannelConfigModel;
import com.daldavan.shenzhenheadline.ui.fragment.BaseHandlerFragment;
import com.daldavan.shenzhenheadline.ui.fragment.HomeFragment;
import com.daldavan.shenzhenheadline.ui.fragment.NewsListFragment;
import com.daldavan.shenzhenheadline.ui.fragment.ProfileFragment;
import com.daldavan.shenzhenheadline.ui.fragment.ReceiveDisciplesFragment;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.SharedPreferencesUtil;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.PekingPopupUtil;
import com.daldavan.shenzhenheadline.utils.widget.TextRatingBar;
import com.daldavan.shenzhenheadline.utils.widget.bottombar.BottomBarItem;
import com.daldavan.shenzhenheadline.utils.widget.bottombar.BottomBarLayout;
import com.google.gson.Gson;
import com.huajiao.sdk.base.utils.LogUtils;
import com.huajiao.sdk.hjbase.env.PartnerLoginCallback;
import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.shell.HJSDK;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Description :首页
 */

@MLinkDefaultRouter
public class HomeActivity extends BaseActivity implements BaseHandlerInterface {
    private static final String TAG = "HomeActivity";
    private BottomBarLayout bottom_bar_main;
    private ViewPager vp_main;
    /**
     * Login state last applied to the bottom bar. It starts false, so the first onResume with a
     * stored account relabels the tabs and swaps page 1.
     */
    private boolean userLogIn;
    /**
     * Turns accelerometer readings into video full-screen changes; registered in onResume and
     * unregistered in onPause.
     */
    private JZVideoPlayer.JZAutoFullscreenListener sensorEventListener;
    private SensorManager sensorManager;
    /**
     * Pager pages by position: 0 home, 1 news list or disciples page, 2 profile. Slot 1 is
     * replaced in onResume, so positions must stay in this order.
     */
    private ArrayList<BaseHandlerFragment> handlerFragments;
    private NewsListFragment newsListFragment;//资讯页面
    private ReceiveDisciplesFragment receiveDisciplesFragment;
    private Dialog updateDialog;
    private Dialog progressBarDialog;
    private ProgressBar pbDownload;
    private Dialog userGuideDialog;
    private View rlOnce;
    private View rlTwice;
    private View rlThree;
    /**
     * Body of the version-check reply. It stays null until request 0 succeeds, and mHandler and
     * the download button read downLink, nowVer and mood from it.
     */
    private JSONObject body;
    /**
     * Fragment most recently reported through setSelectedFragment; null until a fragment reports
     * itself.
     */
    private BaseHandlerFragment baseHandlerFragment;
    // 插屏广告
    private InterstitialAD iad;
    /**
     * Receives download reports on the main looper, with msg.what carrying three meanings: -100
     * for a failed download, -10 for a retry, and any other value as the percent done. Returning
     * false leaves the message unconsumed by this callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Shows the no-network toast and closes the progress dialog. If the update is
                // forced (mood 1), the activity finishes, since the app cannot go on without it.
                case -100:
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "当前无网络，请稍后重试！");
                    progressBarDialog.dismiss();
                    try {
                        if (body.optInt("mood") == 1) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case -10:
                    // Retries after 3000 ms with the same link and version, passing mHandler again
                    // so progress keeps arriving here.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                OKHttpClient.downLoadApk(body.optString("downLink"), body.optString("nowVer"), mHandler);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 3000);
                    break;
                default:
                    // Any other code is a percent. At 100 or more the dialog closes and the
                    // package named nowVer + ".apk" is installed from the history-version folder;
                    // for example, nowVer "3.2" opens 3.2.apk. The activity then finishes.
                    pbDownload.setProgress(msg.what);
                    if (msg.what >= 100) {
                        progressBarDialog.dismiss();
                        try {
                            Utils.installApk(HomeActivity.this, new File(Constants.PEKING_HISTORY_VERSION_PATH, body.optString("nowVer") + ".apk"));
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run before initView, because the pager adapter and its offscreen limit are
        // built from handlerFragments.
        super.onCreate(savedInstanceState);
        //初始化数据
        initData();
        View view = LayoutInflater.from(this).inflate(R.layout.activity_main_home, baseLayout, false);
        resetHomeTitle();
        addToBase(view);
        initView(view);
        // Request code 0 sends this reply to the version-check branch of onSuccess.
        OKHttpClient.doPost("https://app.news-portal.example/new/checkVer.php", new BaseModel(new Body()), this, 0);
    }

    /**
     * Description: 初始化数据
     */
    private void initData() {
        // 传感器获取手机方向
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // The order of the add calls below sets each page's position, which the bar listener and
        // onResume index by number.
        handlerFragments = new ArrayList<>();
        Bundle homeArgs = new Bundle();
        // Passes the launching intent's adDownloadRep extra through to the home page unchanged; it
        // may be null.
        homeArgs.putSerializable("adDownloadRep", this.getIntent().getSerializableExtra("adDownloadRep"));
        HomeFragment homeFragment = new HomeFragment();
        homeFragment.setArguments(homeArgs);
        handlerFragments.add(homeFragment);
        // Not added to the list here. onResume puts it into slot 1 when an account is present.
        receiveDisciplesFragment = new ReceiveDisciplesFragment();
        newsListFragment = new NewsListFragment();
        Bundle bundle = new Bundle();
        // The news list page is given the id "2" as its argument.
        bundle.putString("id", "2");
        newsListFragment.setArguments(bundle);
        handlerFragments.add(newsListFragment);
        handlerFragments.add(new ProfileFragment());
        sensorEventListener = new JZVideoPlayer.JZAutoFullscreenListener();

        // Registers the live SDK's partner login hooks for this activity; onDestroy clears them. A
        // login request from the SDK is always answered with failure code 2006.
        HJSDK.Login.setPartnerLoginCallback(new PartnerLoginCallback() {
            @Override
            public void onPartnerLoginRequest(Activity activity, PartnerResultCallback<Boolean> callback) {
                LogUtils.d(TAG, "setPartnerLoginCallback====onPartnerLoginRequest");
                callback.onFailure(2006, "登陆失败");
            }

            @Override
            public void onPartnerLoginSuccess(String uid, String partnerToken, String uid2) {
                LogUtils.d(TAG, "setPartnerLoginCallback====onPartnerLoginSuccess" + "uid===" + uid + ",partnerToken===" + partnerToken + ",uid===" + uid2);
            }

            @Override
            public void onPartnerLoginFail(String s, String s1) {
                LogUtils.d(TAG, "setPartnerLoginCallback====onPartnerLoginSuccess");
            }


            @Override
            public String getPartnerId() {
                // getAccount returns null when no one is logged in. The resulting exception is
                // caught and the partner id becomes null.
                try {
                    return PrefController.getAccount().getBody().userId;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public String getPartnerToken() {
                // The token depends only on the device id, so every call on a device returns the
                // same MD5 value.
                return Utils.MD5(Utils.getDeviceId());
            }
        });

        //设置不显示登陆提示
        HJSDK.Login.setLoginDialogWaitingStyle(0);
        //关闭直播间分享按钮和积分按钮
        HJSDK.UI.setViewShow(HJSDK.UI.UI_GIFT_VIEW, false);
        // Of the live-room elements listed, only the close button and the replay play control stay
        // visible.
        HJSDK.UI.setViewShow(HJSDK.UI.UI_POCKET_VIEW, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_SHARE_BUTTON, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_ACTIVITY_LABEL, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_RED_PACK_COMMENT, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_COMMENT_VIEW_IN_LIVEPLAY, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_FOLLOW_VIEW, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_AUDIENCE_LIST_VIEW, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_ANCHOR_VIEW, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_CLOSE_BTN, true);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_ClEAR_SCREEN_BTN, false);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_REPLAY_PLAY_CONTROL, true);
        HJSDK.UI.setViewShow(HJSDK.UI.UI_REPLAY_FAVORITE_BTN, false);

    }

    /**
     * Description: 初始化View
     *
     * @param view
     */
    private void initView(View view) {
        vp_main = (ViewPager) view.findViewById(R.id.vp_main);
        // The adapter shares the handlerFragments list. onResume changes slot 1 in place and then
        // calls notifyDataSetChanged.
        vp_main.setAdapter(new FragmentAdapter(getSupportFragmentManager(), handlerFragments));
        // The limit equals the page count, so all three pages stay alive while the user swipes
        // between tabs.
        vp_main.setOffscreenPageLimit(handlerFragments.size());
        bottom_bar_main = (BottomBarLayout) view.findViewById(R.id.bottom_bar_main);
        bottom_bar_main.setViewPager(vp_main);
        bottom_bar_main.setOnItemSelectedListener(new BottomBarLayout.OnItemSelectedListener() {

            @Override
            public void onItemSelected(BottomBarItem bottomBarItem, int position) {
                // Any tab tap stops all playing videos first. When the bar's current item already
                // equals the tapped position, that page is refreshed instead of being set up
                // again.
                JZVideoPlayer.releaseAllVideos();
                BottomBarItem bottomBarItem0 = bottom_bar_main.getBottomItem(0);
                switch (position) {
                    // Entering home resets the title bar and labels the home tab "刷新". It returns
                    // early so the label reset at the end of the listener does not undo this.
                    case 0:
                        if (bottom_bar_main.getCurrentItem() == position) {
                            handlerFragments.get(0).onRefresh();
                        } else {
                            resetHomeTitle();
                            bottomBarItem0.getTextView().setText("刷新");
                        }
                        return;
                    // The title for page 1 follows userLogIn: "收徒赚钱" with an account, "视频" without
                    // one. The search bar is hidden for this page.
                    case 1:
                        if (bottom_bar_main.getCurrentItem() == position) {
                            handlerFragments.get(1).onRefresh();
                        } else {
                            llSearch.setVisibility(View.GONE);
                            if (userLogIn) {
                                initAction(2, "收徒赚钱");
                            } else {
                                initAction(2, "视频");
                            }
                        }
                        break;
                    case 2:
                        initAction(-1, "");
                        break;
                }
                // 离开首页时恢复首页标签
                bottomBarItem0.setIconSelectedResourceId(R.drawable.footer_home_sel);
                bottomBarItem0.getTextView().setText(userLogIn ? R.string.home_2 : R.string.home);
            }
        });
        //用户操作引导
        boolean needShow = PrefController.sharedPref("Peking_cache").getBoolean("needShow", true) &&
                // 每天 只弹窗一次
                PrefController.sharedPref("Peking_cache").getBoolean("needShow" + Utils.getDateToString(System.currentTimeMillis(), "yyyy.MM.dd"), true);
        if (needShow) {
            String val = SharedPreferencesUtil.getValue("imgurllist");
            // The guide images come from the cached "imgurllist" JSON. The mask list needs at
            // least five entries, mapped in the order 4, 1, 3, 2, 0 to images 1 through 5.
            ChannelConfigModel channelConfigModel = new Gson().fromJson(val, ChannelConfigModel.class);
            List<String> maskList = channelConfigModel.getBody().mask;
            userGuideDialog = DialogUtils.createDialog(this, R.layout.layout_operation_guide, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, R.style.MyDialogStyle, Gravity.CENTER, true);
            ImageView maskIamge = (ImageView) userGuideDialog.findViewById(R.id.mask_iamge1);
            PekingImageLoader.displayImage(maskList.get(4), maskIamge, R.mipmap.touming);
            maskIamge = (ImageView) userGuideDialog.findViewById(R.id.mask_iamge2);
            PekingImageLoader.displayImage(maskList.get(1), maskIamge, R.mipmap.touming);
            maskIamge = (ImageView) userGuideDialog.findViewById(R.id.mask_iamge3);
            PekingImageLoader.displayImage(maskList.get(3), maskIamge, R.mipmap.touming);
            maskIamge = (ImageView) userGuideDialog.findViewById(R.id.mask_iamge4);
            PekingImageLoader.displayImage(maskList.get(2), maskIamge, R.mipmap.touming);
            maskIamge = (ImageView) userGuideDialog.findViewById(R.id.mask_iamge5);
            PekingImageLoader.displayImage(maskList.get(0), maskIamge, R.mipmap.touming);
            // Closing the guide in any way opens the font-size prompt next.
            userGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    showChoseTextSize();
                }
            });
            // The guide has three steps. rlOnce is shown first, and onClick moves to rlTwice and
            // then rlThree.
            rlOnce = userGuideDialog.findViewById(R.id.rlOnce);
            rlTwice = userGuideDialog.findViewById(R.id.rlTwice);
            rlThree = userGuideDialog.findViewById(R.id.rlThree);
            rlOnce.setOnClickListener(this);
            rlTwice.setOnClickListener(this);
            rlThree.setOnClickListener(this);
            userGuideDialog.findViewById(R.id.btnIKnow).setOnClickListener(this);
            userGuideDialog.findViewById(R.id.btnNever).setOnClickListener(this);
            userGuideDialog.show();
            rlOnce.setVisibility(View.VISIBLE);
            // Stores today's key so the guide is skipped until the date string changes.
            PrefController.sharedPref("Peking_cache").edit().putBoolean("needShow"+Utils.getDateToString(System.currentTimeMillis(), "yyyy.MM.dd"), false).apply();
        } else {
            // With no guide, the font-size prompt and the interstitial ad are set up at once.
            showChoseTextSize();
            getIAD();
        }
        llSearch.setOnClickListener(this);
    }

    /**
     * Asks the selected fragment first. If it does not handle the press and at most one back-stack
     * entry remains, the activity finishes, Session is told the process is ending and the VM
     * exits; otherwise the top entry is popped.
     */
    public void back() {
        boolean handled = false;
        if (baseHandlerFragment != null)
            handled = baseHandlerFragment.onBackPressed();
        if (!handled) {
            System.out.println("SupportBackStack ===>> " + getSupportFragmentManager().getBackStackEntryCount());
            if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
                this.finish();
                Session.onKillProcess();
                System.exit(0);
            } else {
                getSupportFragmentManager().popBackStack();//fragment back stack
            }
        }
    }

    /**
     * Description: 重置标题
     */
    private void resetHomeTitle() {
        // Home title mode 10: sign-in and luck icons on the right, search bar visible, title text
        // and divider hidden.
        initAction(10, "");
        ivActionRightOne.setImageResource(R.mipmap.toolbar_sign);
        ivActionRightTwo.setImageResource(R.mipmap.tb_luck);
        llSearch.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        viewLine.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back presses are handled in this order: the video player (for example leaving full
        // screen), then an open popup menu, then a double-press exit. The method always returns
        // false here and never passes back to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (JZVideoPlayer.backPress()) {
                return false;
            }
            if (PekingPopupUtil.getMenuInstance().isShowing()) {
                PekingPopupUtil.getMenuInstance().close();
                return false;
            }
            if (willFinish) {
                finish();
            } else {
                // A first press the fragment does not handle arms willFinish and shows a toast. A
                // second press within 2000 ms finishes the activity; after that the flag resets.
                if (baseHandlerFragment == null || !baseHandlerFragment.onBackPressed()) {
                    willFinish = true;
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, ResLoader.getString(R.string.exit_alert));
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            willFinish = false;
                        }
                    }, 2000);
                }
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refreshPic(File file) {
        super.refreshPic(file);
        // baseHandlerFragment must already be set; the file goes to the selected fragment after
        // the base class handles it.
        baseHandlerFragment.refreshPic(file);
    }

    @Override
    public void addToBase(View view) {
        super.addToBase(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and paired with the unregister in onPause, so the sensor is
        // off while the screen is not in front.
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        boolean loggedIn = PrefController.getAccount() != null;
        // Runs only when login state has changed. For example, after logging in, userLogIn is
        // false and loggedIn is true, so labels switch to the _2 strings, tab 1 gets the free
        // icons, slot 1 becomes the disciples page and the adapter is notified.
        if (userLogIn != loggedIn) {
            for (int i = 0; i < bottom_bar_main.getChildCount(); i++) {
                TextView textView = bottom_bar_main.getBottomItem(i).getTextView();
                switch (i) {
                    case 0:
                        textView.setText(loggedIn ? R.string.home_2 : R.string.home);
                        break;
                    case 1:
                        textView.setText(loggedIn ? R.string.free_2 : R.string.video);
                        BottomBarItem bottomBarItem = bottom_bar_main.getBottomItem(1);
                        bottomBarItem.setIconNormalResourceId(loggedIn ? R.drawable.footer_free_nor : R.drawable.footer_video_nor);
                        bottomBarItem.setIconSelectedResourceId(loggedIn ? R.drawable.footer_free_sel : R.drawable.footer_video_sel);
                        // Redraws tab 1 with its new icons as selected only if the pager is on
                        // that tab.
                        bottomBarItem.setStatus(bottom_bar_main.getCurrentItem() == 1);
                        handlerFragments.set(1, loggedIn ? receiveDisciplesFragment : newsListFragment);
                        vp_main.getAdapter().notifyDataSetChanged();
                        break;
                    case 2:
                        textView.setText(loggedIn ? R.string.profile_2 : R.string.profile);
                        break;
                }
            }
            // Saved after relabeling so later resumes with the same state do nothing.
            userLogIn = loggedIn;
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause: " + TAG);
        sensorManager.unregisterListener(sensorEventListener);
        // Leaving the screen stops sensor-driven full screen and releases every video player.
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Marks tab 2 with a badge for any non-null message event. The change is posted to the UI
     * thread because it touches a view.
     */
    public void onEvent(final MessageEvent event) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (event != null) {
                    bottom_bar_main.showNotify(2);
                }
            }
        });
    }

    /**
     * Only friend invitations count. After 300 ms the unread count for the current user's key is
     * read: above 0 shows the tab 2 badge, 0 hides it. An account must be stored.
     */
    public void onEvent(ContactNotifyEvent event) {
        if (event != null && event.getType() == ContactNotifyEvent.Type.invite_received) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PrefController.loadIntParam("config", PrefController.getAccount().getBody().userId + "unreadNewFriendEventNumber") > 0) {
                        bottom_bar_main.showNotify(2);
                    } else {
                        bottom_bar_main.hideNotify(2);
                    }
                }
            }, 300);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Clears the guide permanently, then falls through on purpose to the dismiss below.
            // Dismissing the guide also opens the font-size prompt.
            case R.id.btnNever:
                PrefController.sharedPref("Peking_cache").edit().putBoolean("needShow", false).apply();
            case R.id.btnIKnow:
            case R.id.rlThree:
                if (userGuideDialog != null) {
                    userGuideDialog.dismiss();
                }
                break;
            case R.id.ivActionRightOne:
                // Sign-in runs only for a logged-in user. If the stored date for this user equals
                // today, only a toast is shown; otherwise request 10 is posted with a progress
                // dialog.
                if (Utils.checkLogin(this, "不如先登录,然后再来签到吧~")) {
                    String signTime = PrefController.sharedPref("Peking_cache").getString("Checkin_date" + PrefController.getAccount().getBody().userId, "");
                    if (signTime.equals(Utils.getNowDate())) {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "今天已经签过到了,请明天再来!");
                    } else {
                        showProgressDialog();
                        OKHttpClient.doPost("https://app.news-portal.example/new/checkIn2.php", new BaseModel(new Body()), this, 10);
                    }
                }
                break;
            case R.id.ivActionRightTwo:
                if (Utils.checkLogin(this, "听说登录之后,手气会变得超好哦~")) {
                    PekingPopupUtil.getMenuInstance().showLuck(this, bottom_bar_main);
                }
                break;
            // Steps the guide forward. rlThree has no next step, so it closes the dialog in the
            // case above.
            case R.id.rlOnce:
                rlOnce.setVisibility(View.GONE);
                rlTwice.setVisibility(View.VISIBLE);
                break;
            case R.id.rlTwice:
                rlTwice.setVisibility(View.GONE);
                rlThree.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }

    @Override
    public void onSuccess(String response, int requestCode) {
        super.onSuccess(response, requestCode);
        try {
            JSONObject jsonObject = Utils.toJson(response);
            // The request code picks the branch: 0 is the version check from onCreate and 10 is
            // sign-in.
            switch (requestCode) {
                case 0:
                    if (jsonObject.optJSONObject("head").optInt("error_code") == 0) {
                        // Kept in the field so mHandler and the download button can read it later.
                        body = jsonObject.optJSONObject("body");
                        String version = body.optString("nowVer");
                        String versionName = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
                        // Any string difference from the installed versionName prompts an update,
                        // with no ordering test. The version must also form a plain file name (see
                        // isApkFileName).
                        if (!version.equals(versionName) && isApkFileName(version)) {
                            try {
                                // mood 0 opens an optional two-button dialog. Any other mood opens
                                // a one-button dialog that ignores outside taps and swallows the
                                // back key.
                                if (body.optInt("mood") == 0) {//不强制更新
                                    updateDialog = DialogUtils.createTwoBtnDialog(this, "版本更新", "当前有更新的版本，是否进行更新？");
                                } else {
                                    updateDialog = DialogUtils.createOneBtnDialog(this, "版本更新", "当前有更新的版本，请立即更新！");
                                    updateDialog.setCanceledOnTouchOutside(false);
                                    updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                            return i == KeyEvent.KEYCODE_BACK;
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If building the forced dialog throws, the optional two-button
                                // dialog is used instead.
                                updateDialog = DialogUtils.createTwoBtnDialog(this, "版本更新", "当前有更新的版本，是否进行更新？");
                            }
                            ((Button) updateDialog.findViewById(R.id.btnRight)).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        updateDialog.dismiss();
                                        progressBarDialog = DialogUtils.createProgressBarDialog(HomeActivity.this);
                                        pbDownload = (ProgressBar) progressBarDialog.findViewById(R.id.pbDownload);
                                        progressBarDialog.setCanceledOnTouchOutside(false);
                                        progressBarDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                                                return i == KeyEvent.KEYCODE_BACK;
                                            }
                                        });
                                        OKHttpClient.downLoadApk(body.optString("downLink"), body.optString("nowVer"), mHandler);
                                        progressBarDialog.show();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            updateDialog.show();
                        }
                    }
                    break;
                case 10://签到
                    dismissProgressDialog();
                    if (jsonObject.optJSONObject("head").optInt("error_code") == 0) {
                        // This local body shadows the field, so the version-check body is left
                        // untouched.
                        JSONObject body = jsonObject.optJSONObject("body");
                        // Records today's date for this user, so the next sign-in tap shows the
                        // "already signed in" toast without a request.
                        PrefController.sharedPref("Peking_cache").edit().putString("Checkin_date" + PrefController.getAccount().getBody().userId, Utils.getNowDate()).apply();
                        PekingPopupUtil.getMenuInstance().showCheck(this, bottom_bar_main, body.optString("is_gift"), body.optString("cha"));
                    } else {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, jsonObject.optJSONObject("head").optString("error_msg"));
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Description: 显示字体设置弹窗
     */
    private void showChoseTextSize() {
        // Shown at most once, because "choseTextShow" is cleared just before the dialog appears.
        if (PrefController.sharedPref("Peking_cache").getBoolean("choseTextShow", true)) {
            final Dialog dialog = DialogUtils.createProgressDialog(HomeActivity.this);
            if (dialog.getWindow() != null) {
                dialog.getWindow().setGravity(Gravity.BOTTOM);
            }
            dialog.setContentView(R.layout.dialog_text_size);
            TextRatingBar ratingBar = (TextRatingBar) dialog.findViewById(R.id.rb_text_size);
            try {
                String textSize = PrefController.loadParam("config", "textSize");
                // A stored size is used only if it is made of the digits 0 to 3; anything else, or
                // nothing stored, gives rating 1.
                if (textSize != null && textSize.matches("[0-3]+")) {
                    ratingBar.setRating(Integer.parseInt(textSize));
                } else {
                    ratingBar.setRating(1);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            dialog.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            ratingBar.setOnRatingListener(new TextRatingBar.OnRatingListener() {
                @Override
                public void onRating(int rating) {
                    // Each change is saved at once and the current page is refreshed, so no
                    // confirm step is needed to apply it.
                    PrefController.storageParam("config", "textSize", rating + "");
                    try {
                        handlerFragments.get(vp_main.getCurrentItem()).onRefresh();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            PrefController.sharedPref("Peking_cache").edit().putBoolean("choseTextShow", false).apply();
            dialog.show();
        }
    }

    /**
     * Description: 版本号对应的安装包是否直接位于历史版本目录下
     */
    private static boolean isApkFileName(String version) {
        // File.getName keeps only the part after the last separator, so the check passes only for
        // names without one. For example, "2.0" passes, "a/b" fails because getName gives "b.apk",
        // and empty names or names starting with "." are rejected.
        String name = version + ".apk";
        return new File(Constants.PEKING_HISTORY_VERSION_PATH, name).getName().equals(name)
                && !version.isEmpty() && !version.startsWith(".");
    }

    @Override
    public void setSelectedFragment(BaseHandlerFragment selectedFragment) {
        // Called by the pages to report the current one, which then receives back presses, results
        // and picture refreshes.
        this.baseHandlerFragment = selectedFragment;
    }

    /**
     * Description: 初始化插屏广告
     */
    public InterstitialAD getIAD() {
        // Created once and reused. The listener shows the ad as soon as it is received and only
        // logs the error code and message on failure.
        if (iad == null) {
            iad = new InterstitialAD(this, getString(R.string.qq_ad_key), getString(R.string.qq_ad_interteristal));
            iad.setADListener(new AbstractInterstitialADListener() {
                @Override
                public void onNoAD(AdError e) {
                    Log.i("AD_DEMO", String.format("LoadInterstitialAd Fail, error code: %d, error msg: %s", e.getErrorCode(), e.getErrorMsg()));
                }

                @Override
                public void onADReceive() {
                    Log.i("AD_DEMO", "onADReceive");
                    iad.show();
                }
            });
        }
        return iad;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Forwards every result to the selected fragment. Exceptions are caught, including
            // when no fragment has been selected.
            baseHandlerFragment.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super so the live SDK no longer calls into this activity's login
        // callback.
        HJSDK.Login.setPartnerLoginCallback(null);
        super.onDestroy();
    }

    @Override
    protected boolean enableSlideClose() {
        return false;
    }
}
