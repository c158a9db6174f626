/*
 * Runs a single screen that switches between phone login, registration and password reset, adds
 * WeChat and Weibo sign-in, and reports a successful sign-in back to the caller. Clicks in onClick
 * check the form for the current loginType and post a request. The request's integer tag picks the
 * branch in onSuccess: 0 for login or register, 1 for the Weibo profile, 2 for an SMS code, 3 for
 * a reset and 10 for the Weibo registration check. The Weibo path chains SsoHandler authorization,
 * a profile fetch, a registration check and then a login post that reuses sinaBody. WeChat login
 * only sends the auth request, and onResume finishes the screen once an account appears in
 * PrefController. After a login succeeds, a reward dialog may be shown on the activity beneath
 * this one before the screen closes.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.IDialogOnClickListener;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.CustomTextView;
import com.huajiao.sdk.hjbase.utils.NumberUtils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * Relies on BaseActivity for onClick, onSuccess, close, addToBase, acts and handler. It passes
 * itself as the HTTP callback for every request it makes, so every reply comes back through
 * onSuccess.
 */
public class LoginActivity extends BaseActivity {
    private EditText etPhoneNum;
    private EditText etPwd;
    private CustomTextView btnLogin;
    private TextView tvGoRegister;
    private TextView tvResetPwd;
    private TextView tv_login_title;
    private LinearLayout llLogin;
    private LinearLayout llRegister;
    private EditText etUserName;
    private EditText etPhoneNumReg;
    /**
     * Shared by register and reset mode. etPwdReg holds the password in both modes, while
     * etPwdRegAgain is the confirmation field that only reset mode shows and checks.
     */
    private EditText etPwdReg,etPwdRegAgain;
    private EditText etRegCode;
    /**
     * Opens the image-code dialog. It stays disabled for a 60-second countdown after an SMS code
     * has been sent.
     */
    private CustomTextView ctvRequestCode;
    /**
     * Third-party login bar, hidden while registering or resetting.
     */
    private LinearLayout llThird;
    /**
     * Expanding group with the WeChat and Weibo buttons, toggled by the llShowThird click.
     */
    private LinearLayout llThirdGroup;
    /**
     * Button group that moves down 80dp in register and reset modes and back to 0 in login mode.
     */
    private RelativeLayout rl_group_btn;

    /**
     * show and hide slide the third-party bar in and out. loginShow and loginHide fade between the
     * login form and the register form.
     */
    private Animation show;
    private Animation hide;
    private Animation loginShow;
    private Animation loginHide;

    /**
     * True while llThirdGroup is collapsed. Each llShowThird click flips it, so the next click
     * plays the opposite animation.
     */
    private boolean isHide = true;

    /**
     * wechatLogin is set just before the WeChat auth request so that onResume knows the return to
     * this screen may follow that request. It is cleared on the first check.
     */
    private boolean wechatLogin = false;
    /**
     * Set at the start of Weibo login so that a successful tag 0 reply marks the stored account as
     * third-party. It is reset when authorization fails or is cancelled.
     */
    private boolean isThirdLogin = false;

    private int loginType = 0;  //登陆类型:0-登陆,1-注册,2-重置密码

    /**
     * Image-code dialog for an unregistered Weibo user. Any successful tag 0 reply dismisses it.
     */
    private Dialog mDialog;


