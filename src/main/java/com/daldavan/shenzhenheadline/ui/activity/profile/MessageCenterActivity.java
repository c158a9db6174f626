/*
 * Displays a pull-to-refresh list of messages fetched from the server. onCreate builds the views
 * and posts an automatic refresh. The refresh listener resets the offset beginNum to 0 and calls
 * postNetWork, which posts a request with request code 1. onSuccess parses the reply into
 * MessageModel, then replaces or extends messageEntities, the list that backs the adapter, and
 * settles the header and footer; onError only settles them.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.MessageAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.MessageEntity;
import com.daldavan.shenzhenheadline.model.MessageModel;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.List;

public class MessageCenterActivity extends BaseActivity{

	private static final String TITLE = "消息中心";
	private List<MessageEntity> messageEntities;
	private MessageAdapter mAdapter;
	private PullRefreshLayout mRefreshLayout;
	private TextView tv_empty_tip;
	/**
	 * Offset of the first message requested; each refresh sets it to 0, and onSuccess clears the
	 * list only when it is 0.
	 */
	private int beginNum ;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final View view = LayoutInflater.from(this).inflate(R.layout.simple_refresh_layout, baseLayout, false);
		// initData must run before initView, because initView hands mAdapter to the list view.
		initData();
		initView(view);
		addToBase(view);
		// Posting defers autoRefresh until the view is attached and laid out; mRefreshLayout must
		// already be set by initView.
		mRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.autoRefresh();
			}
		});
	}

	private void initData() {
		initAction(1, TITLE, getIntent().getStringExtra("fromActivity"));
		messageEntities = new ArrayList<>();
		// The adapter holds the same list object as messageEntities, so later clear and addAll
		// calls show up after notifyDataSetChanged.
		mAdapter = new MessageAdapter(this, R.layout.item_system_message, messageEntities);
	}
	
	private void initView(View view) {
		mRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.refresh_layout);
		final ListView lv_news = (ListView) view.findViewById(R.id.lv_news);
		View emptyView = view.findViewById(R.id.rl_empty_wake_up);
		ImageView ivEmptySmile = (ImageView) emptyView.findViewById(R.id.iv_empty_smile);
		tv_empty_tip = (TextView) emptyView.findViewById(R.id.tv_empty_tip);
		// The list shows this empty view with a loading text until onSuccess replaces the text
		// after the first reply.
		tv_empty_tip.setText(R.string.loading);
		ivEmptySmile.setVisibility(View.GONE);
		lv_news.setEmptyView(emptyView);
		mRefreshLayout.setHeaderView(new ClassicHeader(this, null));
		mRefreshLayout.setFooterView(new ClassicLoadView(this, mRefreshLayout));
		mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullRefreshLayout layout) {
				beginNum = 0;
				((ClassicLoadView) mRefreshLayout.getFooterView()).loadStart();
				lv_news.setSelection(0);
				postNetWork();
			}

			@Override
			public void onLoading(PullRefreshLayout layout) {
			}
		});
		lv_news.setAdapter(mAdapter);

	}
	private void postNetWork() {
		Body body = new Body();
		// Asks for 10 messages starting at beginNum; request code 1 routes the reply to the branch
		// in onSuccess.
		body.put("beginNum",beginNum);
		body.put("amount",10);
		OKHttpClient.doPost("https://app.newsportal.example/new/getMessage.php", new BaseModel(body),this,1);
	}

	@Override
	public void onSuccess(String result, int requestCode) {
		if(requestCode==1) {
			try {
				// The header is released before parsing, so a malformed reply still ends the
				// refresh animation.
				mRefreshLayout.refreshComplete();
				MessageModel model = GsonUtil.fromJson(result, MessageModel.class);
				tv_empty_tip.setText("暂时没有消息");
				if(model.head.error_code==0) {
					// A zero offset marks a fresh refresh, so old rows are replaced rather than
					// appended.
					if(beginNum==0){
						messageEntities.clear();
					}
					if (Utils.checkCollect(model.body.msgList, 0)) {
						messageEntities.addAll(model.body.msgList);
						mAdapter.notifyDataSetChanged();
						// A non-empty page returns here with the footer left ready for more; an
						// empty page, an error code or an exception falls through to loadFinish
						// instead.
						mRefreshLayout.loadMoreComplete();
						return;
					}
				}else{
					ToastCtrl.getInstance().showToast(0,model.head.error_msg);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			mAdapter.notifyDataSetChanged();
			((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
		}
	}

	@Override
	public void onError(Exception e,int id) {
		super.onError(e,id);

		// Settling both header and footer keeps a failed request from leaving either one in its
		// loading state.
		mRefreshLayout.refreshComplete();
		((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
	}

}
