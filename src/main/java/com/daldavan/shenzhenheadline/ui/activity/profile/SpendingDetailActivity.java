/*
 * Shows a paged list of cash spending records fetched from the server. Pull-to-refresh restarts
 * from the first page, and pull-up loading appends the next page. onCreate builds the list and
 * adapter, wires the refresh layout, then starts an automatic refresh shortly afterwards. Every
 * refresh or load goes through postResponse, whose reply arrives in onSuccess with request code 1.
 * beginNum is the shared paging cursor: a refresh resets it to 0, and each non-empty page advances
 * it to the id of that page's last record.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.CashAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.CashDetailModel;
import com.daldavan.shenzhenheadline.model.CashItem;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.util.ArrayList;

public class SpendingDetailActivity extends BaseActivity{
    private static final String title = "现金支出";

    private CashAdapter cashAdapter;
    private PullRefreshLayout mRefreshLayout;
    /**
     * Paging cursor sent as beginNum: 0 asks for the first page; otherwise it holds the id of the
     * last record already received, parsed from the previous page.
     */
    private long beginNum;
    private ArrayList<CashItem> cashList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without attaching, so the views can be set up before addToBase places the
        // layout.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_spending_detail,baseLayout , false);
        initData();
        initView(view);
        initAction(1,title,getIntent().getStringExtra("fromActivity"));
        addToBase(view);
        // The refresh is posted on the refresh layout with a 150 ms delay, so it runs after the
        // view has been added to the base layout rather than inside onCreate.
        mRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        },150);
    }

    private void initData(){
        cashList = new ArrayList<>();
        cashAdapter = new CashAdapter(this,cashList);
        cashAdapter.setItemType(2);
    }

    private void initView(View view){
        mRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.nested_refresh_layout);
        RecyclerView rv_cash_detail = (RecyclerView) view.findViewById(R.id.rv_cash_detail);
        mRefreshLayout.setHeaderView(new ClassicHeader(this, null));
        mRefreshLayout.setFooterView(new ClassicLoadView(this,mRefreshLayout));
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout layout) {
                // Resetting the cursor makes the reply replace the list instead of appending.
                // loadStart is the counterpart of the loadFinish call made when a page comes back
                // empty.
                beginNum = 0;
                ((ClassicLoadView)mRefreshLayout.getFooterView()).loadStart();
                postResponse();
            }

            @Override
            public void onLoading(PullRefreshLayout nestedRefreshLayout) {
                // Load-more keeps the current cursor, so the request asks for records after the
                // last id already received.
                postResponse();
            }
        });
        rv_cash_detail.setLayoutManager(new LinearLayoutManager(this));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this,DividerItemDecoration.VERTICAL);
        itemDecoration.setDrawable(ResLoader.getDrawable(R.drawable.gray_line));
        rv_cash_detail.addItemDecoration(itemDecoration);
        rv_cash_detail.setAdapter(cashAdapter);
    }

    private void postResponse(){
        showProgressDialog();
        Body body = new Body();
        // Each request carries a fixed type and an amount of 10 together with the current cursor.
        body.put("type",2);
        body.put("amount",10);
        body.put("beginNum",beginNum);
        OKHttpClient.doPost("https://app.headline.example/new/getCashLog.php",new BaseModel(body),this,1);
    }

    @Override
    public void onSuccess(String response,int requestCode) {
        dismissProgressDialog();
        // beginNum still holds the value the request was sent with. So 0 means this reply answers
        // a refresh and the header is closed; any other value closes the footer's load-more state.
        if(beginNum==0){
            mRefreshLayout.refreshComplete();
        }else{
            mRefreshLayout.loadMoreComplete();
        }
        super.onSuccess(response,requestCode);
        if(requestCode == 1){
            try{
                CashDetailModel model = GsonUtil.fromJson(response,CashDetailModel.class);
                if(model.getHead().error_code == 0){
                    if(beginNum==0){
                        // A first page replaces everything: after two loaded pages and a refresh,
                        // the old rows are dropped before the new ones are added.
                        cashList.clear();
                    }
                    if(Utils.checkCollect(model.getBody().lists,0)){
                        // The cursor advances to the last record's id, with 0 as the fallback
                        // passed to parseLong. The list handed to the adapter is then extended in
                        // place.
                        beginNum = NumberUtils.parseLong(model.getBody().lists.get(model.getBody().lists.size()-1).id,0);
                        cashList.addAll(model.getBody().lists);
                    }else{
                        ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
                        ToastCtrl.getInstance().showToast(0,"没有更多数据了");
                    }
                }else{
                    ToastCtrl.getInstance().showToast(0,model.getHead().error_msg);
                }
                // Runs after both the success and the server-error branch, so the adapter is
                // refreshed after every parsed reply.
                cashAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
