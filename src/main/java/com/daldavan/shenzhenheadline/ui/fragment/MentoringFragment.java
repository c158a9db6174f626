/*
 * Lets a user bind a mentor by invite code, or shows the mentor already bound. The stored account
 * decides which panel initView shows. If a teacher code is set, it requests that mentor's profile
 * (request type 3). Otherwise it shows the reward range and an invite field, which can be filled
 * by hand, from a "link" argument or from a scanned QR code. Confirming looks the code up (type 1)
 * and shows the found user in a dialog; accepting posts the bind (type 2). Every reply arrives in
 * onSuccess keyed by that type number, and a successful bind saves the teacher code and rebuilds
 * the view.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.text.DecimalFormat;

import org.json.JSONObject;

/**
 * 拜师页面
 */

public class MentoringFragment extends BaseHandlerFragment {

    /**
     * Bound only in the no-mentor branch of initView; the ctv_ok click and onActivityResult read
     * it.
     */
    private TextView et_invite;

    private ImageView riv_master_avatar;
    private TextView tv_master_name,tv_master_obtain_money,tv_master_time;

    /**
     * True when the stored account has a teacher code; it picks the panel initView shows and is
     * set to true after a successful bind.
     */
    private boolean hasMaster;

    private UserModel account;
    /**
     * Pattern "0.##" prints at most two decimals and drops trailing zeros, so 150 cents becomes
     * "1.5" and 100 cents becomes "1".
     */
    private DecimalFormat decimalFormat ;
    /**
     * Invite code in play: the stored teacher code when a mentor exists, otherwise the code last
     * confirmed from the field; the bind request and the saved account both use it.
     */
    private String sInvite;
    private View ctv_ok;

    /**
     * Built on the first successful lookup and reused afterwards, so its click listeners are
     * attached once.
     */
    private Dialog masterDialog;

