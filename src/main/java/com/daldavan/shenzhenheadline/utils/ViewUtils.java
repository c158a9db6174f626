/*
 * Static view and app helpers: shrinking a TextView's font until a string fits in one line,
 * mapping full-width punctuation to ASCII, recycling bitmaps held by ImageViews, checking whether
 * a named process is in the background, and loading an app's icon. The methods share no state.
 */
package com.daldavan.shenzhenheadline.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;

import java.util.List;

/**
 * 控件工具类
 *
 */
public class ViewUtils {

    /**
     * 调整TextView的字号，使字不折行显示
     */
    public static void adjustTvTextSize(TextView textView, int lineWidth, String text) {
        // 自动调整字体大小
        int textViewWidth = lineWidth - textView.getPaddingLeft() - textView.getPaddingRight() - 10;
        // The usable width subtracts both paddings and a further 10 px; if nothing is left, the
        // size is not touched.
        if (textViewWidth <= 0)
            return;
        // Trial sizes go to a copy of the view's paint, so the view changes only when the final
        // size is set.
        TextPaint paint = new TextPaint(textView.getPaint());
        float desiredWidth = paint.measureText(text);
        float textSize = paint.getTextSize();
        // Shrinks 1 px per step; text that already fits keeps its size, which is applied in
        // pixels, the unit getTextSize returns.
        while (desiredWidth > textViewWidth) {
            paint.setTextSize(--textSize);
            desiredWidth = paint.measureText(text);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Ten full-width marks map to ASCII; both curly double quotes become '"'. A null subject
     * throws NullPointerException.
     */
    public static String replacePunctuation(String subject) {
        subject = subject.replace('，', ',');
        subject = subject.replace('。', '.');
        subject = subject.replace('【', '[');
        subject = subject.replace('】', ']');
        subject = subject.replace('？', '?');
        subject = subject.replace('！', '!');
        subject = subject.replace('（', '(');
        subject = subject.replace('）', ')');
        subject = subject.replace('“', '"');
        subject = subject.replace('”', '"');
        return subject;
    }

    /**
     * The views still reference the recycled bitmaps, so they must get new images or stop drawing
     * before their next draw.
     */
    public static void recycleImageViewBitMap(ImageView... imageViews) {
        for (ImageView imageView : imageViews) {
            if (imageView == null) {
                continue;
            }
            if (imageView.getDrawable() instanceof BitmapDrawable) {
                recycleBitmapDrawable((BitmapDrawable) imageView.getDrawable());
            }
            if (imageView.getBackground() instanceof BitmapDrawable) {
                recycleBitmapDrawable((BitmapDrawable) imageView.getBackground());
            }
        }
    }

    private static void recycleBitmapDrawable(BitmapDrawable drawable) {
        if (drawable != null) {
            recycleBitmap(drawable.getBitmap());
        }
    }


    private static void recycleBitmap(Bitmap bitmap) {
        // Skipping bitmaps that are already recycled lets the same view be passed more than once.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * 程序是否在后台运行
     */
    public static boolean isBackground(Context context, String processName) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // getRunningAppProcesses can return null, which is handled like a missing process. A process
        // that is not found is reported as not in the background.
        if (appProcesses == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(processName)) {
               // Only the exact IMPORTANCE_BACKGROUND level counts; any other importance of the
               // matching process gives false.
               return appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
            }
        }
        return false;
    }

    /**
     * 获取app的Icon
     */
    public static Drawable getAppIcon(Context mContext, String pkgName) {
        Drawable d = null;
        PackageManager pm = mContext.getPackageManager();
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(pkgName,
                    0);
            d = applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // An unknown package falls back to this app's launcher icon, so that case does not
            // return null.
            d = ContextCompat.getDrawable(mContext, R.mipmap.ic_launcher);
        }
        return d;
    }

}
