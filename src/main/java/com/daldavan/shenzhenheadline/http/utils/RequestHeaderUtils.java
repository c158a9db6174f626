/*
 * Builds and caches one shared map of device, network, screen and account fields for use as
 * request header values. getHead fills the device-level fields only on its first successful call
 * and keeps the map in a static field. On every call it rewrites the per-request fields: a seconds
 * timestamp, the user id, the phone number, the last known location and an MD5 check value built
 * from the saved session key. Helper methods supply the root check, a coded network type, the
 * wlan0 MAC from sysfs and a tablet test. Because the same map object is returned each time, later
 * calls change what earlier callers hold.
 */
package com.daldavan.shenzhenheadline.http.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.Head;
import com.daldavan.shenzhenheadline.utils.IPUtils;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.Utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

/**
 * 获取设备信息的工具类
 *
 */
public class RequestHeaderUtils {

    /**
     * Cached map returned by every getHead call; it stays null until the first full build succeeds
     * and is reset to null if a build throws part way.
     */
    public static Head head = null;

    /**
     * 位置定位
     */
    private static LocationManager locationManager;



    /**
     * Static helpers only, so no instances are made.
     */
    private RequestHeaderUtils() {

    }

    /**
     * Synchronized on the class so two threads never build or rewrite the shared map at the same
     * moment, though every caller still receives the same object. Location is read before the
     * cache check, so it is refreshed on each call, while device fields are read only when head is
     * null.
     */
    public synchronized static Head getHead(Context ctx) {
        //获取定位信息
        Location location = null;

        // The lookup runs only when fine or coarse location permission is granted to the
        // application context; otherwise location stays null and empty latitude and longitude are
        // sent.
        if (ActivityCompat.checkSelfPermission(PekingApplication.getPekingAppContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(PekingApplication.getPekingAppContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // The LocationManager from the first caller's context is kept and reused on later
            // calls.
            if (locationManager == null) {
                locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            }

            // Only enabled providers are listed; GPS is preferred over network, and with neither
            // available the location stays null.
            List<String> providers = locationManager.getProviders(true);
            //获得位置服务提供的源
            String bestProvider = null;
            //根据优先级获得可用的源
            if (providers.contains(LocationManager.GPS_PROVIDER)) {
                bestProvider = LocationManager.GPS_PROVIDER;
            } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                bestProvider = LocationManager.NETWORK_PROVIDER;
            }
            if (bestProvider != null) {
                // Returns the last cached fix, which may be null or old; no new fix is requested.
                location = locationManager.getLastKnownLocation(bestProvider);
            }
        }

        if (head == null) {
            head = new Head();
            // Set to true only as the build's final step; the finally block uses it to drop a
            // half-filled map when any call in between throws, so the next getHead starts over.
            // The exception itself still reaches the caller.
            boolean filled = false;
            try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            /**
             * 手机平台
             */
            head.put("platform", "android");
            /**
             * 版本号
             */
            head.put("version", Utils.getVersionName());

            // This one value feeds deviceId, deImei and both MD5 fields below.
            String imei = telephonyManager.getDeviceId();
            /**
             * 安卓的就是deviceId
             */
            head.put("deviceId", imei);
            /**
             * 品牌
             */
            head.put("brand", Build.BRAND);
            /**
             * 手机型号
             */
            head.put("model", Build.MODEL);
            /**
             * 设备唯一标示Md5值
             */
            head.put("deIdMd5", Utils.MD5(imei));
            /**
             * UA
             */
            head.put("UA", OKHttpClient.getUserAgent().replace("U;", ""));
            /**
             * 设备IMEI
             */
            head.put("deImei", imei);
            /**
             * Imei的MD5编码
             */
            head.put("deImeiMd5", Utils.MD5(imei));
            String imsi = telephonyManager.getSubscriberId();
            /**
             * 设备的SIM卡IMSI号
             */
            head.put("deImsi", imsi);
            /**
             * 是否越狱，0否，1是
             */
            head.put("deJb",checkRootExecutable()?1:0);
            // Codes from getNetworkType are 0 for none, 2 for wifi, and 3 to 5 for 2G to 4G. All
            // mobile codes collapse to 3 in the main field, and the generation goes into a second
            // field: 5 (LTE) gives deNetworkConnectionType 3 and deNetworkConnectionTypeC 13,
            // while wifi gives 2 and no second field. These are recorded only at build time.
            int networkType = getNetworkType(ctx);
            /**
             * 网络连接类型 0 无效，1 有线，2 wifi，3 wwan 当wwan时，需要判断是否2g,3g,4g. 2g wwan取值11,3g wwan取值12,4g
             * wwan取值13
             */
            head.put("deNetworkConnectionType", networkType > 3 ? 3 : networkType);
            switch (networkType) {
                case 3:
                    head.put("deNetworkConnectionTypeC", 11);
                    break;
                case 4:
                    head.put("deNetworkConnectionTypeC", 12);
                    break;
                case 5:
                    head.put("deNetworkConnectionTypeC", 13);
                    break;
                default:
            }
            /**
             * 局域网IP地址
             */

            head.put("deIp", IPUtils.getIpAddress(ctx));
            /**
             * 设备操作系统版本号
             */
            head.put("deVersion",Build.VERSION.RELEASE);
            /**
             * 设备Mac地址
             */

            head.put("deMac",getMac());

            /**
             * 设备制造商
             */
            head.put("deMake",Build.MANUFACTURER);
            /**
             * 手机号所属国家英文简写
             */
            head.put("deIso","cn");
            String networkOperator = telephonyManager.getNetworkOperator();
            // MCC is the first three characters and MNC the rest; for example, 12345 gives deMcc
            // 123 and deMnc 45, which matches no case, so deCn stays unset. Strings of four
            // characters or fewer set none of these fields.
            if (networkOperator != null && networkOperator.length() > 4) {
                head.put("deMcc",networkOperator.substring(0, 3));
                head.put("deMnc",networkOperator.substring(3));

                switch (networkOperator.substring(3)) {
                    case "00":
                    case "02":
                    case "07":
                    case "20":
                        /**
                         * 设备运营商中文简写
                         */
                        head.put("deCn","中国移动");
                        break;
                    case "01":
                    case "06":
                        head.put("deCn","中国联通");
                        break;
                    case "03":
                    case "05":
                    case "13":
                    case "14":
                        head.put("deCn","中国电信");
                        break;

                }
            }


            /**
             * 当前运营商基站代码
             * GSM使用cid
             * CDMA使用基站id
             */

            CellLocation cellLocation = telephonyManager.getCellLocation();

            // A null cell location or any other type leaves deMobileBaseStationCode unset.
            if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
                head.put("deMobileBaseStationCode", gsmCellLocation.getCid());
            } else if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
                head.put("deMobileBaseStationCode", cdmaCellLocation.getBaseStationId());
            }
            /**
             * 无线网络设备Mac
             */
            try {
                Enumeration<NetworkInterface> enumeration = NetworkInterface.getNetworkInterfaces();
                // Every interface with a hardware address overwrites the two keys until wlan0 is
                // reached, so wlan0 is sent when present and otherwise the last such interface.
                while (enumeration.hasMoreElements()) {
                    NetworkInterface networkInterface = enumeration.nextElement();
                    byte[] mac = networkInterface.getHardwareAddress();
                    if (mac == null || mac.length == 0) {
                        continue;
                    }
                    // Each byte becomes two uppercase hex digits plus a colon, with negative bytes
                    // shown unsigned: bytes 0x0A and -1 give 0A:FF:, and then the trailing colon
                    // is removed, giving 0A:FF.
                    StringBuilder stringBuilder = new StringBuilder();
                    for (byte aMac : mac) {
                        stringBuilder.append(String.format("%02X:", aMac));
                    }
                    if (stringBuilder.length() > 0) {
                        stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                    }
                    /**
                     * 无线网络设备Mac
                     */
                    head.put("deWifiMac",stringBuilder.toString());
                    /**
                     * 网络接口名
                     */
                    head.put("deWifiSsid",networkInterface.getName());
                    if ("wlan0".equals(networkInterface.getName())) {
                        break;
                    }
                }

            } catch (SocketException e) {
                // A failure here leaves the Wi-Fi fields unset, but the build continues.
                e.printStackTrace();
            }

            try {
                // Failures are caught, so deIdfa is simply absent rather than stopping the build.
                String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                /**
                 * 广告标识符 涉及广告
                 */
                head.put("deIdfa",androidId);

            } catch (Exception e) {
                e.printStackTrace();
            }
            /**
             * 应用开发者标识
             */
            head.put("deIdfv","");
            // The orientation at build time maps to l, p or u (u for any other value); it is not
            // refreshed on later calls.
            int orientation = ctx.getResources().getConfiguration().orientation;
            String screenState;
            switch (orientation) {
                case Configuration.ORIENTATION_LANDSCAPE:
                    screenState = "l";
                    break;
                case Configuration.ORIENTATION_PORTRAIT:
                    screenState = "p";
                    break;
                default:
                    screenState = "u";
            }
            /**
             * 屏幕状态
             */
            head.put("deScreenState",screenState);
            //手机屏幕宽高像素
            float[] dens = Utils.getDensity();
            // Width and height are truncated to whole pixels, so 1080.0 and 1920.0 give
            // deScreenResolution 1080x1920.
            int w = (int)dens[0];
            int h = (int)dens[1];
            CharSequence deScreenResolution = TextUtils.concat(String.valueOf(w), "x" + String.valueOf(h));
            /**
             * 屏幕分辨率
             */
            head.put("deScreenResolution",deScreenResolution);

            // Density comes from the system-wide resources, not from ctx.
            DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
            head.put("deWidth",w);
            head.put("deHeight",h);
            head.put("deDensity",metrics.density);
            /**
             * 当前安装包应用名
             */
            head.put("packageName",ctx.getPackageName());

            /**
             * 设备类型，平板为3，其他为1
             */
            head.put("deType",isTabletDevice(ctx)?3:1);

            /**
             * 定位地区
             */
            head.put("area","深圳");
            // Marks the map complete; without this line the finally block would discard the map
            // even after a successful build.
            filled = true;
            } finally {
                if (!filled) {
                    head = null;
                }
            }
        }

        /**
         * 时间戳（秒）
         */
        long timestamps = System.currentTimeMillis();
        // From here on, the code runs on every call and overwrites the previous values in the
        // shared map. Milliseconds are cut down to whole seconds and stored as a string, so 5999
        // ms gives 5.
        head.put("timestamp",timestamps / 1000 + "");
        /**
         * 加入用户id
         */
        String userId;
        // Falls back to 0 when no account or account body is stored; getAccount is called up to
        // three times here.
        if (PrefController.getAccount()!=null&&PrefController.getAccount().getBody()!=null) {
             userId = PrefController.getAccount().getBody().userId;
        }else{
             userId = "0";
        }
        head.put("userId",userId);
        // An empty phone number is sent as 0.
        head.put("phoneNumber",StringUtils.isEmpty(Utils.getPhoneNum())?"0":Utils.getPhoneNum());
        /**
         * 加入定位信息
         */

        if (location != null) {
            // Without a fix, both keys are overwritten with empty strings, so coordinates from an
            // earlier call are not kept.
            head.put("latitude",location.getLatitude());
            head.put("longitude",location.getLongitude());
        } else {
            head.put("latitude","");
            head.put("longitude","");
        }

        /**
         * 加入校验值
         */
        try {

            // Any exception here, such as a missing config body or a device id shorter than five
            // characters, is caught and only this step is skipped; a MAC from an earlier call then
            // stays in the map, as it does when sessionK is null.
            String sessionk = PrefController.getConfig().getBody().sessionK;
            if (sessionk != null) {
                String deviceId = Utils.getDeviceId();
                // The seconds value is split around the device id: for seconds 1234567890 and
                // device id ABCDEFG, the source is 567890, ABCDE, 1234, the session key and FG
                // joined in that order, and it is then passed to Utils.MD5.
                String macSource = timestamps / 1000 % 1000000 + deviceId.substring(0, 5) + timestamps / 1000 / 1000000 + sessionk + deviceId.substring(5);
                head.put("MAC",Utils.MD5(macSource));
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return head;
    }

    /**
     * True only for the strings 1 or 2; null or any other value gives false.
     */
    public static boolean checkUserType(String userType){
        if ("1".equals(userType)||"2".equals(userType)){
            return true;
        }
        return false;
    }

    /**
     * 检查root
     */
    private static boolean checkRootExecutable() {
        // Starts su and tells it to exit, and an exit value of 0 counts as rooted. If su cannot
        // start or any step throws, the result is false. On every path the finally block closes
        // the stream and destroys the process.
        Process process = null;
        DataOutputStream os = null;
        try {
            process = Runtime.getRuntime().exec("su");
            os = new DataOutputStream(process.getOutputStream());
            os.writeBytes("exit\n");
            os.flush();
            int exitValue = process.waitFor();
            if (exitValue == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //返回网络类型：0 无网络或未知，2 wifi，3 2G，4 3G，5 4G
    public static int getNetworkType(Context context) {
        // A connected wifi network gives 2, and a connected mobile network is mapped by subtype to
        // 3, 4 or 5. No active network, a disconnected one, any other network type, or an
        // unmatched mobile subtype gives 0.
        int netType = 0;
        int net2G = 3;//2G网络
        int net3G = 4;//3G网络
        int net4G = 5;//4G网络
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = 2;//wifi
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int networkType = networkInfo.getSubtype();
                switch (networkType) {
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        netType = net4G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        netType = net2G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                        netType = net3G;
                        break;
                    default:
                        // Subtypes not listed above fall back to a case-insensitive name match; a
                        // match gives 3G, otherwise netType stays 0.
                        String subtypeName = networkInfo.getSubtypeName();
                        if (subtypeName.equalsIgnoreCase("TD-SCDMA")
                                || subtypeName.equalsIgnoreCase("WCDMA")
                                || subtypeName.equalsIgnoreCase("CDMA2000")) {
                            netType = net3G;
                        }
                        break;
                }
            }
        }
        return netType;
    }

    /**
     * 获取wlan0网卡的mac地址
     *
     * @return mac地址
     */
    public static String getMac() {
        // Runs cat on the wlan0 sysfs address file and returns its first line trimmed. It returns
        // null when the command produces no line or when starting or reading it throws an
        // IOException.
        String macSerial = null;
        String str = "";
        Process pp = null;
        LineNumberReader input = null;
        try {
            pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);

            // The loop ends at the first non-null line, or when readLine returns null at end of
            // output.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (pp != null) {
                // The reader is closed and the process destroyed on both success and failure.
                pp.destroy();
            }
        }
        return macSerial;
    }

    /**
     * Any screen size class of large or above counts as a tablet, so both large and xlarge layouts
     * return true.
     */
    public static boolean isTabletDevice(final Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


}
