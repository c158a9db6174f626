/*
 * Static Android helpers covering display unit conversion, persisted channel ordering, time and
 * date text, file sizing and deletion, network and location checks, login gating, link decoration
 * and link routing. Most methods get the application context from PekingApplication and read user,
 * config and settings through PrefController. The only mutable static state is a cached status bar
 * height. Many helpers catch their own exceptions and fall back to a default such as null, false,
 * "" or 0, so callers must check results rather than expect exceptions.
 */
package com.daldavan.shenzhenheadline.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.DimenRes;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;

import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.PekingStringCallBack;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.ui.activity.ActiveDetailActivity;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.ui.activity.LoginActivity;
import com.daldavan.shenzhenheadline.ui.activity.NewsDetailActivity;
import com.daldavan.shenzhenheadline.ui.activity.WebActivity;
import com.daldavan.shenzhenheadline.utils.widget.gridview.Channel;
import com.daldavan.shenzhenheadline.utils.widget.gridview.bean.ChannelManage;
import com.huajiao.sdk.hjbase.partner.PartnerInitInfo;
import com.huajiao.sdk.hjbase.partner.PartnerLiveMessageCallback;
import com.huajiao.sdk.hjbase.partner.PartnerMessage;
import com.huajiao.sdk.hjbase.partner.PartnerMsgChannel;
import com.huajiao.sdk.live.HJLiveSDK;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 工具类
 */
