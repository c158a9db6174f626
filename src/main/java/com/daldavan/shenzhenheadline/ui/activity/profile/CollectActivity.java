/*
 * Shows the user's collected items in one list, switching among three collection kinds (types 1, 2
 * and 3) with a radio group, each with its own backing list and adapter. A tab change resets the
 * paging cursor, swaps the list's adapter and starts an automatic refresh, which posts a list
 * request tagged 0. Loading more moves the cursor to the last loaded item's time value and posts
 * the same request. onSuccess renames the response's JSON keys to fit the matching model, then
 * clears or appends the list. The right title button toggles a checkbox edit mode; leaving it with
 * selections posts a delete tagged 1, and a successful delete fetches the list again.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.FreeListAdapter;
import com.daldavan.shenzhenheadline.adapter.InformationAdapter;
import com.daldavan.shenzhenheadline.adapter.NewsLVAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.FreeListModel;
import com.daldavan.shenzhenheadline.model.InformationModel;
import com.daldavan.shenzhenheadline.model.NewsModel;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class CollectActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener {
    /**
     * Which collection kind is shown and requested: 1, 2 or 3, sent as the server's "type" and
     * used by every switch here. It is set only in the delayed tab-change runnable.
     */
    private int collectType = 1;
    /**
     * Paging cursor sent as beginNum. 0 means first page, and onSuccess treats 0 as a refresh that
     * clears the list before adding items. Otherwise it holds the value parsed from the last
     * loaded item.
     */
    private long beginNum = 0;
    private PullRefreshLayout mRefreshLayout;
    /**
     * Each kind has its own adapter bound to its own list. The lists are changed in place and the
     * adapter notified, so these list references must never be reassigned.
     */
    private NewsLVAdapter newsAdapter;
    private FreeListAdapter freeListAdapter;
    private InformationAdapter informationAdapter;
    private List<NewsModel.NewsBody.BaseNews> baseNewsList;
    private List<FreeListModel.FreeListBody.FreeActive> freeActives;
    private List<InformationModel.InformationBody.InformationInfo> informationInfos;
    private TextView tvEmpty;
    private ListView lvCollect;
    /**
     * True while checkbox edit mode is on. onClick flips it, and every new list request or tab
     * change sets it back to false.
     */
    private boolean isEdit = false;
    /**
     * Selected ids still waiting to be deleted; one is sent per request.
     */
    private Collection<String> pendingDeletes;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(3, "收藏", getIntent().getStringExtra("fromActivity"), "编辑");
        init();
    }

    private void init() {
        // Inflated without attaching; addToBase adds it once the refresh layout and list are
        // wired.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_collect, baseLayout, false);
        baseNewsList = new ArrayList<>();
        freeActives = new ArrayList<>();
        informationInfos = new ArrayList<>();
        newsAdapter = new NewsLVAdapter(this, R.layout.item_list_news, baseNewsList);
        freeListAdapter = new FreeListAdapter(this, R.layout.item_list_active, freeActives);
        informationAdapter = new InformationAdapter(this, R.layout.list_item_foot_print, informationInfos);

        RadioGroup rgCollect = ((RadioGroup) view.findViewById(R.id.rgCollect));
        mRefreshLayout = ((PullRefreshLayout) view.findViewById(R.id.refreshLayout));

        mRefreshLayout.setHeaderView(new ClassicHeader(this, null));
        // The footer must stay a ClassicLoadView, because the refresh listener and onSuccess cast
        // getFooterView() to that type.
        mRefreshLayout.setFooterView(new ClassicLoadView(this, mRefreshLayout));
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout mainView) {
                // A refresh restarts from cursor 0 and re-arms the footer with loadStart, so
                // loading more works again after an earlier empty page called loadFinish.
                beginNum = 0;
                ((ClassicLoadView) mRefreshLayout.getFooterView()).loadStart();
                getCollectResponse();
            }

            @Override
            public void onLoading(PullRefreshLayout mainView) {
                // Sets the cursor to the last item's time field of the current kind. Example: if
                // the last news item has newsCTime "1500", beginNum becomes 1500. If the list is
                // empty or parsing fails, beginNum keeps its old value, which is 0 after a
                // refresh, so the reply is handled as a refresh.
                switch (collectType) {
                    case 1:
                        try {
                            if (Utils.checkCollect(baseNewsList, 0))
                                beginNum = Long.parseLong(baseNewsList.get(baseNewsList.size() - 1).newsCTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        try {
                            if (Utils.checkCollect(freeActives, 0))
                                beginNum = Long.parseLong(freeActives.get(freeActives.size() - 1).cTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        try {
                            if (Utils.checkCollect(informationInfos, 0))
                                beginNum = Long.parseLong(informationInfos.get(informationInfos.size() - 1).cTime);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                }
                // The request is sent even when the cursor did not change.
                getCollectResponse();
            }
        });

        lvCollect = ((ListView) view.findViewById(R.id.lvCollect));
        tvEmpty = ((TextView) view.findViewById(R.id.tvEmpty));
        // Matches the news kind that the call below loads first.
        tvEmpty.setText("您还没有收藏过新闻");
        addToBase(view);

        rgCollect.setOnCheckedChangeListener(this);
        lvCollect.setOnItemClickListener(this);

        // Loads the first kind through the same delayed path as a tab tap.
        onCheckedChanged(rgCollect, R.id.rbNews);
    }

    private void getCollectResponse() {
        // Any new fetch turns the edit flag off.
        isEdit = false;
        Body body = new Body();
        body.put("type", collectType);
        body.put("beginNum", beginNum);
        // Page size is 10 items. Tag 0 sends the reply to the list branch of onSuccess.
        body.put("amount", "10");
        OKHttpClient.doPost("https://app.news.example/new/getCollectList.php", new BaseModel(body), this, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tvRight:
                // Leaving edit mode hides the checkboxes. If any ids were selected, a delete is
                // posted, and the list reloads when it succeeds. Otherwise the adapter only
                // redraws to drop the checkboxes.
                if (isEdit) {
                    tvRight.setText("编辑");
                    switch (collectType) {
                        case 1://新闻
                            newsAdapter.showCheckable = false;
                            if (Utils.checkCollect(newsAdapter.deleteIds, 0))
                                removeCollect(newsAdapter.deleteIds);
                            else
                                newsAdapter.notifyDataSetChanged();
                            break;
                        case 2://活动
                            freeListAdapter.showCheckable = false;
                            if (Utils.checkCollect(freeListAdapter.deleteIds, 0))
                                removeCollect(freeListAdapter.deleteIds);
                            else
                                freeListAdapter.notifyDataSetChanged();
                            break;
                        case 3://爆料
                            informationAdapter.showCheckable = false;
                            if (Utils.checkCollect(informationAdapter.deleteIds, 0))
                                removeCollect(informationAdapter.deleteIds);
                            else
                                informationAdapter.notifyDataSetChanged();
                            break;
                    }
                } else {
                    // Entering edit mode clears earlier selections, so ids picked in a previous
                    // session are not deleted.
                    tvRight.setText("删除");
                    switch (collectType) {
                        case 1://新闻
                            newsAdapter.deleteIds.clear();
                            newsAdapter.showCheckable = true;
                            newsAdapter.notifyDataSetChanged();
                            break;
                        case 2://活动
                            freeListAdapter.deleteIds.clear();
                            freeListAdapter.showCheckable = true;
                            freeListAdapter.notifyDataSetChanged();
                            break;
                        case 3://爆料
                            informationAdapter.deleteIds.clear();
                            informationAdapter.showCheckable = true;
                            informationAdapter.notifyDataSetChanged();
                            break;
                    }
                }
                // Flipped after the branch so the branch reads the old state.
                isEdit = !isEdit;
                break;
        }
    }

    private void removeCollect(Collection<String> deleteSet) {
        if (deleteSet != null) {
            pendingDeletes = deleteSet;
            // Only the first selected id is sent per request
            for (String id : deleteSet) {
                Body body = new Body();
                body.put("type", collectType);
                body.put("optMood", 2);
                body.put("infoId", id);
                // Tag 1 makes onSuccess fetch the list again instead of parsing this reply.
                OKHttpClient.doPost("https://app.news.example/new/setCollect.php", new BaseModel(body), this, 1);
                deleteSet.remove(id);
                break;
            }
        }
    }

    @Override
    public void onSuccess(String result, int tag) {
        super.onSuccess(result, tag);
        try {
            // Both indicators stop whatever the tag, and a failure here is caught so the reply is
            // still handled.
            mRefreshLayout.refreshComplete();
            mRefreshLayout.loadMoreComplete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (tag) {
            case 0:
                try {
                    // An empty reply ends handling with no toast and no list change.
                    if (StringUtils.isEmpty(result)) return;
                    JSONObject object = new JSONObject(result);
                    // error_code 0 counts as success; any other code shows error_msg as a toast. A
                    // missing "head" object causes an exception that the catch below logs.
                    if (object.optJSONObject("head").optInt("error_code") == 0) {
                        switch (collectType) {
                            case 1:
                                // Server keys are renamed to the model's field names by plain text
                                // replacement over the whole reply. Any quoted text equal to one
                                // of these keys changes too, whether it is a key or a value.
                                NewsModel newsModel = GsonUtil.fromJson(result.replace("\"lists\"", "\"news\"").replace("\"id\"", "\"newsId\"")
                                        .replace("\"picurl\"", "\"newsPic\"").replace("\"title\"", "\"newsTitle\"").replace("\"cTime\"", "\"newsCTime\""), NewsModel.class);
                                // Cursor 0 marks a refresh, so old items go before the new page is
                                // added.
                                if (beginNum == 0)
                                    baseNewsList.clear();
                                // An empty or missing page calls loadFinish, which stops further
                                // loading until the next refresh re-arms the footer.
                                if (Utils.checkCollect(newsModel.getBody().news, 0))
                                    baseNewsList.addAll(newsModel.getBody().news);
                                else
                                    ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
                                newsAdapter.notifyDataSetChanged();
                                // The refresh layout is hidden whenever the current list is empty,
                                // including after a failed load that leaves it empty.
                                mRefreshLayout.setVisibility(Utils.checkCollect(baseNewsList, 0) ? View.VISIBLE : View.GONE);
                                break;
                            case 2:
                                // Activity replies use the same generic keys, mapped to the
                                // activity model's prefixed names.
                                FreeListModel freeListModel = GsonUtil.fromJson(result.replace("\"lists\"", "\"actives\"").replace("\"id\"", "\"activeId\"")
                                        .replace("\"title\"", "\"activeTitle\"").replace("\"beginTime\"", "\"activeBeginTime\"")
                                        .replace("\"closeTime\"", "\"activeCloseTime\"").replace("\"endTime\"", "\"activeEndTime\"")
                                        .replace("\"addr\"", "\"activeAddr\""), FreeListModel.class);
                                if (beginNum == 0)
                                    freeActives.clear();
                                if (Utils.checkCollect(freeListModel.getBody().actives, 0))
                                    freeActives.addAll(freeListModel.getBody().actives);
                                else
                                    ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
                                freeListAdapter.notifyDataSetChanged();
                                mRefreshLayout.setVisibility(Utils.checkCollect(freeActives, 0) ? View.VISIBLE : View.GONE);
                                break;
                            case 3:
                                // The third kind maps mostly to lowercase field names, and "addr"
                                // maps to the same target as for activities.
                                InformationModel informationModel = GsonUtil.fromJson(result.replace("\"lists\"", "\"info\"")
                                        .replace("\"headPic\"", "\"headpic\"").replace("\"detailLink\"", "\"link\"").replace("\"username\"", "\"nickname\"")
                                        .replace("\"addr\"", "\"activeAddr\"").replace("\"userId\"", "\"userid\"").replace("\"subColumn\"", "\"subcolumn\""), InformationModel.class);
                                if (beginNum == 0)
                                    informationInfos.clear();
                                if (Utils.checkCollect(informationModel.getBody().info, 0))
                                    informationInfos.addAll(informationModel.getBody().info);
                                else
                                    ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
                                informationAdapter.notifyDataSetChanged();
                                mRefreshLayout.setVisibility(Utils.checkCollect(informationInfos, 0) ? View.VISIBLE : View.GONE);
                                break;
                        }
                    } else
                        ToastCtrl.getInstance().showToast(0, object.optJSONObject("head").optString("error_msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // A successful delete sends the next selected id, or fetches again from the first
                // page once none remain. The delete reply itself is not inspected.
                if (pendingDeletes != null && !pendingDeletes.isEmpty()) {
                    removeCollect(pendingDeletes);
                    break;
                }
                beginNum = 0;
                getCollectResponse();
                break;
        }
    }

    @Override
    public void onError(Exception e, int tag) {
        // Only the indicators stop. Lists and cursor are unchanged, so the next pull resends the
        // same cursor.
        super.onError(e, tag);
        try {
            mRefreshLayout.refreshComplete();
            mRefreshLayout.loadMoreComplete();
            e.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes final int checkedId) {
        // The switch runs 100 ms later on the handler. The other two adapters lose showCheckable,
        // so returning to a kind never shows stale checkboxes. autoRefresh ends in onRefresh,
        // which fetches the new kind from cursor 0.
        isEdit = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Also reset by onRefresh; setting it here keeps the cursor at 0 before the
                // refresh starts.
                beginNum = 0;
                switch (checkedId) {
                    case R.id.rbNews:
                        freeListAdapter.showCheckable = false;
                        informationAdapter.showCheckable = false;
                        collectType = 1;
                        lvCollect.setAdapter(newsAdapter);
                        tvEmpty.setText("您还没有收藏过新闻");
                        break;
                    case R.id.rbActive:
                        newsAdapter.showCheckable = false;
                        informationAdapter.showCheckable = false;
                        collectType = 2;
                        lvCollect.setAdapter(freeListAdapter);
                        tvEmpty.setText("您还没有收藏过活动");
                        break;
                    case R.id.rbDiscolse:
                        newsAdapter.showCheckable = false;
                        freeListAdapter.showCheckable = false;
                        collectType = 3;
                        lvCollect.setAdapter(informationAdapter);
                        tvEmpty.setText("您还没有收藏过爆料");
                        break;
                }
                mRefreshLayout.autoRefresh();
            }
        }, 100);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // position is used directly as an index into the list of the current kind.
            Intent intent = null;
            switch (collectType) {
                case 1:
                    NewsModel.NewsBody.BaseNews baseNews = baseNewsList.get(position);
                    // A missing openClass defaults to "1" and is written back into the item, so
                    // later taps reuse it. Kind 2 always opens with "2".
                    if (baseNews.openClass == null)
                        baseNews.openClass = "1";
                    intent = Utils.intentToActivityInOpenClass(baseNews.openClass, baseNews.detailLink, this, collectType);
                    break;
                case 2:
                    intent = Utils.intentToActivityInOpenClass("2", freeActives.get(position).detailLink, this, collectType);
                    break;
                case 3:
                    InformationModel.InformationBody.InformationInfo informationInfo = informationInfos.get(position);
                    if (informationInfo.openClass == null)
                        informationInfo.openClass = "1";
                    intent = Utils.intentToActivityInOpenClass(informationInfo.openClass, informationInfo.link, this, collectType);
                    break;
            }
            if (intent != null) {
                // Marks this screen as the source, the same extra this screen reads in onCreate.
                intent.putExtra("fromActivity", "收藏");
                startActivity(intent);
            }
        } catch (Exception e) {
            // Failures such as a stale position or a failed intent build are logged, and nothing
            // opens.
            e.printStackTrace();
        }
    }
}
