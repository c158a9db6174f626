/*
 * Runs the exchange screen, where the user converts between the account's points unit and cash,
 * chosen by convertType (0 converts points to cash, 1 converts cash to points). A text watcher
 * checks each edit against the daily limit and the decimal format, then shows the converted
 * amount. The convert button checks the amount against the cached account, posts the exchange
 * (request id 1), and on success fetches user info again (request id 2). That reply refreshes the
 * balances on screen and writes them back to the stored account, which the next balance check
 * reads. The loading flag stops edits from being handled while an exchange is in flight.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.WithDrawActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Request ids shared with onSuccess and onError: 1 is the exchange call and 2 is the user-info
 * fetch.
 */
public class ConvertFragment extends BaseHandlerFragment {

    private TextView tv_convert_left_money, tv_convert_gold_count, tv_convert_money_count, tv_convert_rule, textView2
            , tv_convert_after;
    private EditText et_convert_pre;
    private String userId;
    private DecimalFormat format2digit, format4digit;
    private Pattern pattern;
    /**
     * Set true once an exchange is posted. It is cleared when the exchange reply or any error
     * arrives.
     */
    private boolean loading;
    private TextWatcher mTextWatcher;
    private Dialog shareDialog, oneBtnDialog;
    private TextView tvContent;
    /**
     * Only 0 and 1 are used. ctv_convert_type flips it with XOR, and it starts at 0.
     */
    private byte convertType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup
            container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_convert, container, false);
        // initData must run first, because initView and the watcher use its formats and pattern.
        initData();
        initView(rootView);
        return rootView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        // The watcher is installed here, not in onCreateView, so the edit box has no checks until
        // the first-visible callback fires.
        mTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence content, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While an exchange is loading, edits are not checked and the converted amount is
                // left as it is.
                if (loading) return;
                String content = s.toString().trim();
                //点
                if (".".equals(content)) {
                    // A lone dot becomes "0.", so parsing and the two-decimal pattern get a
                    // leading digit.
                    setText("0.");
                    return;
                }
                // Unparsable or empty text counts as 0, and then no converted amount is shown.
                float num = Utils.parseFloat(content, 0);
                if (convertType == 0) {
                    if (num > 20000) {
                        // Over the cap, the last typed character is dropped and a dialog explains
                        // the limit. For example, typing "200001" gives 200001 > 20000, so the
                        // text goes back to "20000".
                        setText(content.substring(0, content.length() - 1));
                        showDialog("单日最大" + PrefController.getUnit() + "兑换量20000");
                        return;
                    }
                } else {
                    if (num > 20) {
                        // The cash cap is 20. For example, "25" is cut back to "2".
                        setText(content.substring(0, content.length() - 1));
                        showDialog("单日最大零钱兑换量20元");
                        return;
                    } else if (!TextUtils.isEmpty(content)) {
                        // Allows at most two decimal places. For example, "1.234" fails and is cut
                        // to "1.23". Because only one character is removed, pasted text may still
                        // not match.
                        Matcher matcher = pattern.matcher(content);
                        if (!matcher.matches()) {
                            setText(content.substring(0, content.length() - 1));
                            return;
                        }
                    }
                }
                String convertNum = "";
                if (convertType == 0) {
                    int number = (int) num;
                    if (number > 0) {
                        // 2000 points make one cash unit, shown with up to four decimals. For
                        // example, 4000 gives "2" and 30 gives "0.015".
                        convertNum = format4digit.format(number / 2000f);
                    }
                } else {
                    if (num > 0)
                        convertNum = String.valueOf((int) (num * 2000));
                }
                tv_convert_after.setText(convertNum);
            }
        };
        et_convert_pre.addTextChangedListener(mTextWatcher);
        et_convert_pre.setHint(convertType == 0 ? "请输入" + PrefController.getUnit() + "兑换数" : "请输入零钱兑换数");
    }

    @Override
    public void onResume() {
        super.onResume();
        Body body = new Body();
        body.put("userId", userId);
        // Fetches the user info again on every resume (id 2), so the balances and the stored
        // account stay current.
        OKHttpClient.doPost("https://app.headline.example/new/getUinfoById.php", new BaseModel(body), this, 2);
    }

    private void initData() {
        // Reads the cached account, so it must exist before this fragment is created.
        userId = PrefController.getAccount().getBody().userId;
        format2digit = new DecimalFormat("0.00");
        // format2digit always prints two decimals for money. format4digit drops trailing zeros for
        // the converted preview.
        format4digit = new DecimalFormat("0.####");
        // Digits, an optional dot, then at most two digits. "12." and "3.45" match.
        pattern = Pattern.compile("^\\d+\\.?\\d{0,2}$");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_convert_btn:
                float num = Utils.parseFloat(et_convert_pre.getText().toString(), 0);
                // Cash is sent in cents, so 1.25 becomes 125. Points are truncated to whole units.
                int numInt = (int) (convertType != 0 ? num * 100 : num);
                // Points must be a multiple of 20. For example, 30 gives 30 % 20 = 10, and a toast
                // is shown. An amount of 0 passes this check, so the next check catches it.
                if (convertType == 0 && numInt % 20 != 0) {
                    ToastCtrl.getInstance().showToast(0, "请输入20的倍数!");
                    return;
                } else if (numInt == 0) {
                    ToastCtrl.getInstance().showToast(0, "请输入兑换数!");
                    return;
                } else if (convertType == 0 && numInt > NumberUtils.parseInt(PrefController.getAccount().getBody().integral, 0)) {
                    ToastCtrl.getInstance().showToast(0, "账户" + PrefController.getUnit() + "不足!");
                    return;
                } else if (convertType != 0 && numInt > NumberUtils.parseInt(PrefController.getAccount().getBody().cash, 0)) {
                    ToastCtrl.getInstance().showToast(0, "账户余额不足!");
                    return;
                }
                Body body = new Body();
                //0 金币 | 1 零钱
                body.put("type", convertType + 1);
                body.put("amount", numInt);
                OKHttpClient.doPost("https://app.headline.example/new/exchange.php", new BaseModel(body), this, 1);
                ((BaseActivity) getActivity()).showProgressDialog();
                // Set after posting, so edits are ignored until onSuccess(1) or onError clears the
                // flag.
                loading = true;
                break;
            case R.id.tv_convert_show:
                if (shareDialog == null) {
                    // Created once when first needed. Later taps toggle the same dialog.
                    shareDialog = DialogUtils.createShareDialog(R.layout.share_dialog, getActivity(), "");
                }
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                } else {
                    shareDialog.show();
                }
                break;
            case R.id.tv_convert_withdraw:
                startActivity(new Intent(getActivity(), WithDrawActivity.class));
                break;
            case R.id.ctv_convert_type:
                // Switching mode clears both fields and changes the keyboard: integers only for
                // points, decimals allowed for cash.
                convertType ^= 1;
                et_convert_pre.setText(null);
                tv_convert_after.setText(null);
                et_convert_pre.setHint(convertType == 0 ? "请输入" + PrefController.getUnit() + "兑换数" : "请输入零钱兑换数");
                hideInput();
                et_convert_pre.setInputType(convertType == 0 ? InputType.TYPE_CLASS_NUMBER :
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                // Shows the unit of the converted amount: 元 when points become cash, the points
                // unit when cash becomes points.
                textView2.setText(convertType == 0 ? "元" : PrefController.getUnit());
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onSuccess(String res, int id) {
        ((BaseActivity) getActivity()).dismissProgressDialog();
        // The progress dialog is dismissed for every request id, including the user-info fetch.
        super.onSuccess(res, id);
        switch (id) {
            case 1:
                // Cleared before the result is parsed, so a parse failure still lets editing
                // resume.
                loading = false;
                try {
                    JSONObject resJson = new JSONObject(res);
                    JSONObject head = resJson.optJSONObject("head");
                    if (head.optInt("error_code") == 0) {
                        Body body = new Body();
                        body.put("userId", userId);
                        // After a successful exchange, the balances are fetched again (id 2)
                        // rather than computed on the device.
                        OKHttpClient.doPost("https://app.headline.example/new/getUinfoById.php", new BaseModel(body), this, 2);
                    } else
                        ToastCtrl.getInstance().showToast(0, head.optString("error_msg"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                try {
                    UserModel model = GsonUtil.fromJson(res, UserModel.class);
                    tv_convert_gold_count.setText(model.getBody().integral);
                    // Cash arrives in cents. For example, 1234 is shown as "12.34".
                    tv_convert_left_money.setText(format2digit.format(NumberUtils.parseInt(model.getBody().cash, 0) / 100f));
                    tv_convert_money_count.setText(format2digit.format(model.getBody().sumcon / 100f));
                    tv_convert_rule.setText(getString(R.string.convert_rule, getString(R.string.app_name), PrefController.getUnit()));
                    UserModel userModel = PrefController.getAccount();
                    userModel.getBody().integral = model.getBody().integral;
                    userModel.getBody().cash = model.getBody().cash;
                    userModel.getBody().sumcon = model.getBody().sumcon;
                    // Only integral, cash and sumcon are copied into the stored account, and it is
                    // saved again. Other cached fields stay as they were.
                    PrefController.storageAccount(userModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(Exception e, int id) {
        ((BaseActivity) getActivity()).dismissProgressDialog();
        super.onError(e, id);
        // Clears the flag so the user can edit and retry after a failed request.
        loading = false;
    }

    private void initView(View rootView) {
        tv_convert_left_money = (TextView) rootView.findViewById(R.id.tv_convert_left_money);
        tv_convert_gold_count = (TextView) rootView.findViewById(R.id.tv_convert_gold_count);
        tv_convert_money_count = (TextView) rootView.findViewById(R.id.tv_convert_money_count);
        tv_convert_rule = (TextView) rootView.findViewById(R.id.tv_convert_rule);
        tv_convert_after = (TextView) rootView.findViewById(R.id.tv_convert_after);
        textView2 = (TextView) rootView.findViewById(R.id.textView2);
        rootView.findViewById(R.id.tv_convert_btn).setOnClickListener(this);
        rootView.findViewById(R.id.tv_convert_show).setOnClickListener(this);
        rootView.findViewById(R.id.tv_convert_withdraw).setOnClickListener(this);
        rootView.findViewById(R.id.ctv_convert_type).setOnClickListener(this);
        TextView tv_left_coin = (TextView) rootView.findViewById(R.id.tv_left_coin);
        tv_left_coin.setText("当前" + PrefController.getUnit());
        et_convert_pre = (EditText) rootView.findViewById(R.id.et_convert_pre);
        // Any touch on the root hides the keyboard. Returning false lets the touch reach its
        // normal target.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideInput();
                return false;
            }
        });
        // Created once with empty text. showDialog reuses it by changing tvContent.
        oneBtnDialog = DialogUtils.createOneBtnDialog(getActivity(), "", "");
        tvContent = (TextView) oneBtnDialog.findViewById(R.id.tvContent);
    }

    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(et_convert_pre.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    private void setText(CharSequence content) {
        // The watcher is removed while the text is set so the change does not call
        // afterTextChanged again. It is added back at once.
        et_convert_pre.removeTextChangedListener(mTextWatcher);
        et_convert_pre.setText(content);
        et_convert_pre.addTextChangedListener(mTextWatcher);
        // Puts the cursor at the end, after the trimmed value.
        et_convert_pre.setSelection(content.length());
    }

    private void showDialog(CharSequence content) {
        tvContent.setText(content);
        // If the dialog is already open, only its message changes.
        if (!oneBtnDialog.isShowing())
            oneBtnDialog.show();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
