/*
 * Builds the home screen: a scrolling row of channel tabs kept in step with a ViewPager. Each user
 * channel gets a news-list page, and two extra pages are inserted at positions 1 and 2 in both
 * lists, so tab index and page index always match. Picking a tab or swiping a page moves the other
 * one and stops any playing video. The first tab also opens a reward-rule popup. Once the fragment
 * first becomes visible, EventBus events update the reward count, the gold total, the target page
 * and an APK download whose results come back through mHandler. When PrefController.changeTab is
 * set, the tabs and pages are rebuilt on resume or on a visibility change.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.PopupWindowCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.daldavan.shenzhenheadline.Constants;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.FragmentAdapter;
import com.daldavan.shenzhenheadline.event.GoldCountEvent;
import com.daldavan.shenzhenheadline.event.RewardCountEvent;
import com.daldavan.shenzhenheadline.event.ScrollEvent;
import com.daldavan.shenzhenheadline.model.PackageAddEvent;
import com.daldavan.shenzhenheadline.model.RepUrl;
import com.daldavan.shenzhenheadline.ui.activity.ChannelAdminActivity;
import com.daldavan.shenzhenheadline.ui.activity.MustReadActivity;
import com.daldavan.shenzhenheadline.ui.activity.WebActivity;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.CustomTextView;
import com.daldavan.shenzhenheadline.utils.widget.FloatDragView;
import com.daldavan.shenzhenheadline.utils.widget.gridview.Channel;
import com.daldavan.shenzhenheadline.utils.widget.gridview.bean.ChannelManage;
import com.huajiao.sdk.hjbase.utils.NumberUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */
public class HomeFragment extends BaseHandlerFragment implements View.OnClickListener {
    private static final String TAG = "HomeFragment";
    /**
     * Request code for ChannelAdminActivity; its OK result carries the "selTab" page index, which
     * is applied after the next rebuild.
     */
    private static final int REQUEST_CODE_ADD_CHANNEL = 5;
    /**
     * Page order must match tab order. This same list instance is handed to FragmentAdapter, so
     * initPager edits it in place and then notifies the adapter.
     */
    private List<BaseHandlerFragment> fragments = new ArrayList<>();
    private List<Channel> channels;
    private ActiveFragment activeFragment;
    private AdTaskFragment adTaskFragment;
    private HorizontalScrollView hsvTag;
    private FragmentTabHost tabHost;
    private ViewPager vpHome;
    private FloatDragView fvMustRead;
    private CustomTextView ctv_left_reward_count;
    private CustomTextView ctv_gold;
    private PopupWindow popupWindow;
    private ImageView iv_left_reward;
    private RepUrl mRepUrl;
    private CountDownTimer mRewardTimer;

