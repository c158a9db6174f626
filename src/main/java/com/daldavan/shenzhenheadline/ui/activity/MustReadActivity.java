/*
 * Shows a pull-to-refresh list of must-read news with a weather and date header on top. Each
 * refresh resets the paging state, then asks for the weather (request code 1) and the first news
 * page (request code 0). Load-more asks only for news. Replies come back through onSuccess or
 * onError, which switch on the request code. getResponse and onSuccess share the paging state
 * beginNum, page and addDataType. An accelerometer listener for video auto-fullscreen is
 * registered in onResume and removed in onPause.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.MustReadAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.ChannelConfigModel;
import com.daldavan.shenzhenheadline.model.NewsModel;
import com.daldavan.shenzhenheadline.model.SearchNewsModel;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.PullRefreshLayout;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.footer.ClassicLoadView;
import com.daldavan.shenzhenheadline.utils.widget.nestedrefreshlayout.header.ClassicHeader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 必读新闻列表页
 */

public class MustReadActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private PullRefreshLayout mRefreshLayout;
	private ChannelConfigModel.ChannelConfig.ChnConfig mustRead;
	private List<NewsModel.NewsBody.BaseNews> news;
	private MustReadAdapter mNewsAdapter;
	/**
	 * Set by getResponse to 1 for cursor paging (beginNum) or 2 for page-number paging; onSuccess
	 * reads it to decide whether a reply is a first page.
	 */
	private int addDataType;

	//重力感应
	private SensorManager sensorManager;
	private JZVideoPlayer.JZAutoFullscreenListener sensorEventListener;

	/**
	 * Cursor for cursor-paged endpoints; 0 means the first page, and after each non-empty reply it
	 * takes the last item's newsCTime.
	 */
	private long beginNum = 0;
	/**
	 * Page number, starting at 1 and increased after every non-empty news reply, whatever the
	 * paging mode.
	 */
	private int page = 1;
	private ImageView iv_city_weather;
	private TextView tv_temperature;
	private ImageView iv_bg_weather;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mainView = LayoutInflater.from(this).inflate(R.layout.activity_must_read, baseLayout, false);
		mRefreshLayout = (PullRefreshLayout) mainView.findViewById(R.id.refreshLayout);
		mRefreshLayout.setHeaderView(new ClassicHeader(this, null));// 支持设置自定义下拉刷新样式
		mRefreshLayout.setFooterView(new ClassicLoadView(this, mRefreshLayout)); // 支持设置自定义上拉加载样式
		mRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh(PullRefreshLayout pullRefreshLayout) {
				// Both cursors are reset first so onSuccess treats the reply as a first page and
				// clears the old items; loadStart reopens the footer after an earlier loadFinish.
				beginNum = 0;
				page = 1;
				((ClassicLoadView) mRefreshLayout.getFooterView()).loadStart();
				getHeaderResponse();
				getResponse();
			}

			@Override
			public void onLoading(PullRefreshLayout pullRefreshLayout) {
				// Load-more reuses the beginNum or page left by the last successful reply.
				getResponse();
			}
		});

		ListView listView = (ListView) mainView.findViewById(R.id.lvNews);
		initAction(-1, "");//初始化
		addToBase(mainView);
		mustRead = PrefController.getConfig().getBody().must;
		news = new ArrayList<>();
		//重力感应
		sensorEventListener = new JZVideoPlayer.JZAutoFullscreenListener();
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		mNewsAdapter = new MustReadAdapter(this, R.layout.item_list_must_read, news);
		listView.setAdapter(mNewsAdapter);

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Forwards the click to the base action-bar left button; onClick below handles
				// that id.
				ivActionLeft.callOnClick();
			}
		});
		listView.setOnItemClickListener(this);

		View headView = LayoutInflater.from(this).inflate(R.layout.list_head_must_read, null);

		iv_city_weather = (ImageView) headView.findViewById(R.id.iv_city_weather);
		tv_temperature = (TextView) headView.findViewById(R.id.tv_temperature);
		TextView tv_weekday = (TextView) headView.findViewById(R.id.tv_weekday);
		iv_bg_weather = (ImageView) headView.findViewById(R.id.iv_bg_weather);
		String[] items = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so subtracting 1 indexes items from 周日; for
		// example, Wednesday gives 4, then 3, which is 周三.
		int index = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
		index = index < 0 ? 0 : index;
		CharSequence weekday = TextUtils.concat(Utils.getDateToString(System.currentTimeMillis(), "MM月dd日 "), items[index]);
		tv_weekday.setText(weekday);
		listView.addHeaderView(headView);
		// Deferred with post so the automatic refresh starts after onCreate returns. It fires
		// onRefresh, which loads the weather and the first page.
		mRefreshLayout.post(new Runnable() {
			@Override
			public void run() {
				mRefreshLayout.autoRefresh();
			}
		});
	}

	@Override
	protected void onResume() {
		// Paired with the unregister in onPause, so the sensor listens only while the screen is in
		// the foreground.
		Sensor accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(sensorEventListener, accelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
		super.onResume();
	}

	@Override
	protected void onPause() {
		sensorManager.unregisterListener(sensorEventListener);
		// Stops any playing video when the screen leaves the foreground.
		JZVideoPlayer.releaseAllVideos();
		super.onPause();
	}


	//获取公共新闻列表
	public void getResponse() {
		// With no must-read config nothing is requested, so the refresh and load states are
		// completed here instead.
		if (mustRead != null) {
			Body body = new Body();
			body.put("typeId", mustRead.channelId);
			// The endpoint name comes from the must-read config (iFace), and the branches below
			// choose the request fields by substring. For example, an iFace of getList sends
			// beginNum and amount 10.
			String url = "https://api.newsapp.example/new/" + mustRead.iFace + ".php";
			System.out.println("url =====>> " + url);
			if (url.contains("getList")) {  //新闻
				body.put("beginNum", beginNum);
				body.put("amount", 10);
				addDataType = 1;
			} else if (url.contains("getNewsList")) { //话题
				body.put("typeId", mustRead.channelId);
				body.put("page", page);
				addDataType = 2;
			} else if (url.contains("getVideoList")) { //视频
				body.put("beginNum", beginNum);
				body.put("amount", 10);
				addDataType = 1;
			} else {
				//专题  没有分页
				addDataType = 1;
				// These other endpoints have no paging, so only the first request (beginNum 0)
				// goes out. A later load-more just ends loading without a request.
				if (beginNum != 0) {
					mRefreshLayout.loadMoreComplete();
					((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
					return;
				}
			}
			// Request code 0 routes the reply to case 0 of onSuccess.
			OKHttpClient.doPost(url, new BaseModel(body), this, 0);
		} else {
			mRefreshLayout.refreshComplete();
			mRefreshLayout.loadMoreComplete();
		}
	}

	public void getHeaderResponse() {
		// Request code 1 routes the reply to the weather branch of onSuccess.
		OKHttpClient.doPost("https://api.newsapp.example/new/getWeather.php", new BaseModel(new Body()), this, 1);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Position 0 is the header view, so list position 1 maps to news index 0; a header click
		// gives -1 and is ignored.
		int pos = position - 1;
		if (pos > -1) {
			NewsModel.NewsBody.BaseNews baseNews = news.get(pos);
			//若openClass为空 ,则类型为内部新闻
			if (StringUtils.isEmpty(baseNews.openClass)) {
				// An empty openClass is written back into the item as "1".
				baseNews.openClass = "1";
			}
			Intent intent = Utils.intentToActivityInOpenClass(baseNews.openClass, baseNews.detailLink, this, 1);
			// A null intent means the open type produced no screen, so nothing starts.
			if (intent != null) {
				//返回按钮状态
				intent.putExtra("fromActivity", "必读");
				startActivity(intent);
			}
		}
	}

	@Override
	public void onSuccess(String response, final int requestCode) {
		super.onSuccess(response, requestCode);
		switch (requestCode) {
			case 0:
				try {
					try {
						mRefreshLayout.refreshComplete();
						mRefreshLayout.loadMoreComplete();
					} catch (Exception e) {
						e.printStackTrace();
					}
					SearchNewsModel model = GsonUtil.fromJson(response, SearchNewsModel.class);
					// The list is cleared only when the cursor of the current mode is at its
					// start, so load-more replies are appended instead.
					if ((addDataType == 1 && beginNum == 0) || (addDataType == 2 && page == 1)) {
						news.clear();
					}
					List<NewsModel.NewsBody.BaseNews> list = model.getBody().news;
					if (list != null && list.size() > 0) {
						news.addAll(list);
						try {
							// The next cursor is the last item's newsCTime parsed as a long; if it
							// fails to parse, beginNum keeps its previous value.
							beginNum = Long.parseLong(news.get(news.size() - 1).newsCTime);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// An empty or missing list marks the footer as finished, so no further
						// load-more appears.
						page++;
					} else {
						((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
					}
					// Any failure while parsing the reply also finishes the footer.
					mNewsAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
					e.printStackTrace();
				}
				break;
			case 1:
				try {
					JSONObject obj = new JSONObject(response);
					JSONObject headJson = obj.optJSONObject("head");
					// A missing "head" or "body" object gives null, so both are checked before
					// use.
					if (headJson != null && headJson.optInt("error_code") == 0 && obj.optJSONObject("body") != null) {
						JSONObject json = obj.optJSONObject("body");
						PekingImageLoader.displayImage(json.optString("bg_img"), iv_bg_weather, R.drawable.bg_white_text);
						PekingImageLoader.displayImage(json.optString("weather_img"), iv_city_weather, R.mipmap.ic_place_h_s);
						// For example, min_val 20, max_val 28 and info 晴 show as "20~28℃ 晴".
						tv_temperature.setText(TextUtils.concat(json.optString("min_val"), "~", json.optString("max_val"), "℃", " ", json.optString("info")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}

	@Override
	public void onError(Exception e, int requestCode) {
		super.onError(e, requestCode);
		try {
			// Either request failing ends both the refresh and the load-more states.
			mRefreshLayout.refreshComplete();
			((ClassicLoadView) mRefreshLayout.getFooterView()).loadFinish();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivActionLeft:
				// backPress returns true when a video handled the back press, for example by
				// leaving fullscreen; only otherwise does the screen close.
				if (!JZVideoPlayer.backPress()) finish();
				break;
			default:
				super.onClick(v);
				break;
		}
	}
}
