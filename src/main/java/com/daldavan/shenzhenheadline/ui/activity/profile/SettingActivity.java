/*
 * Settings screen that holds the data-saving image switch, a push switch tied to both JPush and
 * the system notification permission, font size, cache size and clearing, the app version, links
 * to other screens, and logout. In onCreate, initData reads the font index and creates
 * tMemorySize, initView builds the views that tMemorySize writes to, and only then does
 * tMemorySize start on a background thread. onResume syncs the push switch with system state each
 * time the screen returns, and the switch listener turns JPush on or off.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.daldavan.shenzhenheadline.Constants;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.ui.activity.WebActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.SlideSwitch;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.io.File;

public class SettingActivity extends BaseActivity {

    private SlideSwitch ssJpush;
    private TextView tvJpushTip;
    /**
     * Labels indexed by the stored textSize value.
     */
    private final String[] items = {"小", "中", "大", "特大"};
    /**
     * Index into items, parsed from config textSize with a default of 1, so an unset value shows
     * the second label.
     */
    private int checkedItem;
    /**
     * Works out the cache size off the UI thread and posts the text to tv_memory_size; it runs at
     * start and again after clearing.
     */
    private Runnable tMemorySize;
    private TextView tv_memory_size;
    private TextView tv_text_size;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1, "设置", ResLoader.getString(R.string.profile));
        initData();
        initView();
        // Must come after initView, because the runnable writes to tv_memory_size.
        new Thread(tMemorySize).start();
    }

    private void initData() {
        checkedItem = NumberUtils.parseInt(PrefController.loadParam("config", "textSize"), 1);
        tMemorySize = new Runnable() {
            @Override
            public void run() {
                // Builds one size string from PEKING_PATH and the app cache directory.
                final String filesSize = Utils.getAutoFileOrFilesSize(Constants.PEKING_PATH, getCacheDir().getAbsolutePath());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tv_memory_size.setText(filesSize);
                    }
                });
            }
        };
    }

    private void initView() {
        View content = LayoutInflater.from(this).inflate(R.layout.activity_setting, baseLayout, false);
        content.findViewById(R.id.llModifyPwd).setOnClickListener(this);
        content.findViewById(R.id.ll_modify_invite).setOnClickListener(this);
        content.findViewById(R.id.ll_my_clear_memory).setOnClickListener(this);
        content.findViewById(R.id.ll_my_change_font).setOnClickListener(this);
        content.findViewById(R.id.llHeadLineFace).setOnClickListener(this);
        content.findViewById(R.id.llAboutUs).setOnClickListener(this);
        content.findViewById(R.id.llProtocol).setOnClickListener(this);
        final SlideSwitch ss = (SlideSwitch) content.findViewById(R.id.ssTraffic);
        ssJpush = (SlideSwitch) content.findViewById(R.id.ssJpush);
        TextView versionView = (TextView) content.findViewById(R.id.tvVersion);
        tvJpushTip = (TextView) content.findViewById(R.id.tvJpushTip);
        tv_memory_size = (TextView) content.findViewById(R.id.tv_memory_size);
        tv_text_size = (TextView) content.findViewById(R.id.tv_text_size);
        tv_text_size.setText(items[checkedItem]);
        final TextView logoutView = (TextView) content.findViewById(R.id.tv_login_out);
        // Reads the PROVINCIAL_TRAFFIC key from "Peking_cache" with a default of false; the
        // listener writes the same key, so the switch and the image loader share one value.
        ss.setChecked(PrefController.sharedPref("Peking_cache").getBoolean(PekingImageLoader.PROVINCIAL_TRAFFIC, false));
        ss.setOnChangeListener(new SlideSwitch.OnChangeListener() {
            @Override
            public void onChange(SlideSwitch slideSwitch, boolean on) {
                ToastCtrl.getInstance().showToast(0, (on ? "开启" : "关闭") + "省流量模式\n我们将在" + (on ? "非Wi-Fi坏境下不再加载图片" : "任意网络环境下加载图片"));
                PrefController.sharedPref("Peking_cache").edit().putBoolean(PekingImageLoader.PROVINCIAL_TRAFFIC, on).apply();
            }
        });
        ssJpush.setOnChangeListener(new SlideSwitch.OnChangeListener() {
            @Override
            public void onChange(SlideSwitch slideSwitch, boolean on) {
                try {
                    if (on) {
                        // Turning push on resumes JPush only when system notifications are
                        // allowed; the return skips showing the tip.
                        boolean isEnable = NotificationManagerCompat.from(SettingActivity.this).areNotificationsEnabled();
                        if (isEnable) {
                            JPushInterface.resumePush(SettingActivity.this);
                            tvJpushTip.setVisibility(View.GONE);
                            return;
                        } else {
                            // Without permission a dialog is shown, and the switch is flipped back
                            // in a posted runnable that runs after this callback, not inside the
                            // listener.
                            DialogUtils.createNotificationDialog(SettingActivity.this).show();
                            ssJpush.post(new Runnable() {
                                @Override
                                public void run() {
                                    ssJpush.setChecked(false);
                                }
                            });
                        }
                    } else {
                        // Turning push off stops JPush, then falls through to show the tip.
                        JPushInterface.stopPush(SettingActivity.this);
                    }
                    tvJpushTip.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        try {
            // If the package lookup fails, the version view stays empty.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionView.setText(packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        logoutView.setOnClickListener(this);
        addToBase(content);
        // The logout entry is visible only while an account is stored.
        if (PrefController.getAccount() != null) {
            logoutView.setVisibility(View.VISIBLE);
        } else {
            logoutView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            boolean isEnable = NotificationManagerCompat.from(SettingActivity.this).areNotificationsEnabled();
            // The switch is on only if both conditions hold; for example, system notifications off
            // while JPush is still running shows it as off.
            boolean isJpushEnabled = isEnable && !JPushInterface.isPushStopped(SettingActivity.this);
            ssJpush.setChecked(isJpushEnabled);
            tvJpushTip.setVisibility(isJpushEnabled ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own buttons first; this switch then handles the ids of this
        // screen.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.llHeadLineFace:
                startActivity(new Intent(this, TTPageActivity.class).putExtra("title_type", 1));
                break;
            case R.id.ll_modify_invite:
                startActivity(new Intent(this, ModifyProfileInfoActivity.class).putExtra("title_type", 7));
                break;
            case R.id.ll_my_change_font:
                AlertDialog.Builder fontSizeBuilder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert);
                fontSizeBuilder.setTitle("字体大小")
                        .setSingleChoiceItems(items, checkedItem, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stored as a string, for example "2" for the third label, which
                                // matches the parseInt in initData.
                                PrefController.storageParam("config", "textSize", which + "");
                                checkedItem = which;
                                tv_text_size.setText(items[checkedItem]);
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                break;
            case R.id.ll_my_clear_memory:
                // Deletion runs on a worker thread; tMemorySize.run is called directly on that
                // thread, which recomputes the size and posts it to the UI.
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Utils.delete(new File(Constants.PEKING_PATH));
                            Utils.delete(getCacheDir());
                            tMemorySize.run();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastCtrl.getInstance().showToast(0, "缓存清理成功!");
                                }
                            });
                        } catch (Exception e) {
                            // Any exception from deleting or measuring shows the failure toast.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastCtrl.getInstance().showToast(0, "缓存清理失败!");
                                }
                            });
                            e.printStackTrace();
                        }
                    }
                }.start();
                break;
            case R.id.llModifyPwd:
                startActivity(new Intent(this, ModifyPasswordActivity.class));
                break;
            case R.id.llAboutUs:
                startActivity(new Intent(this, AboutUsActivity.class));
                break;
            case R.id.llProtocol:
                startActivity(new Intent(this, WebActivity.class).putExtra("link", "https://app.news.example/new/protocol.php?area=shenzhen").putExtra("fromActivity", "设置").putExtra("title", "用户协议"));
                break;
            case R.id.tv_login_out:
                // Only the right button gets a handler: it clears the stored account, dismisses
                // the dialog and closes the screen.
                final Dialog logout = DialogUtils.createTwoBtnDialog(this, "确定退出？", "退出账号后，将不能进行抽取红包和发布评论等操作");
                logout.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PrefController.clearAccount();
                        logout.dismiss();
                        finish();
                    }
                });
                logout.show();
                break;
        }
    }

    @Override
    public void onSuccess(String result, int requestID) {
        // Only delegates to the base class.
        super.onSuccess(result, requestID);
    }
}
