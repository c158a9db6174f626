/*
 * Handles results that the WeChat SDK delivers to this activity. Share outcomes are reported and
 * the screen closes, while a successful authorization starts a chain of four HTTP requests. Each
 * response arrives in onSuccess with the request code that was sent, and each step issues the
 * next: code 0 trades the auth code for a token and openid, 1 fetches the profile, 2 asks the app
 * server whether the openid is registered, and 3 logs in. The openid and the profile fields in
 * loginBody are kept as fields because later steps need them. Unregistered users must enter a
 * verification code in a dialog, and dismissing that dialog finishes the activity.
 */
package com.daldavan.shenzhenheadline.wxapi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.IDialogOnClickListener;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ShareUtils;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {
    /**
     * Verification dialog, created only for unregistered users; while it is showing, the activity
     * stays open after a failed login so the user can retry.
     */
    private Dialog mDialog;
    /**
     * Set in step 0 and reused in step 2 as the weichatId sent to the registration check.
     */
    private String openid;
    /**
     * Login fields gathered in step 1; loginInWechat adds imgCode and posts it, so this must be
     * filled before step 2 can trigger a login.
     */
    private Body loginBody;

    private void handleIntent(Intent intent) {
        PekingApplication.getIWXAPI().handleIntent(intent, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1, "微信授权");
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so getIntent returns the latest SDK callback, not the one
        // that first launched the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Incoming requests are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        System.out.println("RespType ==>> " + baseResp.getType());
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED: // 认证被否决
                // Responses of type 2 are treated as share results, as their toasts show; other
                // types simply close.
                if (2 == baseResp.getType()) {
                    ShareUtils.js2ShareWeb(0);
                    ToastCtrl.getInstance().showToast(0, "分享失败");
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL: // 用户取消
                if (2 == baseResp.getType()) {
                    ShareUtils.js2ShareWeb(0);
                    ToastCtrl.getInstance().showToast(0, "分享已取消");
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                if (2 == baseResp.getType()) {
                    ShareUtils.js2ShareWeb(1);
                    ToastCtrl.getInstance().showToast(0, "分享成功");
                    finish();
                } else {
                    // Any non-share response with ERR_OK is cast to the auth response, so this
                    // path assumes a login request.
                    String code = ((SendAuth.Resp) baseResp).code;
                    // Step 0: the reply comes back to onSuccess with request code 0.
                    OKHttpClient.doGet("https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + getString(R.string.wechat_key) +
                            "&secret=" + getString(R.string.wechat_secret) +
                            "&code=" + code + "&grant_type=authorization_code", this, 0);
                }
                break;
            default:
                finish();
                break;
        }
    }

    @Override
    public void onSuccess(String result, int requestCode) {
        super.onSuccess(result, requestCode);
        try {
            switch (requestCode) {
                case 0:
                    JSONObject json = new JSONObject(result);
                    openid = json.optString("openid");
                    String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + json.optString("access_token") + "&openid=" + openid;
                    // Step 1: fetch the profile using the token from this reply.
                    OKHttpClient.doGet(url, this, 1);
                    return;
                case 1:
                    try {
                        json = new JSONObject(result);
                        // The login body sends the unionid as weichatId, while the registration
                        // check below sends the openid under the same key.
                        loginBody = new Body();
                        loginBody.put("userName", json.optString("nickname"));
                        loginBody.put("headPic", json.optString("headimgurl"));
                        loginBody.put("weichatId", json.optString("unionid"));
                        loginBody.put("sex", json.optString("sex"));
                        Body body = new Body();
                        body.put("weichatId",openid);
                        body.put("microBlogId","");
                        // Step 2: the reply says whether this openid is registered.
                        OKHttpClient.doPost("https://app.newsportal.example/new/checkReg.php ", new BaseModel(body), this, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 2:
                    try {
                        // Registered users log in at once without a verification code, so imgCode
                        // is put as null.
                        if (1 == new JSONObject(result).optInt("registered")) loginInWechat(null);
                        else {
                            mDialog = DialogUtils.createVerificationDialog(this, new IDialogOnClickListener() {
                                @Override
                                public void onClick(Dialog dialog, View v) {
                                    // Empty or blank input only shows a toast and leaves the
                                    // dialog open.
                                    String imgCode = ((EditText) dialog.findViewById(R.id.et_verification)).getText().toString().trim();
                                    if (StringUtils.isEmpty(imgCode))
                                        ToastCtrl.getInstance().showToast(0, "您输入的验证码为空");
                                    else loginInWechat(imgCode);
                                }
                            });
                            // Any dismissal, including the one after a successful login, finishes
                            // the activity.
                            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                            // Back and outside touches cannot close the dialog, so it closes only
                            // through code such as the dismiss after login.
                            mDialog.setCancelable(false);
                            mDialog.setCanceledOnTouchOutside(false);
                            mDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                case 3:
                    try {
                        UserModel user = GsonUtil.fromJson(result, UserModel.class);
                        // A non-zero error_code shows the server message; if the dialog is still
                        // showing, the activity stays open so another code can be tried.
                        if (user.getHead().error_code != 0) {
                            ToastCtrl.getInstance().showToast(0, user.getHead().error_msg);
                        } else {
                            // Marks the account as a third-party login before it is stored.
                            user.getBody().isThirdLogin = true;
                            PrefController.storageAccount(user);
                            OKHttpClient.getInterestResponse();
                            // Dismissing here finishes the activity through the dismiss listener
                            // set in step 2.
                            if (mDialog != null) mDialog.dismiss();
                        }
                    } catch (Exception e) {
                        ToastCtrl.getInstance().showToast(0, "登录失败！");
                        e.printStackTrace();
                    }
                    // Without a visible dialog (the registered path, or after the dismiss above),
                    // the activity closes here whether login succeeded or failed.
                    if (mDialog == null || !mDialog.isShowing()) finish();
                    return;
            }
        } catch (Exception e) {
            // Reached mainly when step 0's reply is not valid JSON, since the later steps catch
            // their own errors.
            ToastCtrl.getInstance().showToast(0, "登录失败！");
            finish();
            e.printStackTrace();
        }
    }

    // 微信登陆接口
    private void loginInWechat(String imgCode) {
        // The same loginBody is reused for every retry, so each new imgCode replaces the previous
        // one.
        loginBody.put("imgCode", imgCode);
        OKHttpClient.doPost("https://app.newsportal.example/new/login.php", new BaseModel(loginBody), this, 3);
    }

}
