/*
 * Shows a pull-to-refresh list of ad tasks below a header of four task shortcuts. It loads tasks
 * in pages of ten from one endpoint and a count for the header from another. Every refresh or
 * load-more runs postRequest, and the replies come back to onSuccess or onError keyed by request
 * type: 0 for a first page, 2 for a later page and 1 for the header count. The id of the last
 * loaded item is the cursor for the next page, and a refresh resets it to "0". A sticky
 * reward-count event from EventBus fills the fourth header item.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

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

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.AdTaskAdapter;
import com.daldavan.shenzhenheadline.event.RewardCountEvent;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.AdTaskModel;
import com.daldavan.shenzhenheadline.ui.activity.HomeActivity;
import com.daldavan.shenzhenheadline.ui.activity.WebActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.FragmentContainerActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.QRCodeActivity;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Relies on BaseHandlerFragment for the first-visible callback that starts loading, and for the
 * default network-error toast, which every failure shows because onError calls super.
 */
public class AdTaskFragment extends BaseHandlerFragment implements View.OnClickListener {
    private View rootView;
    private TextView ctv_task_0, ctv_task_1, ctv_task_2;
    private TextView ctv_task_3;
    private PullRefreshLayout mRefreshLayout;
    private ArrayList<AdTaskModel.BodyBean.InfosBean> beanList;
    private AdTaskAdapter adapter;
    /**
     * Paging cursor sent as beginNum. "0" asks for the first page; any other value is the id of
     * the last item already in beanList. postRequest reads it to choose request type 0 or 2, and
     * onSuccess reads it to decide whether to clear the list.
     */
    private String beginId = "0";
    // Load-more requests still in flight, and how many of them were sent before the last refresh.
    private int pendingLoadMore = 0;
    /**
     * Example: with two load-mores in flight, a refresh sets this to 2. The next two type-2
     * replies, whether success or error, each lower both counters, and successful ones are
     * discarded. The reply after those is applied normally.
     */
    private int staleLoadMore = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept in this fragment's own field. When the view is
        // recreated, the same list, adapter and header come back, and EventBus registration
        // happens only once, matching the unregister in onDestroy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_news_list, container, false);
            initData();
            initView(rootView);
            // Registered after initView because a sticky RewardCountEvent can be delivered during
            // register, and rewardChangeJl needs ctv_task_3 to exist by then.
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        // The first load starts here, once, when BaseHandlerFragment reports the fragment visible
        // for the first time, not in onCreateView.
        mRefreshLayout.autoRefresh();
    }

    private void initData() {
        beanList = new ArrayList<>();
        // After it is handed to the adapter here, beanList is only cleared and appended in place
        // and never reassigned.
        adapter = new AdTaskAdapter(getActivity(), R.layout.item_ad_task, beanList);
    }

    private void initView(View rootView) {
        mRefreshLayout = rootView.findViewById(R.id.refresh_layout);

        ListView mListView = rootView.findViewById(R.id.lv_news);
        //设置头View
        mRefreshLayout.setHeaderView(new ClassicHeader(getActivity(), null));
        //设置尾部View
        mRefreshLayout.setFooterView(new ClassicLoadView(getActivity(), mRefreshLayout));

        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout pullRefreshLayout) {
                // Resetting the cursor makes postRequest send a type-0 first-page request, and
                // makes onSuccess clear the list before adding that page.
                beginId = "0";
                // Every load-more still pending now belongs to the old list, so all of them are
                // marked stale for onSuccess and onError to count off.
                staleLoadMore = pendingLoadMore;
                ((ClassicLoadView) mRefreshLayout.getFooterView()).loadStart();
                mListView.setSelection(0);
                postRequest();
            }

            @Override
            public void onLoading(PullRefreshLayout pullRefreshLayout) {
                // Load-more uses the current cursor. Since beginId is then not "0", postRequest
                // sends the request as type 2 and counts it as pending.
                postRequest();
            }
        });

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.head_ad_task, mListView, false);
        ctv_task_0 = headerView.findViewById(R.id.ctv_task_0);
        ctv_task_1 = headerView.findViewById(R.id.ctv_task_1);
        ctv_task_2 = headerView.findViewById(R.id.ctv_task_2);
        ctv_task_3 = headerView.findViewById(R.id.ctv_task_3);

        ctv_task_0.setOnClickListener(this);
        ctv_task_1.setOnClickListener(this);
        ctv_task_2.setOnClickListener(this);
        ctv_task_3.setOnClickListener(this);
        // The header becomes position 0 of the list view, which is why item clicks subtract one to
        // index beanList.
        mListView.addHeaderView(headerView);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so list position n maps to beanList index n-1. Only
                // links that URLUtil.isNetworkUrl accepts (http or https) open WebActivity; other
                // items do nothing.
                if (position > 0) {
                    AdTaskModel.BodyBean.InfosBean bean = beanList.get(position - 1);

                    if (URLUtil.isNetworkUrl(bean.getLink())) {
                        startActivity(
                                new Intent(getActivity(), WebActivity.class)
                                        .putExtra("link", bean.getLink())
                        );
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ctv_task_0:
                // Works only inside HomeActivity. The click is forwarded to that activity's
                // ivActionRightOne by posting callOnClick to the view's queue, so it runs after
                // the current click finishes instead of nested inside it.
                if (getActivity() instanceof HomeActivity) {
                    HomeActivity activity = (HomeActivity) getActivity();
                    activity.ivActionRightOne.post(new Runnable() {
                        @Override
                        public void run() {
                            activity.ivActionRightOne.callOnClick();
                        }
                    });
                }
                break;
            case R.id.ctv_task_1:
                // When Utils.checkLogin returns false, the branch stops without opening anything.
                if (!Utils.checkLogin(getActivity(), "请您先登录")) return;
                startActivity(new Intent(getActivity(), FragmentContainerActivity.class).putExtra("title_type", 5));
                break;
            case R.id.ctv_task_2:
                if (!Utils.checkLogin(getActivity(), "请您先登录")) return;
                String uInvite = PrefController.getAccount().getBody().uInvite;
                // The QR screen opens only when the stored account has a non-empty invite link.
                if (!TextUtils.isEmpty(uInvite)) {
                    startActivity(new Intent(getActivity(), QRCodeActivity.class)
                            .putExtra("link", uInvite));
                }
                break;
            default:
        }
    }

    /**
     * Each call sends two requests: the header count as type 1, and a page of ten tasks starting
     * at beginNum. The task request's type follows the cursor; for example, beginId "0" gives type
     * 0, while beginId "57" gives type 2 and raises pendingLoadMore.
     */
    private void postRequest() {
        Body body = new Body();
        OKHttpClient.doPost("https://app.headline.example/new/getDevote.php", new BaseModel(body), this, 1);

        body.put("amount", 10);
        body.put("beginNum", beginId);
        int listType = "0".equals(beginId) ? 0 : 2;
        if (listType == 2) pendingLoadMore++;
        OKHttpClient.doPost("https://app.headline.example/new/adtaskList.php", new BaseModel(body), this, listType);
    }

    /**
     * Sticky and main-thread: the last posted reward count is applied as soon as the fragment
     * registers, and setText always runs on the UI thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void rewardChangeJl(RewardCountEvent event) {
        ctv_task_3.setText(String.valueOf(event.lastRewardCount));
    }

    @Override
    public void onSuccess(String response, int requestType) {
        super.onSuccess(response, requestType);
        try {
            // Both indicators are stopped on any reply, whichever request it answers. Failures of
            // these calls are only logged.
            mRefreshLayout.refreshComplete();
            mRefreshLayout.loadMoreComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }

        switch (requestType) {
            // There is no break after a fresh reply, so it falls through to case 0 and a load-more
            // page is parsed and appended the same way as a first page.
            case 2:
                // A load-more page sent before the last refresh is ignored.
                pendingLoadMore--;
                if (staleLoadMore > 0) {
                    staleLoadMore--;
                    break;
                }
            case 0:
                // Clearing on the reply rather than in onRefresh keeps the old items on screen
                // until the first page arrives. Once a page is appended the cursor moves off "0",
                // so only the first page reply of a refresh clears the list.
                if ("0".equals(beginId)) {
                    beanList.clear();
                    adapter.notifyDataSetChanged();
                }

                AdTaskModel model = GsonUtil.fromJson(response, AdTaskModel.class);
                if (model.head.error_code == 0) {
                    List<AdTaskModel.BodyBean.InfosBean> infos = model.getBody().getInfos();
                    // When Utils.checkCollect rejects the page, the footer is set to its finished
                    // state and the list and cursor stay as they are.
                    if (!Utils.checkCollect(infos, 0)) {
                        ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
                        break;
                    }

                    // The last appended item's id becomes the next beginNum; for example, a page
                    // ending with id "57" makes the following load-more ask from "57".
                    beanList.addAll(infos);

                    //更新请求的参数
                    beginId = infos.get(infos.size() - 1).getId();
                    adapter.notifyDataSetChanged();
                } else {
                    ToastCtrl.getInstance().showToast(0, model.head.error_msg);
                }
                break;
            case 1:
                try {
                    // The count reply is read with org.json rather than Gson. A missing head or
                    // body throws, and the exception is only logged. The number is shown with the
                    // suffix 个, so 3 becomes "3个".
                    JSONObject json = new JSONObject(response);
                    JSONObject head = json.optJSONObject("head");
                    if (head.optInt("error_code") != 0) {
                        ToastCtrl.getInstance().showToast(0, head.optString("error_msg"));
                        break;
                    }

                    JSONObject body = json.optJSONObject("body");
                    ctv_task_2.setText(body.optInt("studentCon") + "个");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
        }
    }

    @Override
    public void onError(Exception e, int requestType) {
        super.onError(e, requestType);
        // Failed load-mores are counted off the same way as successful ones, so both counters stay
        // in step with the requests still outstanding.
        if (requestType == 2) {
            pendingLoadMore--;
            if (staleLoadMore > 0) staleLoadMore--;
        }
        try {
            mRefreshLayout.refreshComplete();
            mRefreshLayout.loadMoreComplete();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back presses are never consumed here, so the host activity handles them.
        return false;
    }

    @Override
    public void onRefresh() {
        // Skipped while a refresh is already running. The post defers autoRefresh to the layout's
        // message queue.
        if (!mRefreshLayout.isRefreshing()) {
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.autoRefresh();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the single register in onCreateView.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
