// Stand-in for the Huajiao live SDK's in-app web page launcher (com.huajiao.sdk.hjbaseui.dispatch.ActivityH5Inner).
package com.huajiao.sdk.hjbaseui.dispatch;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class ActivityH5Inner {

    public static void a(Context context, String url, String title) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
