/*
 * Receives WeChat payment results from the SDK, hands the response's errCode back as this
 * activity's result code and closes; incoming requests are ignored.
 */
package com.daldavan.shenzhenheadline.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent in step with the newest SDK callback delivered to the running activity.
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		PekingApplication.getIWXAPI().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Logs the whole response as JSON, then passes the errCode back as the result code with an
		// empty intent before closing.
		System.out.println(GsonUtil.toJson(resp));
		// 目的支付结果返回给调用方
		setResult(resp.errCode, new Intent());
		close();
	}
}