    //下载返回的Handler信息
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == -100) {
                ToastCtrl.getInstance().showToast(Gravity.NO_GRAVITY, "当前无网络，请稍后重试！");
                mRepUrl = null;
            } else if (msg.what >= 100 && mRepUrl != null) {
                mRepUrl.finishDownloadFollow();
                Utils.installApk(getActivity(), new File(Constants.PEKING_HISTORY_VERSION_PATH, "downloadApp.apk"));
                mRepUrl.startInstallFollow();
            }
            return false;
        }
    });
    private View.OnClickListener listener;
    /**
     * Last known count of remaining reading rewards. It starts at 40 until a RewardCountEvent
     * arrives, and is kept so a rebuilt first tab shows the latest value.
     */
    private int mLastCount = 40;
    private View ll_small_red_packet;
    /**
     * Page chosen in ChannelAdminActivity; 0 means no pending jump. It is reset to 0 once applied.
     */
    private int selTab = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // init must run before initTab, because the tab-0 click listener it builds is attached
        // there. initTab must run before initPager, because initTab loads channels.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_home, container, false);
        init(view);
        initTab();
        initPager();
        // The views were just built from current channels, so any pending rebuild request is
        // already satisfied.
        PrefController.changeTab = false;
        return view;
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        Log.d(TAG, "onFragmentVisibleChange: isVisible=" + isVisible + "  PrefController.changeTab=" + PrefController.changeTab);
        // A channel edit made while the fragment was hidden is applied as soon as it becomes
        // visible again.
        changeTab();
        // isShown is true only if the float and all its ancestors are visible, so the float
        // restarts only if it was already showing and not closed.
        if (fvMustRead.isShown() && isVisible) {
            fvMustRead.setVisibility(View.VISIBLE);
            fvMustRead.startMoving();
        } else {
            fvMustRead.stopMoving();
        }
        if (!isVisible) {
            // The popup is anchored to the first tab and would otherwise stay on screen over
            // another section.
            popupWindow.dismiss();
        }
        // The small red packet is shown only to logged-out users while this fragment is visible.
        ll_small_red_packet.setVisibility(isVisible ? (PrefController.getAccount() == null ? View.VISIBLE : View.GONE) : View.GONE);
    }

    @Override
    protected void onFragmentFirstVisible() {
        // Registration happens here rather than in onCreateView, so sticky events are delivered
        // once the views exist.
        EventBus.getDefault().register(HomeFragment.this);
        // The must-read float shows only when the remote config has a must entry with show == 1.
        if (PrefController.getConfig().getBody().must != null && PrefController.getConfig().getBody().must.show == 1) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    long currentTimeMillis = System.currentTimeMillis();
                    try {
                        long firstWorkTime = NumberUtils.parseLong(PrefController.loadParam("config", "first_work_time"), 0);
                        // currentTimeMillis minus its remainder modulo 86400000 is the start of
                        // the current UTC day. If the stored time falls after that start and the
                        // user closed the float, it stays hidden for the rest of the day. Example:
                        // closed at 10:00 UTC, reopened at 15:00 the same day, so it is skipped;
                        // the next day it shows again.
                        if (firstWorkTime - (currentTimeMillis - currentTimeMillis % (1000 * 60 * 60 * 24)) > 0 && PrefController.loadBooleanParam("config", "close_must_read", false)) {
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Showing the float restamps the time and clears the closed flag, so a later
                    // close counts for the new day.
                    PrefController.storageParam("config", "first_work_time", currentTimeMillis + "");
                    PrefController.storageParam("config", "close_must_read", false);
                    fvMustRead.setVisibility(View.VISIBLE);
                    fvMustRead.startMoving();
                }
            });
        } else {
            fvMustRead.setVisibility(View.GONE);
        }
    }

    private void init(View view) {
        hsvTag = (HorizontalScrollView) view.findViewById(R.id.hsvTag);
        tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        ll_small_red_packet = view.findViewById(R.id.ll_small_red_packet);
        view.findViewById(R.id.red_packet).setOnClickListener(HomeFragment.this);
        view.findViewById(R.id.close_red_packet).setOnClickListener(HomeFragment.this);
        // setup must come before any addTab call in initTab.
        tabHost.setup(getActivity(), getChildFragmentManager(), android.R.id.tabcontent);
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                JZVideoPlayer.releaseAllVideos();
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                // Keeps the pager on the same index as the tab.
                vpHome.setCurrentItem(tabHost.getCurrentTab());
                View currentTabView = tabHost.getTabWidget().getChildTabViewAt(tabHost.getCurrentTab());
                // Scrolls the tab strip so the chosen tab sits centred in the width
                // Utils.getDensity()[0]. Example: left 300, tab width 120, width 720 gives 300 -
                // (720 - 120) / 2 = 0.
                int offX = (int) (currentTabView.getLeft() - (Utils.getDensity()[0] - currentTabView.getMeasuredWidth()) / 2f);
                hsvTag.smoothScrollTo(offX, 0);
            }
        });
        fvMustRead = ((FloatDragView) view.findViewById(R.id.fv_must_read));
        view.findViewById(R.id.iv_close_must_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fvMustRead.stopMoving();
                fvMustRead.setVisibility(View.GONE);
                // Persisted so onFragmentFirstVisible keeps the float hidden for the rest of the
                // current day.
                PrefController.storageParam("config", "close_must_read", true);
            }
        });
        fvMustRead.setOnFloatClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MustReadActivity.class));
            }
        });
        view.findViewById(R.id.ivAddChannel).setOnClickListener(HomeFragment.this);
        vpHome = (ViewPager) view.findViewById(R.id.vpHome);
        vpHome.setAdapter(new FragmentAdapter(getChildFragmentManager(), fragments));
        vpHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                JZVideoPlayer.releaseAllVideos();
                // Swiping to a page selects the matching tab, which in turn runs onTabChanged to
                // scroll the strip.
                tabHost.setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        popupWindow = new PopupWindow(getActivity());
        popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.pic_bg_popup_right));
        View popViewRight = LayoutInflater.from(getActivity()).inflate(R.layout.popup_reward_rule_right, null);
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_close_popup:
                        popupWindow.dismiss();
                        break;
                    case R.id.tv_read_reward_rule:
                        startActivity(new Intent(getActivity(), WebActivity.class).putExtra("link", "file:///android_asset/make_money_rule.html"));
                        popupWindow.dismiss();
                        break;
                }
            }
        };
        popViewRight.findViewById(R.id.iv_close_popup).setOnClickListener(clickListener);
        popViewRight.findViewById(R.id.tv_read_reward_rule).setOnClickListener(clickListener);
        popupWindow.setContentView(popViewRight);
        // Replaces the default click of tab 0. A click while on tab 0 fills the popup with the
        // current remaining count and shows it under the reward icon. A click from any other tab
        // just switches to tab 0.
        listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //首页点击弹出阅读奖励规则 其他页面直接跳转到首页
                if (tabHost.getCurrentTab() == 0) {

                    ((TextView) popupWindow.getContentView().findViewById(R.id.tv_tip_reward)).setText(
                            TextUtils.concat("点击任意文章,任意新闻认真阅读全文即可获得10", PrefController.getUnit(), "奖励。本日阅读剩余奖励", ctv_left_reward_count.getText(), "次"));
                    if (!popupWindow.isShowing()) {
                        PopupWindowCompat.showAsDropDown(popupWindow, iv_left_reward, -Utils.dip2px(10), -Utils.dip2px(5), Gravity.BOTTOM);
                    }
                } else {
                    tabHost.setCurrentTab(0);
                }
            }
        };

        activeFragment = new ActiveFragment();
        adTaskFragment = new AdTaskFragment();
        // A "adDownloadRep" argument starts a download right away; downloadApk ignores null.
        Bundle arguments = getArguments();
        if (arguments != null) {
            Log.d("Bundle", "init: arguments=" + arguments.toString());
            RepUrl repUrl = (RepUrl) arguments.get("adDownloadRep");
            downloadApk(repUrl);
        } else {
            Log.d("Bundle", "init: arguments=null");
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void downloadApk(RepUrl repUrl) {
        if (repUrl != null) {
            if (mRepUrl == null) {
                mRepUrl = repUrl;
                mRepUrl.startDownload(getActivity(), mHandler);
            } else {
                ToastCtrl.getInstance().showToast(Gravity.NO_GRAVITY, "当前下载任务未完成,请稍后重试!");
            }
        }
    }

    /**
     * 初始化fragment
     */
    private void initPager() {
        // News pages are created in channel order. The two fixed pages are then inserted at 1 and
        // 2, as initTab does for tab names. At least one channel is needed, since add(1, ...) on
        // an empty list throws.
        fragments.clear();
        for (Channel channel : channels) {
            NewsListFragment newsListFragment = new NewsListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("id", channel.getChannel_id());
            newsListFragment.setArguments(bundle);
            fragments.add(newsListFragment);
        }
        fragments.add(1, activeFragment);
        fragments.add(2, adTaskFragment);
        vpHome.getAdapter().notifyDataSetChanged();
        // Keeps every page alive, so switching tabs never recreates a page.
        vpHome.setOffscreenPageLimit(fragments.size());
    }

    /**
     * 初始化tabhost中的view
     */
    private View initTabView(String tabName) {
        // Only the "推荐" tab carries the reward icon, count and gold views. These fields are
        // rebound on every rebuild, so the event handlers always update the current tab views.
        View view;
        if ("推荐".equals(tabName)) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_first, tabHost, false);
            iv_left_reward = (ImageView) view.findViewById(R.id.iv_left_reward);
            ctv_left_reward_count = (CustomTextView) view.findViewById(R.id.ctv_left_reward_count);
            ctv_gold = (CustomTextView) view.findViewById(R.id.ctv_gold);
            ctv_left_reward_count.setText(String.valueOf(mLastCount));
        } else {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.tab_empty, tabHost, false);
        }
        ((TextView) view.findViewById(R.id.tabName)).setText(tabName);
        return view;
    }

    private void initTab() {
        channels = ChannelManage.getManage().getUserChannel("1");
        tabHost.clearAllTabs();
        ArrayList<String> tabList = new ArrayList<>();
        for (Channel channel : channels) {
            tabList.add(channel.getName());
        }
        tabList.add(1, getActivity().getString(R.string.free));
        tabList.add(2, getActivity().getString(R.string.make_money));

        // The strip is sized to 60dp per tab plus 20dp. Example: 5 channels plus 2 fixed tabs
        // gives 7 × 60 + 20 = 440dp.
        tabHost.getLayoutParams().width = Utils.dip2px(60) * tabList.size() + Utils.dip2px(20);
        for (String tabName : tabList) {
            // Tabs host an EmptyFragment; the visible content comes from vpHome, which is driven
            // by onTabChanged.
            tabHost.addTab(tabHost.newTabSpec(tabName).setIndicator(initTabView(tabName)), EmptyFragment.class, null);
        }
        TabWidget tabWidget = tabHost.getTabWidget();
        tabWidget.getChildTabViewAt(0).setOnClickListener(listener);
    }

    @Override
    public void onResume() {
        MobclickAgent.onPageStart("首页");
        super.onResume();
        Log.d(TAG, "onResume: changeTab=" + PrefController.changeTab);
        changeTab();
        ll_small_red_packet.setVisibility(PrefController.getAccount() == null ? View.VISIBLE : View.GONE);
    }

    /**
     * 需要时重建频道标签和页面
     */
    private void changeTab() {
        // The flag is cleared first, so a rebuild runs once per request even if this is reached
        // from both onResume and onFragmentVisibleChange.
        if (PrefController.changeTab) {
            PrefController.changeTab = false;
            initTab();
            initPager();
            // Posted so the jump runs after the adapter has processed the rebuilt page list.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (selTab != 0) {
                        vpHome.setCurrentItem(selTab);
                        selTab = 0;
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        MobclickAgent.onPageEnd("首页");
        super.onPause();
        JZVideoPlayer.releaseAllVideos();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // The refresh is forwarded only to the page currently shown.
        fragments.get(vpHome.getCurrentItem()).onRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_CHANNEL:
                    try {
                        // selTab is applied by changeTab, which runs only when
                        // PrefController.changeTab is set.
                        selTab = data.getIntExtra("selTab", 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else if (requestCode == 23) {
            // A non-OK result for request 23 drops the pending download, so a new one can start.
            mRepUrl = null;
        }
        // Every result, whatever its code, is also passed on to the page currently shown.
        fragments.get(vpHome.getCurrentItem()).onActivityResult(requestCode, resultCode, data);
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void rewardChangeJl(RewardCountEvent rewardCountEvent) {
        // The count is stored before the early return, so a tab built later still shows it.
        mLastCount = rewardCountEvent.lastRewardCount;
        Log.d(TAG, "rewardChangeJl: lastRewardCount=" + rewardCountEvent.lastRewardCount + "  pauseSecond=" + rewardCountEvent.pauseSecond);
        // Nothing is drawn until the first tab exists and an account is logged in.
        if (iv_left_reward == null || PrefController.getAccount() == null) {
            return;
        }
        ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 turns the icon grey, and the count badge turns grey to match during the
        // pause.
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        iv_left_reward.setColorFilter(colorFilter);
        ctv_left_reward_count.setSolidColor(Color.GRAY);
        ctv_left_reward_count.setText(String.valueOf(rewardCountEvent.lastRewardCount));
        if (rewardCountEvent.pauseSecond > 0) {
            // Any earlier timer is cancelled so it cannot restore the red colours before the new
            // pause ends.
            if (mRewardTimer != null) {
                mRewardTimer.cancel();
            }
            // Example: pauseSecond 30 runs a 30000 ms timer, and onFinish restores the icon colour
            // and the red badge.
            mRewardTimer = new CountDownTimer(rewardCountEvent.pauseSecond * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    iv_left_reward.setColorFilter(null);
                    ctv_left_reward_count.setSolidColor(ContextCompat.getColor(getActivity(), R.color.text_red));
                }
            }.start();
        } else {
            // With no pause, the colours are restored at once, so the grey just set never stays
            // visible.
            iv_left_reward.setColorFilter(null);
            ctv_left_reward_count.setSolidColor(ContextCompat.getColor(getActivity(), R.color.text_red));
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void goldChange(GoldCountEvent event) {
        ctv_gold.setText(String.valueOf(event.uIntegral));
    }

    /**
     * 监听跳转到指定的tab
     *
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void changePage(final ScrollEvent scrollEvent) {
        // Posted to the pager so the jump runs after pending layout. Positions at or beyond the
        // page count are ignored.
        vpHome.post(new Runnable() {
            @Override
            public void run() {
                if (vpHome.getAdapter().getCount() > scrollEvent.tabPosition) {
                    vpHome.setCurrentItem(scrollEvent.tabPosition, scrollEvent.smoothScroll);
                }
            }
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPackageAddEvent(PackageAddEvent packageAddEvent) {
        // An installed package ends the pending download: the install follow-up is reported and
        // mRepUrl is cleared.
        try {
            if (mRepUrl != null) {
                mRepUrl.finishInstallFollow();
            }
            mRepUrl = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.red_packet://点击小红包 跳转登录
                Utils.checkLogin(getActivity());
                break;
            case R.id.close_red_packet://关闭小红包
                ll_small_red_packet.setVisibility(View.GONE);
                break;
            case R.id.ivAddChannel:
                if (tabHost.getCurrentTab() == 0) {
                    // ChannelAdminActivity gets 0 for the first tab and otherwise the tab index
                    // minus 2, which removes the two inserted fixed pages from the count. Example:
                    // tab 4 maps to 2.
                    startActivityForResult(new Intent(getActivity(), ChannelAdminActivity.class).putExtra("selectedChannel", tabHost.getCurrentTab()), REQUEST_CODE_ADD_CHANNEL);
                } else {
                    startActivityForResult(new Intent(getActivity(), ChannelAdminActivity.class).putExtra("selectedChannel", tabHost.getCurrentTab() - 2), REQUEST_CODE_ADD_CHANNEL);
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering stops sticky events from reaching destroyed views. Cancelling the timer
        // keeps onFinish from touching views or calling getActivity after destroy.
        EventBus.getDefault().unregister(this);
        if (mRewardTimer != null) {
            mRewardTimer.cancel();
        }
        super.onDestroy();
    }
}
