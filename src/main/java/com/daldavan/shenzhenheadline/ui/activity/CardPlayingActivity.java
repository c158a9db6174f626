package com.daldavan.shenzhenheadline.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.PrefController;

/**
 * Result of a lucky card: shows the points won ("point" extra) and opens the "link" extra, the
 * page that goes with the card.
 */
public class CardPlayingActivity extends BaseWebActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String point = getIntent().getStringExtra("point");
        String link = getIntent().getStringExtra("link");
        initAction(1, "碰运气", getIntent().getStringExtra("fromActivity"));
        View view = LayoutInflater.from(this).inflate(R.layout.activity_card_playing, baseLayout, false);
        TextView tvPoint = (TextView) view.findViewById(R.id.tv_card_point);
        mWebView = (WebView) view.findViewById(R.id.wv_card_playing);
        addToBase(view);
        if (TextUtils.isEmpty(point)) {
            tvPoint.setVisibility(View.GONE);
        } else {
            tvPoint.setText(TextUtils.concat("恭喜您获得", point, PrefController.getUnit()));
        }
        if (URLUtil.isNetworkUrl(link)) {
            initWebView();
            mWebView.setWebViewClient(new DetailWebViewClient());
            showProgressDialog();
            mWebView.loadUrl(link);
        } else {
            mWebView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Back walks the page history before leaving.
        if ((v.getId() == R.id.ivActionLeft || v.getId() == R.id.tvLeft) && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onClick(v);
        }
    }
}
