/*
 * Lists activities in three tabs (hot, in progress, finished) below a looping banner, with
 * pull-to-refresh, load-more paging and an area/time filter dialog. Each tab keeps its own list in
 * sparseArray, and the single FreeListAdapter is pointed at the current tab's list. begin is the
 * paging cursor: "0" for a fresh load, otherwise the activeBeginTime of the last item loaded. A
 * refresh posts the banner request with id 0 and the list request with id activeTag; onSuccess
 * routes each reply by that id. onFragmentFirstVisible relies on initView having already created
 * mRefreshLayout.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.ActiveBannerAdapter;
import com.daldavan.shenzhenheadline.adapter.FreeListAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.BannerEntity;
import com.daldavan.shenzhenheadline.interfaces.OnItemClickListener;
import com.daldavan.shenzhenheadline.model.FreeBannerModel;
import com.daldavan.shenzhenheadline.model.FreeListModel;
import com.daldavan.shenzhenheadline.ui.activity.ActiveDetailActivity;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.ViewUtils;
import com.daldavan.shenzhenheadline.utils.library.ClipViewPager;
import com.daldavan.shenzhenheadline.utils.library.ScalePageTransformer;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;
import com.daldavan.shenzhenheadline.utils.widget.wheel.AbstractWheel;
import com.daldavan.shenzhenheadline.utils.widget.wheel.OnWheelChangedListener;
import com.daldavan.shenzhenheadline.utils.widget.wheel.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动
 */

public class ActiveFragment extends BaseHandlerFragment implements View.OnClickListener, AdapterView.OnItemClickListener, OnWheelChangedListener {


