package com.daldavan.shenzhenheadline.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.DialogUtils;

/**
 * Base of the screens that show a web page (news detail, event detail, plain web page). The
 * subclass sets mWebView and calls initWebView; pages reach the activity through the JS bridge
 * "BJTT" (methods annotated with @JavascriptInterface in the subclass). closeDialog asks before
 * leaving a page whose link asks for no back (noBack).
 */
public class BaseWebActivity extends BaseActivity {
    public static final String JS_BRIDGE = "BJTT";

    protected WebView mWebView;
    protected Dialog closeDialog;
    protected boolean noBack;
    protected String detailId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        closeDialog = DialogUtils.createTwoBtnDialog(this, "温馨提示", "确定要离开当前页面吗?");
        closeDialog.findViewById(R.id.btnRight).setOnClickListener(this);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    protected void initWebView() {
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        mWebView.addJavascriptInterface(this, JS_BRIDGE);
    }

    public void closeActivity() {
        close();
    }

    @Override
    public void onClick(View v) {
        // btnRight is the leave button of closeDialog.
        if (v.getId() == R.id.btnRight) {
            closeDialog.dismiss();
            closeActivity();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) mWebView.destroy();
        super.onDestroy();
    }

    /**
     * Keeps http(s) navigation inside the web view, hands other schemes (tel:, mailto:, app links)
     * to the system, and closes the loading dialog when a page is done.
     */
    public class DetailWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (URLUtil.isNetworkUrl(url) || URLUtil.isAssetUrl(url)) return false;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgressDialog();
        }
    }
}