    private SsoHandler mSsoHandler;
    /** 封装了 "access_token"，"expires_in"，"refresh_token"，并提供了他们的管理功能  */
    private Oauth2AccessToken mAccessToken;
    /**
     * Request body built from the Weibo profile. It is reused by the registration-check and login
     * posts and cleared each time a new profile arrives.
     */
    private Body sinaBody;
    /**
     * Image-code dialog shown before an SMS code is requested. It is dismissed only when that
     * request succeeds.
     */
    private Dialog mDialog1;
    /**
     * Resend countdown for the SMS code, cancelled in onDestroy.
     */
    private CountDownTimer mCountDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        show = AnimationUtils.loadAnimation(this, R.anim.third_show_translate);
        hide = AnimationUtils.loadAnimation(this, R.anim.third_hide_translate);
        loginShow = AnimationUtils.loadAnimation(this, R.anim.hj_ui_popup_alpha_in);
        loginHide = AnimationUtils.loadAnimation(this, R.anim.hj_ui_popup_alpha_out);
        // The collapse animation hides llThirdGroup only when it ends, so the slide-out stays
        // visible while it plays. Expanding sets the group visible at once instead.
        hide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                llThirdGroup.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        initAction(-1,null);
        // init assigns every view field that the click and reply handlers read, so it must run
        // here, before any click can arrive.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only acts on the first resume after the WeChat request. Nothing happens unless an
        // account is now stored in PrefController.
        if (wechatLogin) {
            wechatLogin = false;
            if (null != PrefController.getAccount()) {
                Log.d("user_info", "onResume: "+GsonUtil.toJson(PrefController.getAccount()));
                setResult(RESULT_OK);
                try {
                    // reward is read from the stored account, and parseInt falls back to 0, so a
                    // missing or malformed value shows no dialog. Any exception here, such as acts
                    // having too few entries, is only logged, and the screen still closes.
                    int reward = NumberUtils.parseInt(PrefController.getAccount().getBody().reward, 0);
                    if(reward > 0){
                        // The entry at size-2 is normally the activity under this one. If that
                        // entry is this activity, the one at size-3 is used instead. For example,
                        // with acts [A, Login, B], size-2 is Login, so A gets the dialog.
                        BaseActivity activity = acts.get(acts.size() - 2);
                        if(activity == this){
                            createReward(acts.get(acts.size() - 3),reward);
                        }else {
                            createReward(activity,reward);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                close();
                overridePendingTransition(0, R.anim.dialog_anim_exit_translate);
            }
        }
    }

    /**
     * 初始化
     */
    private void init() {
        // baseLayout is passed only to supply layout params (attach is false). addToBase then adds
        // the view to the screen.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_login, baseLayout, false);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tapping the form background closes the soft keyboard. Returning false leaves the
                // touch event unconsumed.
                InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        llLogin = (LinearLayout) view.findViewById(R.id.llLogin);
        llRegister = (LinearLayout) view.findViewById(R.id.llRegister);
        etPhoneNum = (EditText) view.findViewById(R.id.etPhoneNum);
        etPwd = (EditText) view.findViewById(R.id.etPwd);
        etUserName = (EditText) view.findViewById(R.id.etUserName);
        etPhoneNumReg = (EditText) view.findViewById(R.id.etPhoneNumReg);
        etPwdReg = (EditText) view.findViewById(R.id.etPwdReg);
        etRegCode = (EditText) view.findViewById(R.id.etRegCode);
        etPwdRegAgain = (EditText) view.findViewById(R.id.etPwdRegAgain);
        btnLogin = (CustomTextView) view.findViewById(R.id.ctv_login);
        ctvRequestCode = (CustomTextView) view.findViewById(R.id.ctv_request_code);
        tvGoRegister = (TextView) view.findViewById(R.id.tv_go_register);
        tvResetPwd = (TextView) view.findViewById(R.id.tv_reset_pwd);
        tv_login_title = (TextView) view.findViewById(R.id.tv_login_title);
        view.findViewById(R.id.llShowThird).setOnClickListener(this);
        llThird = (LinearLayout) view.findViewById(R.id.llThird);
        llThirdGroup = (LinearLayout) view.findViewById(R.id.llThirdGroup);
        rl_group_btn = (RelativeLayout) view.findViewById(R.id.rl_group_btn);
        addToBase(view);
        view.findViewById(R.id.ivClose).setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        tvGoRegister.setOnClickListener(this);
        view.findViewById(R.id.llWeChat).setOnClickListener(this);
        view.findViewById(R.id.llSina).setOnClickListener(this);
        ctvRequestCode.setOnClickListener(this);
        tvResetPwd.setOnClickListener(this);

        // Start state is login mode with the third-party group collapsed, which matches loginType
        // 0 and isHide true.
        llThirdGroup.setVisibility(View.GONE);
        llLogin.setVisibility(View.VISIBLE);
        llRegister.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The base class handles the click first; the switch below then handles this screen's own
        // ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.llShowThird:
                if (isHide) {
                    llThird.startAnimation(show);
                    llThirdGroup.setVisibility(View.VISIBLE);
                    isHide = false;
                } else {
                    llThird.startAnimation(hide);
                    isHide = true;
                }
                break;
            case R.id.ivClose:
                // Closes without a result, using the same exit animation as a successful sign-in.
                finish();
                overridePendingTransition(0, R.anim.dialog_anim_exit_translate);
                break;
            case R.id.ctv_login:
                // The same button submits whichever form loginType selects. Each branch returns
                // early with a toast on its first failed check, so invalid input sends no request.
                switch (loginType){
                    case 0:     //登陆
                        final String phone = etPhoneNum.getText().toString();
                        String pwd = etPwd.getText().toString();
                        if (!Utils.checkPhoneNumber(phone)) {
                            ToastCtrl.getInstance().showToast(0, "请输入正确的手机号");
                            return;
                        }
                        if (StringUtils.isEmpty(pwd)) {
                            ToastCtrl.getInstance().showToast(0, "请输入密码");
                            return;
                        }
                        Body body = new Body();
                        body.put("mobile", phone);
                        // Only the MD5 of the password is sent. onSuccess later stores the same
                        // hash as userTmpp.
                        body.put("password", Utils.MD5(pwd));
                        OKHttpClient.doPost("https://app.newsportal.example/new/login.php", new BaseModel(body), LoginActivity.this, 0);
                        break;
                    case 1:     //注册
                        String userName = etUserName.getText().toString();
                        final String phoneReg = etPhoneNumReg.getText().toString().trim();
                        String pwdReg = etPwdReg.getText().toString();
                        String regCode = etRegCode.getText().toString().trim();
                        if(StringUtils.isEmpty(userName)){
                            ToastCtrl.getInstance().showToast(0, "请输入用户名称");
                            return;
                        }
                        if (!Utils.checkPhoneNumber(phoneReg)) {
                            ToastCtrl.getInstance().showToast(0, "请输入正确的手机号");
                            return;
                        }
                        if (StringUtils.isEmpty(pwdReg)) {
                            ToastCtrl.getInstance().showToast(0, "请输入密码");
                            return;
                        }
                        // The length bound is inclusive: 6 and 15 characters pass, while 5 or 16
                        // fail. The confirmation field is hidden in register mode and is not
                        // checked.
                        if(pwdReg.length() < 6 || pwdReg.length() > 15){
                            ToastCtrl.getInstance().showToast(0, "请输入6-15位密码");
                            return;
                        }
                        if(TextUtils.isEmpty(regCode)){
                            ToastCtrl.getInstance().showToast(0, "请输入验证码");
                            return;
                        }
                        Body body1 = new Body();
                        body1.put("mobile", phoneReg);
                        body1.put("password", Utils.MD5(pwdReg));
                        body1.put("userName", userName);
                        body1.put("verification", regCode);

                        // Registration shares tag 0 with login, so a successful registration reply
                        // is handled as a login and signs the user in.
                        OKHttpClient.doPost("https://app.newsportal.example/new/register_new.php", new BaseModel(body1), LoginActivity.this, 0);
                        break;
                    case 2:     //重置密码
                        final String phoneReg1 = etPhoneNumReg.getText().toString().trim();
                        String pwdReg1 = etPwdReg.getText().toString();
                        String regCode1 = etRegCode.getText().toString().trim();
                        if (!Utils.checkPhoneNumber(phoneReg1)) {
                            ToastCtrl.getInstance().showToast(0, "请输入正确的手机号");
                            return;
                        }
                        if (StringUtils.isEmpty(pwdReg1)) {
                            ToastCtrl.getInstance().showToast(0, "请输入密码");
                            return;
                        }
                        if(pwdReg1.length() < 6 || pwdReg1.length() > 15){
                            ToastCtrl.getInstance().showToast(0, "请输入6-15位密码");
                            return;
                        }
                        String pwdAgain = etPwdRegAgain.getText().toString().trim();
                        // Reset mode is the only mode that shows and compares the confirmation
                        // field. A mismatch stops the request before the code check.
                        if(!pwdReg1.equals(pwdAgain)){
                            ToastCtrl.getInstance().showToast(0, "两次输入的密码不相同,请重新输入");
                            return;
                        }
                        if(TextUtils.isEmpty(regCode1)){
                            ToastCtrl.getInstance().showToast(0, "请输入验证码");
                            return;
                        }
                        Body body2 = new Body();
                        body2.put("mobile", phoneReg1);
                        body2.put("password", Utils.MD5(pwdReg1));
                        body2.put("verification", regCode1);

                        // Tag 3 sends the reply to the reset branch, which stays on this screen
                        // instead of signing in.
                        OKHttpClient.doPost("https://app.newsportal.example/new/takeBack.php", new BaseModel(body2), LoginActivity.this, 3);
                        break;
                    default:
                        break;
                }
                break;
            case R.id.ctv_request_code:
                // The SMS code goes to the register-form phone number, so this button serves both
                // register and reset mode.
                final String phoneReg2 = etPhoneNumReg.getText().toString().trim();
                if(!Utils.checkPhoneNumber(phoneReg2)){
                    ToastCtrl.getInstance().showToast(0, "请输入正确的手机号");
                    return;
                }

                // The user must first type an image code. The listener sends it with the phone
                // number, and an empty code only shows a toast.
                mDialog1 = DialogUtils.createVerificationDialog(LoginActivity.this, new IDialogOnClickListener() {
                    @Override
                    public void onClick(Dialog dialog, View v) {
                        String code = ((EditText) dialog.findViewById(R.id.et_verification)).getText().toString().trim();
                        if(StringUtils.isEmpty(code)){
                            ToastCtrl.getInstance().showToast(0, "您输入的验证码为空");
                        }else{
                            // The dialog stays open here. It is dismissed only when the tag 2
                            // reply reports success.
                            getPhoneVerification(phoneReg2,code);
                        }
                    }
                });
                mDialog1.show();
                break;
            case R.id.tv_go_register:
                ObjectAnimator thirdAnimator1;
                // These two visibilities are set before the switch on every transition. In login
                // mode the register form that holds them is hidden anyway.
                etUserName.setVisibility(View.VISIBLE);
                etPwdRegAgain.setVisibility(View.GONE);
                switch (loginType){
                    case 0:     //登陆 -> 注册
                        // Moves the button group down 80dp to make room for the taller register
                        // form. Animating back to 0 restores it.
                        thirdAnimator1 = ObjectAnimator.ofFloat(rl_group_btn,"translationY",Utils.dip2px(80));
                        thirdAnimator1.setDuration(200);
                        llThird.setVisibility(View.GONE);
                        llRegister.setVisibility(View.VISIBLE);
                        llLogin.setVisibility(View.GONE);
                        llLogin.startAnimation(loginHide);
                        llRegister.startAnimation(loginShow);
                        tvGoRegister.setText("已有账号？去登录");
                        tv_login_title.setText("手机账号注册");
                        etPwdReg.setHint("请输入密码 （6-15位）");
                        tvGoRegister.setTextColor(ResLoader.getColor(R.color.text_gray_light));
                        btnLogin.setText("注册");
                        thirdAnimator1.start();
                        // loginType moves 0 to 1 here and back to 0 in the other two branches, so
                        // this link always leads either to register or to login.
                        loginType = 1;
                        break;
                    case 1:     //注册 -> 登陆
                        thirdAnimator1 = ObjectAnimator.ofFloat(rl_group_btn,"translationY",0.0f);
                        thirdAnimator1.setDuration(200);
                        llThird.setVisibility(View.VISIBLE);
                        llLogin.startAnimation(loginShow);
                        llLogin.setVisibility(View.VISIBLE);
                        llRegister.startAnimation(loginHide);
                        llRegister.setVisibility(View.GONE);
                        tv_login_title.setText("手机快捷登录");
                        tvGoRegister.setText("没有账号？去注册");
                        tvGoRegister.setTextColor(ResLoader.getColor(R.color.text_red));
                        btnLogin.setText("登录");
                        thirdAnimator1.start();
                        loginType = 0;
                        break;
                    case 2:     //重置密码 -> 登陆
                        // Undoes the sideways shift that reset mode applied to tvGoRegister,
                        // before the same steps that return to login.
                        thirdAnimator1 = ObjectAnimator.ofFloat(tvGoRegister,"translationX",0.0f);
                        thirdAnimator1.setDuration(200);
                        tvResetPwd.setVisibility(View.VISIBLE);
                        thirdAnimator1.start();
                        thirdAnimator1 = ObjectAnimator.ofFloat(rl_group_btn,"translationY",0.0f);
                        thirdAnimator1.setDuration(200);
                        llThird.setVisibility(View.VISIBLE);
                        llLogin.startAnimation(loginShow);
                        llLogin.setVisibility(View.VISIBLE);
                        llRegister.startAnimation(loginHide);
                        llRegister.setVisibility(View.GONE);
                        tv_login_title.setText("手机快捷登录");
                        tvGoRegister.setText("没有账号？去注册");
                        tvGoRegister.setTextColor(ResLoader.getColor(R.color.text_red));
                        btnLogin.setText("登录");
                        thirdAnimator1.start();
                        loginType = 0;
                        break;
                    default:
                        break;
                }
                break;
            case R.id.tv_reset_pwd:
                // Reset mode reuses the register form: the user-name field is hidden, the
                // confirmation field is shown and the reset link is hidden.
                thirdAnimator1 = ObjectAnimator.ofFloat(rl_group_btn,"translationY",Utils.dip2px(80));
                thirdAnimator1.setDuration(200);
                etUserName.setVisibility(View.GONE);
                etPwdRegAgain.setVisibility(View.VISIBLE);
                // Shifts tvGoRegister right by half the width difference from btnLogin. For a 600
                // px button and a 200 px link, (600 - 200) >> 1 gives 200 px.
                ObjectAnimator thirdAnimator2 = ObjectAnimator.ofFloat(tvGoRegister,"translationX",
                        (btnLogin.getMeasuredWidth() - tvGoRegister.getMeasuredWidth()) >> 1);
                thirdAnimator2.setDuration(200);
                llThird.setVisibility(View.GONE);
                tvResetPwd.setVisibility(View.GONE);
                llRegister.setVisibility(View.VISIBLE);
                llLogin.setVisibility(View.GONE);
                llLogin.startAnimation(loginHide);
                llRegister.startAnimation(loginShow);
                tv_login_title.setText("忘记密码");
                etPwdReg.setHint("请输入新密码");
                tvGoRegister.setText("已有账号？去登录");
                tvGoRegister.setTextColor(ResLoader.getColor(R.color.text_gray_light));
                btnLogin.setText("提交");
                thirdAnimator2.start();
                thirdAnimator1.start();
                // The submit button now follows the reset branch, which posts with tag 3.
                loginType = 2;
                break;
            case R.id.llWeChat:
                weChatLogin();
                break;
            case R.id.llSina:
                sinaLogin();
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     * @param phone     手机号
     * @param imgCode   验证码
     */
    private void getPhoneVerification(String phone,String imgCode) {
        // Posts the phone number and the image code from mDialog1. The reply arrives in onSuccess
        // with tag 2, which starts the resend countdown.
        Body body = new Body();
        body.put("mobile", phone);
        body.put("imgCode", imgCode);

        OKHttpClient.doPost("https://app.newsportal.example/new/getCode.php",
                new BaseModel(body),LoginActivity.this,2);
    }

    @Override
    public void onSuccess(String result, int type) {
        // The base class sees every reply first; the switch on the request tag then handles this
        // screen's replies.
        super.onSuccess(result, type);
        switch (type) {
            case 0:
                try {
                    UserModel userModel = GsonUtil.fromJson(result, UserModel.class);
                    // error_code 0 means success. Any other value shows the server's error_msg and
                    // keeps the screen open.
                    if (userModel.getHead().error_code == 0) {
                        // Only the Weibo path sets this flag; WeChat login does not.
                        if (isThirdLogin)
                            userModel.getBody().isThirdLogin = true;

                        try {
                            // Stores the hash of whichever password field the current mode used:
                            // etPwd in login mode and etPwdReg otherwise. A failure here is logged
                            // and the login still goes on.
                            userModel.getBody().userTmpp = Utils.MD5((0 == loginType ? etPwd : etPwdReg).getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (1 == loginType) {
                            // After a registration the stored invite entry is removed from the
                            // config prefs.
                            PrefController.sharedPref("config").edit().remove("invite").apply();
                        }

                        // Closes the Weibo image-code dialog if that path led here.
                        if (null != mDialog)
                            mDialog.dismiss();

                        // The account must be stored before the reward lookup below, which reads
                        // it back from PrefController.
                        PrefController.storageAccount(userModel);
                        OKHttpClient.getInterestResponse();
                        setResult(RESULT_OK);
                        try {
                            int reward = NumberUtils.parseInt(PrefController.getAccount().getBody().reward, 0);
                            if(reward > 0){
                                BaseActivity activity = acts.get(acts.size() - 2);
                                createReward(activity,reward);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The last setResult call wins, so the caller receives 99 here rather than
                        // the RESULT_OK set above.
                        setResult(99);
                        close();
                        overridePendingTransition(0, R.anim.dialog_anim_exit_translate);
                    } else {
                        ToastCtrl.getInstance().showToast(0, userModel.getHead().error_msg);
                    }
                } catch (Exception e) {
                    // Any parse failure, or a missing head or body, ends here. The toast names the
                    // operation that the current loginType was doing.
                    switch (loginType){
                        case 0:
                            ToastCtrl.getInstance().showToast(0, "登录失败！");
                            break;
                        case 1:
                            ToastCtrl.getInstance().showToast(0, "注册失败！");
                            break;
                        case 2:
                            ToastCtrl.getInstance().showToast(0, "修改失败！");
                            break;
                        default:
                            break;
                    }
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // One body object is kept for the whole Weibo flow, so it is emptied before
                    // the new profile fills it.
                    if(sinaBody == null){
                        sinaBody = new Body();
                    }else{
                        sinaBody.clear();
                    }
                    // weichatId is sent empty and microBlog carries the Weibo id string, along
                    // with the avatar, name and sex taken from the profile.
                    sinaBody.put("weichatId","");
                    sinaBody.put("microBlog",jsonObject.optString("idstr"));
                    sinaBody.put("headPic",jsonObject.optString("avatar_hd"));
                    sinaBody.put("userName",jsonObject.optString("name"));
                    // Maps the profile gender to a number: "m" gives 1, "f" gives 2, and anything
                    // else, for example "n", gives 3.
                    String gender = jsonObject.optString("gender");
                    if(gender == null){
                        sinaBody.put("sex",3);
                    }else{
                        switch (gender){
                            case "m":
                                sinaBody.put("sex",1);
                                break;
                            case "f":
                                sinaBody.put("sex",2);
                                break;
                            default:
                                sinaBody.put("sex",3);
                                break;
                        }
                    }

                    // Tag 10 sends the registration-check reply to the branch that either logs in
                    // directly or first asks for an image code.
                    OKHttpClient.doPost("https://app.newsportal.example/new/checkReg.php ",
                            new BaseModel(sinaBody),LoginActivity.this,10);
                } catch (Exception e) {
                    ToastCtrl.getInstance().showToast(0, "登录失败！");
                    e.printStackTrace();
                }

                break;
            case 2: //获取验证码结果
                try {
                    // Reply to the SMS code request; any parse error falls to the catch below.
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject head = jsonObject.optJSONObject("head");
                    // error_msg is shown for both success and failure.
                    ToastCtrl.getInstance().showToast(0,head.optString("error_msg"));
                    if(0 == head.optInt("error_code")){
                        mDialog1.dismiss();
                        ctvRequestCode.setEnabled(false);
                        ctvRequestCode.setSolidColor(ResLoader.getColor(R.color.gray_light_line));
                        // Counts down 60 s in 1 s steps. The label shows whole seconds left, so
                        // 45300 ms remaining gives 45. onFinish enables the button again and sets
                        // the resend text.
                        mCountDownTimer = new CountDownTimer(60000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                ctvRequestCode.setText(getResources().getString(R.string.get_code,millisUntilFinished / 1000));
                            }

                            @Override
                            public void onFinish() {
                                ctvRequestCode.setEnabled(true);
                                ctvRequestCode.setSolidColor(ResLoader.getColor(R.color.text_red));
                                ctvRequestCode.setText("重新发送");
                            }
                        };
                        mCountDownTimer.start();
                    }
                } catch (Exception e) {
                    switch (loginType){
                        case 0:
                            ToastCtrl.getInstance().showToast(0, "登录失败！");
                            break;
                        case 1:
                            ToastCtrl.getInstance().showToast(0, "注册失败！");
                            break;
                        case 2:
                            ToastCtrl.getInstance().showToast(0, "修改失败！");
                            break;
                        default:
                            break;
                    }
                    e.printStackTrace();
                }
                break;
            case 3: //修改结果
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject head = jsonObject.optJSONObject("head");
                    // A non-zero error_code only shows the server message, and the form keeps its
                    // input so the user can retry.
                    if(0 != head.optInt("error_code")){
                        ToastCtrl.getInstance().showToast(0,head.optString("error_msg"));
                    }else{
                        ToastCtrl.getInstance().showToast(0,"修改成功");
                        // On success the keyboard is closed and all four fields are emptied. The
                        // screen stays in reset mode, and the user returns to login through
                        // tvGoRegister.
                        hideKeyboard(etPhoneNumReg);
                        hideKeyboard(etPwdReg);
                        hideKeyboard(etRegCode);
                        hideKeyboard(etPwdRegAgain);
                        etPhoneNumReg.setText("");
                        etPwdReg.setText("");
                        etRegCode.setText("");
                        etPwdRegAgain.setText("");
                    }
                } catch (Exception e) {
                    switch (loginType){
                        case 0:
                            ToastCtrl.getInstance().showToast(0, "登录失败！");
                            break;
                        case 1:
                            ToastCtrl.getInstance().showToast(0, "注册失败！");
                            break;
                        case 2:
                            ToastCtrl.getInstance().showToast(0, "修改失败！");
                            break;
                        default:
                            break;
                    }
                    e.printStackTrace();
                }
                break;
            case 10:    //新浪微博用户是否注册
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // optInt gives 0 when registered is absent, and that takes the unregistered
                    // path.
                    if(1 == jsonObject.optInt("registered")){
                        // Removes an image code left over from an earlier attempt, since sinaBody
                        // is reused.
                        sinaBody.remove("imgCode");
                        //已注册
                        OKHttpClient.doPost("https://app.newsportal.example/new/login.php",new BaseModel(sinaBody),LoginActivity.this,0);
                    }else{
                        //未注册
                        mDialog = DialogUtils.createVerificationDialog(LoginActivity.this, new IDialogOnClickListener() {
                            @Override
                            public void onClick(Dialog dialog, View v) {
                                String code = ((EditText) dialog.findViewById(R.id.et_verification)).getText().toString().trim();
                                if(StringUtils.isEmpty(code)){
                                    ToastCtrl.getInstance().showToast(0, "您输入的验证码为空");
                                }else{
                                    // The code is added to the same body and the login is posted
                                    // with tag 0. On success that branch dismisses mDialog;
                                    // otherwise the dialog stays open for another try.
                                    sinaBody.put("imgCode",code);
                                    OKHttpClient.doPost("https://app.newsportal.example/new/login.php",new BaseModel(sinaBody),LoginActivity.this,0);
                                }
                            }
                        });
                        mDialog.show();
                    }
                } catch (Exception e) {
                    ToastCtrl.getInstance().showToast(0, "登录失败！");
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * 微信登录
     */
    private void weChatLogin() {
        // Must be set before sendReq so that onResume, on return, checks whether an account was
        // stored.
        wechatLogin = true;
        SendAuth.Req req = new SendAuth.Req();
        // Asks for the userinfo scope, and the state value is sent along with the request.
        req.scope = "snsapi_userinfo";
        req.state = "wx_login";
        PekingApplication.getIWXAPI().sendReq(req);
    }

    /**
     * 新浪微博登录
     */
    private void sinaLogin(){
        // Set before authorization so that the final tag 0 reply can mark the account as
        // third-party.
        isThirdLogin = true;
        mSsoHandler = new SsoHandler(this, PekingApplication.getWeibo());
        mSsoHandler.authorize(new WeiboAuthListener() {
            @Override
            public void onComplete(final Bundle values) {
                // The token handling runs on the UI thread because it updates fields and starts a
                // request whose reply comes back to this activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 从 Bundle 中解析 Token
                        mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                        // An invalid session shows a toast and resets isThirdLogin, just as a
                        // failure or cancel does.
                        if (mAccessToken.isSessionValid()) {
                            AccessTokenKeeper.writeAccessToken(LoginActivity.this, mAccessToken);
                            // The profile request is tagged 1, so onSuccess builds sinaBody from
                            // its JSON.
                            OKHttpClient.doGet("https://api.weibo.com/2/users/show.json?access_token="+values.getString("access_token")+"&uid="+values.getString("uid"),LoginActivity.this,1);
                        } else {
                            ToastCtrl.getInstance().showToast(0, "授权失败！");
                            isThirdLogin = false;
                        }
                    }
                });
            }

            @Override
            public void onWeiboException(WeiboException e) {
                ToastCtrl.getInstance().showToast(0, "授权失败！");
                isThirdLogin = false;
            }

            @Override
            public void onCancel() {
                ToastCtrl.getInstance().showToast(0, "取消授权！");
                isThirdLogin = false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // SSO 授权回调
        if (mSsoHandler != null) {
            // The SSO flow returns through an activity result, and this call passes it on so the
            // WeiboAuthListener callbacks can fire.
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling the timer stops onTick and onFinish from touching ctvRequestCode after the
        // screen is destroyed.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Builds and shows the reward dialog on the given context, which may be another activity in
     * the stack. money is in hundredths of a yuan.
     */
    private void createReward(Context context, final int money) {
        Log.d("user_info", "createReward: money" + money);

        final Dialog dialog = DialogUtils.createDialog(context, R.layout.dialog_reward, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, R.style.CenterDialogScale, Gravity.CENTER, false);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_close_dialog:
                        dialog.dismiss();
                        break;
                    default:
                        break;
                }
            }
        };
        dialog.findViewById(R.id.iv_close_dialog).setOnClickListener(onClickListener);
        TextView tvAmountEarned = (TextView) dialog.findViewById(R.id.tv_money);
        TextView tvAmountToEarn = (TextView) dialog.findViewById(R.id.tv_register_money);
        DecimalFormat format = new DecimalFormat("0.##");
        // Range limits come from the global numbers, also in hundredths. With the defaults 100 and
        // 500, "0.##" formats 1.0 and 5.0 as "1" and "5".
        tvAmountToEarn.setText(TextUtils.concat("注册送", format.format(PrefController.getGlobalNumber("REGMIN", 100) / 100f), "-", format.format(PrefController.getGlobalNumber("REGMAX", 500) / 100f), "元红包"));
        // For example, money 250 becomes 2.5f and displays as "2.5元".
        tvAmountEarned.setText(TextUtils.concat(format.format(money/100f), "元"));
        final View ll_reward_cover = dialog.findViewById(R.id.ll_reward_cover);
        final View ll_reward_uncover = dialog.findViewById(R.id.ll_reward_uncover);
        // The covered view is shown first and swapped for the uncovered one 500 ms after the
        // dialog opens, using the inherited handler.
        ll_reward_cover.setVisibility(View.VISIBLE);
        ll_reward_uncover.setVisibility(View.GONE);
        dialog.show();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_reward_cover.setVisibility(View.GONE);
                ll_reward_uncover.setVisibility(View.VISIBLE);
            }
        }, 500);
    }
}
