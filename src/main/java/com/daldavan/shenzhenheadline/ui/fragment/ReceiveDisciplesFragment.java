/*
 * Shows a pull-to-refresh list whose header holds a picture banner, two animated counters and
 * several shortcut buttons, and fills the counters and banner from two POST requests. The pull
 * gesture's listener calls postNetWork; first visibility and onRefresh start the layout's
 * auto-refresh instead, and a visibility change calls postNetWork directly when no refresh is
 * running. postNetWork sends request code 1 for the totals and code 2 for the banner pictures, and
 * both answers come back through onSuccess or onError, which also close the refresh indicator. The
 * view, the two backing lists and the header widgets are created once and kept in fields, so later
 * visibility changes only update text and request fresh data. Most header taps open other screens;
 * the share entry shows a dialog instead.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.TaskAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.BannerEntity;
import com.daldavan.shenzhenheadline.model.FreeBannerModel;
import com.daldavan.shenzhenheadline.model.TaskBean;
import com.daldavan.shenzhenheadline.ui.activity.WakeUpDisciplesActivity;
import com.daldavan.shenzhenheadline.ui.activity.WebActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.FragmentContainerActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.QRCodeActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.RecyclerBanner;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;
import com.daldavan.shenzhenheadline.utils.widget.ticker.TickerView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener itself, so one onClick switch serves every header button
 * registered in initView.
 */
public class ReceiveDisciplesFragment extends BaseHandlerFragment implements View.OnClickListener {
    private static final String TAG = "ReceiveDisciples";

