/*
 * Lists the user's disciples who have been inactive for more than three days, and tapping any row
 * opens an invite share dialog. A pull-to-refresh layout drives every fetch: pull-down and
 * load-more both call postNetWork, and its reply comes back to onSuccess with request code 1,
 * where the list is rebuilt and the adapter notified. The adapter and the ListView share one
 * ArrayList created in initData, so initData must run before initView attaches the adapter. The
 * first load starts at the end of initView by clicking the empty view from code, and the rules and
 * share dialogs are built on first use and then reused.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.DevoteAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.DevoteModel;
import com.daldavan.shenzhenheadline.ui.activity.profile.QRCodeActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.util.ArrayList;

public class WakeUpDisciplesActivity extends BaseActivity {

    private PullRefreshLayout mRefreshLayout;
    private Dialog shareDialog;
    private Dialog ruleDialog;
    /**
     * The adapter holds this same instance, so it is cleared and refilled in place before
     * notifyDataSetChanged; replacing it with a new list would leave the adapter showing the old
     * one.
     */
    private ArrayList<DevoteModel.DevoteEntity> list;
    private DevoteAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_wake_up_disciples, baseLayout, false);
        initAction(1, "唤醒徒弟",getIntent().getStringExtra("fromActivity"));
        addToBase(view);
        // initData must come first: initView hands the adapter to the ListView, and the adapter is
        // null until initData builds it.
        initData();
        initView(view);
    }

    private void initData() {
        list = new ArrayList<>();
        adapter = new DevoteAdapter(this, R.layout.item_devote, list);
    }

    private void initView(View view) {
        view.findViewById(R.id.ctv_show_rule).setOnClickListener(this);
        // These clicks, and the empty view's below, are routed to this activity's onClick switch.
        view.findViewById(R.id.tv_receive_disciple).setOnClickListener(this);
        ((TextView) (view.findViewById(R.id.tv_wake_up_rule)))
                .setText(Html.fromHtml("您获得 <font color=#FF8425>" + PrefController.getGlobalNumber("TEACHERWAKE", 1000) + "</font> " + PrefController.getUnit() +
                        "  徒弟得 <font color=#FF8425>" + PrefController.getGlobalNumber("STUDENTWAKE", 300) + "</font> " + PrefController.getUnit()));


        mRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.refresh_layout);
        mRefreshLayout.setHeaderView(new ClassicHeader(this, null));
        // Pull-down and load-more send the same first-page request, so loading more fetches from
        // the start again rather than appending a further page.
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout view) {
                postNetWork();
            }

            @Override
            public void onLoading(PullRefreshLayout view) {
                postNetWork();
            }
        });


        ListView lvDisciples = (ListView) view.findViewById(R.id.lv_disciples);
        lvDisciples.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Created on the first row tap and reused afterwards; every row opens the same
                // dialog whatever its position.
                if (shareDialog == null) {
                    shareDialog = DialogUtils.createShareDialog(R.layout.share_invite_dialog, WakeUpDisciplesActivity.this, "");
                }

                shareDialog.show();
            }
        });
        lvDisciples.setAdapter(adapter);
        View emptyV = view.findViewById(R.id.rl_empty_wake_up);
        emptyV.setOnClickListener(this);
        lvDisciples.setEmptyView(emptyV);
        // The simulated click takes the rl_empty_wake_up branch of onClick, which starts the first
        // automatic refresh.
        emptyV.callOnClick();
    }

    private void postNetWork() {
        Body body = new Body();
        // beginNum is always 0, and onSuccess replaces the whole list with each reply.
        body.put("beginNum", 0);
        // Request code 1 is the one onSuccess checks before parsing the reply.
        OKHttpClient.doPost("https://app.news.example/new/getDevoteList.php", new BaseModel(body), this, 1);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ctv_show_rule:
                // The dialog texts are filled only when it is first built; later shows reuse them
                // unchanged.
                if (ruleDialog == null) {
                    ruleDialog = DialogUtils.createDialog(this, R.layout.dialog_wake_up_disciple_rule,
                            -1, -1, R.style.CenterDialogScale, Gravity.CENTER, false);

                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ruleDialog.dismiss();
                        }
                    };

                    TextView ruleTextView = (TextView) (ruleDialog.findViewById(R.id.tv_dialog_wake_up_title));
                    TextView wake_up_rule_1 = ((TextView) (ruleDialog.findViewById(R.id.tv_wake_up_rule_1)));
                    TextView wake_up_rule_2 = ((TextView) (ruleDialog.findViewById(R.id.tv_wake_up_rule_2)));

                    wake_up_rule_1.setText(getString(R.string.wake_up_rule_1, getString(R.string.app_name)));
                    ruleTextView.setText("每成功唤醒一个徒弟,您得" + PrefController.getGlobalNumber("TEACHERWAKE", 1000)
                            + PrefController.getUnit() + ",徒弟得" + PrefController.getGlobalNumber("STUDENTWAKE", 300)
                            + PrefController.getUnit() + ",唤醒徒弟越多,奖励越多");
                    wake_up_rule_2.setText(getString(R.string.wake_up_rule_2, PrefController.getUnit()));
                    ruleDialog.findViewById(R.id.ctv_know).setOnClickListener(listener);
                    ruleDialog.findViewById(R.id.iv_close_dialog).setOnClickListener(listener);
                }
                ruleDialog.show();
                break;
            case R.id.rl_empty_wake_up:
                // No new refresh is started while one is running; post runs autoRefresh later on
                // the UI thread, after the current work such as onCreate has finished.
                if (!mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            mRefreshLayout.autoRefresh();
                        }
                    });
                }
                break;
            case R.id.tv_receive_disciple:
                startActivity(new Intent(this, QRCodeActivity.class).putExtra("link", PrefController.getAccount().getBody().uInvite));
                break;
        }
    }

    @Override
    public void onSuccess(String json, int requestCode) {
        super.onSuccess(json, requestCode);
        // Both indicators are stopped for every reply, whichever gesture started the request.
        mRefreshLayout.refreshComplete();
        mRefreshLayout.loadMoreComplete();
        if (requestCode == 1) {
            try {
                DevoteModel model = GsonUtil.fromJson(json, DevoteModel.class);
                if (model.head.error_code == 0) {
                    // Rows are cleared only on error_code 0, so a failed reply keeps the previous
                    // rows.
                    list.clear();
                    if(Utils.checkCollect(model.body.list, 0)){
                        // lastTime is compared in seconds, hence the division by 1000.
                        long curr = System.currentTimeMillis() / 1000;
                        for (DevoteModel.DevoteEntity entity : model.body.list) {
                            // A missing or unparsable lastTime gives 0 and the entry is dropped.
                            // The day count uses integer division: a gap of 336960 s gives 93
                            // hours, then 3 days, which is not above 3, so the entry is excluded;
                            // four full days are needed.
                            long time = NumberUtils.parseLong(entity.lastTime, 0);
                            // only disciples inactive for more than three days
                            if (time != 0 && (curr - time) / 3600 / 24 > 3) {
                                list.add(entity);
                            }
                        }
                    }else {
                        // When no list comes back, the footer is told there is nothing more to
                        // load, and the cleared list leaves the empty view showing.
                        ClassicLoadView loadView = (ClassicLoadView) mRefreshLayout.getFooterView();
                        if (loadView != null){
                            loadView.loadFinish();
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // A non-zero error_code shows the server message as a toast and leaves the
                    // list untouched.
                    ToastCtrl.getInstance().showToast(0, model.head.error_msg);
                }
            } catch (Exception e) {
                // Parse failures are only logged; the indicators were already stopped above.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Exception e, int requestCode) {
        // The indicators are stopped before the base handler runs, so a failed request does not
        // leave a spinner turning.
        mRefreshLayout.refreshComplete();
        mRefreshLayout.loadMoreComplete();
        super.onError(e, requestCode);
    }
}
