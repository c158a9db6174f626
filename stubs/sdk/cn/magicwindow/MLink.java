// Stand-in for MagicWindow's deep-link router (cn.magicwindow). A link's key is its host
// (shenzhenheadline://bj_com?link=...); its query parameters become String extras. No deferred links.
package cn.magicwindow;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import cn.magicwindow.mlink.YYBCallback;
import cn.magicwindow.mlink.annotation.MLinkDefaultRouter;
import cn.magicwindow.mlink.annotation.MLinkRouter;

import java.util.HashMap;
import java.util.Map;

public class MLink {
    private static final Map<String, Class<?>> routers = new HashMap<>();
    private static Class<?> defaultRouter;
    private final Context context;

    MLink(Context context) {
        this.context = context;
    }

    public void registerWithAnnotation(Context context) {
        try {
            ActivityInfo[] activities = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
            if (activities == null) return;
            for (ActivityInfo info : activities) {
                Class<?> c;
                try {
                    c = Class.forName(info.name, false, context.getClassLoader());
                } catch (ClassNotFoundException e) {
                    continue;
                }
                MLinkRouter router = c.getAnnotation(MLinkRouter.class);
                if (router != null) {
                    for (String key : router.keys()) routers.put(key, c);
                }
                if (c.isAnnotationPresent(MLinkDefaultRouter.class)) defaultRouter = c;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public void router(Context context, Uri uri) {
        Class<?> target = routers.get(uri.getHost());
        if (target == null) target = defaultRouter;
        if (target == null) return;
        Bundle extras = new Bundle();
        for (String name : uri.getQueryParameterNames()) {
            extras.putString(name, uri.getQueryParameter(name));
        }
        context.startActivity(new Intent(context, target).putExtras(extras));
    }

    public void router(Uri uri) {
        router(context, uri);
    }

    public void checkYYB() {
    }

    public void checkYYB(Context context, YYBCallback callback) {
        callback.onFailed(context);
    }
}
