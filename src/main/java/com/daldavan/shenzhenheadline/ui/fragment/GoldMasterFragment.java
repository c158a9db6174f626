/*
 * Shows how close the user is to the gold-master level, counted as disciples out of 8. The view is
 * inflated once and cached in rootView. initView fills the static texts and posts the getDevote
 * request with id 1, and its reply in onSuccess sets the half-circle progress and the
 * remaining-count text. Clicks open the invite QR code screen or a rule dialog that is built on
 * first use and reused after that.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.ui.activity.profile.QRCodeActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.widget.SportProgressView;

import org.json.JSONObject;

public class GoldMasterFragment extends BaseHandlerFragment implements View.OnClickListener {
    private View rootView;
    private SportProgressView pb_half_circle;
    private TextView tv_current_disciples;
    private Dialog ruleDialog;

    private void initData() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reusing rootView keeps the views and the request from being set up again when the
        // fragment's view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_gold_master, container, false);
            initData();
            initView(rootView);
        }
        return rootView;
    }

    private void initView(View rootView) {
        pb_half_circle = rootView.findViewById(R.id.pb_half_circle);
        rootView.findViewById(R.id.ctv_receive_disciples).setOnClickListener(this);
        tv_current_disciples = rootView.findViewById(R.id.tv_current_disciples);
        TextView tv_master_exchange_rule = rootView.findViewById(R.id.tv_master_exchange_rule);
        TextView tv_gold_master_tip_0 = rootView.findViewById(R.id.tv_gold_master_tip_0);

        // The tip string is formatted with the unit from PrefController.
        tv_gold_master_tip_0.setText(getString(R.string.gold_master_tip_0, PrefController.getUnit()));
        tv_master_exchange_rule.setText(Html.fromHtml("金牌师傅专属30元提现特权,提现快人一步<br><font color=\"#0099cc\">了解详情>></font>"));
        tv_master_exchange_rule.setOnClickListener(this);

        // An empty body is posted, and the reply comes back to onSuccess with request id 1.
        Body body = new Body();
        OKHttpClient.doPost("https://app.news-portal.example/new/getDevote.php", new BaseModel(body), this, 1);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ctv_receive_disciples://立即领取弟子邀请码
                // Passes the account's uInvite value to QRCodeActivity as the link extra.
                startActivity(new Intent(getActivity(), QRCodeActivity.class)
                        .putExtra("link", PrefController.getAccount().getBody().uInvite));
                break;
            case R.id.tv_master_exchange_rule:
                // Built once; both the close icon and the acknowledge button only dismiss it.
                if (ruleDialog == null) {
                    ruleDialog = DialogUtils.createDialog(getActivity(),
                            R.layout.dialog_gold_master_rule, -1, -1,
                            R.style.CenterDialogScale, Gravity.CENTER, false);
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ruleDialog.dismiss();
                        }
                    };
                    ruleDialog.findViewById(R.id.iv_close_dialog).setOnClickListener(listener);
                    ruleDialog.findViewById(R.id.ctv_know).setOnClickListener(listener);
                }
                ruleDialog.show();
                break;
        }
    }

    @Override
    public void onSuccess(String response, int requestId) {
        // The superclass handler runs first for every request id.
        super.onSuccess(response, requestId);
        if (requestId == 1) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                JSONObject head = jsonObject.optJSONObject("head");

                // A missing head or body object raises a NullPointerException, which the catch
                // only prints.
                if (head.optInt("error_code") == 0) {
                    JSONObject body = jsonObject.optJSONObject("body");
                    int studentCon = body.optInt("studentCon");
                    // With 8 or more disciples the bar is full. Below that it shows studentCon out
                    // of 8 in whole percent, and 0 is drawn as 1. For example, 3 gives 300 / 8 =
                    // 37, and the text shows 8 - 3 = 5 remaining.
                    if (studentCon >= 8) {
                        pb_half_circle.setProgress(100);
                        tv_current_disciples.setText("恭喜您成为\n金牌师父");
                    } else {
                        if (studentCon == 0) pb_half_circle.setProgress(1);
                        else pb_half_circle.setProgress(studentCon * 100 / 8);
                        tv_current_disciples.setText(Html.fromHtml("认定仅差<br><big>" + (8 - studentCon) + "个</big>"));
                    }
                } else ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, head.optString("error_msg"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
