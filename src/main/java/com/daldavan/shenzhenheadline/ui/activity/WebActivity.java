/*
 * Shows the page from the link extra inside the inherited web shell, titled from the title extra
 * with a close label on the right. init builds a leave-confirmation dialog, inflates the WebView
 * and loads the link, optionally extended with user and device identifiers. For links that
 * Utils.isNoBack flags, the back arrow asks for confirmation instead of navigating; otherwise it
 * steps back through page history and closes the screen once there is none. The screen is also
 * reachable through the bj_com_web link-router key.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import cn.magicwindow.mlink.annotation.MLinkRouter;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.Utils;

@MLinkRouter(keys = {"bj_com_web"})
public class WebActivity extends BaseWebActivity {
    private String url;
    private String title;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra("link");
        title = getIntent().getStringExtra("title");
        initAction(3, title,getIntent().getStringExtra("fromActivity"), "关闭");
        init();

    }

    private void init() {
        closeDialog = DialogUtils.createTwoBtnDialog(this, "温馨提示", "确定要离开当前页面吗?");
        // The dialog's confirm button is handled by the btnRight case of onClick, which dismisses
        // it and closes the screen.
        closeDialog.findViewById(R.id.btnRight).setOnClickListener(this);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_web, baseLayout, false);
        mWebView = (WebView) view.findViewById(R.id.wvPage);
        addToBase(view);
        initWebView();
        mWebView.setWebViewClient(new DetailWebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Any page whose title differs from that one string gets the app name as the
                // header title.
                if (!webView.getTitle().equals("用户协议")) {
                    tvTitle.setText(R.string.app_name);
                }
                // With no network when a page finishes, the WebView is hidden behind the progress
                // dialog and a toast asks the user to check network settings.
                if(!Utils.isNetworkAvailable(getApplication())){
                    showProgressDialog();
                    mWebView.setVisibility(View.INVISIBLE);
                    Toast.makeText(getApplication(),"请检查网络设置",Toast.LENGTH_SHORT).show();
                }
            }
        });
        showProgressDialog();
        noBack = Utils.isNoBack(url);
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        boolean addUserInfo = getIntent().getBooleanExtra("addUserInfo", false);

        // The extra parameters are joined with '&', so the link is expected to carry a query
        // already; a signed-out user is sent as userid 0.
        if (addUserInfo) {
            String userId = PrefController.getAccount() == null ? "0" : PrefController.getAccount().getBody().userId;
            sb.append("&userid=").append(userId);
            sb.append("&did=").append(Utils.getDeviceId());
        }
        mWebView.loadUrl(sb.toString());
        Log.d("WebActivity", "init:url= " + url);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivActionLeft:
                if (noBack) {
                    closeDialog.show();
                } else {
                    if (mWebView.canGoBack()) {
                        mWebView.goBack();
                    } else {
                        // With no history left, the right-hand close label's click closes the
                        // screen.
                        tvRight.callOnClick();
                    }
                }
                break;
            case R.id.tvLeft:
                ivActionLeft.performClick();
                break;
            case R.id.tvRight:
                closeActivity();
                break;
            case R.id.btnRight:
                if(closeDialog != null){
                    closeDialog.dismiss();
                }
                closeActivity();
                break;
            default:
                super.onClick(view);
                break;
        }
    }
}
