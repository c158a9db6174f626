/*
 * Runs a keyword news search with pull-to-refresh and load-more paging, and shows the results in a
 * news list. A search starts from the keyboard's search/Enter key or from a "search_content"
 * Intent extra; either path triggers autoRefresh. The refresh listener resets paging and calls
 * getResponse. Each reply in onSuccess either replaces or extends the list and advances the page
 * number. An accelerometer listener for the video player's auto-fullscreen is registered only
 * while the activity is resumed.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.NewsLVAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.NewsModel;
import com.daldavan.shenzhenheadline.model.SearchNewsModel;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity {
    private List<NewsModel.NewsBody.BaseNews> news;
    private NewsLVAdapter adapter;
    private PullRefreshLayout mRefreshLayout;
    private JZVideoPlayer.JZAutoFullscreenListener sensorEventListener;
    private SensorManager sensorManager;

    private EditText etSearch;
    private ImageView ivClear;
    /**
     * Zero means the next reply starts a new result set and clears the list. After each successful
     * reply it holds the newsCTime of the last item, which is only used as that non-zero marker.
     */
    private long beginNum = 0;
    /**
     * Page number sent to the server (as "beginNum"). It is reset to 1 on refresh and incremented
     * after each non-empty reply.
     */
    private int page = 1;
    /**
     * Throttle flag. While true, getResponse sends nothing; it is cleared 500 ms after a request
     * is sent.
     */
    private boolean throttled = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View vContentView = LayoutInflater.from(this).inflate(R.layout.activity_search, baseLayout, false);
        initData();
        initView(vContentView);
        addToBase(vContentView);
        initAction(-1, null);
    }

    private void initData() {
        news = new ArrayList<>();
        adapter = new NewsLVAdapter(this, R.layout.item_list_news, news);
        sensorEventListener = new JZVideoPlayer.JZAutoFullscreenListener();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    /**
     * Posts the search for the current page, 10 items at a time, with the text currently in
     * etSearch. A second call within 500 ms of the previous request is dropped. The reply arrives
     * in onSuccess or onError with id 0.
     */
    private void getResponse() {
        if (!throttled) {
            throttled = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    throttled = false;
                }
            }, 500);
            Body body = new Body();
            body.put("typeId", "1");
            body.put("beginNum", page);
            body.put("amount", 10);
            body.put("words", etSearch.getText().toString());
            OKHttpClient.doPost("https://app.newsapp.example/new/searchListSphinx.php", new BaseModel(body), SearchActivity.this, 0);
        } else {
            mRefreshLayout.refreshComplete();
            mRefreshLayout.loadMoreComplete();
        }
    }

    @Override
    protected void onResume() {
        // Registers the auto-fullscreen listener while visible. onPause unregisters it and
        // releases all players, so sensor events and playback stop when the screen is left.
        Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
        super.onResume();
    }

    @Override
    protected void onPause() {
        sensorManager.unregisterListener(sensorEventListener);
        JZVideoPlayer.releaseAllVideos();
        super.onPause();
    }

    private void initView(View vContentView) {
        mRefreshLayout = (PullRefreshLayout) vContentView.findViewById(R.id.refreshLayout);
        mRefreshLayout.setHeaderView(new ClassicHeader(this, null));
        mRefreshLayout.setFooterView(new ClassicLoadView(this, mRefreshLayout));
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout layout) {
                beginNum = 0;
                page = 1;
                ((ClassicLoadView) SearchActivity.this.mRefreshLayout.getFooterView()).loadStart();
                getResponse();
            }

            @Override
            public void onLoading(PullRefreshLayout layout) {
                getResponse();
            }
        });

        LinearLayout llActSearch = (LinearLayout) vContentView.findViewById(R.id.ll_act_search);
        ListView lvNews = (ListView) vContentView.findViewById(R.id.lvNews);

        llActSearch.setVisibility(View.VISIBLE);
        etSearch = (EditText) vContentView.findViewById(R.id.etSearch);
        ivClear = (ImageView) vContentView.findViewById(R.id.ivClear);
        ImageView ivSearchClose = (ImageView) vContentView.findViewById(R.id.iv_search_close);
        ivClear.setOnClickListener(this);
        ivSearchClose.setOnClickListener(this);

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Either the IME search action or a hardware Enter key starts a search through
                // autoRefresh. Returning true consumes the event.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    mRefreshLayout.autoRefresh();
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
                if (etSearch.getText().length() > 0) {
                    ivClear.setVisibility(View.VISIBLE);
                } else {
                    ivClear.setVisibility(View.GONE);
                }
            }
        });
        String search = getIntent().getStringExtra("search_content");
        if (!TextUtils.isEmpty(search)) {
            etSearch.setText(search);
            // A search passed in the Intent is filled in and run a short time after creation,
            // through the same autoRefresh path as a typed search.
            mRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRefreshLayout.autoRefresh();
                }
            }, 100);
        }
        adapter.setType("");
        lvNews.setAdapter(adapter);
        lvNews.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    NewsModel.NewsBody.BaseNews item = news.get(position);
                    // Items without an openClass default to "1" before the target Intent is built.
                    // A null Intent means there is nothing to open.
                    if (StringUtils.isEmpty(item.openClass)) {
                        item.openClass = "1";
                    }
                    Intent intent = Utils.intentToActivityInOpenClass(item.openClass, item.detailLink, SearchActivity.this, 1);
                    if (intent == null) {
                        return;
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search_close:
                this.close();
                break;
            case R.id.ivClear:
                etSearch.setText(null);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onSuccess(String response, int id) {
        super.onSuccess(response, id);
        try {
            // The refresh indicator is stopped before parsing, so it ends even if parsing throws.
            mRefreshLayout.refreshComplete();
            SearchNewsModel mNewsModel = GsonUtil.fromJson(response, SearchNewsModel.class);
            // Only the first reply after a refresh replaces the list. Later replies append to it.
            if (beginNum == 0) {
                news.clear();
            }
            List<NewsModel.NewsBody.BaseNews> baseNews = mNewsModel.getBody().news;
            // Results are appended only when the head's error_code is 0 and Utils.checkCollect
            // accepts the list. Then beginNum and page advance. Example: refresh sends page 1 and
            // gets 10 items, so page becomes 2 and the next load-more asks for page 2. Otherwise
            // the footer is marked finished and a "no more data" toast is shown.
            if (mNewsModel.getHead().error_code == 0 && Utils.checkCollect(baseNews,0)) {
                news.addAll(baseNews);
                beginNum = NumberUtils.parseLong(news.get(news.size() - 1).newsCTime, 0);
                mRefreshLayout.loadMoreComplete();
                page++;
            } else {
                ToastCtrl.getInstance().showToast(0, R.string.no_more_data);
                ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            mRefreshLayout.loadMoreComplete();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(Exception e, int id) {
        // On failure, both the refresh and load-more indicators are stopped so the list can be
        // pulled again.
        super.onError(e, id);
        try {
            mRefreshLayout.refreshComplete();
            ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // When the video player handles the back press (for example, while in fullscreen), the
        // activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }
}
