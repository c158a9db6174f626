/*
 * Lets the user pick one of the fee options passed in the launching Intent and a payment method,
 * then starts a payment for a given order. onCreate fills the fields from the Intent, builds one
 * selectable row per fee, and preselects method 1. Every onResume posts an order check (request id
 * 10); if the server reports the order as already paid, a dialog closes the screen. "Next" posts a
 * pre-pay request (request id 1). Its reply is turned into a WeChat PayReq, and the user finishes
 * paying in that app. Leaving through the action-bar back button first asks for confirmation.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.ProductFeeBean;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.huajiao.sdk.hjbase.utils.NumberUtils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;

import org.json.JSONObject;

public class PayDemoActivity extends BaseActivity {
	public static final String RSA2_PRIVATE = "";
	public static final String RSA_PRIVATE = "";

	private static final int ALI_SDK_PAY = 1;
	private static final int ALI_SDK_AUTH = 2;
	public static final int WECHAT_SDK_PAY = 3;

	private static final String TAG = "PayDemoActivity";
	private String orderId;
	/**
	 * Extras read by initData; IntentToPayActivity writes them under the same keys.
	 */
	private String product_name;
	private String product_introduce;
	private ArrayList<ProductFeeBean> listProductFee;
	/**
	 * Selected payment method: 0 means none, 1 sends a pre-pay request, and 2 only shows a "not
	 * yet available" dialog. onClick branches on this value.
	 */
	private int payWay = 0;
	/**
	 * Index into listProductFee and llPayInfoGroup of the checked fee row, or -1 when no row is
	 * checked. The rows are added in list order, so the same index works for both.
	 */
	private int payForFee = -1;
	private LinearLayout llPayInfoGroup;

	private CheckBox cbPayFirst;
	private CheckBox cbPaySecond;
	private Dialog closeDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View vContentView = LayoutInflater.from(this).inflate(R.layout.activity_pay, baseLayout, false);
		addToBase(vContentView);
		Intent intent = getIntent();
		initAction(1, "支付", intent.getStringExtra("fromActivity"));
		initData(intent);
		initView(vContentView);
		// Method 1 is checked by default, so the user only has to pick a fee.
		cbPayFirst.setChecked(true);
		payWay = 1;
	}

	private void initData(Intent intent) {
		orderId = intent.getStringExtra("orderid");
		product_name = intent.getStringExtra("product_name");
		product_introduce = intent.getStringExtra("product_introduce");
		listProductFee = intent.getParcelableArrayListExtra("ProductFeeBean");
	}

	/**
	 * Launches this screen with the extras that initData reads back. It uses request code 11, so
	 * the caller receives the result in onActivityResult.
	 */
	public static void IntentToPayActivity(Activity activity, String orderid, String productName, String productIntroduce, ArrayList<ProductFeeBean> listProductFee) {
		Intent intent = new Intent(activity, PayDemoActivity.class);
		intent.putExtra("orderid", orderid);
		intent.putExtra("product_name", productName);
		intent.putExtra("product_introduce", productIntroduce);
		intent.putParcelableArrayListExtra("ProductFeeBean", listProductFee);
		activity.startActivityForResult(intent, 11);
		activity.overridePendingTransition(R.anim.login_show_translate, 0);
	}

	private void initView(View contentView) {
		((TextView) contentView.findViewById(R.id.tv_pay_info)).setText(product_name);
		((TextView) contentView.findViewById(R.id.tv_pay_info_introduce)).setText(product_introduce);
		llPayInfoGroup = (LinearLayout) contentView.findViewById(R.id.ll_pay_info_group);

		contentView.findViewById(R.id.ll_pay_first).setOnClickListener(this);
		contentView.findViewById(R.id.ll_pay_second).setOnClickListener(this);
		cbPayFirst = (CheckBox) contentView.findViewById(R.id.cb_pay_first);
		cbPaySecond = (CheckBox) contentView.findViewById(R.id.cb_pay_second);
		contentView.findViewById(R.id.ctv_pay_go_next).setOnClickListener(this);

		// Builds one row per fee. Each row's listener captures its own index (finalI) and moves
		// the check mark there from the current payForFee.
		if (listProductFee != null) {
			for (int i = 0; i < listProductFee.size(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.list_item_pay, llPayInfoGroup, false);
				final int finalI = i;
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						notifyPayInfo(payForFee, finalI);
					}
				});
				TextView tvPayFee = (TextView) view.findViewById(R.id.tv_pay_fee);
				TextView tvPayFeeInfo = (TextView) view.findViewById(R.id.tv_pay_fee_info);
				ProductFeeBean bean = listProductFee.get(i);
				tvPayFeeInfo.setText(bean.getInfo());
				// The fee string is parsed as a long, with 0 as the fallback, and divided by 100f.
				// For example, "1990" becomes 19.9 and is shown as "19.9元".
				tvPayFee.setText(TextUtils.concat(String.valueOf(NumberUtils.parseLong(bean.getFee(), 0) / 100f), "元"));
				llPayInfoGroup.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			// With a single fee option there is nothing to choose, so row 0 is checked and
			// selected up front.
			if (listProductFee.size() == 1) {
				View view = llPayInfoGroup.getChildAt(0);
				CheckBox cbPayInfo = (CheckBox) view.findViewById(R.id.cb_pay_item);
				cbPayInfo.setChecked(true);
				payForFee = 0;
			}
		}
		// Confirmation dialog used when leaving. Its right button is routed to this activity's
		// onClick (the btnRight case), which dismisses it and finishes.
		closeDialog = DialogUtils.createTwoBtnDialog(this, "温馨提示", "您的支付尚未完成,真的要退出么?");
		closeDialog.findViewById(R.id.btnRight).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Body body = new Body();
		body.put("orderid", orderId);
		OKHttpClient.doPost("https://app.newsapp.example/new/order_check.php", new BaseModel(body), PayDemoActivity.this, 10);
	}

	/**
	 * Unchecks the row at oldSelector and checks the row at selector, then records selector as
	 * payForFee. Both indexes are range-checked, so -1 or an out-of-range value is skipped.
	 * Example: with payForFee 0, tapping row 2 unchecks row 0, checks row 2 and sets payForFee to
	 * 2.
	 */
	private void notifyPayInfo(int oldSelector, int selector) {
		if (oldSelector > -1 && oldSelector < llPayInfoGroup.getChildCount()) {
			View view = llPayInfoGroup.getChildAt(oldSelector);
			CheckBox cbPayInfo = (CheckBox) view.findViewById(R.id.cb_pay_item);
			cbPayInfo.setChecked(false);
		}
		if (selector > -1 && selector < llPayInfoGroup.getChildCount()) {
			View view = llPayInfoGroup.getChildAt(selector);
			CheckBox cbPayInfo = (CheckBox) view.findViewById(R.id.cb_pay_item);
			cbPayInfo.setChecked(true);
			payForFee = selector;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ctv_pay_go_next:
				// A fee must be selected before anything is sent. payForFee stays -1 until a row
				// is checked, so this also covers the case where no fee list was passed.
				if (payForFee > -1 && payForFee < listProductFee.size()) {
					switch (payWay) {
						case 1://微信支付
							Body body = new Body();
							body.put("type", payWay);
							body.put("orderid", orderId);
							body.put("fee",listProductFee.get(payForFee).getFee());
							body.put("fee_info",listProductFee.get(payForFee).getInfo());
							// The request id is payWay (1), which is how onSuccess tells this
							// reply apart from the order check (id 10).
							OKHttpClient.doPost("https://app.newsapp.example/new/order_beforepay.php", new BaseModel(body), PayDemoActivity.this, payWay);
							break;
						case 2://支付宝支付
							DialogUtils.createOneBtnDialog(this, "支付宝支付", "暂未开通").show();
							break;
						default:
							DialogUtils.createOneBtnDialog(this, null, "请选择支付的方式").show();
							break;
					}
				} else {
					DialogUtils.createOneBtnDialog(this, null, "请选择支付的商品").show();
				}
				break;
			case R.id.btnRight:
				if (closeDialog != null) {
					closeDialog.dismiss();
					PayDemoActivity.this.finish();
				}
				break;
			// The back control in the action bar does not leave directly. It opens the
			// confirmation dialog, and only that dialog's right button finishes the activity.
			case R.id.ivActionLeft:
				closeDialog.show();
				break;
			case R.id.ll_pay_first:
				cbPayFirst.setChecked(true);
				cbPaySecond.setChecked(false);
				payWay = 1;
				break;
			case R.id.ll_pay_second:
				cbPayFirst.setChecked(false);
				cbPaySecond.setChecked(true);
				payWay = 2;
				break;
			default:
				super.onClick(v);
				break;
		}
	}

	@Override
	public void onSuccess(String response, int id) {
		super.onSuccess(response, id);
		switch (id){
			case 10:
				try {
					JSONObject ask = new JSONObject(response);
					int error_code = ask.optJSONObject("head").optInt("error_code");
					// error_code 4009 from the order check makes the screen show a paid-success
					// dialog. Closing that dialog closes this activity. Any other code is ignored.
					if(error_code==4009){
						Dialog paidDialog = DialogUtils.createOneBtnDialog(this,null,"订单已支付成功");
						paidDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								PayDemoActivity.this.close();
							}
						});
						paidDialog.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case 1://微信支付
				try {
					JSONObject ask = new JSONObject(response);
					// optJSONObject returns null when "head" is missing, so the chained optInt
					// throws. The catch below turns that into a "payment failed" toast.
					int error_code = ask.optJSONObject("head").optInt("error_code");
					if (error_code == 0) {
						JSONObject aoResp = ask.optJSONObject("body");
						IWXAPI wxapi = PekingApplication.getIWXAPI();
						PayReq req = new PayReq();
						// The app id comes from a string resource. The other PayReq fields are
						// copied one to one from the server's "body" object, and sendReq hands the
						// request to the WeChat app.
						req.appId = getString(R.string.wechat_key);
						req.partnerId = aoResp.optString("partnerid");
						req.prepayId = aoResp.optString("prepayid");
						req.packageValue = aoResp.optString("package");
						req.nonceStr = aoResp.optString("noncestr");
						req.timeStamp = aoResp.optString("timestamp");
						req.sign = aoResp.optString("sign");
						wxapi.sendReq(req);
					} else {
						ToastCtrl.getInstance().showToast(0,"支付生成失败,请稍后重试!");
					}
				} catch (Exception e) {
					ToastCtrl.getInstance().showToast(0,"支付失败请稍后重试!");
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
}
