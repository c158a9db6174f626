/*
 * Runs the first-launch flow as a ViewPager of hand-built pages. Pages are built only when the
 * intent's title_type is 0, the default: an invite-code page followed by a channel-picking grid.
 * Otherwise the pager has no pages. onClick posts requests through OKHttpClient, each tagged with
 * a request code. onSuccess switches on that code. Code 3 looks up the inviter and shows a confirm
 * dialog, whose OK button posts code 2 to bind the inviter and move to the next page. Code 1 saves
 * the chosen channels and opens HomeActivity. The views list is shared with the inner
 * GuideAdapter, which serves those same view instances as pages.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.GuideChannelAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.gridview.Channel;
import com.daldavan.shenzhenheadline.utils.widget.gridview.bean.ChannelManage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 新手引导页
 */
@SuppressWarnings("deprecation")
public class GuideActivity extends BaseActivity {

	private ViewPager vpGuide;
	private List<View> views;
	/**
	 * Holds the page indicator; only its bottom padding is set here.
	 */
	private LinearLayout ll_points;
	private GuideChannelAdapter adapter;
	/**
	 * Built lazily on the first successful inviter lookup and reused for later lookups.
	 */
	private Dialog masterDialog;
	/**
	 * Copied from the title_type extra. Only 0 builds the guide pages.
	 */
	private int titleType;
	/**
	 * Stays null unless titleType is 0. It is read by the invite handlers and by the drag listener.
	 */
	private EditText etInviteNumber;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices keep a normal status
		// bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		super.onCreate(savedInstanceState);
		titleType = getIntent().getIntExtra("title_type", 0);
		initAction(-1, "");
		init();
	}

	@SuppressWarnings("unchecked")
	private void init() {
		// Inflated against baseLayout for layout params but not attached. addToBase attaches it
		// afterwards.
		View view = LayoutInflater.from(this).inflate(R.layout.activity_guide_page, baseLayout, false);
		vpGuide = view.findViewById(R.id.vpGuide);
		ll_points = view.findViewById(R.id.ll_points);
		views = new ArrayList<>();
		addToBase(view);
		//设置版本号
		SharedPreferences config = PrefController.sharedPref("Peking_cache");
		// Records the current version code under HistoryVersionCode in the Peking_cache prefs each
		// time the guide opens. apply() writes asynchronously.
		config.edit().putInt("HistoryVersionCode", Utils.getVersionCode(this)).apply();
		//是否有通道选择进行
		if (titleType == 0){
			views.clear();
            // 41.6dp is converted to pixels for the indicator's bottom padding.
            ll_points.setPadding(0,0,0,Utils.dip2px(41.6F));
            View invitePage = LayoutInflater.from(this).inflate(R.layout.item_guid_two, null);
			etInviteNumber = invitePage.findViewById(R.id.etInviteNumber);
			// Both invite buttons are routed to this activity's onClick.
			invitePage.findViewById(R.id.ctv_determine).setOnClickListener(this);
			invitePage.findViewById(R.id.ctv_jump_over).setOnClickListener(this);
            views.add(invitePage);

			View channelPage = LayoutInflater.from(this).inflate(R.layout.item_guide_three, null);
            GridView gvChooseChannel = channelPage.findViewById(R.id.gvChooseChannel);
            // The grid is backed by every channel from ChannelManage, and the adapter tracks which
            // ones are checked.
            adapter = new GuideChannelAdapter(this, R.layout.list_item_channel,
                    ChannelManage.getManage().getAllChannel());
            gvChooseChannel.setAdapter(adapter);
            channelPage.findViewById(R.id.btnDone).setOnClickListener(this);			//完成
			channelPage.findViewById(R.id.guide_reset_channel).setOnClickListener(this);	//重置
            views.add(channelPage);
		}
		// GuideAdapter reads views on demand, so when titleType is not 0 the pager shows zero pages.
		vpGuide.setAdapter(new GuideAdapter());
		// 开始拖动时收起键盘
		vpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state){
					// Any drag starts the keyboard hiding for the invite field, so the keyboard
					// never stays over the channel page.
					case ViewPager.SCROLL_STATE_DRAGGING:
						hideKeyboard(etInviteNumber);
						break;
				}
			}
		});
	}

	/**
	 * 获取拼接过的数字
	 * @param num   数字
	 * @return  拼接分位过得数字
	 */
	private String getAppendedNum(String num) {
		try {
			// Empty or non-digit input, including signs or existing separators, is returned as is.
			if (TextUtils.isEmpty(num) || !num.matches("[0-9]+")) {
				return num;
			}
			long number = Long.parseLong(num);
			List<String> replaceLists = new ArrayList<>();
			// Splits off three digits per pass from the right. For example, 1234567 gives 567 and
			// leaves 1234, then 234 and leaves 1, producing 1,234,567.
			while (number > 1000) {
				// %3d pads with spaces, which are turned into zeros, so a group of 5 becomes 005
				// and the grouping keeps its width.
				replaceLists.add(0, String.format(Locale.CHINA, "%3d", number % 1000).replace(" ", "0"));
				number /= 1000;
			}
			StringBuilder newNum = new StringBuilder(number + "");
			for (String string : replaceLists) {
				newNum.append(",").append(string);
			}
			return newNum.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		Body param;
		switch (view.getId()) {
			// Joins the checked channel names with commas and drops the trailing comma. For
			// example, A and B build "A,B," and send "A,B". The request is posted as code 1.
			case R.id.btnDone:
				param = new Body();
				String chooseChannel = "";
				List<Channel> chooseChannels = adapter.getCheckedChannels();
				Iterator<Channel> channelIterator = chooseChannels.iterator();
				while (channelIterator.hasNext()) {
					chooseChannel += channelIterator.next().getName() + ",";
				}
				param.put("infos", chooseChannel.isEmpty() ? "" : chooseChannel.substring(0, chooseChannel.length() - 1));
				OKHttpClient.doPost("https://app.newsfeed.example/new/setInterest.php", new BaseModel(param), this, 1);
				break;
				//重置通道操作
			case R.id.guide_reset_channel:
				// Reset selects the first three channels (flag 1) and clears all others (flag 0),
				// then redraws the grid.
				for (int i = 0; i < adapter.getDataList().size(); i++) {
					switch (i) {
						case 0:
						case 1:
						case 2:
							adapter.getDataList().get(i).setSelected(1);
							break;
						default:
							adapter.getDataList().get(i).setSelected(0);
							break;
					}
				}
				adapter.notifyDataSetChanged();
				break;
				//邀请码
			case R.id.ctv_determine:
				// A blank code or one shorter than 4 characters only shows a toast. Codes of 4 or
				// more characters are looked up with request code 3.
				if (StringUtils.isEmpty(etInviteNumber.getText().toString())) {
					ToastCtrl.getInstance().showToast(0, "请输入邀请码");
				} else {
					if (etInviteNumber.getText().length() < 4) {
						ToastCtrl.getInstance().showToast(0, "请输入4位以上邀请码");
					} else {
						Body body = new Body();
						body.put("userInvite", etInviteNumber.getText().toString());
						OKHttpClient.doPost("https://app.newsfeed.example/new/getUinfoByInvite.php", new BaseModel(body), this, 3);
					}
				}
				break;
				//跳过邀请码
			case R.id.ctv_jump_over:
				// Skipping moves one page forward. ViewPager clamps the index at the last page.
				vpGuide.setCurrentItem(vpGuide.getCurrentItem() + 1);
				break;
		}
	}

	@Override
	protected boolean enableSlideClose() {
		return false;
	}

	@Override
	public void onSuccess(String response, int requestCode) {
		super.onSuccess(response, requestCode);
		try {
			// head is parsed once and shared by cases 0 and 1. A missing head gives null, and the
			// resulting exception is caught by the outer catch.
			JSONObject head = new JSONObject(response).optJSONObject("head");
			switch (requestCode) {
				//提交选中频道
				case 1:
					// On success, the adapter's whole list with its selected flags replaces the
					// stored channels. The stored channels are deleted before the save so they are
					// not duplicated.
					if (head.optInt("error_code") == 0) {
						List<Channel> channels = adapter.getDataList();
						ChannelManage.getManage().deleteAllChannel();
						ChannelManage.getManage().saveChannel(channels);
						startActivity(new Intent(this, HomeActivity.class));
						overridePendingTransition(R.anim.login_show_translate, R.anim.login_hide_translate);
						// finish() takes the guide off the back stack once HomeActivity opens.
						finish();
					} else {
						ToastCtrl.getInstance().showToast(0, head.optString("error_msg"));
					}
					break;
				//判断是否有邀请码
				case 0:
					if (head.optInt("error_code") == 0) {
						// Stores the accepted invite code under invite in the config prefs, then
						// advances the pager.
						PrefController.storageParam("config", "invite", etInviteNumber.getText().toString());
						vpGuide.setCurrentItem(vpGuide.getCurrentItem() + 1);
					} else {
						ToastCtrl.getInstance().showToast(0, "邀请码确认失败，请重试");
					}
					break;
				//设置导师
				case 2:
					try {
						JSONObject head1 = new JSONObject(response).getJSONObject("head");
						// The pager advances only on error_code 0, but the server's error_msg is
						// shown as a toast in both cases.
						if (head1.optInt("error_code") == 0) {
							vpGuide.setCurrentItem(vpGuide.getCurrentItem() + 1);
						}
						ToastCtrl.getInstance().showToast(0, head1.optString("error_msg"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				//获取导师信息
				case 3:
					try {
						// The dialog and its click listeners are created once. Later lookups only
						// refill the avatar and text fields.
						if (masterDialog == null) {
							masterDialog = DialogUtils.createDialog(this, R.layout.dialog_user_data, -1, -1,
									R.style.CenterDialogScale, Gravity.CENTER, false);
							View.OnClickListener onClickListener = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
										//取消
										case R.id.tv_dialog_cancel:
											masterDialog.dismiss();
											break;
										case R.id.tv_dialog_ok:
											Body body = new Body();
											// Sends the invite text as it is at the moment OK is
											// pressed, as request code 2.
											body.put("invite", etInviteNumber.getText().toString());
											OKHttpClient.doPost("https://app.newsfeed.example/new/setTeacher.php", new BaseModel(body),
													GuideActivity.this, 2);
											masterDialog.dismiss();
											break;
									}
								}
							};
							masterDialog.findViewById(R.id.tv_dialog_ok).setOnClickListener(onClickListener);
							masterDialog.findViewById(R.id.tv_dialog_cancel).setOnClickListener(onClickListener);
						}
						UserModel userModel = GsonUtil.fromJson(response, UserModel.class);
						// The dialog is shown only when the lookup returns error_code 0. Otherwise
						// the server message is shown as a toast.
						if (userModel.getHead().error_code == 0) {
							ImageView riv_user_avatar = masterDialog.findViewById(R.id.riv_user_avatar);
							TextView tv_user_info = masterDialog.findViewById(R.id.tv_user_info);
							TextView tv_user_self = masterDialog.findViewById(R.id.tv_user_self);
							PekingImageLoader.displayImage(userModel.getBody().headPic,riv_user_avatar,R.mipmap.ic_avatar_round_place_1);
							tv_user_info.setText(userModel.getBody().userName);
							// TextUtils.concat builds the label from the prefix and the typed
							// code.
							tv_user_self.setText(TextUtils.concat("邀请码:", etInviteNumber.getText().toString()));
							masterDialog.show();
						} else {
							ToastCtrl.getInstance().showToast(0, userModel.getHead().error_msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

//--------------------------------------------------内部类--------------------------------------------------------

	private class GuideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count always follows the size of views.
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is the view itself, so identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = views.get(position);
			// The same view instances from views are re-added each time, so page state such as
			// typed text and checked channels survives paging.
			container.addView(view);
			return view;
		}

		/**
		 * Removes the page view from the pager without discarding it, so instantiateItem can add
		 * it again later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		/**
		 * No pager state is saved, and restoreState ignores whatever it is given.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}
	}
}
