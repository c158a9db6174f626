/*
 * Shows the user's invite link as text and as a QR code, copies the link on tap, and starts a
 * barcode scan so the user can bind a master. The QR code encodes the prefix string resource
 * followed by the link. A scan result is acted on only when it starts with that same prefix, and
 * what is left is passed as "link" to FragmentContainerActivity with title_type 4. initData must
 * run before initView, because the view reads prefix and link.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.text.DecimalFormat;

/**
 * 二维码
 */

public class QRCodeActivity extends BaseActivity {

    private String link;
    /**
     * Marker added before encoding and stripped after scanning, so only codes that carry it are
     * acted on.
     */
    private String prefix;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View content = LayoutInflater.from(this).inflate(R.layout.activity_qrcode, baseLayout, false);
        initAction(1, "邀请收徒", getIntent().getStringExtra("fromActivity"), "扫一扫拜师");
        initData();
        initView(content);
        addToBase(content);
    }

    private void initData() {
        prefix = getString(R.string.prefix);
        link = getIntent().getStringExtra("link");
    }

    private void initView(View view) {
        // The second action-bar icon is the scan trigger; onClick picks it out by its id.
        ivActionRightTwo.setImageResource(R.drawable.ic_scan);
        ivActionRightTwo.setOnClickListener(this);
        ivActionRightTwo.setVisibility(View.VISIBLE);
        ImageView ivQRCode = (ImageView) view.findViewById(R.id.iv_qrcode);
        TextView tv = (TextView) view.findViewById(R.id.tv_link);
        TextView tvQRCodeRewardRule = (TextView) view.findViewById(R.id.tv_qrcode_reward_rule);
        // The pattern "0.##" drops trailing zeros: a stored 150 shows as 1.5, 200 as 2, and an
        // unset value as 0.
        DecimalFormat format = new DecimalFormat("0.##");
        tvQRCodeRewardRule.setText(getString(R.string.receive_disciple,
                format.format(PrefController.getGlobalNumber("TEACHERMIN", 0) / 100f),
                format.format(PrefController.getGlobalNumber("TEACHERMAX", 0) / 100f),
                format.format(PrefController.getGlobalNumber("SECONDMAX", 0) / 100f)));
        tv.setText(TextUtils.concat(link, "   （点击复制）"));
        tv.setOnClickListener(this);
        // With no link, no code is drawn and the image stays empty.
        if (!TextUtils.isEmpty(link)) {
            MultiFormatWriter writer = new MultiFormatWriter();
            try {
                // The 250dp square is converted to pixels, so the code has the same physical size
                // on any screen density.
                BitMatrix matrix = writer.encode(prefix + link, BarcodeFormat.QR_CODE, Utils.dip2px(250), Utils.dip2px(250));
                BarcodeEncoder encoder = new BarcodeEncoder();
                Bitmap bitmap = encoder.createBitmap(matrix);
                ivQRCode.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivActionRightTwo:
                // Scanning is offered only while the account has no teacher set; otherwise a toast
                // explains that a user can have only one master.
                if (TextUtils.isEmpty(PrefController.getAccount().getBody().teacher)) {
                    IntentIntegrator integrator = new IntentIntegrator(this);
                    integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES);
                    integrator.setPrompt("将二维码/条码放入框内，即可自动扫描");
                    integrator.setOrientationLocked(true);
                    integrator.initiateScan();
                } else {
                    ToastCtrl.getInstance().showToast(0, "一个用户只能拜一个师父");
                }
                break;
            case R.id.tv_link:
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Copies the bare link, without the prefix or the tap hint.
                ClipData clip = ClipData.newPlainText("Label", link);
                cmb.setPrimaryClip(clip);
                ToastCtrl.getInstance().showToast(0, "复制成功");
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returns null for results that IntentIntegrator did not start, so those take the else
        // branch.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        // With prefix P, a scan of "Pabc" opens the next screen with link "abc"; replace removes
        // every occurrence of P, not only the leading one.
        if (result != null && result.getContents() != null && result.getContents().startsWith(prefix)) {
            // 扫描后需要做的事
            ContextCompat.startActivity(this, new Intent(this, FragmentContainerActivity.class).putExtra("title_type", 4).putExtra("link", result.getContents().replace(prefix, "")), null);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
