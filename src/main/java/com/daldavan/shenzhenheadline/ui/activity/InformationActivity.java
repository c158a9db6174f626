/*
 * Shows a list of information posts under a banner, with the category chosen from a spinner placed
 * in the action bar. Picking a spinner entry sets typeId and retitles the page and the report
 * button. It then requests the banners as request code 0 and the first page of posts as code 1.
 * Posts are paged by beginNum, a cursor taken from the cTime of the last loaded item and reset to
 * 0 to start over. onSuccess clears the list when beginNum is 0 and appends otherwise.
 * Pull-to-refresh and load-more both go through getInformationInfo, and onError only ends the
 * refresh and load animations.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.InformationAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.BannerEntity;
import com.daldavan.shenzhenheadline.model.FreeBannerModel;
import com.daldavan.shenzhenheadline.model.InformationModel;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.CustomTextView;
import com.daldavan.shenzhenheadline.utils.widget.RecyclerBanner;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯
 */

public class InformationActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Its label is swapped to the btnTexts entry matching the chosen spinner item.
     */
    private CustomTextView btnBao;          //一键报料
    /**
     * Spinner entries. Index i lines up with btnTexts[i] and with typeId 2 + i.
     */
    private String[] titles = {
            ResLoader.getString(R.string.home_section_eat),
            ResLoader.getString(R.string.home_section_buy_house),
            ResLoader.getString(R.string.home_section_gossip),
            ResLoader.getString(R.string.home_section_friend),
            ResLoader.getString(R.string.home_section_edu)};
    /**
     * Indexed with the same i as titles, so it must keep the same length and order.
     */
    private String[] btnTexts = {
            "我要约饭 >",
            "我要租房 >",
            "我要上传 >",
            "我要交友 >",
            "我要发帖 >"
    };
    /**
     * Overwritten from the title_type extra, default 1. It is sent with every banner and list
     * request.
     */
    private int typeId = 1;                 //默认数值
    private String title;
    private InformationAdapter adapter;
    private List<InformationModel.InformationBody.InformationInfo> infos;
    private RecyclerBanner homeBanner;
    /**
     * Shared with homeBanner. It is refilled in place when code 0 succeeds.
     */
    private List<BannerEntity> imageUrls = new ArrayList<>();
    /**
     * Paging cursor. 0 means first page, and any other value is the cTime of the last item shown.
     */
    private long beginNum = 0;
    private PullRefreshLayout mRefreshLayout;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        typeId = getIntent().getIntExtra("title_type", 1);
        init();
        initAction(1, "", "首页");
        initSpinner();
    }

    //初始化下拉框
    private void initSpinner() {
        // The stock title is hidden and the spinner is centred in actionHome in its place.
        findViewById(R.id.tvTitle).setVisibility(View.GONE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        Spinner spinner = new Spinner(this, Spinner.MODE_DIALOG);
        spinner.setPopupBackgroundResource(R.drawable.dialog_border);
        spinner.setDropDownWidth(Utils.dip2px(150));
        actionHome.addView(spinner, layoutParams);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
                R.layout.item_spinner_info,
                titles);
        adapter.setDropDownViewResource(android.R.layout.simple_list_item_checked);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (position > -1 && position < titles.length) {
                    // Maps spinner index to typeId: index 0 gives 2, and index 4 gives 6.
                    typeId = 2 + position;
                    title = titles[position];
                    // tvTitle is hidden but still receives the chosen title.
                    tvTitle.setText(title);
                    btnBao.setText(btnTexts[position]);
                    getBannerResponse();
                    refreshData();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // Selects entry typeId - 2; for example, title_type 4 selects index 2. onCreate never
        // calls the loaders directly. The first banner and list loads come from the listener
        // reacting to this selection.
        spinner.setSelection(typeId - 2, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The banner auto-plays only between onResume and onStop.
        if (homeBanner != null) {
            homeBanner.setPlaying(true);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (homeBanner != null) {
            homeBanner.setPlaying(false);
        }
    }

    /**
     * Resetting the cursor makes the next response replace the list instead of appending to it.
     */
    public void refreshData() {
        beginNum = 0;
        ((ClassicLoadView) mRefreshLayout.getFooterView()).loadStart();
        getInformationInfo();
    }

    private void init() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_info, baseLayout, false);
        mRefreshLayout = view.findViewById(R.id.refreshLayout);
        ListView listView = view.findViewById(R.id.iv_info);
        btnBao = view.findViewById(R.id.ctv_next_to_do);
        //初始化加载
        mRefreshLayout.setHeaderView(new ClassicHeader(this, null));
        mRefreshLayout.setFooterView(new ClassicLoadView(this, mRefreshLayout));
        //初始化刷新
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout pullRefreshLayout) {
                // loadStart re-enables the footer after an earlier loadFinish, so paging works
                // again after a refresh.
                beginNum = 0L;
                ((ClassicLoadView) mRefreshLayout.getFooterView()).loadStart();
                getInformationInfo();
            }

            @Override
            public void onLoading(PullRefreshLayout pullRefreshLayout) {
                // beginNum is left as is, so this fetches the page after the last item shown.
                getInformationInfo();
            }
        });
        btnBao.setOnClickListener(this);
        addToBase(view);
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_simple_banner, null);
        homeBanner = headerView.findViewById(R.id.simple_banner);
        homeBanner.setOnPagerClickListener(new RecyclerBanner.OnPagerClickListener<BannerEntity>() {
            @Override
            public void onClick(int position, BannerEntity entity) {
                // The cast holds because imageUrls is filled only from FreeBannerModel pics.
                FreeBannerModel.FreeBannerBody.BannerPic pic = (FreeBannerModel.FreeBannerBody.BannerPic) entity;
                if (TextUtils.isEmpty(pic.openClass)) {
                    // An empty openClass defaults to "1" before the target is resolved.
                    pic.openClass = "1";
                }
                // A null intent means the banner opens nothing.
                Intent intent = Utils.intentToActivityInOpenClass(pic.openClass, pic.link, InformationActivity.this,1);
                if (intent != null) {
                    intent.putExtra("fromActivity", title);
                    startActivity(intent);
                }
            }
        });
        homeBanner.setEntities(imageUrls);
        // The banner header takes list position 0, which shifts every post by one in onItemClick.
        listView.addHeaderView(headerView);
        infos = new ArrayList<>();
        adapter = new InformationAdapter(this, R.layout.list_item_foot_print, infos);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    private void getBannerResponse() {
        Body body = new Body();
        // The banner type is typeId offset by 45; for example, typeId 3 sends 48.
        body.put("typeId", typeId + 45);
        OKHttpClient.doPost("https://app.newsfeed.example/new/getPicList.php", new BaseModel(body), this, 0);
    }

    private void getInformationInfo() {
        // The progress dialog is dismissed when the code 1 response succeeds.
        showProgressDialog();
        Body body = new Body();
        body.put("typeId", typeId);
        body.put("beginNum", beginNum);
        // Requests 10 posts per page, starting after the beginNum cursor.
        body.put("amount", 10);
        OKHttpClient.doPost("https://app.newsfeed.example/new/getInfoList.php", new BaseModel(body), this, 1);
    }

    @Override
    protected boolean enableSlideClose() {
        return false;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.ctv_next_to_do:
                startActivity(new Intent(this, DiscloseActivity.class)
                        .putExtra("fromActivity", title).putExtra("title_type", typeId));
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracts 1 for the banner header at position 0. The header and posts without a link do
        // nothing.
        if (position < 1)
            return;
        InformationModel.InformationBody.InformationInfo informationInfo = infos.get(position - 1);
        if (TextUtils.isEmpty(informationInfo.link)) {
            return;
        }
        if (TextUtils.isEmpty(informationInfo.openClass)) {
            informationInfo.openClass = "1";
        }
        // openClass "3" opens WebActivity and "4" opens nothing. Any other value, including the
        // defaulted "1", opens NewsDetailActivity with title_type 3.
        switch (informationInfo.openClass) {
            case "3":
                startActivity(new Intent(this, WebActivity.class).putExtra("link", informationInfo.link));
                break;
            case "4":
                break;
            default:
                startActivity(new Intent(this, NewsDetailActivity.class).putExtra("link", informationInfo.link)
                .putExtra("title_type",3));
                break;
        }
    }

    @Override
    public void onSuccess(String response, int requestCode) {
        super.onSuccess(response, requestCode);
        try {
            switch (requestCode) {
                case 0:
                    // Replaces the banner list in place and hands it back to the banner.
                    imageUrls.clear();
                    imageUrls.addAll(GsonUtil.fromJson(response, FreeBannerModel.class).getBody().pics);
                    homeBanner.setEntities(imageUrls);
                    break;
                case 1:
                    try{
                        // Both indicators are closed whichever one started the request. The try
                        // keeps a failure here from skipping the list update.
                        mRefreshLayout.refreshComplete();
                        mRefreshLayout.loadMoreComplete();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    dismissProgressDialog();
                    InformationModel informationModel = GsonUtil.fromJson(response, InformationModel.class);
                    // A zero cursor means the response is a first page, so old posts are dropped.
                    if (beginNum == 0) {
                        infos.clear();
                    }
                    // When Utils.checkCollect accepts the list, the posts are appended and the
                    // cursor moves to the last item's cTime; for example, a last cTime of "12345"
                    // makes beginNum 12345. Otherwise the footer is marked finished.
                    if (Utils.checkCollect(informationModel.getBody().info, 0)) {
                        infos.addAll(informationModel.getBody().info);
                        beginNum = Long.parseLong(infos.get(infos.size() - 1).cTime);
                    } else {
                        ((ClassicLoadView)mRefreshLayout.getFooterView()).loadFinish();
                    }
                    adapter.notifyDataSetChanged();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e, int requestCode) {
        // Only the refresh and load animations are stopped. The list and the cursor are untouched,
        // so a retry asks for the same page.
        super.onError(e, requestCode);
        try{
            mRefreshLayout.refreshComplete();
            mRefreshLayout.loadMoreComplete();
        }catch (Exception e1){
            e1.printStackTrace();
        }
    }
}
