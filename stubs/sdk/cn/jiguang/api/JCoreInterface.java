package cn.jiguang.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.jpush.im.android.AppContextHolder;
import cn.jpush.im.android.StandInService;

// Stand-in for the push core's interface as the IM code calls it: the signed-in user's id and the
// app key (the JPUSH_APPKEY meta-data of the manifest, "" when there is none).
public class JCoreInterface {

    public static long getUid() {
        return StandInService.myUid();
    }

    public static String getAppKey() {
        Context context = AppContextHolder.appContext;
        try {
            Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return meta == null ? "" : meta.getString("JPUSH_APPKEY", "");
        } catch (NullPointerException | PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