    private View rootView;
    private PullRefreshLayout mRefreshLayout;
    private RecyclerBanner mRecyclerBanner;
    private TextView tv_my_invite_number;
    private ArrayList<BannerEntity> bannerEntities;
    private ArrayList<TaskBean> taskBeen;
    private TickerView tick_make_gold;
    private TickerView tick_disciples_count;
    /**
     * Built on the first tap of the share entry and reused for later taps.
     */
    private Dialog shareDialog;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so when the framework asks for the view again the same
        // hierarchy, lists and listeners come back without being inflated or wired a second time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_receiving_disciples, container, false);
            //初始化数据
            initData();
            //初始化视图
            initView(rootView);
        }
        return rootView;
    }

    /**
     * Must run before initView, because the adapter and banner are handed these same list objects
     * and later updates change them in place.
     */
    private void initData() {
        bannerEntities = new ArrayList<>();
        taskBeen = new ArrayList<>();
    }

    private void initView(View rootView) {
        mRefreshLayout = rootView.findViewById(R.id.refresh_layout);
        mRefreshLayout.setHeaderView(new ClassicHeader(getActivity(), null));
        ListView listView = rootView.findViewById(R.id.lv_receive_disciples);
        // The adapter reads taskBeen, the same list the item click handler indexes into.
        listView.setAdapter(new TaskAdapter(getActivity(), R.layout.item_task, taskBeen));

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_receive_disciples, listView, false);
        headerView.findViewById(R.id.tv_receive_disciple).setOnClickListener(this);

        tick_make_gold = headerView.findViewById(R.id.tick_make_gold);
        tick_disciples_count = headerView.findViewById(R.id.tick_disciples_count);
        // Both counters animate over two seconds whenever onSuccess sets new text with animation
        // turned on.
        tick_make_gold.setAnimationDuration(2000L);
        tick_disciples_count.setAnimationDuration(2000L);

        // Adding the header makes it list position 0, which is why the item click handler below
        // subtracts one.
        listView.addHeaderView(headerView);
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListenerAdapter() {
            @Override
            public void onRefresh(PullRefreshLayout pullRefreshLayout) {
                postNetWork();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position 0 is the list header
                if (position < 1) {
                    return;
                }
                // List position 3, for example, maps to taskBeen index 2.
                TaskBean taskBean = taskBeen.get(position - 1);
                // Only http or https links open in WebActivity; a row with any other link does
                // nothing.
                if (URLUtil.isNetworkUrl(taskBean.link)) {
                    startActivity(new Intent(getActivity(), WebActivity.class).putExtra("link", taskBean.link));
                }
            }
        });

        mRecyclerBanner = headerView.findViewById(R.id.simple_banner);
        tv_my_invite_number = headerView.findViewById(R.id.tv_my_invite_number);
        headerView.findViewById(R.id.ll_disciples).setOnClickListener(this);
        headerView.findViewById(R.id.ll_share_income).setOnClickListener(this);
        headerView.findViewById(R.id.ll_gold_master).setOnClickListener(this);
        headerView.findViewById(R.id.ll_wake_up_disciple).setOnClickListener(this);

        mRecyclerBanner.setEntities(bannerEntities);
        mRecyclerBanner.setOnPagerClickListener(new RecyclerBanner.OnPagerClickListener() {
            @Override
            public void onClick(int position, BannerEntity bannerEntity) {
                // The cast relies on every entity being a banner picture from the code 2 response,
                // which is the only place this class fills bannerEntities.
                FreeBannerModel.FreeBannerBody.BannerPic picItem = (FreeBannerModel.FreeBannerBody.BannerPic) bannerEntity;
                // An empty openClass defaults to "1" before the helper builds the Intent; the
                // default is written back into the item, so later taps see it too.
                if (TextUtils.isEmpty(picItem.openClass)) {
                    picItem.openClass = "1";
                }
                Intent intent = Utils.intentToActivityInOpenClass(picItem.openClass, picItem.link, getActivity(), 1);
                // The helper may return null, and then the tap does nothing.
                if (intent != null) {
                    intent.putExtra("fromActivity", "收徒赚钱");
                    startActivity(intent);
                }
            }
        });

        ((TextView) rootView.findViewById(R.id.tv_receive_disciple_tip)).setText(getString(R.string.receive_rule, PrefController.getUnit()));
    }

    /**
     * Sends two independent POSTs with this fragment as the callback; onSuccess tells the totals
     * (code 1) from the banner pictures (code 2) by request code.
     */
    private void postNetWork() {
        Body body = new Body();
        OKHttpClient.doPost("https://app.newsportal.example/new/getDevote.php", new BaseModel(body), this, 1);

        // The banner type id comes from the stored config's specialId map; any exception on that
        // path, such as a missing config or body, falls back to the fixed id 80.
        try {
            body.put("typeId", PrefController.getConfig().getBody().specialId.get("shoutu"));
        } catch (Exception e) {
            e.printStackTrace();
            body.put("typeId", 80);
        }
        OKHttpClient.doPost("https://app.newsportal.example/new/getPicList.php", new BaseModel(body), this, 2);
    }

    @Override
    protected void onFragmentFirstVisible() {
        //Fragment第一次可见时刷新数据
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        });
    }

    @Override
    protected void onFragmentVisibleChange(boolean isVisible) {
        if (isVisible) {
            // Reads the invite code from the stored account each time the fragment becomes
            // visible; the data request is skipped while a refresh is running, so the two do not
            // overlap.
            tv_my_invite_number.setText(TextUtils.concat("我的邀请码 ", PrefController.getAccount().getBody().uInvite));

            if (!mRefreshLayout.isRefreshing()) {
                postNetWork();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        tv_my_invite_number.setText(TextUtils.concat("我的邀请码 ", PrefController.getAccount().getBody().uInvite));
    }

    @Override
    public void onSuccess(String response, int requestCode) {
        super.onSuccess(response, requestCode);
        // Any response ends the refresh indicator, so with two requests in flight it closes on
        // whichever returns first.
        mRefreshLayout.refreshComplete();
        switch (requestCode) {
            case 1:
                try {
                    JSONObject obj = new JSONObject(response);
                    JSONObject headObj = obj.optJSONObject("head");
                    // A head error_code other than 0 shows the server's error_msg; a missing head
                    // or body object makes optJSONObject return null, and the NullPointerException
                    // that follows is only logged by the catch.
                    if (headObj.optInt("error_code") == 0) {
                        JSONObject bodyObj = obj.optJSONObject("body");
                        DecimalFormat format = new DecimalFormat("0.00");
                        int studentDevote = bodyObj.optInt("studentDevote");
                        // studentDevote counts hundredths: 1234 divided by 100 and formatted with
                        // 0.00 gives 12.34, then the currency suffix is added; the true flag
                        // animates the ticker.
                        tick_make_gold.setText(TextUtils.concat(format.format(studentDevote / 100f), "元").toString(), true);
                        tick_disciples_count.setText(bodyObj.optInt("studentCon") + "个", true);
                    } else {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, headObj.optString("error_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    // The shared list is cleared first, so if parsing fails the list stays empty
                    // while the banner keeps what it was last given.
                    bannerEntities.clear();
                    FreeBannerModel bannerModel = GsonUtil.fromJson(response, FreeBannerModel.class);
                    bannerEntities.addAll(bannerModel.getBody().pics);
                    mRecyclerBanner.setEntities(bannerEntities);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(Exception e, int requestCode) {
        super.onError(e, requestCode);
        // Only stops the refresh indicator; the counters and banner keep their last values.
        mRefreshLayout.refreshComplete();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_disciples:
                startActivity(new Intent(getActivity(), FragmentContainerActivity.class).putExtra("title_type", 9));
                break;
            case R.id.ll_gold_master:
                startActivity(new Intent(getActivity(), FragmentContainerActivity.class).putExtra("title_type", 3));
                break;
            case R.id.ll_share_income://分享收益
                if (shareDialog == null)
                    shareDialog = DialogUtils.createShareDialog(R.layout.share_dialog, getActivity(), "");
                shareDialog.show();
                break;
            case R.id.ll_wake_up_disciple://唤醒徒弟
                startActivity(new Intent(getActivity(), WakeUpDisciplesActivity.class));
                break;
            case R.id.tv_receive_disciple:// 生成二维码
                // Passes the stored invite code under the "link" extra.
                startActivity(new Intent(getActivity(), QRCodeActivity.class).putExtra("link", PrefController.getAccount().getBody().uInvite));
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back handling to the host.
        return false;
    }

    @Override
    public void onRefresh() {
        // Starts a visible refresh only when none is running; the post puts autoRefresh on the
        // layout's queue.
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.autoRefresh();
                }
            });
        }
    }
}
