/*
 * Shows the user's gold and cash balances and the total income from the stored account. Below them
 * is a paged history list that switches between a gold log (listType 1) and a cash log (listType
 * 2). Tab clicks slide the indicator and call setListType, which empties the list and triggers
 * autoRefresh. The refresh listener then calls postResponse, which posts to the endpoint for the
 * current listType, using that listType as the request tag. onSuccess uses the tag to merge the
 * page into cashList, advance beginNum and set the adapter's row type. The balances are re-read
 * from preferences in every onResume.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.CashAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.CashDetailModel;
import com.daldavan.shenzhenheadline.model.CashItem;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.ui.activity.WebActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;
import com.daldavan.shenzhenheadline.utils.widget.ticker.TickerUtils;
import com.daldavan.shenzhenheadline.utils.widget.ticker.TickerView;
import com.huajiao.sdk.hjbase.utils.NumberUtils;
import com.nineoldandroids.animation.ObjectAnimator;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 收入明细页面，分金币与现金两个列表
 */
public class IncomeDetailActivity extends BaseActivity {
    /**
     * Used as the title and also passed as "fromActivity" to the rules web page, so that page can
     * label its back target.
     */
    private String title = "收入明细";
    private TextView tv_share_friends;
    private TickerView tickGold, tickCash;
    private CashAdapter cashAdapter;
    private List<CashItem> cashList;
    //列表最后一项的id，作为下次请求的beginNum；刷新时为0
    private long beginNum;
    private DecimalFormat decimalFormat;
    /**
     * -1 until onCreate sets 1; postResponse sends nothing for any value other than 1 or 2.
     */
    private int listType = -1;
    private Dialog shareDialog;
    private PullRefreshLayout mRefreshLayout;
    private View indicator;
    /**
     * Indicator translation targets for the gold and cash tabs, computed once in initView from the
     * screen width.
     */
    private int firstX, secondX;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(3, title, getIntent().getStringExtra("fromActivity"), "现金支出");
        View parentView = LayoutInflater.from(this).inflate(R.layout.activity_income_detail, baseLayout, false);
        initData();
        initView(parentView);
        addToBase(parentView);
        // Must be set before the delayed autoRefresh runs; otherwise the first postResponse would
        // see -1 and send no request.
        listType = 1;
        // Delayed so that the refresh layout has been laid out before autoRefresh starts its
        // animation.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        }, 100);
    }

    private void initData() {
        cashList = new ArrayList<>();
        decimalFormat = new DecimalFormat("0.00");
        cashAdapter = new CashAdapter(this, cashList);
    }

    private void initView(View parentView) {
        parentView.findViewById(R.id.tv_rule_4_gold).setOnClickListener(this);
        tv_share_friends = (TextView) parentView.findViewById(R.id.tv_share_friends);
        TextView tv_income_intro = (TextView) parentView.findViewById(R.id.tv_income_intro);

        //金币比例
        ((TextView) parentView.findViewById(R.id.tv_exchange_radio)).setText(getString(R.string.exchange_radio, PrefController.getUnit(), PrefController.getUnit()));

        tv_income_intro.setText(TextUtils.concat(
                getString(R.string.app_name), "兑换给用户的收入来自广告收入分成"));
        tickGold = (TickerView) parentView.findViewById(R.id.tick_gold);
        tickCash = (TickerView) parentView.findViewById(R.id.tick_cash);
        // Both tickers share the currency character list, interpolator and 2.5-second duration, so
        // the gold and cash values animate the same way.
        tickGold.setCharacterList(TickerUtils.getDefaultListForUSCurrency());
        tickGold.setAnimationInterpolator(new DecelerateInterpolator());
        tickGold.setAnimationDuration(2500);

        tickCash.setCharacterList(TickerUtils.getDefaultListForUSCurrency());
        tickCash.setAnimationInterpolator(new DecelerateInterpolator());
        tickCash.setAnimationDuration(2500);

        RecyclerView rv_income_details = (RecyclerView) parentView.findViewById(R.id.rv_income_details);
        mRefreshLayout = (PullRefreshLayout) parentView.findViewById(R.id.nest_refresh_layout);

        mRefreshLayout.setHeaderView(new ClassicHeader(IncomeDetailActivity.this, null));
        mRefreshLayout.setFooterView(new ClassicLoadView(IncomeDetailActivity.this, mRefreshLayout));
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout view) {
                beginNum = 0;
                ((ClassicLoadView) mRefreshLayout.getFooterView()).loadStart();
                postResponse();
            }

            @Override
            public void onLoading(PullRefreshLayout view) {
                postResponse();
            }
        });

        tv_share_friends.setOnClickListener(this);
        TextView tv_gold_tab = (TextView) parentView.findViewById(R.id.tv_gold_tab);
        tv_gold_tab.setOnClickListener(this);
        tv_gold_tab.setText(PrefController.getUnit());

        parentView.findViewById(R.id.tv_money_tab).setOnClickListener(this);
        indicator = parentView.findViewById(R.id.indicator_income_detail);
        // tvRight is the "现金支出" action set by initAction; clicking it opens
        // SpendingDetailActivity.
        tvRight.setTextColor(ResLoader.getColor(R.color.text_red));

        float screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Places the indicator near a quarter of the screen width, minus 25dp. For example, on a
        // 1080px-wide screen, firstX = 270 - dip2px(25) and secondX = 810 - dip2px(25).
        firstX = ((int) (screenWidth / 4F) - Utils.dip2px(25F));
        secondX = ((int) (3 * screenWidth / 4F) - Utils.dip2px(25F));
        indicator.setTranslationX(firstX);

        rv_income_details.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration cashItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        cashItemDecoration.setDrawable(ResLoader.getDrawable(R.drawable.gray_line));
        rv_income_details.addItemDecoration(cashItemDecoration);
        rv_income_details.setAdapter(cashAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRight:
                startActivity(new Intent(this, SpendingDetailActivity.class));
                break;
            case R.id.tv_gold_tab:
            case R.id.tv_money_tab:
                // Animates the indicator to the tab that was clicked over 200ms; the list switch
                // below runs at the same time.
                final ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(indicator, "translationX", v.getId() == R.id.tv_gold_tab ? firstX : secondX);
                objectAnimator.setDuration(200);
                objectAnimator.start();
                // A click on the tab that is already selected does nothing further, because
                // setListType compares against the current type.
                setListType(v.getId() == R.id.tv_gold_tab ? 1 : 2);
                break;
            case R.id.tv_rule_4_gold:
                startActivity(new Intent(this, WebActivity.class).putExtra("link", "").putExtra("fromActivity", title));
                break;
            case R.id.tv_share_friends:
                // The dialog is created once and reused on later clicks.
                if (shareDialog == null) {
                    shareDialog = DialogUtils.createShareDialog(R.layout.share_dialog, this, "");
                }
                shareDialog.show();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //每次显示时刷新金币、现金和累积收入
        UserModel.BodyBean userInfo = PrefController.getAccount().getBody();
        // Balances are re-read from the stored account on every resume, so values changed on other
        // screens show up on return.
        tickGold.setText(NumberUtils.parseInt(userInfo.integral, 0) + PrefController.getUnit(), true);
        // Cash is stored in cents. For example, cash "1234" becomes 12.34F, which formats as
        // "12.34" before the "元现金" suffix.
        tickCash.setText(decimalFormat.format(NumberUtils.parseInt(userInfo.cash, 0) / 100F) + "元现金");
        // sumcon is also in cents and goes through the same two-decimal format.
        tv_share_friends.setText(TextUtils.concat("累积收入", decimalFormat.format(userInfo.sumcon / 100F), "元 炫耀一下"));
    }

    private void setListType(int listType) {
        //listType 1为金币明细 2为现金明细
        if (this.listType != listType) {
            this.listType = listType;
            beginNum = 0;
            // The count is captured before the clear, because notifyItemRangeRemoved needs the
            // number of rows that were removed.
            int itemCount = cashList.size();
            cashList.clear();
            cashAdapter.notifyItemRangeRemoved(0, itemCount);
            // Posted rather than called directly, so autoRefresh runs after the removal has been
            // processed; it then sends the request with beginNum 0.
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.autoRefresh();
                }
            });
        }
    }


    private void postResponse() {
        Body body = new Body();
        // The server's type field is 0 for the gold log and 1 for the cash log, so it is offset by
        // one from listType.
        body.put("type", listType == 1 ? 0 : 1);
        body.put("amount", 10);
        body.put("beginNum", beginNum);
        switch (listType) {
            case 1:
                // listType doubles as the tag, which lets onSuccess tell the two logs apart and
                // set the matching adapter row type.
                OKHttpClient.doPost("https://app.newsapp.example/new/getIntegraLog.php", new BaseModel(body), this, listType);
                break;
            case 2:
                OKHttpClient.doPost("https://app.newsapp.example/new/getCashLog.php", new BaseModel(body), this, listType);
                break;
        }
    }


    @Override
    public void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        switch (tag) {
            case 1:
            case 2:
                if (tag != listType) {
                    break;
                }
                try {
                    // Both indicators are ended before parsing, so a parse failure caught below
                    // still leaves the layout usable.
                    mRefreshLayout.refreshComplete();
                    mRefreshLayout.loadMoreComplete();
                    CashDetailModel cashDetailModel = GsonUtil.fromJson(response, CashDetailModel.class);
                    if (cashDetailModel.getHead().error_code == 0) {
                        // A zero cursor means a refresh or a tab switch, so existing rows are
                        // replaced rather than appended to.
                        if (beginNum == 0) {
                            cashList.clear();
                        }
                        cashList.addAll(cashDetailModel.getBody().lists);
                    } else {
                        ToastCtrl.getInstance().showToast(0, cashDetailModel.getHead().error_msg);
                    }

                    if (Utils.checkCollect(cashDetailModel.getBody().lists, 0)) {
                        // For example, if the last entry has id "57", the next load-more sends
                        // beginNum 57.
                        beginNum = NumberUtils.parseLong(cashDetailModel.getBody().lists.get(cashDetailModel.getBody().lists.size() - 1).id, 0);
                    } else {
                        ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
                        if (!Utils.checkCollect(cashDetailModel.getBody().lists, 0)) {

                            // An empty page marks the footer as finished and tells the user there
                            // is no more data.
                            ToastCtrl.getInstance().showToast(0, R.string.no_more_data);
                        }
                    }

                    // Applied on every reply, so the rows render in the gold or cash style that
                    // matches the log just received.
                    cashAdapter.setItemType(tag);
                    cashAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(Exception e, int tag) {
        super.onError(e, tag);
        // A failure marks the footer as finished, which stops further load-more until a
        // pull-to-refresh calls loadStart again.
        mRefreshLayout.refreshComplete();
        ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
    }
}
