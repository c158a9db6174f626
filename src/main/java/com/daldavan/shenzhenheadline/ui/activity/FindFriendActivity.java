/*
 * Shows a paged list of users in one of two modes, chosen by the "titleType" extra. Mode 0 adds a
 * banner header, two header buttons and a right-hand drawer of filter grids, and loads data at
 * once. Mode 1 shows a search bar and loads nothing until a query is submitted. Every list request
 * goes through getListResponse, which reuses the shared body map and the paging cursor begin;
 * replies arrive in onSuccess, where tag 0 is the banner and tag 1 is the list. Filter choices
 * live in the drawer's FilterAdapter instances and are copied into body only when the drawer's
 * search button is pressed.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.FilterAdapter;
import com.daldavan.shenzhenheadline.adapter.FriendListAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.BannerEntity;
import com.daldavan.shenzhenheadline.model.FreeBannerModel;
import com.daldavan.shenzhenheadline.model.FriendListModel;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.ui.activity.profile.FragmentContainerActivity;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.RecyclerBanner;
import com.daldavan.shenzhenheadline.utils.widget.gridview.OtherGridView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * 找好友，或头部搜索好友
 */
public class FindFriendActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private EditText etSearch;
    private ImageView ivClear;
    /**
     * Selects the mode: 0 builds the banner and filter drawer, 1 builds the search bar, and any
     * other value gets neither but still shows the list.
     */
    private int titleType;
    private ImageView ivSearchClose;
    private final static String TAG = "FindFriendActivity";
    private static final String TITLE = "青春有约";
    private PullRefreshLayout mRefreshLayout;
    private FriendListAdapter adapter;
    private ArrayList<UserModel.BodyBean> friendList;
    private ListView mListView;
    private RecyclerBanner mBanner;
    private List<BannerEntity> imageUrls = new ArrayList<>();
    /**
     * Paging cursor sent as beginNum. The value "0" means a fresh first page, which makes
     * onSuccess clear the list; otherwise it holds the userId of the last user received, so the
     * next load continues after it.
     */
    private String begin = "0";
    /**
     * Root of the screen and also the drawer container; the filter panel opens and closes at
     * GravityCompat.END.
     */
    private DrawerLayout rootView;
    private LinearLayout llFriendFilter;
    /**
     * Maps each filter key to its option labels; it is filled in the same order as keys, and each
     * grid's adapter is built from it.
     */
    private ArrayMap<String, String[]> filter = new ArrayMap<>();
    /**
     * Order matters: the filter search compares adapter types against keys[2], keys[4] and keys[6]
     * to send labels instead of indices. The literal cases in the filter-search switch must match
     * these strings exactly.
     */
    private String[] keys = {"性别", "年龄", "单位性质", "个人月收入", "学历", "兴趣爱好", "地域"};
    /**
     * Shared request parameters for every list request. The search term, the filter values and the
     * paging fields therefore persist from one page to the next and between searches.
     */
    private Body body = new Body();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to 0, the banner and filter mode.
        titleType = getIntent().getIntExtra("titleType", 0);
        friendList = new ArrayList<>();
        // Inflated without attaching so that addToBase can place it into the base layout after the
        // views below are looked up.
        rootView = (DrawerLayout) LayoutInflater.from(this).inflate(R.layout.activity_find_friend, baseLayout, false);
        adapter = new FriendListAdapter(this, R.layout.list_item_friend, friendList);
        mRefreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setHeaderView(new ClassicHeader(this, null));
        mRefreshLayout.setFooterView(new ClassicLoadView(this, mRefreshLayout));
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout target) {
                ((ClassicLoadView) mRefreshLayout.getFooterView()).loadStart();
                // Restarting at "0" makes onSuccess clear the old rows before adding the first
                // page.
                begin = "0";
                // mBanner is only set in mode 0, so search mode refreshes the list alone.
                if (mBanner != null)
                    getBannerData();
                getListResponse();
            }

            @Override
            public void onLoading(PullRefreshLayout target) {
                // Leaves begin at the last received userId, so this request fetches the page after
                // the rows already shown.
                getListResponse();
            }
        });
        mListView = (ListView) rootView.findViewById(R.id.lv_friends);
        llFriendFilter = (LinearLayout) rootView.findViewById(R.id.ll_friend_filter);
        LinearLayout llActSearch = (LinearLayout) rootView.findViewById(R.id.ll_act_search);
        addToBase(rootView);

        switch (titleType) {
            case 0:
                initAction(3, TITLE, getIntent().getStringExtra("fromActivity"), "个人资料");
                // This header becomes list position 0, which is why onItemClick subtracts one in
                // this mode.
                View view = LayoutInflater.from(this).inflate(R.layout.list_head_youth, null);
                view.findViewById(R.id.ll_youth_select).setVisibility(View.VISIBLE);
                view.findViewById(R.id.ll_precision).setOnClickListener(this);
                view.findViewById(R.id.ll_filter).setOnClickListener(this);
                mBanner = (RecyclerBanner) view.findViewById(R.id.rb_banner);
                mListView.addHeaderView(view);
                mBanner.setOnPagerClickListener(new RecyclerBanner.OnPagerClickListener() {
                    @Override
                    public void onClick(int position, BannerEntity entity) {
                        // The cast holds because the only entities given to the banner are the
                        // pics of a FreeBannerModel, set in onSuccess.
                        FreeBannerModel.FreeBannerBody.BannerPic pic = (FreeBannerModel.FreeBannerBody.BannerPic) entity;
                        // An empty openClass falls back to "1" before the target is resolved; a
                        // null intent means nothing is opened.
                        if (TextUtils.isEmpty(pic.openClass))
                            pic.openClass = "1";
                        Intent intent = Utils.intentToActivityInOpenClass(pic.openClass, pic.link, FindFriendActivity.this, 1);

                        if (intent != null) {
                            intent.putExtra("fromActivity", TITLE);
                            startActivity(intent);
                        }
                    }
                });
                llActSearch.setVisibility(View.GONE);

                TextView tvFilterReset = (TextView) rootView.findViewById(R.id.tv_filter_reset);
                TextView tvFilterSearch = (TextView) rootView.findViewById(R.id.tv_filter_search);
                tvFilterReset.setOnClickListener(this);
                tvFilterSearch.setOnClickListener(this);

                // Builds the drawer's grids; this must run after llFriendFilter is found.
                inflateFilter();
                break;
            case 1:
                initAction(-1, "添加朋友", getIntent().getStringExtra("fromActivity"));
                llActSearch.setVisibility(View.VISIBLE);
                etSearch = (EditText) rootView.findViewById(R.id.etSearch);
                etSearch.setHint("搜索用户名/手机号");
                ivClear = (ImageView) rootView.findViewById(R.id.ivClear);
                ivSearchClose = (ImageView) rootView.findViewById(R.id.iv_search_close);
                ivSearchClose.setOnClickListener(this);
                ivClear.setOnClickListener(this);

                etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        // Only the keyboard's search action triggers a query. It restarts paging,
                        // scrolls to the top and stores the trimmed text as objName in the shared
                        // body.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            begin = "0";
                            mListView.setSelection(0);
                            body.put("objName", etSearch.getText().toString().trim());
                            getListResponse();
                            return true;
                        }
                        return false;
                    }
                });
                etSearch.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The clear icon is visible only while the field holds text; tapping it
                        // empties the field through onClick.
                        if (etSearch.getText().length() > 0) {
                            ivClear.setVisibility(View.VISIBLE);
                        } else {
                            ivClear.setVisibility(View.GONE);
                        }
                    }
                });
                break;
            default:
                break;
        }
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);

        // Filter defaults are kept in the shared body, so search-mode requests carry them as well.
        // "education" has no default and is set only by a filter search.
        body.put("sex", "0");
        body.put("age", "0");
        body.put("interest", "0");
        body.put("area", "全部");
        body.put("unitNature", "");
        body.put("income", "");

        // Only mode 0 loads on open; search mode waits for the first search action.
        if (titleType == 0) {
            getBannerData();
            getListResponse();
        }
    }

    /**
     * Adds, for each key, a header row and a grid of options below it. Tapping the header toggles
     * the grid and flips the arrow. Each grid is tagged with its key, and its adapter type is that
     * key, which the filter search later reads back.
     */
    private void inflateFilter() {
        filter.clear();
        filter.put(keys[0], ResLoader.getStringArray(R.array.gender_type));
        filter.put(keys[1], ResLoader.getStringArray(R.array.age_type));
        filter.put(keys[2], ResLoader.getStringArray(R.array.unit_nature_type));
        filter.put(keys[3], ResLoader.getStringArray(R.array.income_type));
        filter.put(keys[4], ResLoader.getStringArray(R.array.edu_type));
        filter.put(keys[5], ResLoader.getStringArray(R.array.interest_type));
        filter.put(keys[6], ResLoader.getStringArray(R.array.active_area_type));
        for (int i = 0; i < keys.length; i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.item_expand_group, null);
            TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
            // Only the first header hides its top divider.
            if (i == 0) view.findViewById(R.id.gray_divider).setVisibility(View.GONE);
            ImageView ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
            tvContent.setText(keys[i]);
            llFriendFilter.addView(view);

            final OtherGridView otherGridView = new OtherGridView(this);
            otherGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            otherGridView.setTag(keys[i]);
            otherGridView.setPadding(Utils.dip2px(10), Utils.dip2px(20), Utils.dip2px(10), Utils.dip2px(10));
            otherGridView.setHorizontalSpacing(Utils.dip2px(10));
            otherGridView.setVerticalSpacing(Utils.dip2px(10));

            // Unit nature and income options use two columns; every other group uses three.
            otherGridView.setNumColumns((TextUtils.equals(keys[i], "单位性质") || TextUtils.equals(keys[i], "个人月收入")) ? 2 : 3);
            otherGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            String[] strings = filter.get(keys[i]);
            FilterAdapter filterAdapter = new FilterAdapter(FindFriendActivity.this, R.layout.item_filter, strings);
            filterAdapter.setAdapterType(keys[i]);
            otherGridView.setAdapter(filterAdapter);

            ivArrow.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (otherGridView.isShown()) {
                        otherGridView.setVisibility(View.GONE);
                        ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_down);
                    } else {
                        otherGridView.setVisibility(View.VISIBLE);
                        ivArrow.setImageResource(R.drawable.ic_keyboard_arrow_up);
                    }
                }
            });
            // All grids share the activity's item listener; onItemClick tells them apart from the
            // user list by adapter type.
            otherGridView.setOnItemClickListener(this);
            llFriendFilter.addView(otherGridView);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // iv_search_close and ivClear exist only in search mode, where their listeners are
            // set.
            case R.id.iv_search_close:
                finish();
                break;
            case R.id.ivClear:
                etSearch.setText(null);
                break;
            case R.id.ll_precision:
                // Opens a new instance of this activity in search mode, on top of the current one.
                Intent intent = new Intent(this, FindFriendActivity.class)
                        .putExtra("fromActivity", TITLE)
                        .putExtra("titleType", 1);
                startActivity(intent);
                break;
            case R.id.ll_filter:
                if (rootView.isDrawerOpen(GravityCompat.END))
                    rootView.closeDrawer(GravityCompat.END);
                else
                    rootView.openDrawer(GravityCompat.END);
                break;
            // Opens the container with title_type 5 but no user, whereas a list tap passes the
            // tapped user as "userModel".
            case R.id.tvRight:
                startActivity(new Intent(this, FragmentContainerActivity.class)
                        .putExtra("title_type", 5)
                        .putExtra("fromActivity", TITLE));
                break;
            case R.id.tv_filter_reset:
                // Resets every grid to position 0. The filter search treats index 0 as "no
                // restriction" and sends an empty value for that group.
                for (int i = 0; i < llFriendFilter.getChildCount(); i++) {
                    View childAt = llFriendFilter.getChildAt(i);
                    if (childAt instanceof OtherGridView) {
                        FilterAdapter filterAdapter = (FilterAdapter) ((OtherGridView) childAt).getAdapter();
                        filterAdapter.setCheckPosition(0);
                        filterAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case R.id.tv_filter_search:
                StringBuilder stringBuilder;
                rootView.closeDrawer(GravityCompat.END);
                begin = "0";
                // Header rows are skipped by the instanceof check, so only grids are read.
                for (int i = 0; i < llFriendFilter.getChildCount(); i++) {
                    View childAt = llFriendFilter.getChildAt(i);
                    if (childAt instanceof OtherGridView) {
                        FilterAdapter filterAdapter = (FilterAdapter) ((OtherGridView) childAt).getAdapter();
                        String type = filterAdapter.getAdapterType();
                        List<Integer> choseList = filterAdapter.getChoseList();
                        String[] channelList = filterAdapter.getChannelList();

                        // Builds a comma-separated value from the chosen indices. Index 0 appends
                        // a lone comma and stops. An in-range index appends a comma plus either
                        // its label (unit nature, education, area) or the index itself (other
                        // groups). Out-of-range indices are skipped. For example, ages [2, 3] give
                        // ",2,3" and then "2,3", and [0] gives "," and then "".
                        stringBuilder = new StringBuilder();
                        for (int k = 0; k < choseList.size(); k++) {
                            int j = choseList.get(k);
                            if (j == 0) {
                                stringBuilder.append(",");
                                break;
                            } else if (j > 0 && j < channelList.length) {
                                if (TextUtils.equals(keys[2], type) || TextUtils.equals(keys[4], type) ||
                                        TextUtils.equals(keys[6], type)) {
                                    stringBuilder.append(",").append(channelList[j]);
                                } else {
                                    stringBuilder.append(",").append(j);
                                }
                            }
                        }
                        // Drops the leading comma. This relies on choseList yielding at least one
                        // entry, since deleteCharAt(0) throws on an empty builder.
                        stringBuilder = stringBuilder.deleteCharAt(0);
                        // Copies each group's value into the body field for its key; a type
                        // outside keys changes nothing.
                        if (!TextUtils.isEmpty(type)) {
                            switch (type) {
                                case "性别":
                                    body.put("sex", stringBuilder.toString());
                                    break;
                                case "年龄":
                                    body.put("age", stringBuilder.toString());
                                    break;
                                case "单位性质":
                                    body.put("unitNature", stringBuilder.toString());
                                    break;
                                case "个人月收入":
                                    body.put("income", stringBuilder.toString());
                                    break;
                                case "学历":
                                    body.put("education", stringBuilder.toString());
                                    break;
                                case "兴趣爱好":
                                    body.put("interest", stringBuilder.toString());
                                    break;
                                case "地域":
                                    body.put("area", stringBuilder.toString());
                                    break;
                            }
                        }
                    }
                }

                // The drawer is closed and begin is "0", so the results replace the list from the
                // first page.
                getListResponse();
                break;
        }
    }

    /**
     * Uses its own Body so the banner's typeId never leaks into list requests; tag 0 routes the
     * reply to the banner branch of onSuccess.
     */
    private void getBannerData() {
        Body body = new Body();
        body.put("typeId", 30);
        OKHttpClient.doPost("https://news.example/new/getPicList.php", new BaseModel(body), this, 0);
    }

    /**
     * Always asks for 10 users starting after begin. The progress dialog shown here is dismissed
     * in onSuccess or onError for tag 1.
     */
    public void getListResponse() {
        showProgressDialog();
        body.put("beginNum", begin);
        body.put("amount", "10");
        OKHttpClient.doPost("https://news.example/new/getQCuser.php", new BaseModel(body), this, 1);
    }

    @Override
    public void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        try {
            // Both refresh and load-more indicators are finished for either tag, so neither
            // spinner is left running.
            mRefreshLayout.refreshComplete();
            mRefreshLayout.loadMoreComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (tag) {
            case 0:
                try {
                    FreeBannerModel bannerModel = GsonUtil.fromJson(response, FreeBannerModel.class);
                    // Only a reply with error_code 0 replaces the banner pictures; any other reply
                    // keeps the current ones.
                    if (bannerModel.getHead().error_code == 0) {
                        imageUrls.clear();
                        imageUrls.addAll(bannerModel.getBody().pics);
                        mBanner.setEntities(imageUrls);
                    }
                } catch (Exception e) {
                    try {
                        e.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        return;
                    }
                }
                break;
            case 1:
                try {
                    // The list is cleared before parsing, so a failed reply to a fresh query
                    // leaves it empty.
                    if ("0".equals(begin))
                        friendList.clear();
                    try {
                        FriendListModel friendListModel = GsonUtil.fromJson(response, FriendListModel.class);
                        List<UserModel.BodyBean> userlist = friendListModel.getBody().getUserlist();
                        // When the check passes, the cursor becomes the last user's userId; if
                        // that id is "157", the next load sends beginNum "157". Otherwise the
                        // footer is marked finished, and the toast tells the user that nobody
                        // matched.
                        if (Utils.checkCollect(userlist, 0)) {
                            begin = userlist.get(userlist.size() - 1).userId;
                            for (UserModel.BodyBean userModel : userlist) {
                                // A user with no userName shows the nickName instead.
                                if (TextUtils.isEmpty(userModel.userName)) {
                                    userModel.userName = userModel.nickName;
                                }
                            }
                            friendList.addAll(userlist);
                        } else {
                            ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "暂时没有您想找的人");
                        }
                    } catch (Exception e) {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "暂时没有您想找的人");
                        e.printStackTrace();
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;

        }
        // Only list requests show the dialog, so only they dismiss it.
        try {
            if (tag == 1)
                dismissProgressDialog();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e, int tag) {
        super.onError(e, tag);
        // Only list requests open the progress dialog, so only they close it here.
        if (tag == 1)
            dismissProgressDialog();
        try {
            mRefreshLayout.refreshComplete();
            mRefreshLayout.loadMoreComplete();
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap in a filter grid just moves that grid's selection; nothing is sent until the
        // filter search.
        if (parent.getAdapter() instanceof FilterAdapter) {
            ((FilterAdapter) parent.getAdapter()).setCheckPosition(position);
        } else if (mListView.equals(parent)) {
            try {
                // the banner header occupies the first list position
                if (titleType == 0)
                    position -= 1;
                // Passes the tapped user to the container with title_type 5. In mode 0 a tap on
                // the header gives position -1, and the exception from get is caught, so nothing
                // opens.
                startActivity(new Intent(this, FragmentContainerActivity.class)
                        .putExtra("title_type", 5)
                        .putExtra("userModel", friendList.get(position)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
