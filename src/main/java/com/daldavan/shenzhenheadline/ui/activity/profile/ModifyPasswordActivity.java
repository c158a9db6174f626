/*
 * Lets the user change the password. onClick checks the three fields, hashes the current and new
 * passwords with Utils.MD5 and posts them. onSuccess reads head.error_code from the reply and
 * either closes the screen or shows the server's message.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;

import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity{

	private EditText etNowPwd;
	private EditText etNewPwd;
	private EditText etConfirmNewPwd;
	private Button btnConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initAction(1, "修改密码", "设置");
		init();
	}

	private void init() {
		View view = LayoutInflater.from(this).inflate(R.layout.activity_modify_password, baseLayout, false);
		etNowPwd = (EditText) view.findViewById(R.id.etNowPwd);
		etNewPwd = (EditText) view.findViewById(R.id.etNewPwd);
		etConfirmNewPwd = (EditText) view.findViewById(R.id.etConfirmNewPwd);
		btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);
		addToBase(view);
	}

	@Override
	public void onClick(View v) {
		// The base class sees the click first; only btnConfirm is handled here.
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btnConfirm:
				String pwd = etNowPwd.getText().toString();
				String newpwd = etNewPwd.getText().toString();
				String confirmpwd = etConfirmNewPwd.getText().toString();
				// Checks run in order and stop at the first failure, so only one toast appears; an
				// empty current password is reported even if the new entries also differ.
				if (StringUtils.isEmpty(pwd)) {
					ToastCtrl.getInstance().showToast(0, "当前密码不得为空");
					return;
				}
				if (StringUtils.isEmpty(newpwd)) {
					ToastCtrl.getInstance().showToast(0, "新密码不得为空");
					return;
				}
				if (StringUtils.isEmpty(confirmpwd)) {
					ToastCtrl.getInstance().showToast(0, "请输入确认新密码");
					return;
				}
				// The comparison is exact and case-sensitive, with no trimming of whitespace.
				if (!newpwd.equals(confirmpwd)) {
					ToastCtrl.getInstance().showToast(0, "新密码两次输入不一致，请重新输入");
					return;
				}
				Body body = new Body();
				// Only the MD5 digests of the passwords go into the request body, not the typed
				// text.
				body.put("oldPasswd", Utils.MD5(pwd));
				body.put("newPasswd", Utils.MD5(newpwd));
				OKHttpClient.doPost("https://app.newsportal.example/new/upPasswd.php", new BaseModel(body), this, 0);
				break;
		}
	}

	@Override
	public void onSuccess(String result, int requestCode) {
		super.onSuccess(result, requestCode);
		try {
			JSONObject json = Utils.toJson(result);
			// optInt returns 0 when error_code is absent, so a head without that key counts as
			// success; a missing head makes optJSONObject return null, and the call then throws
			// into the catch.
			if (json.optJSONObject("head").optInt("error_code") == 0) {
				ToastCtrl.getInstance().showToast(0, "密码修改成功");
				// The screen closes only on success; after a server error the fields stay filled
				// for another try.
				finish();
			} else {
				ToastCtrl.getInstance().showToast(0, json.optJSONObject("head").optString("error_msg"));
			}
		} catch (Exception e) {
			// Any parse or lookup failure ends in this generic failure toast.
			ToastCtrl.getInstance().showToast(0, "密码修改失败");
			e.printStackTrace();
		}
	}

}