public class Utils {
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000); getChatTime uses it to truncate a timestamp
     * to a day boundary.
     */
    public static final long oneDay = 86400000L;

    /**
     * 获取屏幕尺寸
     *
     * @return
     */
    public static float[] getDensity() {
        // Uses the system Resources rather than the app context and returns pixel width at index 0
        // and pixel height at index 1, not a density factor.
        Resources res = Resources.getSystem();
        DisplayMetrics dm = res.getDisplayMetrics();
        return new float[]{dm.widthPixels, dm.heightPixels};
    }

    /**
     * @param jsonStr
     */
    public static void initChannel(String jsonStr) {

        //初始化频道
        List<Channel> channelList = ChannelManage.getManage().getAllChannel();
        // Stays null when parsing fails, for example on malformed JSON or a missing "body" object,
        // whose null dereference is caught below; only the default selection of the first three
        // channels then applies.
        List<String> lightValues = null;
        try {
            // Expects {"body":{"infos":"name1,name2,..."}}. A missing "infos" gives "", which
            // splits to one empty entry, so the reordering below is skipped.
            JSONObject obj = new JSONObject(jsonStr);
            JSONObject bodyObj = obj.optJSONObject("body");
            String channels = bodyObj.optString("infos");
            lightValues = Arrays.asList(channels.split(","));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Resets selection before applying the server list: the first three channels are always
        // selected (1) and the rest start unselected (0).
        for (int i = 0; i < channelList.size(); i++) {
            Channel c = channelList.get(i);
            c.setSelected(i < 3 ? 1 : 0);
        }
        // Needs more than three names; a server list of three or fewer leaves the default
        // selection and order untouched.
        if (lightValues != null && lightValues.size() > 3) {
            Map<String, Channel> map = new WeakHashMap<>();
            // Starts at 3 so the first three channels never move. Matched channels are removed and
            // i is decremented so the element that shifts into slot i is still checked. Example:
            // [A,B,C,D,E,F] with D and F listed: D is removed at i=3, giving [A,B,C,E,F]; i stays
            // 3, so E is unselected and F is then removed.
            int i = 3;
            for (; i < channelList.size(); i++) {
                Channel c = channelList.get(i);
                if (lightValues.contains(c.getName())) {
                    c.setSelected(1);
                    map.put(c.getName(), c);
                    channelList.remove(i);
                    i--;
                } else {
                    c.setSelected(0);
                }
            }
            // Walks the server names backwards and inserts each match at index 3, so later inserts
            // push earlier ones down and the final order follows the server list. Example: names
            // [x,y,F,D] insert D, then F, giving [A,B,C,F,D,E]. Names with no match, including
            // names of the first three channels, map to null and are skipped.
            for (int j = lightValues.size() - 1; j >= 0; j--) {
                Channel channel = map.get(lightValues.get(j));
                if (channel != null) {
                    channelList.add(3, channel);
                }
            }
        }
        // Replaces the stored channel list wholesale with the reordered list, then raises the
        // shared changeTab flag in PrefController.
        ChannelManage.getManage().deleteAllChannel();
        ChannelManage.getManage().saveChannel(channelList);
        PrefController.changeTab = true;
    }

    /**
     * 根据手机的分辨率从 dip 的单位 转成为 px(像素)
     */
    public static int dip2px(float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel; for example 10dp at density
        // 2.75 gives 27.5 + 0.5 = 28.
        final float scale = PekingApplication.getPekingAppContext().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 将sp值转换为px值
     *
     * @param spValue
     * @return
     */
    public static int sp2px(float spValue) {
        // Reads scaledDensity from the system Resources, so the result includes the user's font
        // scale, whereas dip2px and px2sp read the app context's metrics.
        final float scale = Resources.getSystem().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(float pxValue) {
        // Inverse of sp2px, rounded the same way; for example 42px at scaledDensity 3.0 gives
        // 14.5, which truncates to 14.
        final float scale = PekingApplication.getPekingAppContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 获取位置信息
     *
     * @return
     */
    public static Location getLocation() {
        // 获取地理位置管理器
        LocationManager mgr = (LocationManager) PekingApplication.getPekingAppContext()
                .getSystemService(Context.LOCATION_SERVICE);
        // 获取所有可用的位置提供器
        List<String> providers = mgr.getProviders(true);
        // GPS is preferred when both providers are enabled; with neither enabled the method
        // returns null before any permission check.
        String prov;
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            prov = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            prov = LocationManager.NETWORK_PROVIDER;
        } else {
            return null;

        }
        Location location = null;
        // Either fine or coarse permission is enough. Without both, the method returns null
        // instead of calling the provider, and getLastKnownLocation itself returns null when no
        // cached fix exists.
        if (ActivityCompat.checkSelfPermission(PekingApplication.getPekingAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(PekingApplication.getPekingAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            location = mgr.getLastKnownLocation(prov);
        }
        return location;
    }

    /**
     * 保存文件至SD卡
     *
     * @param Dir
     * @param content
     */
    public static void saveFile(String Dir, String content) {
        // Dir is concatenated directly, so it must end with a separator: "/sdcard/app/" becomes
        // "/sdcard/app/save.txt".
        File file = new File(Dir + "save.txt");//定义文件路径
        FileOutputStream fos = null;
        try {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            // Opens in append mode, so each call adds content to the end of the file with no
            // separator between writes.
            fos = new FileOutputStream(file, true);
            // getBytes() uses the platform default charset.
            byte[] buffer = content.getBytes();
            fos.write(buffer);
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally, so it is released even when the write fails.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * long to Data
     *
     * @param longData
     * @return 按pattern格式化后的时间字符串
     */
    public static String getDateToString(long longData, String pattern) {
        Date d = new Date(longData);
        // Locale.CHINA only affects locale-dependent pattern fields such as month or weekday
        // names; the time zone is the device default.
        SimpleDateFormat sf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sf.format(d);
    }

    /**
     * 递归删除文件、文件夹
     *
     * @param file
     */
    public static void delete(File file) {
        // Regular files are deleted directly.
        if (file.isFile()) {
            file.delete();
            return;
        }

        // Directories are walked recursively and only the files inside are deleted; the directory
        // and its subdirectories stay in place, emptied of files.
        if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            // listFiles() returns null on an I/O error; an empty or unreadable directory is left
            // untouched.
            if (childFiles == null || childFiles.length == 0) {
                return;
            }

            for (int i = 0; i < childFiles.length; i++) {
                delete(childFiles[i]);
            }
        }
    }

    // 获取手机imei号
    public static String getDeviceId() {
        // Reads the device ID through TelephonyManager, which requires the phone-state permission
        // and can return null.
        return ((TelephonyManager) PekingApplication.getPekingAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    /**
     * 获取手机号码
     *
     * @return
     */
    public static String getPhoneNum() {
        // Returns the line number stored on the SIM, which is often null or empty.
        return ((TelephonyManager) PekingApplication.getPekingAppContext()
                .getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    }

    /**
     * 效验手机格式
     * 第一位为1，后面为10位数字
     *
     * @param phoneNum
     * @return
     */
    public static boolean checkPhoneNumber(String phoneNum) {
        // Accepts exactly 11 digits starting with 1, for example "13800001111". A "+86" prefix,
        // spaces or dashes fail.
        String regex = "^1[0-9]{10}$";
        try {
            // A null phoneNum makes matcher() throw, which is caught below, so the method returns
            // false.
            Pattern p = Pattern.compile(regex);
            Matcher m = p.matcher(phoneNum);
            return m.matches();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断是否已经安装应用
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean checkInstallation(Context context, String packageName) {
        try {
            // Installation is signaled by the absence of NameNotFoundException; the GET_ACTIVITIES
            // flag only adds detail to the returned info.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES);

            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }

    // 获取应用版本号
    public static String getVersionName() {
        // Returned unchanged when the package lookup fails.
        String versionName = "1.0";
        try {
            versionName = PekingApplication
                    .getPekingAppContext()
                    .getPackageManager()
                    .getPackageInfo(
                            PekingApplication.getPekingAppContext()
                                    .getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Description:Model对象转json
     *
     * @param t
     * @return
     */
    public static <T> JSONObject toJson(T t) {
        if (t != null) {
            try {
                // Works only if T's toString() produces JSON text; a null input or unparseable
                // text returns null.
                return new JSONObject(t.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }


    /**
     * Description: base64加密文件二进制
     *
     * @param file 文件
     * @return base64字符串
     */
    public static String encodeBase64File(File file) {
        String baseStr = "";
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            // The buffer is sized to the file length cast to int, and one read() call fills it
            // before encoding.
            byte[] bytes = new byte[(int) file.length()];
            is.read(bytes);
            // Base64.DEFAULT inserts a line break every 76 output characters. The method returns
            // "" if opening or reading the file fails.
            baseStr = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return baseStr;
    }

    /**
     * //获取几天前
     *
     * @param t
     * @return
     */
    public static String getPastDay(String t) {
        long now = System.currentTimeMillis();
        // t must be Unix time in seconds; parseLong sits outside the try, so a non-numeric t
        // throws NumberFormatException to the caller.
        long date = Long.parseLong(t) * 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Formatting to "yyyy-MM-dd" and parsing back truncates both instants to local midnight,
        // so the difference below counts calendar days. For example, 02:00 today versus 23:00
        // yesterday counts as 1 day, not 0.
        String nowStr = sdf.format(new Date(now));
        String dateStr = sdf.format(new Date(date));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            now = df.parse(nowStr).getTime();
            date = df.parse(dateStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        long day = (now - date) / 1000 / 60 / 60 / 24;
        // Zero days (today) or a future date returns ""; otherwise returns the count followed by
        // "天前".
        return day > 0 ? day + "天前" : "";
    }

    /**
     * 获取距当前时间过去的时长
     *
     * @param startTime 开始时间戳
     * @return
     */
    public static String getPastTime(String startTime) {
        long seconds;
        // An empty start time is treated as one second ago and yields "刚刚".
        if (StringUtils.isEmpty(startTime)) {
            seconds = 1;
        } else {
            // startTime is Unix time in seconds. A future time gives negative seconds, so min < 1
            // and the result is "刚刚".
            seconds = (System.currentTimeMillis() / 1000) - Long.parseLong(startTime);
        }
        long min = seconds / 60;
        if (min < 1) {
            return "刚刚";
        }
        if (min >= 1 && min < 60) {
            return min + "分钟前";
        }
        // Each tier divides the same seconds by a larger unit: 5400s gives 90 minutes, so the
        // result is "1小时前"; 200000s gives "2天前"; months are 30-day blocks, so 5184000s gives
        // "2月前".
        long hour = seconds / (60 * 60);
        if (hour < 24) {
            return hour + "小时前";
        }
        long day = seconds / (60 * 60 * 24);
        if (day < 30) {
            return day + "天前";
        }
        long month = (seconds / (60 * 60 * 24 * 30));
        return month + "月前";
    }

    /**
     * 获取当前日期
     *
     * @return
     */
    public static String getNowDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // Uses a fixed UTC+8 offset, so the date ignores the device time zone.
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        return sdf.format(new Date());
    }

    /**
     * 验证是否登录
     *
     * @param context
     */
    public static boolean checkLogin(Context context) {
        // A null account means the user is logged out. Toast, navigation and animation run inside
        // a try, so any failure, such as a non-Activity context failing the cast, is swallowed;
        // false is returned in every logged-out case.
        if (PrefController.getAccount() == null) {
            try {
                ToastCtrl.getInstance().showToast(0, "请登录");
                context.startActivity(new Intent(context,
                        LoginActivity.class));
                ((Activity) context).overridePendingTransition(
                        R.anim.dialog_anim_enter_translate, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    /**
     * 验证是否登录
     *
     * @return
     */
    public static boolean checkLogin(final Context context, String message) {
        if (PrefController.getAccount() == null) {
            try {
                // Only the right button gets a listener here; it starts LoginActivity and closes
                // the dialog.
                final Dialog dialog = DialogUtils.createTwoBtnDialog(context,
                        "温馨提示", message);
                Button btnRight = (Button) dialog.findViewById(R.id.btnRight);
                btnRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The BaseActivity cast runs inside the click handler, outside the try, so
                        // context must be a BaseActivity or the click throws.
                        context.startActivity(new Intent(context,
                                LoginActivity.class));
                        ((BaseActivity) context).overridePendingTransition(
                                R.anim.dialog_anim_enter_translate, 0);
                        dialog.dismiss();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns false immediately while the dialog is still showing; any login happens
            // later, when the right button is clicked.
            return false;
        }
        return true;
    }

    /**
     * Cached status bar height in pixels; 0 means not yet resolved, so a failed lookup is retried
     * on the next call.
     */
    private static int statusBarHeight;

    /**
     * 获取状态栏高度
     *
     * @return 状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        if (statusBarHeight == 0) {
            try {
                // Reads the internal framework dimen ID "status_bar_height" by reflection, then
                // converts it to pixels with the caller's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resId = (Integer) field.get(o);
                statusBarHeight = context.getResources().getDimensionPixelSize(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    /**
     * 获取文件大小
     * Context.getExternalFilesDir() --> SDCard/Android/data/你的应用的package/files/ 目录，一般放一些长时间保存的数据
     * Context.getExternalCacheDir() --> SDCard/Android/data/你的应用包名/cache/目录
     *
     * @param filePaths
     * @return 格式化后的总大小
     */
    public static String getAutoFileOrFilesSize(String... filePaths) {
        // Sums every path, recursing into directories. An exception on one path drops only that
        // path's contribution, and the total is formatted at the end.
        File file = null;
        long blockSize = 0;
        for (String f : filePaths) {
            file = new File(f);
            try {
                if (file.isDirectory()) {
                    blockSize += getFileSizes(file);
                } else {
                    blockSize += getFileSize(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return FormetFileSize(blockSize);
    }

    /**
     * 获取指定文件大小
     *
     * @param file
     * @return
     * @throws Exception
     */
    private static long getFileSize(File file) throws Exception {
        long size = 0;
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                // Uses available() on a freshly opened stream as the byte count for the file.
                size = fis.available();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fis != null) {
                    fis.close();
                }
            }
        }
        // Returns 0 for a missing file.
        return size;
    }

    /**
     * 获取指定目录总内存大小
     *
     * @param f
     * @return
     * @throws Exception
     */
    private static long getFileSizes(File f) throws Exception {
        long size = 0;
        // listFiles() returns null for an unreadable directory; the resulting exception propagates
        // to getAutoFileOrFilesSize, which catches it and skips that path.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSizes(flist[i]);
            } else {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * Scales by powers of 1024 with two decimals: 512 gives "512.00B", 1536 gives "1.50KB" and
     * 5242880 gives "5.00MB".
     */
    private static String FormetFileSize(long fileS) {// 转换文件大小
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "";
        // Zero is special-cased because "#.00" would format it as ".00".
        if (fileS == 0) {
            fileSizeString = "0B";
        } else if (fileS < 1024) {
            fileSizeString = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            fileSizeString = df.format((double) fileS / 1024) + "KB";
        } else if (fileS < 1073741824) {
            fileSizeString = df.format((double) fileS / 1048576) + "MB";
        } else {
            fileSizeString = df.format((double) fileS / 1073741824) + "GB";
        }
        return fileSizeString;
    }

    /**
     * 判断网络是否连接
     *
     * @param context
     * @return 网络是否连接，连接则返回true，未连接返回false
     */
    public static boolean isNetworkAvailable(Context context) {
        // Looks up the service through the application context of the given context and treats a
        // missing service as no network.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager == null) {
            return false;
        }
        NetworkInfo mNetInfo = mConnectivityManager.getActiveNetworkInfo();
        // isAvailable() reports that connectivity is possible, not that a connection is
        // established.
        return mNetInfo != null && mNetInfo.isAvailable();
    }

    /**
     * 检测网络是否连接
     *
     * @return
     */
    public static boolean isNetworkConnected() {
        // 得到网络连接信息
        ConnectivityManager manager = (ConnectivityManager) PekingApplication
                .getPekingAppContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        // Same test as isNetworkAvailable, but through the app context and with no null check on
        // the manager.
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info != null) {
            // 去进行判断网络是否连接
            return info.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * 检测Wifi或无线是否连接
     *
     * @return
     */
    public static boolean isWifiConnected() {
        // 获取wifi连接状态
        ConnectivityManager manager = (ConnectivityManager) PekingApplication
                .getPekingAppContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        // Checks the Wi-Fi network specifically, whether or not it is the active network.
        NetworkInfo wifiNetInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetInfo != null) {
            return wifiNetInfo.isAvailable();
        } else {
            return false;
        }
    }

    /**
     * 检测手机网络是否连接
     *
     * @return
     */
    public boolean isMobileConnected() {
        // 获取手机移动网络连接状态
        ConnectivityManager manager = (ConnectivityManager) PekingApplication
                .getPekingAppContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        // Instance method, so it needs a Utils object, unlike the static Wi-Fi check; it reads the
        // mobile network's state the same way.
        NetworkInfo moblieNetInfo = manager
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (moblieNetInfo != null) {
            return moblieNetInfo.isAvailable();
        } else {
            return false;
        }

    }

    /**
     * Prefixes str with the current local time, giving "yyyy-MM-dd HH:mm:ss - str".
     */
    public static String addTime(String str) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new java.util.Date(System.currentTimeMillis())) + " - "
                + str;
    }

    /**
     * 聊天页面的时间转换
     *
     * @param longData
     * @param pattern
     * @return
     */
    public static String getChatTime(long longData, String pattern) {
        Date d = new java.util.Date();
        // Current instant, used below to find the start of the local day.
        long current = d.getTime();
        // Truncates the current local time to a whole multiple of one day, so "today" starts at
        // local midnight in the device time zone.
        long offset = TimeZone.getDefault().getOffset(current);
        // Example at UTC+8: the offset is 28800000 ms. current + offset is floored to a multiple
        // of 86400000, then the offset is subtracted, giving the UTC instant of local midnight.
        long zero = (current + offset) / oneDay * oneDay - offset;
        // Times strictly after today's local midnight show as "HH:mm"; midnight itself and earlier
        // times use the caller's pattern.
        if ((longData - zero) > 0)
            return Utils.getDateToString(longData, "HH:mm");
        else
            return Utils.getDateToString(longData, pattern);
    }

    /*
     * 将字符串转成MD5值
     */
    public static String MD5(String string) {
        byte[] hash;
        String res = null;
        // Lowercase hex alphabet, so the output is lowercase.
        char hexDigits[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
                'a', 'b', 'c', 'd', 'e', 'f'};
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the default charset, so the hash depends on that encoding for
            // non-ASCII input.
            md.update(string.getBytes());
            hash = md.digest();
            // A 16-byte digest becomes 32 hex characters, two per byte.
            char str[] = new char[16 * 2];
            int k = 0;
            for (int i = 0; i < 16; i++) {
                byte byte0 = hash[i];
                // The byte is sign-extended when promoted to int, so the & 0xf mask is needed:
                // 0xAB (-85) becomes 0xFFFFFFAB, >>> 4 gives 0x0FFFFFFA, and masking leaves 0xA,
                // so 'a'; the low nibble 0xB gives 'b'.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            res = new String(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null when hashing fails, including for a null input, whose exception is caught above.
        return res;
    }

    /**
     * 随机产生8位或9位数字
     *
     * @return
     */
    public static int randomNum() {
        // Math.random() is in [0,1), so the value runs from 10000000 up to 109999998 after
        // truncation: 8 or 9 digits.
        return (int) (Math.random() * 99999999 + 1e7);
    }

    /**
     * 基础字号根据规定好的调整dimen参数
     *
     * @param dimenId
     * @return
     */
    public static float getRegulationsSP(@DimenRes int dimenId, float extra) {
        // The dimension in pixels is converted to sp through px2sp, which rounds to a whole
        // number.
        float value = px2sp(PekingApplication
                .getPekingAppContext().getResources().getDimension(dimenId));
        float result = 0;
        try {
            // Setting "0" shrinks by one extra step, "2" and "3" grow by two or three steps, and
            // "1", other digits or a missing value add nothing. Example: a 16sp base with extra
            // 1.5 and setting "2" gives 16 + 3 = 19.
            String textSize = PrefController.loadParam("config", "textSize");
            if (textSize != null && textSize.matches("[0-9]+")) {
                switch (Integer.parseInt(textSize)) {
                    case 0:
                        result = -1;
                        break;
                    case 2:
                        result = 2;
                        break;
                    case 3:
                        result = 3;
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any exception reading the setting, the unadjusted base size is returned.
            return value;
        }

        return value + extra * result;
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判读版本是否在7.0以上
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致，参数3  共享的文件
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
            Uri apkUri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        } else {
            // Earlier versions accept a plain file URI.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        context.startActivity(intent);
    }

    /**
     * 添加uid以及did
     *
     * @return
     */
    public static String addUriParams(@NonNull String url, boolean hasFSize) {
        // URLs ending in "/" are returned as is, with no parameters added.
        if (url.endsWith("/")) {
            return url;
        }
        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            try {
                //设置uid
                UserModel user = PrefController.getAccount();
                if (user == null) {
                    builder.appendQueryParameter("uid", "0");
                } else {
                    builder.appendQueryParameter("uid", user.getBody().userId);
                }
            } catch (Exception e) {
                builder.appendQueryParameter("uid", "0");
                e.printStackTrace();
            }
            //设置did
            builder.appendQueryParameter("did", Utils.getDeviceId());

            // Only when hasFSize is set are show, fSize and ver also appended.
            if (hasFSize) {
                // Defaults to index 1 ("M"). The setting indexes S/M/L/XL, so "3" gives "XL"; an
                // out-of-range value such as "7" throws, which is caught below, and falls back to
                // "M".
                int fSizeIndex = 1;
                try {
                    String textSize = PrefController.loadParam("config", "textSize");
                    if (textSize != null && textSize.matches("[0-9]+")) {
                        fSizeIndex = Integer.parseInt(textSize);
                    }
                } catch (Exception e) {
                    fSizeIndex = 1;
                    e.printStackTrace();
                }
                String TextDesp = "M";
                String[] mTxtDesp = new String[]{"S", "M", "L", "XL"};
                try {
                    TextDesp = mTxtDesp[fSizeIndex];
                } catch (Exception e) {
                    TextDesp = "M";
                    e.printStackTrace();
                }

                //非WiFi流量提醒
                SharedPreferences sp = PrefController.sharedPref("Peking_cache");
                // show=1 only when the traffic-saving preference is on and Wi-Fi is not available;
                // otherwise show=0.
                boolean isShow = sp.getBoolean(PekingImageLoader.PROVINCIAL_TRAFFIC, false);
                if (isShow && !Utils.isWifiConnected()) {
                    builder.appendQueryParameter("show", "1");
                } else {
                    builder.appendQueryParameter("show", "0");
                }
                //设置内容字体
                builder.appendQueryParameter("fSize", TextDesp);
                //设置内容页逻辑处理版本号
                builder.appendQueryParameter("ver", "2.1.1");
            }
            uri = builder.build();
            url = uri.toString();
        } catch (Exception e) {
            // url is reassigned only after a successful build, so any failure returns the original
            // URL unchanged.
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 聊天被迫下线后提示重新登录
     *
     * @param activity
     */
    public static void checkIMLogin(Activity activity) {

        // One shared listener dispatches by view ID: the left button only closes the dialog, and
        // the right button logs in again with the stored account before closing.
        final Dialog dialogIMLogin = DialogUtils.createTwoBtnDialog(activity, "提示",
                "您的聊天已被迫下线,是否重新进行登录?");
        Button btnRight = (Button) dialogIMLogin.findViewById(R.id.btnRight);
        Button btnLeft = (Button) dialogIMLogin.findViewById(R.id.btnLeft);
        View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnLeft:
                        dialogIMLogin.dismiss();
                        break;
                    case R.id.btnRight:
                        // Requires a stored account when clicked; a null account throws inside the
                        // click handler.
                        PrefController.loginJpush(PrefController.getAccount().getBody());
                        dialogIMLogin.dismiss();
                        break;
                }
            }
        };
        btnLeft.setOnClickListener(clickListener);
        btnRight.setOnClickListener(clickListener);
        dialogIMLogin.show();
    }

    public static void initHuaJiao(final PekingStringCallBack callBack, final int startPlayingCode, final int exitPlayingCode) {
        // Registers one message callback with the live SDK. Start and end of a live channel are
        // each reported with a POST through OKHttpClient, tagged with the caller's request codes.
        HJLiveSDK.setPartnerMessageCallback(new PartnerLiveMessageCallback() {
            // Remembers the created channel so onDestroyChannel reports the same relatedId; if no
            // channel was created, destroy sends nothing.
            private PartnerInitInfo liveInfo;

            @Override
            public void onCreateLiveChannel(PartnerInitInfo partnerInitInfo, PartnerMsgChannel partnerMsgChannel) {
                liveInfo = partnerInitInfo;

                // Status "1" marks the start, with heartbeatTime in Unix seconds.
                Body body = new Body();
                body.put("liveId", partnerInitInfo.relatedId);
                body.put("status", "1");
                body.put("heartbeatTime", "" + System.currentTimeMillis() / 1000);

                // The response goes to callBack tagged with startPlayingCode, so the caller can
                // tell start replies from exit replies.
                OKHttpClient.doPost("https://app.newsapp.example/new/huajiaoApi/record_huajiao.php", new BaseModel(body), callBack, startPlayingCode);
            }

            @Override
            public void onDestroyChannel() {
                if (liveInfo != null) {
                    Body body = new Body();
                    body.put("liveId", liveInfo.relatedId);
                    // Status "2" marks the end, with endTime in Unix seconds, and the reply is
                    // tagged with exitPlayingCode.
                    body.put("status", "2");
                    body.put("endTime", "" + System.currentTimeMillis() / 1000);

                    OKHttpClient.doPost("https://app.newsapp.example/new/huajiaoApi/record_huajiao.php", new BaseModel(body), callBack, exitPlayingCode);
                }
            }

            @Override
            public View onGetPartnerCustomizedView(Activity activity, ViewGroup viewGroup) {
                // Returning null supplies no custom view to the SDK.
                return null;
            }

            @Override
            public void onGetSDKMessage(PartnerMessage partnerMessage) {
                //SDK 内事件监听和处理
            }
        });
    }

    /**
     * 判断集合是否为空
     *
     * @param collect 集合
     * @param flag    判定值
     * @return size>flag<p>true</>size<=flag<p>false
     */
    public static boolean checkCollect(Collection collect, int flag) {
        try {
            // With flag 0 this tests for a non-empty collection; a null collection throws, which
            // is caught, so the result is false.
            return collect.size() > flag;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 返回当前程序版本号
     */
    public static int getVersionCode(Context context) {
        // Returned when the package lookup fails.
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 公开课activity跳转
     *
     * @param type       类型
     * @param link       url
     * @param context    内容
     * @param title_type 标题位置
     * @return 跳转目标页面
     */
    public static Intent intentToActivityInOpenClass(String type, String link, Context context, int title_type) {
        Intent intent;
        // The link must pass jumpUrl, and a null type also returns null.
        if (!jumpUrl(link) || type == null) {
            return null;
        }
        // "1", "3" and any unknown type open a detail or web screen with link and title_type
        // extras; "2" opens ActiveDetailActivity; "4" returns null so the caller does not
        // navigate.
        switch (type) {
            case "1":
                intent = new Intent(context, NewsDetailActivity.class).putExtra("link", link).putExtra("title_type", title_type);
                break;
            case "2":
                intent = new Intent(context, ActiveDetailActivity.class).putExtra("link", link).putExtra("title_type", title_type);
                break;
            case "3":
                intent = new Intent(context, WebActivity.class).putExtra("link", link).putExtra("title_type", title_type);
                break;
            case "4":
                intent = null;
                break;
            default:
                intent = new Intent(context, NewsDetailActivity.class).putExtra("link", link).putExtra("title_type", title_type);
        }
        return intent;
    }

    /**
     * 判断是否跳转标示
     *
     * @param link
     * @return
     */
    public static boolean jumpUrl(String link) {

        //判断是否是标准的网址
        if (URLUtil.isNetworkUrl(link)) {
            // URL-to-URI conversion rejects text that is not valid URI syntax, such as raw spaces
            // or unescaped Chinese, leaving uri null.
            Uri uri = null;
            try {
                uri = Uri.parse(new URL(link).toURI().toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            //判断是否带有中文等其他转码字符
            if (uri == null) {
                return false;
            }
            //判断是否开启域名过滤
            if ("open".equals(PrefController.getConfig().getBody().filterTag)) {
                //判断集合是否未空
                if (Utils.checkCollect(PrefController.getConfig().getBody().filterDom, 0)) {
                    // Blocks by host substring, so the entry "ads.com" rejects both "img.ads.com"
                    // and "badads.com". Filtering applies only when filterTag is "open" and the
                    // list is non-empty.
                    for (String filterDom : PrefController.getConfig().getBody().filterDom) {
                        if (uri.getHost() != null && uri.getHost().contains(filterDom)) {
                            return false;
                        }
                    }
                    return true;
                } else {
                    return true;
                }
            } else {
                return true;
            }
        }
        // Anything that is not an http or https URL is rejected.
        return false;
    }

    /**
     * 根据url判断是否加入此参数string
     *
     * @param url
     * @return true有，false没有
     */
    public static boolean isNoBack(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // Case-sensitive substring match anywhere in the URL, including the query.
        return url.contains("TTNoBack");
    }

    /**
     * 根据经纬度来获取地址信息
     *
     * @param context
     * @param latitude
     * @param longitude
     * @return
     */
    public static List<Address> getAddress(Context context, double latitude, double longitude) {
        List<Address> list = null;
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            // Asks for at most one address. Returns null when the geocoder throws, for example on
            // a network or service error.
            list = geocoder.getFromLocation(latitude, longitude, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * 判断是否有sd卡
     *
     * @return
     */
    public static boolean hasSdcard() {
        // Only MEDIA_MOUNTED counts, so read-only mounted storage reports false.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    //==============================数值转换===================================

    /**
     * 转换float 异常时返回设定值
     *
     * @param s            目标数字文本
     * @param defaultValue 默认值
     * @return 转换后的数值
     */
    public static float parseFloat(String s, int defaultValue) {
        // Only NumberFormatException is caught: "1.5" gives 1.5, while "abc" gives defaultValue
        // widened to float.
        float result = defaultValue;
        try {
            result = Float.parseFloat(s);
        } catch (NumberFormatException e) {
        }
        return result;
    }

}
