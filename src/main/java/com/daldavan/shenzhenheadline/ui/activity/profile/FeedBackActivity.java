/*
 * Hosts one form used in two ways, chosen by the title_type extra: 0 sends feedback (title, phone,
 * content) and 1 edits a delivery address (name, phone, address). In address mode, init first
 * posts a request for the saved address. onSuccess with request code 2 then fills the fields and
 * builds the moreAddress list that the right toolbar button offers through SelectAddressActivity.
 * sendRequest validates the fields, posts the form with request code 0 or 1 and sets requesting,
 * which blocks repeat submits until a failure or error clears it. A successful submit starts a
 * two-second timer that closes the screen.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.AddressClass;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {

    /**
     * Request code for SelectAddressActivity, matched in onActivityResult.
     */
    private static final int CODE_SELECT_ADDRESS = 101;
    private CountDownTimer countDownTimer;
    private EditText etTitle;
    private EditText etPhone;
    private EditText etContent;
    private int intType;
    private Dialog dlClose;
    /**
     * True from a submit until onSuccess reports a failure or onError runs. After a success it
     * stays true, so the form cannot be sent again before the timer closes the page.
     */
    private boolean requesting;
    /**
     * Addresses offered for selection: the server's extra addresses, with the main address
     * appended last. It stays null until the address load succeeds.
     */
    private ArrayList<AddressClass.BodyBean.MoreAddressBean> moreAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.color.white);
        }
        super.onCreate(savedInstanceState);
        // 0 is feedback mode and 1 is address mode. Any other value matches no case, so no toolbar
        // is set up.
        intType = getIntent().getIntExtra("title_type", 0);
        init();
    }

    private void init() {
        // Inflated with baseLayout as the parent for layout params but not attached; addToBase
        // adds it afterwards.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_feedback, baseLayout, false);
        etTitle = (EditText) view.findViewById(R.id.etTitle);
        etPhone = (EditText) view.findViewById(R.id.etPhone);
        etContent = (EditText) view.findViewById(R.id.etContent);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_left1);
        TextView tvPhone = (TextView) view.findViewById(R.id.tv_left2);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_left3);
        TextView ctvSubmit = (TextView) view.findViewById(R.id.ctv_submit_info);
        TextView tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        switch (intType) {
            case 0:
                initAction(1, "意见反馈", getIntent().getStringExtra("fromActivity"));
                tvTitle.setText("意见标题:");
                tvPhone.setText("手机号码:");
                tvContent.setText("反馈内容:");
                tv_tip.setVisibility(View.GONE);
                break;
            case 1:
                initAction(3, "收货信息", getIntent().getStringExtra("fromActivity"), "地址管理");
                //获取地址信息
                BaseModel baseModel = new BaseModel(new Body());
                // Request code 2 routes the response to the address-filling branch of onSuccess.
                OKHttpClient.doPost("https://app.newsportal.example/new/getAddress.php", baseModel, this, 2);
                tv_tip.setVisibility(View.VISIBLE);
                break;
        }
        addToBase(view);
        ctvSubmit.setOnClickListener(this);
        //提交成功后延时关闭页面
        countDownTimer = new CountDownTimer(2000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                finish();
            }
        };
        //返回确认框
        if (dlClose == null) {
            // Shown only in address mode, when the back arrow or back text is pressed. The left
            // button closes the page and the right one only dismisses the dialog.
            dlClose = DialogUtils.createTwoBtnDialog(this, "温馨提示", "真的要关闭我吗?可能会错过签到好礼哦~");
            TextView btnLeft = (TextView) dlClose.findViewById(R.id.btnLeft);
            btnLeft.setText("狠心离开");
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            TextView btnRight = (TextView) dlClose.findViewById(R.id.btnRight);
            btnRight.setText("继续填写");
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlClose.dismiss();
                }
            });

        }
    }

    private void sendRequest() {
        // A submit that is already in flight blocks new ones.
        if (requesting) {
            ToastCtrl.getInstance().showToast(0, "您操作的太快了!");
            return;
        }
        String title = etTitle.getText().toString();
        String phone = etPhone.getText().toString();
        String content = etContent.getText().toString();
        if (StringUtils.isEmpty(title)) {
            ToastCtrl.getInstance().showToast(0, intType == 1 ? "请输入收货人姓名" : "请输入标题");
            return;
        }
        // The phone number is checked in both modes. The content field is required only for
        // feedback, so an empty address is sent as an empty string.
        if (!Utils.checkPhoneNumber(phone)) {
            ToastCtrl.getInstance().showToast(0, "请输入正确的电话号码");
            return;
        }
        if (intType == 0 && StringUtils.isEmpty(content)) {
            ToastCtrl.getInstance().showToast(0, "请输入反馈内容");
            return;
        }
        Body body = new Body();
        switch (intType) {
            case 0://反馈
                body.put("title", title);
                body.put("mobile", phone);
                body.put("content", content);
                // The same three fields are posted under different keys in each mode. Request code
                // 0 or 1 selects the matching success and failure messages in onSuccess.
                OKHttpClient.doPost("https://app.newsportal.example/new/feedback.php", new BaseModel(body), this, 0);
                break;
            case 1://收货信息
                body.put("name", title);
                body.put("phone", phone);
                body.put("address", content);
                OKHttpClient.doPost("https://app.newsportal.example/new/addAddress.php", new BaseModel(body), this, 1);
                break;
        }
        // Set only after a post is made, so input that fails validation leaves requesting false.
        requesting = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRight:
                // Address selection is offered only in address mode and only while no submit is
                // pending.
                if (intType == 1 && !requesting) {
                    if (moreAddress != null && moreAddress.size() > 0) {
                        startActivityForResult(new Intent(this, SelectAddressActivity.class).putParcelableArrayListExtra("moreAddress", moreAddress).putExtra("fromActivity", "收货信息"), CODE_SELECT_ADDRESS);
                    } else {
                        ToastCtrl.getInstance().showToast(0, "没有可选择的地址");
                    }
                }
                break;
            case R.id.ivActionLeft:
            case R.id.tvLeft:
                switch (intType) {
                    case 0:
                        super.onClick(v);
                        break;
                    case 1:
                        // Back in feedback mode uses the base handling. In address mode the
                        // confirm dialog is shown instead.
                        dlClose.show();
                        break;
                }
                break;
            case R.id.ctv_submit_info://提交信息
                sendRequest();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onSuccess(String response, int requestCode) {
        super.onSuccess(response, requestCode);
        try {
            // Success means head.error_code is 0. Each success case returns early, so the failure
            // toasts below run only for a non-zero code or an exception while parsing.
            JSONObject header = Utils.toJson(response).optJSONObject("head");
            if (header.optInt("error_code") == 0) {
                switch (requestCode) {
                    case 0://反馈成功
                        ToastCtrl.getInstance().showToast(0, "反馈成功");
                        countDownTimer.start();
                        return;
                    case 1://提交成功
                        ToastCtrl.getInstance().showToast(0, "提交成功");
                        countDownTimer.start();
                        return;
                    case 2://获取信息成功
                        AddressClass addressClass = GsonUtil.fromJson(response, AddressClass.class);
                        etTitle.setText(addressClass.getBody().getName());
                        etPhone.setText(addressClass.getBody().getPhone());
                        etContent.setText(addressClass.getBody().getAddress());
                        // Copied into a new ArrayList so the main address can be appended as the
                        // last choice; for example, two extra addresses give a list of three.
                        moreAddress = new ArrayList<>(addressClass.getBody().getMoreAddress());
                        moreAddress.add(new AddressClass.BodyBean.MoreAddressBean(addressClass.getBody().getName(), addressClass.getBody().getPhone(), addressClass.getBody().getAddress()));
                        return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        switch (requestCode) {
            case 0:
                ToastCtrl.getInstance().showToast(0, "反馈失败");
                break;
            case 1:
                ToastCtrl.getInstance().showToast(0, "提交失败");
                break;
            case 2:
                ToastCtrl.getInstance().showToast(0, "获取信息失败");
                break;
        }
        // Clearing the flag here lets the user retry after a failure.
        requesting = false;
    }

    @Override
    public void onError(Exception e, int requestCode) {
        super.onError(e, requestCode);
        // A network error also clears the flag, so the form can be submitted again.
        requesting = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CODE_SELECT_ADDRESS:
                // The fields are overwritten only when the picker returns RESULT_OK with a
                // oneAddress extra. Cancelling leaves them as typed.
                if (resultCode == RESULT_OK && data != null && data.getParcelableExtra("oneAddress") != null) {
                    AddressClass.BodyBean.MoreAddressBean oneAddress = data.getParcelableExtra("oneAddress");
                    etTitle.setText(oneAddress.getName());
                    etPhone.setText(oneAddress.getPhone());
                    etContent.setText(oneAddress.getAddress());
                }
                break;
        }
    }

    @Override
    protected boolean enableSlideClose() {
        // Slide-to-close is allowed only in address mode, and only if the base class also allows
        // it.
        return super.enableSlideClose() && intType == 1;
    }

    @Override
    protected void onDestroy() {
        // Cancelling keeps a running timer from calling finish() after the activity is destroyed.
        countDownTimer.cancel();
        super.onDestroy();
    }
}
