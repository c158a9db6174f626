/*
 * Shows a pull-to-refresh, expandable list of live streams grouped by status, with a picture
 * banner as the list header. Each refresh or load-more calls getListData, which posts two
 * requests; onSuccess sorts the replies by request type: 3 is the stream list and 4 is the banner.
 * The list reply is split into the SparseArray of status buckets that the adapter also reads.
 * mOffsetId is the paging cursor shared by the refresh callbacks and onSuccess: a null cursor
 * means a first page, which replaces the content, and any other value appends. The live button
 * opens a popup whose items come back to onClick; starting a broadcast runs through login, then
 * onLive's camera and audio permission checks, which onRequestPermissionsResult re-enters after
 * each grant.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.LiveAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.BannerEntity;
import com.daldavan.shenzhenheadline.model.FreeBannerModel;
import com.daldavan.shenzhenheadline.model.ZhiBoModel;
import com.daldavan.shenzhenheadline.ui.activity.profile.FragmentContainerActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.PekingPopupUtil;
import com.daldavan.shenzhenheadline.utils.widget.RecyclerBanner;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;
import com.huajiao.sdk.base.utils.LogUtils;
import com.huajiao.sdk.hjbase.env.PartnerResultCallback;
import com.huajiao.sdk.hjbase.partner.PartnerInitInfo;
import com.huajiao.sdk.hjbase.partner.PartnerLiveMessageCallback;
import com.huajiao.sdk.hjbase.partner.PartnerMessage;
import com.huajiao.sdk.hjbase.partner.PartnerMsgChannel;
import com.huajiao.sdk.hjbaseui.dispatch.ActivityH5Inner;
import com.huajiao.sdk.hjdata.bean.AuthorBean;
import com.huajiao.sdk.hjdata.bean.FocusInfo;
import com.huajiao.sdk.imchat.push.callback.PushCallback;
import com.huajiao.sdk.live.HJLiveSDK;
import com.huajiao.sdk.login.LoginListener;
import com.huajiao.sdk.shell.HJSDK;

import java.util.ArrayList;
import java.util.List;

public class LiveListActivity extends BaseActivity implements PushCallback, ExpandableListView.OnChildClickListener {

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult switches on the
     * permission name, not on these codes.
     */
    private static final int RP_CAMERA = 2;
    private static final int RP_RECORD_AUDIO = 1;
    private static final String TAG = "LiveListActivity";
    private static final String TITLE = "直播广场";
    private ExpandableListView lvZhiBoExpandable;
    private LiveAdapter mLiveAdapter;

    /**
     * Null or empty means the next reply is a first page; after each non-empty page it holds the
     * listId of that page's last item.
     */
    private String mOffsetId = null;// 消息游标

    private PullRefreshLayout mRefreshLayout;

    /**
     * Backing list given to the banner; each banner reply clears it and fills it again.
     */
    private List<BannerEntity> imageUrls = new ArrayList<>();

    private RecyclerBanner homeBanner;
    /**
     * Set to the current time whenever a first page of the stream list arrives.
     */
    public long mLastTime;

    /**
     * Buckets keyed by stream status 1, 2 and 6. The adapter gets this same instance, so clearing
     * or adding here and then calling notifyDataSetChanged updates the list.
     */
    private SparseArray<List<ZhiBoModel.LiveBean>> ListSparseArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated against baseLayout for its layout params but not attached; addToBase attaches
        // it.
        View mainView = LayoutInflater.from(this).inflate(R.layout.activity_zhibo, baseLayout, false);
        addToBase(mainView);

        initAction(1, TITLE, getIntent().getStringExtra("fromActivity"));

        ImageView ivLive = (ImageView) mainView.findViewById(R.id.iv_live);
        ivLive.setVisibility(View.VISIBLE);
        ivLive.setOnClickListener(this);
        mRefreshLayout = (PullRefreshLayout) mainView.findViewById(R.id.refreshLayout);
        lvZhiBoExpandable = (ExpandableListView) mainView.findViewById(R.id.lvZhiBoExpandable);

        // The banner goes in as a list header, and addHeaderView runs before setAdapter further
        // down, which older ListView versions require.
        View header = LayoutInflater.from(this).inflate(R.layout.layout_simple_banner, null);
        homeBanner = (RecyclerBanner) header.findViewById(R.id.simple_banner);
        homeBanner.setOnPagerClickListener(new RecyclerBanner.OnPagerClickListener() {
            @Override
            public void onClick(int pos, BannerEntity data) {
                FreeBannerModel.FreeBannerBody.BannerPic pic = (FreeBannerModel.FreeBannerBody.BannerPic) data;
                // An empty openClass defaults to "1" before routing; a null intent means there is
                // nowhere to go and the tap is ignored.
                if (TextUtils.isEmpty(pic.openClass)) {
                    pic.openClass = "1";
                }
                Intent intent = Utils.intentToActivityInOpenClass(pic.openClass, pic.link, LiveListActivity.this, 1);
                if (intent != null) {
                    intent.putExtra("fromActivity", TITLE);
                    startActivity(intent);
                }
            }
        });
        homeBanner.setEntities(imageUrls);
        lvZhiBoExpandable.addHeaderView(header);
        mRefreshLayout.setHeaderView(new ClassicHeader(this, null));

        mRefreshLayout.setFooterView(new ClassicLoadView(this, mRefreshLayout));
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout pullRefreshLayout) {
                // Clearing the cursor makes getListData fetch a first page, which onSuccess then
                // clears and refills; loadStart re-enables the footer after an earlier loadFinish.
                mOffsetId = null;
                ((ClassicLoadView) mRefreshLayout.getFooterView()).loadStart();
                getListData();
            }

            @Override
            public void onLoading(PullRefreshLayout pullRefreshLayout) {
                // Load-more keeps the cursor, so the request continues after the last listId
                // received.
                getListData();
            }
        });
        lvZhiBoExpandable.setCacheColorHint(0);
        // The anonymous callback keeps the info from channel creation in liveInfo, so the end
        // record reports the same liveId as the start record.
        HJLiveSDK.setPartnerMessageCallback(new PartnerLiveMessageCallback() {

            private PartnerInitInfo liveInfo;

            @Override
            public void onGetSDKMessage(PartnerMessage partnerMessage) {

            }

            @Override
            public void onCreateLiveChannel(PartnerInitInfo partnerInitInfo, PartnerMsgChannel partnerMsgChannel) {
                liveInfo = partnerInitInfo;
                Log.d("HJLiveSDK", "PartnerInitInfo=" + GsonUtil.toJson(partnerInitInfo) + "=PartnerMsgChannel=" + GsonUtil.toJson(partnerMsgChannel));
                Body body = new Body();
                body.put("liveId", partnerInitInfo.relatedId);
                body.put("status", "1");
                // The time is sent in whole seconds as a string, e.g. 1700000000123 ms becomes
                // "1700000000".
                body.put("heartbeatTime", "" + (System.currentTimeMillis() / 1000));
                OKHttpClient.doPost("https://app.headline.example/new/huajiaoApi/record_huajiao.php", new BaseModel(body), LiveListActivity.this, 1);
            }

            @Override
            public void onDestroyChannel() {
                // If the channel is destroyed before any creation was seen, no end record is
                // posted.
                if (liveInfo != null) {
                    Body body = new Body();
                    body.put("liveId", liveInfo.relatedId);
                    body.put("status", "2");
                    body.put("endTime", "" + (System.currentTimeMillis() / 1000));
                    OKHttpClient.doPost("https://app.headline.example/new/huajiaoApi/record_huajiao.php", new BaseModel(body), LiveListActivity.this, 2);
                }
            }

            @Override
            public View onGetPartnerCustomizedView(Activity activity, ViewGroup viewGroup) {
                return null;
            }
        });

        // The keys must match the statuses tested in onSuccess, because get returns null for any
        // other key.
        ListSparseArray = new SparseArray<>();
        ListSparseArray.put(1, new ArrayList<ZhiBoModel.LiveBean>());
        ListSparseArray.put(2, new ArrayList<ZhiBoModel.LiveBean>());
        ListSparseArray.put(6, new ArrayList<ZhiBoModel.LiveBean>());

        mLiveAdapter = new LiveAdapter(this, ListSparseArray);
        lvZhiBoExpandable.setAdapter(mLiveAdapter);
        lvZhiBoExpandable.setOnChildClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posted to the layout's queue so autoRefresh runs once the view is attached and laid out;
        // this happens on every resume, not only the first.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        });
    }

    @Override
    public void onPush(int what, Object result) {
        LogUtils.d(TAG, "onPush:what:", what + ":obj:", result);
    }

    /**
     * Shows the progress dialog, then posts the stream list request (type 3) with the cursor and a
     * page size of 10, then the banner request (type 4) using the same Body after clearing it.
     */
    private void getListData() {
        showProgressDialog();
        Body body = new Body();
        body.put("listId", mOffsetId);
        body.put("count", 10);
        OKHttpClient.doPost("https://app.headline.example/new/huajiaoApi/list_huajiao.php", new BaseModel(body), this, 3);
        body.clear();
        body.put("typeId", 63);
        OKHttpClient.doPost("https://app.headline.example/new/getPicList.php", new BaseModel(body), this, 4);
    }

    private void goToWeb(FocusInfo info) {
        ActivityH5Inner.a(this, "http://www.huajiao.com/", info.author.getFirstRowDes());
    }

    @Override
    public void onSuccess(final String result, int requestType) {
        super.onSuccess(result, requestType);
        // Each case handles one request type sent by getListData; replies of types 1 and 2 only
        // reach the superclass.
        switch (requestType) {
            case 3:
                try {

                    // The dialog and both pull indicators are stopped before the isFinishing
                    // check, so they end even when the reply arrives as the activity closes.
                    dismissProgressDialog();
                    mRefreshLayout.refreshComplete();
                    mRefreshLayout.loadMoreComplete();
                    if (isFinishing()) {
                        return;
                    }
                    ZhiBoModel zhiBoModel = GsonUtil.fromJson(result, ZhiBoModel.class);
                    List<ZhiBoModel.LiveBean> list = zhiBoModel.getBody();
                    // An empty cursor marks this reply as a first page, so the buckets are emptied
                    // first and a refresh replaces the content rather than adding to it.
                    if (TextUtils.isEmpty(mOffsetId)) {
                        mLastTime = System.currentTimeMillis();
                        ListSparseArray.get(1).clear();
                        ListSparseArray.get(2).clear();
                        ListSparseArray.get(6).clear();
                    }
                    if (list != null && list.size() > 0) {

                        for (ZhiBoModel.LiveBean liveBean : list) {
                            // Only statuses "1", "2" and "6" are kept; entries with any other
                            // status are dropped.
                            if ("1".equals(liveBean.getStatus())) {
                                ListSparseArray.get(1).add(liveBean);
                            } else if ("2".equals(liveBean.getStatus())) {
                                ListSparseArray.get(2).add(liveBean);
                            } else if ("6".equals(liveBean.getStatus())) {
                                ListSparseArray.get(6).add(liveBean);
                            }
                        }

                        // The cursor moves to the listId of the last item, even when that item was
                        // dropped by the status check. For example, a page whose tenth item has
                        // listId "k" makes the next load-more send listId "k".
                        mOffsetId = list.get(list.size() - 1).getListId();
                    } else {
                        ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
                    }
                    // Every group is expanded after each update so its children show without a
                    // tap; the loop bound is the adapter's current group count.
                    mLiveAdapter.notifyDataSetChanged();
                    for (int i = 0; i < mLiveAdapter.getGroupCount(); i++) {

                        lvZhiBoExpandable.expandGroup(i);

                    }
                } catch (Exception e) {
                    // A parse failure is only logged; the buckets keep whatever they held before.
                    e.printStackTrace();
                }

                break;
            case 4:
                try {

                    // Banner pictures from this reply replace the previous set rather than adding
                    // to it.
                    imageUrls.clear();
                    FreeBannerModel bannerModel = GsonUtil.fromJson(result, FreeBannerModel.class);
                    imageUrls.addAll(bannerModel.getBody().pics);
                    homeBanner.setEntities(imageUrls);

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(Exception ex, int requestType) {
        super.onError(ex, requestType);
        switch (requestType) {
            // Only stream list failures are handled here. The footer is marked finished, so
            // load-more stays off until a refresh calls loadStart.
            case 3:
                mRefreshLayout.refreshComplete();
                ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
                dismissProgressDialog();
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // Only statuses "1" and "2" can be played: feed info is fetched by liveId and its content
        // bundle is handed to the player. A null child or any other status shows the not-started
        // toast.
        final ZhiBoModel.LiveBean liveBean = mLiveAdapter.getChild(groupPosition, childPosition);
        if (liveBean != null && ("1".equals(liveBean.getStatus()) || "2".equals(liveBean.getStatus()))) {

            HJSDK.Square.getFeedInfo(liveBean.getLiveId(), new PartnerResultCallback<FocusInfo>() {
                @Override
                public void onSuccess(FocusInfo result) {
                    HJSDK.LivePlay.watchLive(LiveListActivity.this, result.getContentBundle());
                }

                @Override
                public void onFailure(int code, String msg) {
                    ToastCtrl.getInstance().showToast(0, "您想看的直播暂时不见了,请稍后重试!");
                }
            });
        } else {

            ToastCtrl.getInstance().showToast(0, "您想看的直播还没开始!");
        }

        // Returning false leaves the click unconsumed.
        return false;
    }

    @Override
    public void onClick(View v) {
        // This activity is also passed to showLive as the click listener, so the popup's items
        // arrive here alongside the activity's own views.
        switch (v.getId()) {
            case R.id.ivActionLeft:
                // While the popup is open, the left action only closes it; otherwise the base
                // class handles the click.
                if (PekingPopupUtil.getMenuInstance().isShowing()) {
                    PekingPopupUtil.getMenuInstance().close();
                } else {
                    super.onClick(v);
                }
                break;
            case R.id.iv_live:
                // App login is required before the live menu is shown.
                if (Utils.checkLogin(this, "请先进行登录")) {
                    PekingPopupUtil.getMenuInstance().showLive(this, mRefreshLayout, this);
                }
                break;
            case R.id.ll_open_live:
                // Without an SDK login, the code logs in and then loads the user's info; onLive
                // runs only after both succeed, with 0 meaning a successful login. The return ends
                // the case the same way break would.
                if (!HJSDK.Login.isLogin()) {
                    try {
                        HJSDK.Login.checkLogin(this, new LoginListener() {
                            @Override
                            public void onLoginResult(int result) {
                                if (result == 0) {
                                    String userId = HJSDK.User.getUserId();
                                    HJSDK.User.getUserInfo(LiveListActivity.this, userId, new PartnerResultCallback<AuthorBean>() {
                                        @Override
                                        public void onSuccess(AuthorBean result) {
                                            onLive();
                                        }

                                        @Override
                                        public void onFailure(int code, String msg) {
                                            ToastCtrl.getInstance().showToast(0, "直播登录失败,请稍后重试!");
                                        }
                                    });
                                } else {
                                    ToastCtrl.getInstance().showToast(0, "直播登录失败,请稍后重试!");
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    onLive();
                }
                break;
            case R.id.ll_reserve_live:
                // title_type 6 is passed to the container screen, and the popup is closed after
                // launching it.
                startActivity(new Intent(this, FragmentContainerActivity.class).putExtra("fromActivity", TITLE)
                        .putExtra("title_type", 6));
                PekingPopupUtil.getMenuInstance().close();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Camera is checked before audio, and each missing permission either shows an explanatory
     * dialog or is requested. The broadcast starts only when both are granted. Trace with neither
     * granted and no rationale: camera is requested; after the grant, onLive runs again and
     * requests audio; after that grant, it runs once more and starts the live.
     */
    private void onLive() {

        PekingPopupUtil.getMenuInstance().close();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                DialogUtils.createOneBtnDialog(this, "摄像头授权", "直播需要开启摄像头权限.\n" +
                        "如您需要开启摄像头功能可通过'设置' -> '应用程序'->'权限设置'，重新设置应用权限").show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RP_CAMERA);
            }
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECORD_AUDIO)) {
                    DialogUtils.createOneBtnDialog(this, "录音授权", "直播需要开启录音权限.\n" +
                            "如您需要开启录音功能可通过'设置' -> '应用程序'->'权限设置'，重新设置应用权限").show();

                } else {
                    // 不需要解释为何需要该权限,直接请求权限
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, RP_RECORD_AUDIO);
                }
            } else {
                // Location is passed as decimal strings; when no location is available, fixed
                // coordinates are used.
                HJLiveSDK.clearHardwareCodingException();
                Location location = Utils.getLocation();
                HJLiveSDK.setTagName(getString(R.string.app_name));
                if (location != null) {
                    HJSDK.Live.startLive(this, location.getLatitude() + "", location.getLongitude() + "");
                } else {
                    HJSDK.Live.startLive(this, "39.9385466", "116.1172839");
                }

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission and grant arrays come back empty when the request is interrupted, so
        // there is nothing to check.
        if (permissions.length == 0) {
            return;
        }
        // Each request asks for one permission, so index 0 is enough. A grant re-enters onLive to
        // check the next permission, and a denial shows the same dialog as the rationale case.
        switch (permissions[0]) {
            case Manifest.permission.RECORD_AUDIO:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onLive();
                } else {
                    DialogUtils.createOneBtnDialog(this, "录音授权", "直播需要开启录音权限.\n" +
                            "如您需要开启录音功能可通过'设置' -> '应用程序'->'权限设置'，重新设置应用权限").show();
                }
                break;

            case Manifest.permission.CAMERA:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    onLive();
                } else {
                    DialogUtils.createOneBtnDialog(this, "摄像头授权", "直播需要开启摄像头权限.\n" +
                            "如您需要开启摄像头功能可通过'设置' -> '应用程序'->'权限设置'，重新设置应用权限").show();
                }
                break;
        }
    }
}
