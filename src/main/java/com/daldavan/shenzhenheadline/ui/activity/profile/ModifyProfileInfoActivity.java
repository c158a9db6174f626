/*
 * Edits one field of the signed-in user's profile, picked by the integer "title_type" extra:
 * nickname, sex, introduction, marital status, phone, invite code, height, weight, QQ or WeChat.
 * onCreate picks a title and a layout for that type, initData loads the stored account body, and
 * initView fills and wires the inflated view. Submitting clones the stored body, changes one
 * field, posts it, and saves the clone to preferences only when the server reports error code 0.
 * Phone edits first get an SMS code with a 60-second resend countdown. Invite codes take a
 * three-step exchange: look up the inviter, confirm in a dialog, then set the teacher.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.app.Dialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.http.utils.RequestHeaderUtils;
import com.daldavan.shenzhenheadline.interfaces.IDialogOnClickListener;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.CustomTextView;

import java.util.WeakHashMap;

import org.json.JSONObject;

/**
 * One activity serves every editable field. Taps and network replies arrive through the
 * BaseActivity overrides and are told apart by view id and by request code.
 */
public class ModifyProfileInfoActivity extends BaseActivity {
    /**
     * Request codes passed with each post so that onSuccess and onError can tell which call
     * answered. Each value must stay distinct from the others.
     */
    private static final int REQUEST_CODE_MODIFY_INFO = 0;
    private static final int REQUEST_CODE_VERIFYCATION_CODE = 3;
    private static final int REQUEST_CODE_GET_TEACHER = 4;
    private static final int REQUEST_CODE_SET_TEACHER = 2;
    private EditText etNickname, etRegCode, etIntroduce;
    private CustomTextView ctvRequestCode;
    /**
     * Starts as the stored account body. Each submit replaces it with an edited clone, and
     * onSuccess persists whatever this holds when the modify-info reply arrives.
     */
    private UserModel.BodyBean body;
    private CountDownTimer countDownTimer;
    /**
     * Stays 0 (nickname) when the intent carries no "title_type" extra.
     */
    private int infoType = 0;
    @LayoutRes
    private int layoutRes = 0;
    /**
     * Confirmation dialog for the invite lookup. It is built on the first lookup reply and reused
     * afterwards.
     */
    private Dialog inviterDialog;

