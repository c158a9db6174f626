/*
 * Shows one news channel as a pull-to-refresh list, with an optional banner header, and opens the
 * detail screen for a tapped item. Arguments and stored channel config pick the endpoint URL;
 * postRequest sends either a cursor (beginNum) or a page number, and onSuccess merges the reply
 * into mNewsList, which the adapter draws. A pull refresh resets the paging state and puts new
 * items at the front; a load-more appends them. The list is saved to preferences in onDetach, and
 * onError reloads that copy when the list is empty. EventBus carries reward counts, ads and
 * detail-screen results between this list and other screens.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daldavan.shenzhenheadline.Constants;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.NewsLVAdapter;
import com.daldavan.shenzhenheadline.event.GoldCountEvent;
import com.daldavan.shenzhenheadline.event.RewardCountEvent;
import com.daldavan.shenzhenheadline.event.ScrollEvent;
import com.daldavan.shenzhenheadline.http.HttpApiConstants;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.BannerEntity;
import com.daldavan.shenzhenheadline.interfaces.IClickRefresh;
import com.daldavan.shenzhenheadline.model.ChannelConfigModel;
import com.daldavan.shenzhenheadline.model.DetailChangeEvent;
import com.daldavan.shenzhenheadline.model.FreeBannerModel;
import com.daldavan.shenzhenheadline.model.NewsModel;
import com.daldavan.shenzhenheadline.ui.activity.HomeActivity;
import com.daldavan.shenzhenheadline.ui.activity.LiveListActivity;
import com.daldavan.shenzhenheadline.ui.activity.WebActivity;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.RecyclerBanner;
import com.daldavan.shenzhenheadline.utils.widget.TipView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;
import com.huajiao.sdk.hjbase.utils.NumberUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NewsListFragment extends BaseHandlerFragment implements View.OnClickListener {
	private static final String TAG = "NewsListFragment";
	private String mChannelCode;
	private String mChannelName;
	private TipView tip_view;
	private RecyclerBanner homeBanner;
	private NewsLVAdapter mNewsAdapter;
	private PullRefreshLayout mRefreshLayout;
	/**
	 * Backing list shared with mNewsAdapter; each change here must be followed by
	 * notifyDataSetChanged to show.
	 */
	private ArrayList<NewsModel.NewsBody.BaseNews> mNewsList;
	private boolean hasBanner;
	private List<BannerEntity> banners;
	private String url;
	/**
	 * Cursor for the getList and getVideoList endpoints: the newsCTime of the last item in the
	 * list, reset to 0 on pull refresh.
	 */
	private long beginNum = 0;
	/**
	 * Page number for other endpoints; starts at 1 and goes up after each news reply, including
	 * replies from cursor endpoints.
	 */
	private int page = 1;
	/**
	 * newsId of the item last opened, matched against DetailChangeEvent.channelCode when the
	 * detail screen reports back.
	 */
	private String clickedItemId;
	/**
	 * Endpoint kind of the last request ("getList", "getVideoList" or "getNewsList"); onSuccess
	 * uses it to read the reply.
	 */
	private String urlLike;
	private View rootView;

	public NewsListFragment() {
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The inflated view is cached, so a recreated view reuses it and does not rebuild the
		// adapter or listeners.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_news_list, container, false);
			// initData must run before initView, which reads hasBanner and mNewsAdapter.
			initData();
			initView(rootView);
		}
		return rootView;
	}

	private void initData() {
		mChannelCode = getArguments().getString("id", "0");
		url = "https://app.headline.example/new/";
		// Channels without a stored config keep the bare base URL, unless the code is "2", which
		// gets the video list; hasBanner stays false for both.
		ChannelConfigModel.ChannelConfig.ChnConfig constant = PrefController.getConfig().getBody().getConstantById(mChannelCode);
		if (constant != null) {
			mChannelName = constant.channelName;
		}
		if (constant != null) {
			url = TextUtils.concat(url, constant.iFace, ".php").toString();
			// The banner header is shown only when the config's rotation flag is "1".
			hasBanner = "1".equals(constant.rotation);
		} else if ("2".equals(mChannelCode)) {
			url = TextUtils.concat(url, "getVideoList.php").toString();
			mChannelName = "视频";
		}
		banners = new ArrayList<>();
		mNewsList = new ArrayList<>();
		mNewsAdapter = new NewsLVAdapter(getActivity(), R.layout.item_list_news, mNewsList);
	}

	private void initView(View root) {
		tip_view = root.findViewById(R.id.tip_view);
		mRefreshLayout = root.findViewById(R.id.refresh_layout);
		final ListView lv_news = root.findViewById(R.id.lv_news);
		lv_news.setHeaderDividersEnabled(false);
		mRefreshLayout.setHeaderView(new ClassicHeader(getActivity(), null));
		mRefreshLayout.setFooterView(new ClassicLoadView(getActivity(), mRefreshLayout));
		mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullRefreshLayout frame) {
				// A pull refresh restarts paging from the top, so both cursor and page are reset
				// before the request.
				beginNum = 0;
				page = 1;
				((ClassicLoadView) mRefreshLayout.getFooterView()).loadStart();
				lv_news.setSelection(0);
				postRequest();
				// Banner pictures are fetched with request type 1, so onSuccess can tell them
				// apart from news replies (type 0).
				if (hasBanner) {
					Body banner = new Body();
					banner.put("typeId", mChannelCode);
					OKHttpClient.doPost(HttpApiConstants.GET_PIC_LIST, new BaseModel(banner), NewsListFragment.this, 1);
				}
			}

			@Override
			public void onLoading(PullRefreshLayout frame) {
				postRequest();
			}
		});
		mNewsAdapter.setOnClickRefresh(new IClickRefresh() {
			@Override
			public void onRefresh() {
				// Lets the adapter start a refresh, for example from a tap inside a list row.
				mRefreshLayout.autoRefresh();
			}
		});
		lv_news.setAdapter(mNewsAdapter);
		lv_news.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// ListView positions count header views, so with a banner header a tap at position
				// 1 maps to list index 0; taps on the header itself return early.
				int pos = position - lv_news.getHeaderViewsCount();
				if (pos < 0)
					return;
				NewsModel.NewsBody.BaseNews baseNews = mNewsList.get(pos);
				// Items with mood "2" are ads: the click is reported, and a download ad (adType
				// "2" with a network link) is sent as a sticky event instead of opening a screen.
				if ("2".equals(baseNews.mood)) {
					if (baseNews.repUrl != null)
						baseNews.repUrl.clickFollow();
					if ("2".equals(baseNews.adType) && URLUtil.isNetworkUrl(baseNews.detailLink) && baseNews.repUrl != null) {
						baseNews.repUrl.downloadLink = baseNews.detailLink;
						baseNews.repUrl.packageName = baseNews.packageName;
						EventBus.getDefault().postSticky(baseNews.repUrl);
						return;
					}
				}
				// Video items ("1") open no screen here.
				if (!"1".equals(baseNews.isVideo)) {
					// Screen type falls back from openClass to mood, then to "1".
					if (StringUtils.isEmpty(baseNews.openClass))
						baseNews.openClass = baseNews.mood;
					if (StringUtils.isEmpty(baseNews.openClass))
						baseNews.openClass = "1";
					Intent intent = Utils.intentToActivityInOpenClass(baseNews.openClass, baseNews.detailLink, getActivity(),
							"2".equals(baseNews.mood) ? 4 : 1);
					if (intent != null) {
						// Saved so onDetailCloseEvent can match the detail screen's result to this
						// item; clickPosition lets that event find the row.
						clickedItemId = baseNews.newsId;
						startActivity(intent.putExtra("clickPosition", pos));
					}
				}
			}
		});
		if (hasBanner) {
			View header = LayoutInflater.from(getActivity()).inflate(R.layout.list_head_home, lv_news, false);
			homeBanner = header.findViewById(R.id.home_banner);
			homeBanner.setOnPagerClickListener(new RecyclerBanner.OnPagerClickListener() {
				@Override
				public void onClick(int position, BannerEntity entity) {
					FreeBannerModel.FreeBannerBody.BannerPic bannerPic = (FreeBannerModel.FreeBannerBody.BannerPic) entity;
					if (TextUtils.isEmpty(bannerPic.openClass)) {
						bannerPic.openClass = "1";
					}
					Intent intent = Utils.intentToActivityInOpenClass(bannerPic.openClass, bannerPic.link, getActivity(), 1);
					if (intent != null) {
						intent.putExtra("fromActivity","首页");
						startActivity(intent);
					}
				}
			});
			homeBanner.setEntities(banners);
			View newsHeader = header.findViewById(R.id.ll_news_header);
			if (newsHeader != null) {
				// The shortcut row is shown only on channel "0"; this check works because
				// postRequest, which rewrites code "0" to "5", has not run yet.
				if ("0".equals(mChannelCode)) {
					newsHeader.setVisibility(View.VISIBLE);
					newsHeader.findViewById(R.id.ll_mffl).setOnClickListener(this);
					newsHeader.findViewById(R.id.ll_zqrw).setOnClickListener(this);
					newsHeader.findViewById(R.id.ll_open_live).setOnClickListener(this);
					newsHeader.findViewById(R.id.ll_gjkx).setOnClickListener(this);
				} else {
					newsHeader.setVisibility(View.GONE);
				}
			}
			lv_news.addHeaderView(header);
		}
	}

	@Override
	public void onRefresh() {
		// Called before the view is built, there is nothing to refresh, so it only logs.
		if (mRefreshLayout == null) {
			Log.i(TAG, "onRefresh: url=" + url + "  mChannel=" + mChannelCode);
			return;
		}
		// Skipped while a refresh runs, so pulls do not stack.
		if (!mRefreshLayout.isRefreshing())
			mRefreshLayout.autoRefresh();
	}

	private void postRequest() {
		Body params = new Body();
		// Channel "0" is requested as typeId "5". The field itself is changed, so later cache keys
		// use "5"; that is why the tag check below reads the original id from the arguments.
		if ("0".equals(mChannelCode))
			mChannelCode = "5";
		params.put("typeId", mChannelCode);
		// The endpoint kind is read from the URL text: cursor endpoints take beginNum plus amount
		// 10, all others take a page number.
		if (url.contains("getList")) {
			urlLike = "getList";
			params.put("beginNum", beginNum);
			params.put("amount", 10);
		} else if (url.contains("getVideoList")) {
			urlLike = "getVideoList";
			params.put("beginNum", beginNum);
			params.put("amount", 10);
		} else {
			urlLike = "getNewsList";
			params.put("page", page);
			// Only the first channel with a signed-in account sends the user's read tags, asking
			// for 4 of them.
			if ("0".equals(getArguments().getString("id", "0")) && PrefController.getAccount() != null) {
				String userNewsTags = PrefController.getUserReadTagString(PrefController.getAccount().getBody().userId, 4);
				if (!TextUtils.isEmpty(userNewsTags))
					params.put("tags", userNewsTags);
			}
		}
		OKHttpClient.doPost(url, new BaseModel(params), this, 0);
	}

	@Override
	public void onSuccess(String result, int type) {
		try {
			// Both spinners are stopped for any reply, banners included; an error here must not
			// block the list update.
			mRefreshLayout.refreshComplete();
			mRefreshLayout.loadMoreComplete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (type) {
		case 1:
			banners.clear();
			FreeBannerModel freeBannerModel = GsonUtil.fromJson(result, FreeBannerModel.class);
			// The banner list is replaced in place, then handed to the banner again.
			banners.addAll(freeBannerModel.getBody().pics);
			homeBanner.setEntities(banners);
			break;
		case 0:
			try {
				NewsModel newsModel = GsonUtil.fromJson(result, NewsModel.class);
				// News replies are used if Utils.checkCollect accepts the list with 0, or for
				// every getNewsList reply even when it holds nothing.
				if (Utils.checkCollect(newsModel.getBody().news, 0) || "getNewsList".equals(urlLike)) {
					mNewsAdapter.setUrlLike(urlLike);
					if (2 == newsModel.getBody().adMood) {
						mNewsAdapter.showQQAd = true;
						mNewsAdapter.adLocations.clear();
						mNewsAdapter.renderQQAD();
						if (newsModel.getBody().adLocation != null) {
							for (int i = 0; i < newsModel.getBody().adLocation.size(); i++) {
								// Each ad location is reduced by its index, so [3, 7, 12] are
								// stored as [3, 6, 10], i.e. counted without the ad slots before
								// them.
								mNewsAdapter.adLocations.add(newsModel.getBody().adLocation.get(i) - i);
							}
						}
					} else {
						mNewsAdapter.showQQAd = false;
					}
					if (newsModel.getBody().insertAdSwitch == 1) {
						((HomeActivity)getActivity()).getIAD().loadAD();
					}
					if ("getNewsList".equals(urlLike)) {
						RewardCountEvent rewardCountEvent = new RewardCountEvent();
						rewardCountEvent.lastRewardCount = newsModel.getBody().awardCount;
						rewardCountEvent.pauseSecond = newsModel.getBody().pauseSecond;
						// Sticky, so screens that subscribe later still get the latest reward and
						// gold counts.
						EventBus.getDefault().postSticky(rewardCountEvent);
						EventBus.getDefault().postSticky(new GoldCountEvent(newsModel.getBody().uIntegral));
					}
					try {
						if ("getNewsList".equals(urlLike)) {
							// decrCount is 60, 120 or 180, picked once per reply. On later pages
							// every new item gets the last list item's readTime minus it: with a
							// last readTime of 1000 and decrCount 120, each new item reads 880.
							int decrCount = (new Random().nextInt(3) + 1) * 60;
							long lastCount = Utils.checkCollect(mNewsList, 0) ? NumberUtils.parseLong(mNewsList.get(mNewsList.size() - 1).readTime, 0) : NumberUtils.parseLong(newsModel.getBody().readTime, 0);
							for (NewsModel.NewsBody.BaseNews baseNews : newsModel.getBody().news) {
								if (page == 1)
									baseNews.readTime = newsModel.getBody().readTime;
								else
									baseNews.readTime = String.valueOf(lastCount - decrCount);
								if (baseNews.repUrl != null)
									baseNews.repUrl.showFollow();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						Iterator<NewsModel.NewsBody.BaseNews> it = mNewsList.iterator();
						while (it.hasNext()) {
							NewsModel.NewsBody.BaseNews next = it.next();
							// When the reply's adShow is "1", existing ad items (mood "2" or "3")
							// are dropped from the list before merging.
							if ("1".equals(newsModel.getBody().adShow) && ("2".equals(next.mood) || "3".equals(next.mood))) {
								it.remove();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (page == 1) {
						// The tip appears only on a refresh that adds to a list already shown, and
						// only when the reply holds items.
						if (urlLike.equals("getNewsList") && mNewsList.size() > 0) {
							try {
								if (newsModel.getBody().news.size() > 0)
									tip_view.show(TextUtils.concat("又为您推荐了", String.valueOf(newsModel.getBody().total), "篇新内容"));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						try {
							//置顶是根据返回的topid对比，再更新top文章
							mNewsAdapter.getTopIds().clear();
							// With no topId from getNewsList, the pinned item is inferred: if the
							// first item's newsCTime is 100 and the second's is 200, the first is
							// taken as pinned.
							if (urlLike.equals("getNewsList") && newsModel.getBody().topId != null) {
								mNewsAdapter.getTopIds().add(newsModel.getBody().topId);
							} else if (Utils.checkCollect(newsModel.getBody().news, 1) && NumberUtils.parseLong(newsModel.getBody().news.get(0).newsCTime, 0) < NumberUtils.parseLong(newsModel.getBody().news.get(1).newsCTime, 0)) {
								//置顶是根据文章列表第一篇的newstime 是否小于第二篇，若小于则认为是置顶
								mNewsAdapter.getTopIds().add(newsModel.getBody().news.get(0).newsId);
							}
							// Old copies of the pinned item are removed so it does not appear
							// twice after the new items are put in front.
							if (!mNewsAdapter.getTopIds().isEmpty()) {//从mNewsList中删除重复的置顶文章
								Iterator<NewsModel.NewsBody.BaseNews> topIt = mNewsList.iterator();
								while (topIt.hasNext()) {
									NewsModel.NewsBody.BaseNews next = topIt.next();
									if (mNewsAdapter.getTopIds().contains(next.newsId)) {
										topIt.remove();
									}
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Channels in USE_GET_LIST replace their list on refresh instead of
						// stacking new items on top.
						if (Constants.USE_GET_LIST.contains(mChannelCode))
							mNewsList.clear();
						if (!mNewsList.isEmpty())
							mNewsAdapter.setRefPos(newsModel.getBody().news.size());
						mNewsList.addAll(0, newsModel.getBody().news);
					} else {
						mNewsList.addAll(newsModel.getBody().news);
					}
					page++;
					try {
						// The cursor becomes the newsCTime of the last list item; if that text is
						// not a number, the old cursor is kept.
						beginNum = Long.parseLong(mNewsList.get(mNewsList.size() - 1).newsCTime);
					} catch (Exception e) {
						e.printStackTrace();
					}
					mNewsAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Sticky, so a result posted while this fragment was stopped arrives once onStart registers it
	 * again; it is removed only when it matches the clicked item.
	 */
	@Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
	public void onDetailCloseEvent(DetailChangeEvent event) {
		if (event.channelCode.equals(clickedItemId)) {
			EventBus.getDefault().removeStickyEvent(event);
			int position = event.position;
			// position is the clickPosition sent with the detail intent; the row's visit count is
			// updated from the event.
			mNewsList.get(position).visit = String.valueOf(event.visitCount);
			mNewsAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onError(Exception ex, int type) {
		super.onError(ex, type);
		try {
			mRefreshLayout.refreshComplete();
			((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
			// Existing rows are kept as they are; the stored copy fills in only when the list
			// holds nothing.
			if (Utils.checkCollect(mNewsList, 0))
				return;
			// Same key that onDetach writes: "home_news" plus the current channel code.
			List baseNewsList = (List) PrefController.loadObject2("home_news", "home_news" + mChannelCode);
			if (baseNewsList != null) {
				mNewsList.addAll(baseNewsList);
				mNewsAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		MobclickAgent.onPageStart(mChannelName);
		// Registration is tied to start and stop, so sticky events are delivered only while the
		// fragment is visible.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		MobclickAgent.onPageEnd(mChannelName);
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		if (!Constants.USE_GET_LIST.contains(mChannelCode)) {
			// Pinned items sit at the front, so one head item is removed for each top id before
			// saving; channels in USE_GET_LIST are never stored.
			for (int i = 0; i < mNewsAdapter.getTopIds().size(); i++) {
				mNewsList.remove(0);
			}
			// Large lists are saved only in part, keeping the newest items.
			if (mNewsList.size() > 50) {
				PrefController.storageObject(mNewsList.subList(0, 49), "home_news", "home_news" + mChannelCode);
			} else {
				PrefController.storageObject(mNewsList, "home_news", "home_news" + mChannelCode);
			}
		}
	}

	@Override
	protected void onFragmentFirstVisible() {
		Log.d(TAG, "onFragmentFirstVisible: channelId=" + mChannelCode);
		// Posted to the view's queue so the refresh starts after the layout has run.
		mRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.autoRefresh();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// These handlers are wired only on channel "0"'s banner header; the first two post sticky
		// ScrollEvents for other screens to handle.
		switch (v.getId()) {
		case R.id.ll_mffl:
			EventBus.getDefault().postSticky(new ScrollEvent(1, true));
			break;
		case R.id.ll_zqrw:
			EventBus.getDefault().postSticky(new ScrollEvent(2,  true));
			break;
		case R.id.ll_open_live:
			startActivity(new Intent(getActivity(), LiveListActivity.class).putExtra("fromActivity", "首页"));
			getActivity().overridePendingTransition(R.anim.register_show_translate, 0);
			break;
		case R.id.ll_gjkx:
			startActivity(new Intent(getActivity(), WebActivity.class).putExtra("link", "http://m.chncpa.org")
					.putExtra("title", ResLoader.getString(R.string.home_section_watch_drama)).putExtra("fromActivity", "首页"));
			getActivity().overridePendingTransition(R.anim.register_show_translate, R.anim.register_hide_translate);
			break;
		}
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}
}
