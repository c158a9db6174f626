/*
 * Shows the signed-in user's footprint list, pages it in from the server, and lets the user tick
 * entries and delete them. The flow runs like this: getResponse posts a paged request with tag 0,
 * and onSuccess merges the reply into list, which the adapter reads directly. The title-bar right
 * button toggles edit mode through onClick, which calls removeCollect to post a delete with tag 1.
 * A tag-1 success resets beginNum and reloads from the first page. beginNum is the shared paging
 * cursor: zero means "replace the list", otherwise the reply is appended.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.InformationAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.InformationModel;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class FootPrintActivity extends BaseActivity {
    private InformationAdapter informationAdapter;
    /**
     * Same instance given to informationAdapter in init, so onSuccess mutates it in place and then
     * notifies the adapter instead of replacing it.
     */
    private List<InformationModel.InformationBody.InformationInfo> list;
    private PullRefreshLayout mRefreshLayout;
    /**
     * Paging cursor sent as "beginNum"; 0 requests the first page and makes onSuccess clear list,
     * otherwise it holds the last received item's cTime.
     */
    private long beginNum = 0;
    /**
     * True while checkboxes are shown and the right button reads as delete; flipped at the end of
     * every tvRight click.
     */
    private boolean isEdit = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(3, "足迹", "我的", "编辑");
        init();
        // Initial load runs with beginNum still 0, so the first reply replaces the empty list.
        getResponse();
    }

    private void init() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_foot_print, baseLayout, false);
        mRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.refreshLayout);
        ListView lv = (ListView) view.findViewById(R.id.lvFootPrint);
        ((TextView) view.findViewById(R.id.tvEmpty)).setText("您还没有在这里留下足迹哦");
        mRefreshLayout.setHeaderView(new ClassicHeader(this, null));
        mRefreshLayout.setFooterView(new ClassicLoadView(this, mRefreshLayout));
        mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullRefreshLayout view) {
                ((ClassicLoadView) mRefreshLayout.getFooterView()).loadStart();
                // Resetting to 0 makes the next reply clear the list rather than append to the
                // items already shown.
                beginNum = 0;
                getResponse();
            }

            @Override
            public void onLoading(PullRefreshLayout view) {
                // Load-more keeps the current beginNum, so the server continues after the last
                // cTime received.
                getResponse();
            }
        });

        addToBase(view);
        // Must exist before the adapter is built, because the adapter is constructed around this
        // exact list object.
        list = new ArrayList<>();
        informationAdapter = new InformationAdapter(this, R.layout.list_item_foot_print, list);
        informationAdapter.setShowBottom(false);
        lv.setAdapter(informationAdapter);
    }

    private void getResponse() {
        // Dismissed only in the tag-0 branch of onSuccess.
        showProgressDialog();
        Body body = new Body();
        body.put("userId", PrefController.getAccount().getBody().userId);
        body.put("beginNum", beginNum);
        body.put("amount", 10);
        // Tag 0 routes the reply to the list-merging branch of onSuccess.
        OKHttpClient.doPost("https://app.newsapp.example/new/getRevelation.php", new BaseModel(body), this, 0);
    }

    /**
     * Takes the next id from values and scans list for the item with that id, because the delete
     * call also needs that item's columnId and subcolumn. It posts one request and takes the id
     * out of values; the reply sends the next one. An id that is not in list is skipped.
     */
    private void removeCollect(Collection<String> values) {
        if (values != null) {
            Iterator<String> iterator = values.iterator();
            while (iterator.hasNext()) {
                String id = iterator.next();
                iterator.remove();
                Body body = new Body();
                for (InformationModel.InformationBody.InformationInfo infoBody :
                        list) {
                    if (id.equals(infoBody.id)) {
                        body.put("columns", infoBody.columnId);
                        body.put("subColumn", infoBody.subcolumn);
                        body.put("infoId", id);
                        // Tag 1 makes onSuccess reload the list from the start after the delete.
                        OKHttpClient.doPost("https://app.newsapp.example/new/release_del.php", new BaseModel(body), this, 1);
                        return;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvRight) {
            // Leaving edit mode: hides the checkboxes and sends the ticked ids collected by the
            // adapter in deleteIds.
            if (isEdit) {
                tvRight.setText("编辑");
                informationAdapter.showCheckable = false;
                if (Utils.checkCollect(informationAdapter.deleteIds, 0)) {
                    removeCollect(informationAdapter.deleteIds);
                } else {
                    informationAdapter.notifyDataSetChanged();
                }
            } else {
                // Entering edit mode: clears deleteIds so that ticks from an earlier session are
                // not resent, then redraws the rows with checkboxes.
                tvRight.setText("删除");
                informationAdapter.deleteIds.clear();
                informationAdapter.showCheckable = true;
                informationAdapter.notifyDataSetChanged();
            }
            isEdit = !isEdit;
        }
    }

    @Override
    public void onSuccess(String response, int tag) {
        super.onSuccess(response, tag);
        try {
            switch (tag) {
                case 0:
                    // Ends both pull indicators first, so a reply that fails to parse still leaves
                    // the layout usable.
                    dismissProgressDialog();
                    try {
                        mRefreshLayout.refreshComplete();
                        mRefreshLayout.loadMoreComplete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        InformationModel informationModel = GsonUtil.fromJson(response, InformationModel.class);
                        if (informationModel.getHead().error_code == 0) {
                            // A zero cursor means refresh, so stale rows are dropped before the
                            // new page is added.
                            if (beginNum == 0) {
                                list.clear();
                            }
                            if (Utils.checkCollect(informationModel.getBody().news, 0)) {
                                list.addAll(informationModel.getBody().news);
                                // The cursor advances to the cTime of the last news item. For
                                // example, if the last item has cTime "1500000000", the next load
                                // sends beginNum 1500000000.
                                beginNum = NumberUtils.parseLong(
                                        informationModel.getBody().news.get(informationModel.getBody().news.size() - 1).cTime
                                        , 0);
                            } else {
                                ((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
                            }
                            // Hides the whole refresh layout when the merged list ends up empty.
                            mRefreshLayout.setVisibility(Utils.checkCollect(list, 0) ? View.VISIBLE : View.GONE);
                            informationAdapter.notifyDataSetChanged();
                        } else {
                            ToastCtrl.getInstance().showToast(0, informationModel
                                    .getHead().error_msg);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    // After the last delete, restarting at beginNum 0 reloads the first page and
                    // replaces the list.
                    if (!informationAdapter.deleteIds.isEmpty()) {
                        removeCollect(informationAdapter.deleteIds);
                        break;
                    }
                    beginNum = 0;
                    getResponse();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e, int tag) {
        super.onError(e, tag);
        try {
            // Only the refresh indicators are reset here; list and beginNum stay as they were, so
            // a retry resumes from the same cursor.
            mRefreshLayout.refreshComplete();
            mRefreshLayout.loadMoreComplete();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
