/*
 * Lets the user withdraw one of four fixed amounts, held in cents and checked against the balance
 * in the saved account. initData reads that balance and sends request 2, whose reply sets
 * isGoldMaster. initView wires every amount button to one shared selection listener, and the
 * withdraw button sends request 1. onSuccess handles both replies by request code: a successful
 * withdrawal deducts the chosen amount, updates the label and stores the account. onError clears
 * the in-flight flag and the progress dialog.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.widget.CustomTextView;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 描述：提现
 */
public class WithDrawActivity extends BaseActivity {
    private String TAG = "WithDrawActivity";
    /**
     * Position of the selected button in rg_cash_group, used directly as an index into cashArray;
     * -1 means nothing is chosen yet.
     */
    private int index = -1;
    /**
     * True while a withdrawal request is in flight. It freezes the selection, so the amount
     * deducted on success is the one that was sent.
     */
    private boolean posting;
    /**
     * Starts false and is set only by the reply to request 2, so amounts below 8000 are refused
     * until that reply arrives.
     */
    private boolean isGoldMaster;
    private View ll_withdraw_success;
    private TextView tv_left_cash;
    private LinearLayout rg_cash_group;
    private int[] cashArray;
    private DecimalFormat format2digit;
    /**
     * Balance in cents: a stored cash string of "12345" becomes 12345 and is shown as 123.45.
     */
    private int leftCash;
    private View.OnClickListener onClickListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_withdraw, baseLayout, false);

        initData();
        initView(view);
        initAction(1, "提现金额", getIntent().getStringExtra("fromActivity"));
        addToBase(view);
    }

    private void initData() {
        // Falls back to 0 when the stored cash value does not parse.
        leftCash = NumberUtils.parseInt(PrefController.getAccount().getBody().cash, 0);
        // Amounts in cents, matched by position to the children of rg_cash_group. For example,
        // index 2 is 8000, which is 80.00 in the same two-decimal format as the balance.
        cashArray = new int[]{3000, 5000, 8000, 12000};
        format2digit = new DecimalFormat("0.00");
        onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(posting){
                    return;
                }
                // Selection is exclusive: the tapped child gets a red fill and white text and its
                // position is recorded. Every other child is reset to gray text on white.
                for (int i = 0; i < rg_cash_group.getChildCount(); i++) {
                    CustomTextView child = ((CustomTextView) rg_cash_group.getChildAt(i));
                    if(child == v){
                        index = i;
                        child.setSelected(true);
                        child.setTextColor(Color.WHITE);
                        child.setSolidColor(ContextCompat.getColor(WithDrawActivity.this, R.color.text_red));
                    }else{
                        child.setSelected(false);
                        child.setTextColor(ContextCompat.getColor(WithDrawActivity.this, R.color.text_gray));
                        child.setSolidColor(Color.WHITE);
                    }
                }
            }
        };
        // Request 2 is sent before the views exist; its reply branch only sets isGoldMaster and
        // touches no view.
        OKHttpClient.doPost("https://app.headline.example/new/getDevote.php",new BaseModel(new Body()),this,2);
    }

    private void initView(View view) {
        TextView tv_withdraw_rule = (TextView) view.findViewById(R.id.tv_withdraw_rule);
        TextView tv_withdraw_success = (TextView) view.findViewById(R.id.tv_withdraw_success);
        ll_withdraw_success = view.findViewById(R.id.ll_withdraw_success);
        tv_left_cash = (TextView) view.findViewById(R.id.tv_left_cash);
        tv_withdraw_rule.setText(Html.fromHtml(getString(R.string.withdraw_rule,
                getString(R.string.service_wechat))));
        tv_withdraw_success.setText(Html.fromHtml(TextUtils.concat(
                getString(R.string.withdraw_success),
                "<font color='#da061d'>", getString(R.string.service_wechat), "</font>").toString()));
        view.findViewById(R.id.ctv_withdraw).setOnClickListener(this);
        rg_cash_group = (LinearLayout) view.findViewById(R.id.rg_cash_group);
        // Every child of rg_cash_group must be a CustomTextView, because the shared listener casts
        // each one.
        for (int i = 0; i < rg_cash_group.getChildCount(); i++) {
            rg_cash_group.getChildAt(i).setOnClickListener(onClickListener);
        }
        tv_left_cash.setText(getString(R.string.left_cash,
                format2digit.format(leftCash / 100f)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ctv_withdraw: {
                // The bounds check also rejects the initial -1.
                if (index > -1 && index < cashArray.length) {
                    int cost = cashArray[index];
                    // With a balance of 4000 and a chosen 5000, a toast is shown and break leaves
                    // the switch without sending anything.
                    if(cost>leftCash){
                        ToastCtrl.getInstance().showToast(0,"账户余额不足!");
                        break;
                    }
                    // Amounts under 8000 need isGoldMaster; 8000 and 12000 pass for any user with
                    // enough balance.
                    if(!isGoldMaster && cost<8000){
                        ToastCtrl.getInstance().showToast(0,"不满80元的提现需要认证金牌师父!");
                    }else{
                        Body body = new Body();
                        body.put("amount", cost);
                        showProgressDialog();
                        OKHttpClient.doPost("https://app.headline.example/new/txRequest.php", new BaseModel(body), this, 1);
                        // From here until onSuccess or onError, taps on the amount buttons are
                        // ignored.
                        posting = true;
                    }
                }else{
                    ToastCtrl.getInstance().showToast(0,"请选择提现的金额!");
                }
            }
            break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onSuccess(String response, int requestCode) {
        super.onSuccess(response, requestCode);
        switch (requestCode) {
            case 1:
                // Cleared before parsing, so the selection unlocks whatever the reply contains.
                posting = false;
                dismissProgressDialog();
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject head = json.optJSONObject("head");
                    if (head.optInt("error_code") == 0) {
                        UserModel userModel = PrefController.getAccount();
                        // Deducts locally using the still-frozen index: a balance of 12000 minus
                        // 5000 leaves 7000, shown as 70.00. The updated account is then written
                        // back through PrefController.
                        leftCash -= cashArray[index];
                        userModel.getBody().cash = String.valueOf(leftCash);
                        tv_left_cash.setText(getString(R.string.left_cash,
                                format2digit.format(leftCash/100f)));
                        ll_withdraw_success.setVisibility(View.VISIBLE);
                        PrefController.storageAccount(userModel);
                    } else {
                        ToastCtrl.getInstance().showToast(0, head.optString("error_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try{
                    JSONObject json = new JSONObject(response);
                    JSONObject head = json.optJSONObject("head");
                    if(head.optInt("error_code") == 0){
                        JSONObject body = json.optJSONObject("body");
                        // A studentCon of 8 or more sets the flag; 7 leaves it false.
                        isGoldMaster = body.optInt("studentCon") >= 8;
                    }else{
                        ToastCtrl.getInstance().showToast(0,head.optString("error_msg"));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(Exception e, int requestCode) {
        super.onError(e, requestCode);
        // Runs for either request code. A failed request 2 leaves isGoldMaster at its previous
        // value.
        posting = false;
        dismissProgressDialog();
    }
}