    /**
     * Order matters here. layoutRes must be set before inflation, and initData must run before
     * initView because initView reads body. Types 1 and 5 leave the right-hand label empty because
     * those choices submit as soon as a row is tapped.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        infoType = getIntent().getIntExtra("title_type", infoType);
        String title = "", right = "";
        switch (infoType) {
            case 0:
                title = "昵称";
                layoutRes = R.layout.activity_modify_nickname;
                right = "保存";
                break;
            case 1:
                title = "性别";
                layoutRes = R.layout.activity_modify_sex;
                break;
            case 2:
                title = "简介";
                layoutRes = R.layout.activity_modify_introduce;
                right = "保存";
                break;
            case 5:
                title = "婚姻状况";
                layoutRes = R.layout.activity_modify_sex;
                right = "";
                break;
            case 6:
                title = "电话号码";
                layoutRes = R.layout.activity_modify_nickname;
                right = "保存";
                break;
            case 7:
                title = "修改邀请码";
                layoutRes = R.layout.activity_modify_nickname;
                right = "确定";
                break;
            case 8:
                title = "修改身高";
                layoutRes = R.layout.activity_modify_nickname;
                right = "保存";
                break;
            case 9:
                title = "修改体重";
                layoutRes = R.layout.activity_modify_nickname;
                right = "保存";
                break;
            case 10:
                title = "修改QQ号码";
                layoutRes = R.layout.activity_modify_nickname;
                right = "保存";
                break;
            case 11:
                title = "修改微信号码";
                layoutRes = R.layout.activity_modify_nickname;
                right = "保存";
                break;
        }
        initAction(3, title, "个人资料", right);
        tvRight.setTextColor(ContextCompat.getColor(this, R.color.text_red));
        // Inflated with baseLayout only for layout params and not attached. addToBase attaches it
        // after initView has filled and wired it.
        View view = LayoutInflater.from(this).inflate(layoutRes, baseLayout, false);
        initData();
        initView(view);
        addToBase(view);
    }

    /**
     * Any failure while reading the stored account is only logged and leaves body null. initView
     * then closes the screen.
     */
    private void initData() {
        try {
            this.body = PrefController.getAccount().getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Branches on infoType. Types 1 and 5 share the three-row chooser layout, 2 uses the
     * introduction layout, and every other type uses the single text field layout.
     */
    private void initView(View root) {
        if (null == body) {
            finish();
            return;
        }
        switch (infoType) {
            case 5:
            case 1:
                LinearLayout llBoy = (LinearLayout) root.findViewById(R.id.llBoy);
                LinearLayout llGirl = (LinearLayout) root.findViewById(R.id.llGirl);
                LinearLayout llSecret = (LinearLayout) root.findViewById(R.id.llSecret);
                // Marital status has only two choices, so the third row is hidden.
                if (5 == this.infoType)
                    llSecret.setVisibility(View.GONE);
                TextView tvBoy = (TextView) root.findViewById(R.id.tvBoy);
                TextView tvGirl = (TextView) root.findViewById(R.id.tvGirl);
                ImageView ivCheckBoy = (ImageView) root.findViewById(R.id.ivCheckBoy);
                ImageView ivCheckGirl = (ImageView) root.findViewById(R.id.ivCheckGirl);
                ImageView ivCheckSecret = (ImageView) root.findViewById(R.id.ivCheckSecret);
                // The same two rows mean male/female for type 1 and unmarried/married for type 5.
                // The stored codes differ between the two, as the checks below show.
                tvBoy.setText(this.infoType == 1 ? "男" : "未婚");
                tvGirl.setText(this.infoType == 1 ? "女" : "已婚");
                llBoy.setOnClickListener(this);
                llGirl.setOnClickListener(this);
                llSecret.setOnClickListener(this);
                String sex = this.infoType == 1 ? body.sex : body.maried;
                if (StringUtils.isEmpty(sex)) {
                    ivCheckBoy.setVisibility(View.GONE);
                    ivCheckGirl.setVisibility(View.GONE);
                    ivCheckSecret.setVisibility(View.VISIBLE);
                } else if (this.infoType == 1 && "1".equals(sex) || this.infoType == 5 && "0".equals(sex)) {
                    ivCheckBoy.setVisibility(View.VISIBLE);
                    ivCheckGirl.setVisibility(View.GONE);
                    ivCheckSecret.setVisibility(View.GONE);
                } else if (this.infoType == 1 && "2".equals(sex) || this.infoType == 5 && "1".equals(sex)) {
                    ivCheckBoy.setVisibility(View.GONE);
                    ivCheckGirl.setVisibility(View.VISIBLE);
                    ivCheckSecret.setVisibility(View.GONE);
                } else {
                    ivCheckBoy.setVisibility(View.GONE);
                    ivCheckGirl.setVisibility(View.GONE);
                    ivCheckSecret.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                etIntroduce = (EditText) root.findViewById(R.id.etIntroduce);
                etIntroduce.setText(body.info);
                break;
            // Text-field types all share one layout. The code button and the code field are looked
            // up for every type, but only type 6 uses them.
            default:
                try {
                    ctvRequestCode = (CustomTextView) root.findViewById(R.id.ctv_request_code);
                    etNickname = (EditText) root.findViewById(R.id.etNickname);
                    etRegCode = (EditText) root.findViewById(R.id.et_reg_code);
                    switch (infoType) {
                        case 0:
                            etNickname.setHint("请输入昵称");
                            etNickname.setText(body.userName);
                            break;
                        case 6:
                            etNickname.setHint("请输入新的手机号码");
                            etNickname.setText(body.mobile);
                            etNickname.setInputType(InputType.TYPE_CLASS_PHONE);

                            // Only phone editing shows the tip and wires the request-code button,
                            // so only it can start the SMS flow in onClick.
                            root.findViewById(R.id.tip_modify).setVisibility(View.VISIBLE);
                            root.findViewById(R.id.ctv_request_code).setOnClickListener(this);
                            break;
                        case 7:
                            etNickname.setHint("请输入邀请码");

                            // Limits accepted characters to those in the num_digit string
                            // resource. It reports a password variation as the input type.
                            etNickname.setKeyListener(new DigitsKeyListener() {
                                @Override
                                protected char[] getAcceptedChars() {
                                    return getString(R.string.num_digit).toCharArray();
                                }

                                @Override
                                public int getInputType() {
                                    return InputType.TYPE_TEXT_VARIATION_PASSWORD;
                                }
                            });
                            // An invite code passed in the "link" extra is pre-filled. After 500
                            // ms it is submitted by a simulated tap on the right button, which
                            // runs the same lookup as a manual tap.
                            String inviteCode = getIntent().getStringExtra("link");
                            etNickname.setText(inviteCode);
                            if (!TextUtils.isEmpty(inviteCode)) {
                                tvRight.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        tvRight.callOnClick();
                                    }
                                }, 500);
                            }
                            break;
                        case 8:
                            etNickname.setHint("请输入身高");
                            etNickname.setText(body.height);
                            etNickname.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case 9:
                            etNickname.setHint("请输入体重");
                            etNickname.setText(body.weight);
                            etNickname.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case 10:
                            etNickname.setHint("请输入QQ号码");
                            etNickname.setText(body.qq);
                            etNickname.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                        case 11:
                            etNickname.setHint("请输入微信号码");
                            etNickname.setText(body.wechat);
                            etNickname.setInputType(InputType.TYPE_CLASS_NUMBER);
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The watcher is attached after the pre-fill above, so that initial text does not
                // trigger it and the clear button's first visibility comes from the layout. After
                // that, every edit shows the button only while the field has text.
                View ivClear = root.findViewById(R.id.ivClear);
                ivClear.setOnClickListener(this);
                etNickname.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (etNickname.getText().length() > 0)
                            ivClear.setVisibility(View.VISIBLE);
                        else
                            ivClear.setVisibility(View.GONE);
                    }
                });
                break;
        }
    }

    /**
     * Puts the request header and the given body into a map and serializes it to JSON at once, so
     * later changes to body do not reach this request. The reply comes back to onSuccess under
     * REQUEST_CODE_MODIFY_INFO, which also dismisses the progress dialog shown here.
     */
    private void sendRequest(final UserModel.BodyBean body) {
        showProgressDialog();
        WeakHashMap<String, Object> params = new WeakHashMap<>();
        params.put("head", RequestHeaderUtils.getHead(this));
        params.put("body", body);
        OKHttpClient.doPost("https://app.news.example/new/upUserInfo.php",
                GsonUtil.toJson(params), this, REQUEST_CODE_MODIFY_INFO);
    }

    /**
     * Works on a clone so the stored account stays unchanged until the server accepts the change.
     * The clone is kept in this.body so that onSuccess saves exactly what was sent.
     */
    private void modifySex(String code) {
        body = PrefController.getAccount().getBody().clone();
        if (infoType == 1)
            body.sex = code;
        else
            body.maried = code;
        sendRequest(body);
    }

    /**
     * Handles the clear button, the three chooser rows, the SMS-code button and the right-hand
     * submit button. Submit behaviour depends on infoType.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivClear:
                etNickname.setText(null);
                break;
            case R.id.llBoy:
                // Row codes per type: sex uses "1", "2" and "3", and marital status uses "0", "1"
                // and "2". These must match the codes initView checks.
                modifySex(infoType == 1 ? "1" : "0");
                break;
            case R.id.llGirl:
                modifySex(infoType == 1 ? "2" : "1");
                break;
            case R.id.llSecret:
                modifySex(infoType == 1 ? "3" : "2");
                break;
            case R.id.ctv_request_code:
                // The number is read and checked at tap time and captured as final. The dialog
                // callback therefore sends this checked number even if the field changes later.
                final String phone = etNickname.getText().toString().trim();
                if (!Utils.checkPhoneNumber(phone)) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入手机号");
                    return;
                }
                // The dialog asks for an image verification code. On confirm it posts the mobile
                // number and that code, then disables and greys the button until the reply either
                // starts the countdown or re-enables it.
                Dialog verCodeDialog = DialogUtils.createVerificationDialog(this, new IDialogOnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        EditText et_verification = (EditText) dialog.findViewById(R.id.et_verification);
                        String vCode = et_verification.getText().toString().trim();
                        if (StringUtils.isEmpty(vCode)) {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "您输入的验证码为空");
                            return;
                        }
                        Body requestBody = new Body();
                        requestBody.put("mobile", phone);
                        requestBody.put("imgCode", vCode);
                        BaseModel baseModel = new BaseModel(requestBody);
                        OKHttpClient.doPost("https://app.news.example/new/getCode.php", baseModel, ModifyProfileInfoActivity.this, REQUEST_CODE_VERIFYCATION_CODE);
                        ctvRequestCode.setEnabled(false);
                        ctvRequestCode.setSolidColor(ResLoader.getColor(R.color.gray_light_line));
                        dialog.dismiss();
                    }
                });
                verCodeDialog.show();
                break;
            case R.id.tvRight:
                switch (infoType) {
                    // Sex choices submit on row tap, so the right button does nothing for this
                    // type.
                    case 1:
                        return;
                    case 2:
                        String introduce = etIntroduce.getText().toString();
                        // An empty introduction is replaced with a default sentence, and the
                        // result is trimmed before it is sent.
                        introduce = TextUtils.isEmpty(introduce) ? "这家伙很懒,什么也没有留下" : introduce;
                        this.body = PrefController.getAccount().getBody().clone();
                        this.body.info = introduce.trim();
                        sendRequest(body);
                        return;
                    // First step of the invite flow. It checks the code, then asks the server who
                    // owns it; the reply is handled under REQUEST_CODE_GET_TEACHER.
                    case 7:
                        if (StringUtils.isEmpty(etNickname.getText().toString())) {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入邀请码");
                            return;
                        }
                        // Compares the entered code with the user's own invite code so a user
                        // cannot choose themselves.
                        if (etNickname.getText().toString().equals(PrefController.getAccount().getBody().uInvite)) {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "不可以自己拜自己为师父哦!");
                            return;
                        }
                        Body requestBody = new Body();
                        requestBody.put("userInvite", etNickname.getText().toString());
                        OKHttpClient.doPost("https://app.news.example/new/getUinfoByInvite.php", new BaseModel(requestBody), ModifyProfileInfoActivity.this, REQUEST_CODE_GET_TEACHER);
                        break;
                    default:
                        // Shared path for nickname, phone, height, weight, QQ and WeChat. An empty
                        // value is rejected first; the message asks for a name only when editing
                        // the nickname.
                        String content = etNickname.getText().toString();
                        String regCode = etRegCode.getText().toString();
                        if (StringUtils.isEmpty(content)) {
                            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, infoType == 0 ? "请输入姓名" : "请输入正确联系方式");
                            return;
                        }
                        // Phone edits also need a number that passes the format check and a
                        // non-empty SMS code.
                        if (infoType == 6) {
                            if (!Utils.checkPhoneNumber(content)) {
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入正确联系方式");
                                return;
                            }
                            if (TextUtils.isEmpty(regCode)) {
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入验证码");
                                return;
                            }
                        }
                        // The stored body is cloned fresh on every submit, so exactly one field
                        // differs from the saved account. Phone edits also carry the SMS code in
                        // vCode.
                        this.body = PrefController.getAccount().getBody().clone();
                        switch (infoType) {
                            case 0:
                                this.body.userName = content;
                                break;
                            case 6:
                                this.body.mobile = content;
                                this.body.vCode = regCode;
                                break;
                            case 8:
                                this.body.height = content;
                                break;
                            case 9:
                                this.body.weight = content;
                                break;
                            case 10:
                                this.body.qq = content;
                                break;
                            case 11:
                                this.body.wechat = content;
                                break;
                        }
                        sendRequest(this.body);
                        // The request map was already serialized inside sendRequest, so the post
                        // still carries the code. Clearing it here keeps the code out of the copy
                        // that onSuccess writes to preferences.
                        this.body.vCode = "";
                        return;
                }
        }
    }


    /**
     * Routes each reply by request code. Parse failures are caught per branch and only logged,
     * apart from the modify-info branch, which also shows a failure toast.
     */
    @Override
    public void onSuccess(String result, int requestCode) {
        super.onSuccess(result, requestCode);
        switch (requestCode) {
            case REQUEST_CODE_MODIFY_INFO:
                try {
                    dismissProgressDialog();
                    // A head error_code of 0 means success. Any other value shows the server's
                    // error_msg, and a reply without a head object throws into the catch.
                    JSONObject object = Utils.toJson(result);
                    object = object.getJSONObject("head");
                    if (object.optInt("error_code") == 0) {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "修改成功");
                        UserModel user = PrefController.getAccount();
                        // Saves the edited clone left in this.body by the last submit, then closes
                        // the screen.
                        user.setBody(this.body);
                        PrefController.storageAccount(user);
                        finish();
                    } else {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, object.optString("error_msg"));
                    }
                } catch (Exception e) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "修改失败");
                    e.printStackTrace();
                }
                break;
            // A non-zero error code re-enables the button as a resend button instead of starting
            // the countdown.
            case REQUEST_CODE_VERIFYCATION_CODE:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int error_code = jsonObject.optJSONObject("head").optInt("error_code");
                    if (error_code != 0) {
                        ctvRequestCode.setEnabled(true);
                        ctvRequestCode.setSolidColor(ResLoader.getColor(R.color.text_red));
                        ctvRequestCode.setText("重新发送");
                        return;
                    }
                    // Counts down 60000 ms in 1000 ms ticks. millisUntilFinished / 1000 truncates,
                    // so 59400 ms left shows as 59. When it finishes, the button returns to the
                    // same enabled resend state as after a failure.
                    countDownTimer = new CountDownTimer(60000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            ctvRequestCode.setText(getResources().getString(R.string.get_code, millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            ctvRequestCode.setEnabled(true);
                            ctvRequestCode.setSolidColor(ResLoader.getColor(R.color.text_red));
                            ctvRequestCode.setText("重新发送");
                        }
                    }.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Third step of the invite flow. On success the typed invite code is stored locally as
            // the teacher value before the screen closes.
            case REQUEST_CODE_SET_TEACHER:
                try {
                    JSONObject jsonObject = new JSONObject(result).getJSONObject("head");
                    int error_code = jsonObject.optInt("error_code");
                    if (error_code == 0) {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "修改成功");
                        UserModel user = PrefController.getAccount();
                        user.getBody().teacher = etNickname.getText().toString();
                        PrefController.storageAccount(user);
                        Log.d("invite", "onSuccess: "+etNickname.getText().toString());
                        ModifyProfileInfoActivity.this.finish();
                    } else {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, jsonObject.optString("error_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // Second step of the invite flow. The dialog is built once and reused on later
            // lookups, and its listeners read the field when tapped, so confirming sends the code
            // currently typed.
            case REQUEST_CODE_GET_TEACHER:
                try {
                    if (inviterDialog == null) {
                        inviterDialog = DialogUtils.createDialog(this, R.layout.dialog_user_data, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                                R.style.CenterDialogScale, Gravity.CENTER, false);
                        View.OnClickListener onClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.tv_dialog_cancel:
                                        inviterDialog.dismiss();
                                        break;
                                    case R.id.tv_dialog_ok:
                                        Body requestBody = new Body();
                                        requestBody.put("invite", etNickname.getText().toString());
                                        OKHttpClient.doPost("https://app.news.example/new/setTeacher.php", new BaseModel(requestBody), ModifyProfileInfoActivity.this, REQUEST_CODE_SET_TEACHER);
                                        inviterDialog.dismiss();
                                        break;
                                }
                            }
                        };
                        inviterDialog.findViewById(R.id.tv_dialog_ok)
                                .setOnClickListener(onClickListener);
                        inviterDialog.findViewById(R.id.tv_dialog_cancel)
                                .setOnClickListener(onClickListener);
                    }

                    // The whole reply is parsed as a user. Its head error code decides between
                    // showing the found user in the dialog and showing error_msg.
                    UserModel userModel = GsonUtil.fromJson(result, UserModel.class);
                    if (userModel.getHead().error_code == 0) {
                        ImageView ivAvatar = (ImageView) inviterDialog.findViewById(R.id.riv_user_avatar);
                        TextView tvName = (TextView) inviterDialog.findViewById(R.id.tv_user_info);
                        TextView tvIntroduce = (TextView) inviterDialog.findViewById(R.id.tv_user_self);
                        PekingImageLoader.displayImage(userModel.getBody().headPic, ivAvatar, R.mipmap.ic_avatar_round_place);
                        // Puts the name and the mobile number on two lines.
                        tvName.setText(TextUtils.concat(userModel.getBody().userName, "\n联系方式:", userModel.getBody().mobile));
                        tvIntroduce.setText(userModel.getBody().info);
                        inviterDialog.show();
                    } else {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, userModel.getHead().error_msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Only the SMS-code request needs UI recovery here. Other failed requests get no extra
     * handling beyond the superclass call.
     */
    @Override
    public void onError(Exception e, int requestCode) {
        super.onError(e, requestCode);
        switch (requestCode) {
            case REQUEST_CODE_VERIFYCATION_CODE:
                // The timer is null if no code request has succeeded yet, hence the check.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                ctvRequestCode.setEnabled(true);
                ctvRequestCode.setSolidColor(ResLoader.getColor(R.color.text_red));
                ctvRequestCode.setText("重新发送");
                break;
        }
    }

    /**
     * Cancels a running countdown so its ticks stop updating the button after the screen is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }
}