    private BaseActivity activity;
    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached, so initData and initView run only the first time; later
        // calls return the same view tree.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mentoring, container, false);
            initData();
            initView(rootView);
        }
        return rootView;
    }

    private void initData() {
        // The scan button belongs to the host's action bar, so the host must be a BaseActivity for
        // this cast to succeed.
        activity = (BaseActivity) getActivity();
        account = PrefController.getAccount();

        decimalFormat = new DecimalFormat("0.##");

        // No teacher code means no mentor yet, so the scan icon is shown; with a mentor it is
        // hidden and the code is kept for the profile lookup.
        if (TextUtils.isEmpty(account.getBody().teacher)){
            activity.ivActionRightTwo.setVisibility(View.VISIBLE);
            activity.ivActionRightTwo.setImageResource(R.drawable.ic_scan);
            hasMaster = false;
        }else {
            hasMaster = true;
            sInvite = account.getBody().teacher;
            activity.ivActionRightTwo.setVisibility(View.GONE);
        }

        // Scanned QR contents must start with this prefix to be taken as an invite code.
        prefix = getString(R.string.prefix);
    }

    private void initView(View rootView) {

        View ll_master_info = rootView.findViewById(R.id.ll_master_info);
        View ll_mentoring = rootView.findViewById(R.id.ll_mentoring);

        if (hasMaster){
            ll_master_info.setVisibility(View.VISIBLE);
            ll_mentoring.setVisibility(View.GONE);

            Body body = new Body();
            body.put("userInvite", sInvite);

            riv_master_avatar = (ImageView) rootView.findViewById(R.id.riv_master_avatar);
            tv_master_name = (TextView) rootView.findViewById(R.id.tv_master_name);
            tv_master_obtain_money = (TextView) rootView.findViewById(R.id.tv_master_obtain_money);
            tv_master_time = (TextView) rootView.findViewById(R.id.tv_master_time);

            // Type 3 fetches the mentor's profile; onSuccess fills the four views found just
            // above.
            OKHttpClient.doPost("https://app.example/new/getUinfoByInvite.php", new BaseModel(body), this, 3);
        }else {
            ll_master_info.setVisibility(View.GONE);
            ll_mentoring.setVisibility(View.VISIBLE);

            TextView tv_mentor_rule = (TextView) rootView.findViewById(R.id.tv_mentor_rule);
            TextView tv_mentor_tip = (TextView) rootView.findViewById(R.id.tv_mentor_tip);
            et_invite = (TextView) rootView.findViewById(R.id.et_invite);
            ctv_ok = rootView.findViewById(R.id.ctv_ok);


            // Global limits are stored in cents: the defaults 100 and 300 give "1~3", and a stored
            // 150 would give "1.5".
            String minMoney = decimalFormat.format(PrefController.getGlobalNumber("STUDENTMIN",100) / 100f);
            String maxMoney = decimalFormat.format(PrefController.getGlobalNumber("STUDENTMAX",300) / 100f);
            String moneyRange = minMoney + "~" + maxMoney;
            String money = "<font color='#da061d'>" + moneyRange + "元</font>";

            tv_mentor_rule.setText(Html.fromHtml(getString(R.string.mentor_rule,getString(R.string.app_name),money)));
            tv_mentor_tip.setText(Html.fromHtml(TextUtils.concat("输入师父邀请码<br>随机获取",money).toString()));

            ctv_ok.setOnClickListener(this);

            // An invite passed in the "link" argument fills the field and triggers the confirm
            // click at once, so the lookup starts without user input; the fragment must have
            // arguments set.
            String link = getArguments().getString("link");
            if (!TextUtils.isEmpty(link)){
                et_invite.setText(link);
                ctv_ok.callOnClick();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ivActionRightTwo:
                // Reads the account from preferences again instead of using hasMaster, so a bind
                // made after the view was built is respected.
                String teacher = PrefController.getAccount().getBody().teacher;

                if(TextUtils.isEmpty(teacher)){
                    // The scan result comes back through onActivityResult.
                    IntentIntegrator.forSupportFragment(this)
                            .setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                            .setPrompt("将二维码/条码放入框内，即可自动扫描")
                            .setOrientationLocked(true)
                            .initiateScan();
                }else {
                    ToastCtrl.getInstance().showToast(0,"一个用户只能拜一个师父");
                }
                break;
            case R.id.ctv_ok:
                sInvite = et_invite.getText().toString();
                if (TextUtils.isEmpty(sInvite)){
                    ToastCtrl.getInstance().showToast(0,"请填写正确的邀请码!");
                    return;
                }

                // Rejects the user's own invite code before any network call.
                if (sInvite.equals(account.getBody().uInvite)){
                    ToastCtrl.getInstance().showToast(0,"不可以自己拜自己为师父哦!");
                    return;
                }
                Body body = new Body();
                body.put("userInvite", sInvite);
                // Type 1 lookup; a successful reply opens the confirmation dialog in onSuccess.
                OKHttpClient.doPost("https://app.example/new/getUinfoByInvite.php", new BaseModel(body), this, 1);
                break;
            default:
                super.onClick(view);
                break;
        }
    }

    @Override
    public void onSuccess(String result, int type) {
        // The type number passed to each doPost routes its reply here: 1 is the lookup, 2 the
        // bind, 3 the mentor profile.
        switch (type){
            //验证邀请码获取用户数据
            case 1:
                try {
                    if (masterDialog == null) {
                        masterDialog = DialogUtils.createDialog(activity,R.layout.dialog_user_data,-1,-1,
                                R.style.CenterDialogScale,Gravity.CENTER,false);
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()){
                                    case R.id.tv_dialog_ok:
                                        Body bodyPost = new Body();
                                        // The bind request posts sInvite, the code that was looked
                                        // up and is shown in the dialog, not the current field
                                        // text.
                                        bodyPost.put("invite", sInvite);
                                        OKHttpClient.doPost("https://app.example/new/setTeacher.php", new BaseModel(bodyPost), MentoringFragment.this, 2);
                                        masterDialog.dismiss();
                                        break;
                                    case R.id.tv_dialog_cancel:
                                        masterDialog.dismiss();
                                        break;
                                }
                            }
                        };
                        masterDialog.findViewById(R.id.tv_dialog_ok).setOnClickListener(listener);
                        masterDialog.findViewById(R.id.tv_dialog_cancel).setOnClickListener(listener);
                    }

                    // A nonzero error_code only shows the server's message; parse failures and
                    // null fields are caught and printed, leaving the screen unchanged.
                    UserModel userModel = GsonUtil.fromJson(result,UserModel.class);

                    int error_code = userModel.getHead().error_code;
                    if (error_code == 0){
                        ImageView riv_user_avatar = (ImageView) masterDialog.findViewById(R.id.riv_user_avatar);
                        TextView tv_user_info = (TextView) masterDialog.findViewById(R.id.tv_user_info);
                        TextView tv_user_self = (TextView) masterDialog.findViewById(R.id.tv_user_self);
                        PekingImageLoader.displayImage(userModel.getBody().headPic, riv_user_avatar, R.mipmap.ic_avatar_round_place_1);
                        tv_user_info.setText(userModel.getBody().userName);
                        tv_user_self.setText(TextUtils.concat("邀请码:", sInvite));

                        masterDialog.show();
                    }else {
                        ToastCtrl.getInstance().showToast(0,userModel.getHead().error_msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            // 拜师
            case 2:
                try {
                    // A missing head yields null and the following call throws, which the catch
                    // below absorbs.
                    JSONObject head = new JSONObject(result).optJSONObject("head");
                    if (head.optInt("error_code") == 0){
                        JSONObject body = new JSONObject(result).optJSONObject("body");
                        // Amount defaults to 10 when absent. With mood "cash" it counts cents, so
                        // 250 shows "2.5元"; otherwise it is shown as a whole number followed by
                        // the configured point unit name.
                        int amount = body.optInt("amount",10);
                        String mood = body.optString("mood");
                        String coin = "cash".equals(mood) ? decimalFormat.format(amount * 1.0f / 100) +"元":
                                amount+PrefController.getConfig().getBody().inteName;
                        String tip = "绑定成功,恭喜获得"+coin;
                        ToastCtrl.getInstance().showToast(0,tip);
                        // Writes the new teacher code into the saved account, so later reads,
                        // including the scan button check, see the mentor.
                        UserModel userModel = PrefController.getAccount();
                        userModel.getBody().teacher = sInvite;
                        PrefController.storageAccount(userModel);

                        hasMaster = true;
                        // Rerunning initView on the same root hides the invite panel, shows the
                        // mentor panel and sends the type 3 profile request.
                        initView(rootView);

                    }else {
                        ToastCtrl.getInstance().showToast(0, head.optString("error_msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 3:
                try {
                    UserModel userModel = GsonUtil.fromJson(result,UserModel.class);

                    int error_code = userModel.getHead().error_code;
                    if (error_code == 0){
                        PekingImageLoader.displayImage(userModel.getBody().headPic, riv_master_avatar, R.mipmap.ic_avatar_round_place_1);
                        tv_master_name.setText(userModel.getBody().userName);
                        // devote is in cents, so 1234 shows as "+12.34元".
                        String money = decimalFormat.format(userModel.getBody().devote / 100f);
                        String text = "已贡献收益 <font color='#da061d'>+" + money + "元</font>";

                        tv_master_obtain_money.setText(Html.fromHtml(text));

                        // bsTime is a string of seconds; a missing or unparsable value gives 0 and
                        // hides the row, otherwise it is multiplied by 1000 to milliseconds for
                        // the date format.
                        long bsTime = NumberUtils.parseLong(userModel.getBody().bsTime, 0);
                        if (bsTime == 0){
                            tv_master_time.setVisibility(View.GONE);
                        }else {
                            tv_master_time.setVisibility(View.VISIBLE);
                            tv_master_time.setText("拜师时间："+ Utils.getDateToString(bsTime * 1000, "yyyy-MM-dd"));
                        }
                    }else {
                        ToastCtrl.getInstance().showToast(0,userModel.getHead().error_msg);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // Only scan contents that start with prefix are handled here; anything else, including a
        // cancelled scan, goes to the superclass.
        if (intentResult != null && intentResult.getContents() != null && intentResult.getContents().startsWith(prefix)){
            // replace strips every occurrence of prefix, not only the leading one; the code then
            // goes through the same fill-and-click path as the link argument.
            String sInvite = intentResult.getContents().replace(prefix,"");
            et_invite.setText(sInvite);
            ctv_ok.callOnClick();
        }else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Set in initData, so onActivityResult relies on that having run first.
     */
    private String prefix;

    @Override
    public boolean onBackPressed() {
        return false;
    }




}