    /**
     * Each tab id is also the "mood" value sent to the server, the key in sparseArray and the
     * response id of list requests, so none of them may equal the banner id 0.
     */
    private static final int ACTIVE_TAG_HOT = 1;
    private static final int ACTIVE_TAG_PROCESSING = 2;
    private static final int ACTIVE_TAG_FINISH = 3;
    private View rootView;
    private AbstractWheel wvvWheel_one;
    private AbstractWheel wvvWheel_two;
    private Dialog chooseDialog;
    private String[] areaArr;
    /**
     * These two filter values go with every list request. selectArea holds the chosen area string,
     * and secondIndex holds the time wheel index, with index 0 sent as 5.
     */
    private String selectArea = "全部"; //地区 默认全部
    private int secondIndex = 5;//默认全部
    /**
     * The paging cursor is kept as a string because it is sent as-is in the beginNum field.
     */
    private String begin = "0";
    private FreeListAdapter mAdapter;
    private PullRefreshLayout mRefreshLayout;
    private View indication;
    /**
     * The adapter holds these same list objects, so clearing or adding to them changes the rows
     * shown once notifyDataSetChanged runs.
     */
    private SparseArray<List<FreeListModel.FreeListBody.FreeActive>> sparseArray;
    private int activeTag;
    private ClipViewPager vpActiveBanner;
    private ActiveBannerAdapter activeBannerAdapter;
    private TextView tv_gallery_title;
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * This list is the banner adapter's data, and the page listener and the banner click handler
     * also index into it.
     */
    private List<BannerEntity> banners;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept across view recreation, so inflating and initializing happen once and
        // later calls return the same view. initData runs first because initView hands mAdapter to
        // the list view.
        if (rootView == null) {
            rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_active, container, false);
            initData();
            initView(rootView);
        }
        return rootView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        // post queues autoRefresh on the view's message queue instead of running it inside the
        // visibility callback.
        mRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.autoRefresh();
            }
        });
    }

    private void initView(View view) {
        TextView tv_hot = (TextView) view.findViewById(R.id.tv_active_hot);
        // Each tab label's text size is adjusted so its text fits a 60 dp width.
        ViewUtils.adjustTvTextSize(tv_hot, Utils.dip2px(60),tv_hot.getText().toString().trim());
        tv_hot.setOnClickListener(this);

        TextView tv_processing = (TextView) view.findViewById(R.id.tv_active_processing);
        ViewUtils.adjustTvTextSize(tv_processing, Utils.dip2px(60),tv_processing.getText().toString().trim());
        tv_processing.setOnClickListener(this);

        TextView tv_finish = (TextView) view.findViewById(R.id.tv_active_finish);
        ViewUtils.adjustTvTextSize(tv_finish, Utils.dip2px(60),tv_finish.getText().toString().trim());
        tv_finish.setOnClickListener(this);

        View fl_action_active = view.findViewById(R.id.iv_active_filter);
        fl_action_active.setOnClickListener(this);

        indication = view.findViewById(R.id.tv_active_indication);

        mRefreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        ListView lvFree = (ListView) view.findViewById(R.id.lvFree);
        lvFree.setAdapter(mAdapter);
        lvFree.setOnItemClickListener(this);

        // 设置下拉view和加载更多view
        mRefreshLayout.setHeaderView(new ClassicHeader(getActivity(),null));
        mRefreshLayout.setFooterView(new ClassicLoadView(getActivity(), mRefreshLayout));
        // 设置刷新监听
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout layout) {
                /////此处获取最新的
                begin = "0";
                // The refresh sets the cursor back to "0", so the list reply replaces the tab
                // lists instead of appending. It also scrolls to the top and puts the footer back
                // into its loading state.
                lvFree.setSelection(0);
                ((ClassicLoadView)mRefreshLayout.getFooterView()).loadStart();

                // Banner request uses response id 0 and the list request the tab's activeTag (1 to
                // 3); onSuccess and onError switch on these ids.
                OKHttpClient.doPost("https://app.headline.example/new/getActiveShow.php",new BaseModel(new Body()),ActiveFragment.this,0);

                getFreeListResponse();
            }

            @Override
            public void onLoading(PullRefreshLayout layout) {
                // Load-more reuses begin, which by now holds the last loaded item's
                // activeBeginTime.
                getFreeListResponse();
            }
        });


        //头部banner
        View headView = View.inflate(getActivity(), R.layout.list_head_free_new, null);
        vpActiveBanner = (ClipViewPager) headView.findViewById(R.id.vp_active_gallery);
        headView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touches on the header area are forwarded to the pager, so swipes anywhere on the
                // header move the banner.
                return vpActiveBanner.dispatchTouchEvent(event);
            }
        });



        vpActiveBanner.setPageMargin((int) ResLoader.getDimention(R.dimen.margin_normal));// 设置page间间距
        vpActiveBanner.setPageTransformer(true, new ScalePageTransformer());
        tv_gallery_title = (TextView) headView.findViewById(R.id.tv_gallery_title);

        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page 0 and page banners.size()+1 are treated as copies of the last and first
                // banner. With 3 banners, page 0 maps to 3 and page 4 maps to 1, and the title is
                // read from banners.get(realPosition - 1). When the two differ the pager jumps
                // without animation to the real page, so swiping keeps wrapping around.
                int realPosition = position == 0 ? banners.size() : (position == banners.size() + 1 ? 1 : position);
                tv_gallery_title.setText(banners.get(realPosition - 1).getTitle());
                if (position != realPosition) {
                    vpActiveBanner.setCurrentItem(realPosition, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        vpActiveBanner.addOnPageChangeListener(pageChangeListener);


        activeBannerAdapter = new ActiveBannerAdapter(getActivity());
        vpActiveBanner.setAdapter(activeBannerAdapter);

        lvFree.addHeaderView(headView);

        activeBannerAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                //根据openClass值展开响应内容
                FreeBannerModel.FreeBannerBody.BannerPic bannerPic = (FreeBannerModel.FreeBannerBody.BannerPic) banners.get(position);
                // The banner position is used directly as an index into banners. An empty
                // openClass is set to "1" in the banner object itself, and a null intent means
                // nothing is started.
                if (StringUtils.isEmpty(bannerPic.openClass)){
                    bannerPic.openClass = "1";
                }
                Intent intent = Utils.intentToActivityInOpenClass(bannerPic.openClass, bannerPic.link,getActivity(),1);

                if (intent != null) {
                    intent.putExtra("fromActivity","免费");
                    startActivity(intent);
                }

            }
        });
        //筛选区域
        chooseDialog = DialogUtils.createDoubleChooseDialog(getActivity());
        chooseDialog.findViewById(R.id.tvReset).setOnClickListener(this);
        chooseDialog.findViewById(R.id.tvConfrim).setOnClickListener(this);
        wvvWheel_one = (AbstractWheel) chooseDialog.findViewById(R.id.wvvWheel_one);
        wvvWheel_two = (AbstractWheel) chooseDialog.findViewById(R.id.wvvWheel_two);
        // Only the area strings are kept, because onChanged maps the area wheel index to its
        // string; the time wheel sends only its index.
        areaArr = ResLoader.getStringArray(R.array.active_area_type);

        String[] timeArr = ResLoader.getStringArray(R.array.active_time_type);
        wvvWheel_one.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), areaArr));
        wvvWheel_two.setViewAdapter(new ArrayWheelAdapter<String>(getActivity(), timeArr));
        wvvWheel_one.addChangingListener(this);
        wvvWheel_two.addChangingListener(this);

    }

    private void initData() {
        banners = new ArrayList<>();
        sparseArray = new SparseArray<>();
        // One empty list is created per tab; the view starts on the hot tab with the adapter bound
        // to that tab's list.
        sparseArray.append(ACTIVE_TAG_HOT, new ArrayList<FreeListModel.FreeListBody.FreeActive>());
        sparseArray.append(ACTIVE_TAG_PROCESSING, new ArrayList<FreeListModel.FreeListBody.FreeActive>());
        sparseArray.append(ACTIVE_TAG_FINISH, new ArrayList<FreeListModel.FreeListBody.FreeActive>());
        activeTag = ACTIVE_TAG_HOT;
        mAdapter = new FreeListAdapter(getActivity(), R.layout.item_list_active,sparseArray.get(activeTag));

        selectArea = "全部"; //地区 默认全部
        secondIndex = 5;
    }

    private void getFreeListResponse() {
        Body body = new Body();
        body.put("mood",activeTag);//活动状态 1=热门 2=进行中 3=已结束
        body.put("area",selectArea);
        body.put("sTime",secondIndex+"");
        // userId is an empty string when no account is stored. The page size is fixed at 10, and
        // response id activeTag tells onSuccess which tab asked.
        body.put("userId", PrefController.getAccount() != null ? PrefController.getAccount().getBody().userId : "");
        body.put("typeId","0");
        body.put("beginNum",begin);
        body.put("amount","10");
        OKHttpClient.doPost("https://app.headline.example/new/getActiveList.php", new BaseModel(body) ,this,activeTag);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_active_filter:
                chooseDialog.show();
                break;
            case R.id.tvConfrim://筛选确认
                chooseDialog.dismiss();
                // Confirming the filter restarts the current tab from "0". That reply clears all
                // three lists, so the other tabs fetch again when next selected, because
                // cutOverPage requests whenever a list is empty.
                begin = "0";
                getFreeListResponse();
                break;
            case R.id.tvReset://重置
                // Reset only moves the wheels and sends no request; the filters are applied on the
                // next confirm.
                wvvWheel_one.setCurrentItem(0);
                wvvWheel_two.setCurrentItem(0);
                break;
            case R.id.tv_active_finish:
                // The second argument is the indicator offset in dp: 0 for hot, 69.6 for in
                // progress and 139.2 for finished. cutOverPage converts it to pixels.
                cutOverPage(ACTIVE_TAG_FINISH,1*69.6F*2);
                break;
            case R.id.tv_active_hot:
                cutOverPage(ACTIVE_TAG_HOT,0);
                break;
            case R.id.tv_active_processing:
                cutOverPage(ACTIVE_TAG_PROCESSING,1*69.6F);
                break;
        }
    }

    private void cutOverPage(int activeTag, float coordinate) {
        // Selecting the tab that is already current does nothing. If the target tab already has
        // items, begin moves to its last item's activeBeginTime and no request is sent, so the
        // next load-more continues that tab. If it is empty, the tab is fetched from "0".
        if (this.activeTag != activeTag){
            this.activeTag = activeTag;
            List<FreeListModel.FreeListBody.FreeActive> tempList = sparseArray.get(activeTag);
            if (Utils.checkCollect(tempList,0)){//如果存在数据 则beginNum为最后一条的beginTime
                begin = tempList.get(tempList.size()-1).activeBeginTime;
            }
            else {//若没数据，则从头请求
                begin = "0";
                getFreeListResponse();//请求数据
            }

            // The adapter switches lists before any reply arrives, and list replies for the
            // previous tab are then dropped in onSuccess.
            mAdapter.setList(tempList);
            mAdapter.notifyDataSetChanged();

            // The indicator slides to the tab's offset over 500 ms.
            ObjectAnimator animator = ObjectAnimator.ofFloat(indication,"translationX",Utils.dip2px(coordinate));
            animator.setDuration(500);
            animator.start();

        }
    }

    @Override
    public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
        switch (wheel.getId()) {
            case R.id.wvvWheel_one:
                selectArea = areaArr[newValue];
                break;
            case R.id.wvvWheel_two:
                // Time wheel index 0 is sent as 5; any other index is sent as itself, so index 3
                // sends "3".
                if (newValue == 0) {
                    secondIndex = 5;
                } else {
                    secondIndex = newValue;
                }
                break;
        }
    }

    @Override
    public void onSuccess(String result, int responseId) {
        super.onSuccess(result, responseId);
        switch (responseId){
            case 0://广告
                try {
                    // banners is cleared before parsing, so if parsing throws, the page listener
                    // and the banner click handler see an empty list.
                    banners.clear();
                    FreeBannerModel bannerModel = GsonUtil.fromJson(result,FreeBannerModel.class);
                    if (Utils.checkCollect(bannerModel.getBody().pics,0)){
                        banners.addAll(bannerModel.getBody().pics);
                        activeBannerAdapter.setData(banners);

                        if (banners.size() > 1) {
                            // With several banners the pager opens on page 1, which is the first
                            // real banner given the wraparound pages, keeps every page
                            // offscreen-loaded and turns looping on. A single banner opens on page
                            // 0 without looping.
                            vpActiveBanner.setCurrentItem(1);//设为第一页
                            vpActiveBanner.setOffscreenPageLimit(banners.size());
                            //banner标题
                            tv_gallery_title.setText(banners.get(0).getTitle());

                            vpActiveBanner.setLoop(true);
                        } else if (banners.size() == 1) {
                            vpActiveBanner.setCurrentItem(0);//设为第一页
                            vpActiveBanner.setOffscreenPageLimit(1);
                            //banner标题
                            tv_gallery_title.setText(banners.get(0).getTitle());
                        } else {
                            tv_gallery_title.setText(null);
                        }
                    }
                    else {//没有数据的时候
                        // With no pictures, one empty BannerPic is added so the adapter has a page
                        // to show. The inner classes need outer instances, which is why temp is
                        // built first.
                        FreeBannerModel.FreeBannerBody temp = new FreeBannerModel().new FreeBannerBody();
                        FreeBannerModel.FreeBannerBody.BannerPic bannerPic = temp.new BannerPic();
                        banners.add(bannerPic );
                        activeBannerAdapter.setData(banners);
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
            case ACTIVE_TAG_HOT://列表信息
            case ACTIVE_TAG_PROCESSING:
            case ACTIVE_TAG_FINISH:
                try {
                    // Both the refresh and load-more indicators stop for every list reply,
                    // including one for a tab that is no longer current.
                    mRefreshLayout.refreshComplete();
                    mRefreshLayout.loadMoreComplete();
                }catch (Exception e){
                    e.printStackTrace();
                }

                // A response for a tab that is no longer current is dropped.
                if (responseId != activeTag) {
                    break;
                }

                try {
                    FreeListModel freeListModel = GsonUtil.fromJson(result, FreeListModel.class);

                    //如果是从头请求数据 begin=0
                    if ("0".equals(begin)){
                        //先清空所有活动数据
                        for (int i =0 ; i< sparseArray.size();i++){
                            sparseArray.get(sparseArray.keyAt(i)).clear();
                        }
                    }

                    List<FreeListModel.FreeListBody.FreeActive> tempList = freeListModel.getBody().actives;
                    // On a non-empty page the cursor moves to the last item's activeBeginTime. On
                    // an empty page the footer shows finished and begin is left unchanged.
                    if (Utils.checkCollect(tempList,0)){//如果存在数据 则beginNum为最后一条的beginTime
                        begin = tempList.get(tempList.size()-1).activeBeginTime;

                        // Items are added to the list of the tab that made the request, which is
                        // the current tab here.
                        sparseArray.get(activeTag).addAll(freeListModel.getBody().actives);

                    }else {
                        ((ClassicLoadView)mRefreshLayout.getFooterView()).loadFinish();
                    }
                    // The adapter is notified even when nothing was added, so a cleared list shows
                    // as empty.
                    mAdapter.notifyDataSetChanged();
                }catch (Exception e){
                    e.printStackTrace();
                }

                break;
        }

    }



    @Override
    public void onRefresh() {//下拉刷新

        // An outside refresh triggers autoRefresh only when the layout is not already refreshing,
        // and queues it on the view.
        if (!mRefreshLayout.isRefreshing())
            mRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.autoRefresh();
                }
            });
    }

    @Override
    public void onError(Exception error, int responseId) {
        super.onError(error, responseId);
        // For list failures (any non-zero id) this closes the host's progress dialog, stops the
        // refresh and marks the footer finished. Banner failures go only to super. The null check
        // skips the cast when the fragment has no host activity.
        if (responseId != 0 && getActivity() != null) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
            try {
                mRefreshLayout.refreshComplete();
                ((ClassicLoadView)mRefreshLayout.getFooterView()).loadFinish();
                error.printStackTrace();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Looping is switched off and the page listener removed before destruction, so the pager
        // stops calling back into this fragment.
        vpActiveBanner.setLoop(false);
        vpActiveBanner.removeOnPageChangeListener(pageChangeListener);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position - 1 is used because the banner header sits at list position 0. Clicking the
            // header gives -1, which throws, and that exception is caught below.
            startActivity(new Intent(getActivity(), ActiveDetailActivity.class)
                    .putExtra("active",sparseArray.get(activeTag).get(position-1))
                    .putExtra("fromActivity",  "免费"));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns false in every case, since the fragment does no back handling of its own.
        return false;
    }
}
