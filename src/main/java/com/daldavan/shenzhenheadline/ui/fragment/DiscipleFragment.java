/*
 * Shows the user's invited disciples, with summary totals in a list header. A pull-to-refresh,
 * started automatically when the fragment is first shown, sends two requests: the totals (id 2)
 * and the first page of the list (id 1). onSuccess sorts the replies by id. The list reply
 * replaces the rows, and the totals reply fills the header. When there are no rows, an empty
 * layout offers a button that opens the invite QR code.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.DevoteAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.DevoteModel;
import com.daldavan.shenzhenheadline.ui.activity.profile.QRCodeActivity;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiscipleFragment extends BaseHandlerFragment {


    private PullRefreshLayout mRefreshLayout;
    private DevoteAdapter adapter;
    /**
     * The list the adapter reads from. onSuccess clears and refills it in place and never replaces
     * it.
     */
    private List<DevoteModel.DevoteEntity> disciples;
    private TextView tv_disciple_count, tv_make_money_count;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.simple_refresh_layout, container, false);
        initData();
        initView(rootView);
        return rootView;
    }

    private void initData() {
        disciples = new ArrayList<>();
        adapter = new DevoteAdapter(getActivity(), R.layout.item_list_devote, disciples);
    }

    private void initView(View rootView) {
        mRefreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        final ListView lv_news = (ListView) rootView.findViewById(R.id.lv_news);
        RelativeLayout relativeLayout = (RelativeLayout) rootView.findViewById(R.id.rl_empty_wake_up);
        // The container is emptied and given the disciple empty layout, which ListView shows when
        // there are no rows.
        relativeLayout.removeAllViews();
        View empty = LayoutInflater.from(getActivity()).inflate(R.layout.empty_disciple_layout, relativeLayout
                , false);
        relativeLayout.addView(empty, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        empty.findViewById(R.id.ctv_receive_disciples).setOnClickListener(this);
        lv_news.setEmptyView(relativeLayout);
        mRefreshLayout.setHeaderView(new ClassicHeader(getActivity(), null));
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListenerAdapter() {
            @Override
            public void onRefresh(PullRefreshLayout view) {
                // Jumps back to the top so the refreshed first page is in view.
                lv_news.setSelection(0);
                // Both requests go out on every refresh, and their replies may come back in either
                // order.
                OKHttpClient.doPost("https://app.headline.example/new/getDevote.php", new BaseModel(new Body()), DiscipleFragment.this, 2);
                getListResponse();
            }
        });
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.header_my_disciple, lv_news, false);
        tv_disciple_count = (TextView) header.findViewById(R.id.tv_disciple_count);
        tv_make_money_count = (TextView) header.findViewById(R.id.tv_make_money_count);
        lv_news.setHeaderDividersEnabled(false);
        // The header counts as a ListView row above the adapter's items, so it scrolls with the
        // list.
        lv_news.addHeaderView(header);
        lv_news.setAdapter(adapter);
    }

    @Override
    protected void onFragmentFirstVisible() {
        // Posted so that autoRefresh runs after the layout is attached and measured.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        });
    }

    public void getListResponse() {
        Body body = new Body();
        // The offset is always "0", so each reply replaces the list with the first page only.
        body.put("beginNum", "0");
        OKHttpClient.doPost("https://app.headline.example/new/getDevoteList.php", new BaseModel(body), this, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctv_receive_disciples:
                // Passes the cached account's uInvite as the link extra.
                startActivity(new Intent(getActivity(), QRCodeActivity.class).putExtra("link", PrefController.getAccount().getBody().uInvite));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onSuccess(String res, int id) {
        super.onSuccess(res, id);
        switch (id) {
            case 1:
                try {
                    // The refresh animation ends before parsing, so it also stops when the reply
                    // is malformed.
                    mRefreshLayout.refreshComplete();
                    mRefreshLayout.refreshComplete();
                    DevoteModel model = GsonUtil.fromJson(res, DevoteModel.class);
                    if (model.head.error_code == 0) {
                        // Rows are replaced, not appended. An error code keeps the old rows and
                        // shows the server message.
                        disciples.clear();
                        // Rows are added only when Utils.checkCollect accepts the list. Otherwise
                        // an empty list is shown.
                        if (Utils.checkCollect(model.body.list, 0)) {
                            disciples.addAll(model.body.list);
                        }
                        adapter.notifyDataSetChanged();
                    } else
                        ToastCtrl.getInstance().showToast(0, model.head.error_msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    JSONObject resJson = new JSONObject(res);
                    JSONObject head = resJson.optJSONObject("head");
                    if (head.optInt("error_code") == 0) {
                        JSONObject body = resJson.optJSONObject("body");
                        DecimalFormat format2digit = new DecimalFormat("0.00");
                        int studentDevote = body.optInt("studentDevote");
                        // The devote total arrives in cents. For example, 2550 is shown as
                        // "25.50".
                        tv_make_money_count.setText(format2digit.format(studentDevote / 100f));
                        int studentCon = body.optInt("studentCon");
                        // studentCon is the count shown in tv_disciple_count. A missing key reads
                        // as 0 through optInt.
                        tv_disciple_count.setText(String.valueOf(studentCon));
                    } else
                        ToastCtrl.getInstance().showToast(0, head.optString("error_msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(Exception e, int id) {
        super.onError(e, id);
        // Ends the refresh animation for a failure of either request.
        mRefreshLayout.refreshComplete();
        mRefreshLayout.refreshComplete();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
