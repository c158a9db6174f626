/*
 * Shows custom toasts through one process-wide instance created lazily by a holder class. Each of
 * the two Toast objects is reused on every call, so a new message replaces the content of the same
 * toast. showToast fills a centred layout with text and an optional icon; showTopToast fills a
 * top-anchored layout and sets a window animation by reflection on Toast's private fields.
 * Failures are printed and swallowed instead of reaching the caller.
 */
package com.daldavan.shenzhenheadline.utils;

import android.support.annotation.StringRes;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;

import java.lang.reflect.Field;

public class ToastCtrl {

    /**
     * Built when the instance is first created, so the application context must already exist
     * before getInstance is first called.
     */
    private Toast toast = new Toast(PekingApplication.getPekingAppContext());

    private Toast styleToast = new Toast(PekingApplication.getPekingAppContext());

    public static ToastCtrl getInstance() {
        return ToastCtrlFactory.instance;
    }

    public void showToast(int imgResID, String txt) {
        showToast(imgResID, txt, Toast.LENGTH_SHORT);
    }

    public void showToast(int imgResID, @StringRes int txtResID) {
        showToast(imgResID, ResLoader.getString(txtResID), Toast.LENGTH_SHORT);
    }

    public void showToast(int imgResID, String txt, int duration) {
        try {
            LayoutInflater inflater = LayoutInflater
                    .from(PekingApplication.getPekingAppContext());
            View view = inflater.inflate(R.layout.toast, null); // 获得view
            TextView tv = (TextView) view.findViewById(R.id.text); // 获得textview

            // With imgResID 0 the icon keeps whatever visibility the layout gives it.
            if (imgResID != 0) {
                ImageView ivTip = (ImageView) view
                        .findViewById(R.id.mImageView);
                ivTip.setImageResource(imgResID); // 设定Toast的图标
                ivTip.setVisibility(View.VISIBLE);
            }
            tv.setGravity(Gravity.CENTER); // 设定文字的对齐方式是居中对齐
            tv.setText(txt); // 设置显示的文字信息
            toast.setGravity(Gravity.CENTER, 0, 0); // 设定toast的位置
            toast.setDuration(duration); // 设定toast的显示时间
            toast.setView(view); // 注册view
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * resId is set as the toast window's windowAnimations, so it must be an animation style
     * resource.
     */
    public void showTopToast(String txt, int resId) {
        try {
            LayoutInflater inflater = LayoutInflater
                    .from(PekingApplication.getPekingAppContext());
            View view = inflater.inflate(R.layout.style_toast, null); // 获得view
            TextView tv = (TextView) view.findViewById(R.id.text); // 获得textview
            tv.setText(txt); // 设置显示的文字信息
            try {
                // If this fails, the text view keeps the width given by the layout.
                tv.getLayoutParams().width = (int) Utils.getDensity()[0];
            } catch (Exception e) {
                e.printStackTrace();
            }
            styleToast.setGravity(Gravity.TOP, 0, Utils.dip2px(79.0F)); // 设定toast的位置
            styleToast.setDuration(Toast.LENGTH_SHORT); // 设定toast的显示时间
            styleToast.setView(view); // 注册view

            try {
                // Reads Toast's private mTN field, then mParams inside it. getDeclaredField looks
                // only at the exact runtime class; if a field is absent, the exception is printed
                // and the toast still shows with its default animation.
                Object obj = getField(styleToast, "mTN");
                if (obj != null) {
                    obj = getField(obj, "mParams");
                    if (obj != null && (obj instanceof WindowManager.LayoutParams)) {
                        WindowManager.LayoutParams p = (WindowManager.LayoutParams) obj;
                        p.windowAnimations = resId;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            styleToast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancels only the top toast; a toast from showToast is left alone.
     */
    public void cancelTopToast() {
        try {
            styleToast.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object getField(Object object, String name)
            throws NoSuchFieldException, IllegalAccessException {
        Field field = object.getClass().getDeclaredField(name);
        if (field != null) {
            field.setAccessible(true);
            return field.get(object);
        }
        return null;
    }

    /**
     * The JVM initialises this holder once, on the first read of instance, which gives lazy
     * creation without explicit locking.
     */
    private static class ToastCtrlFactory {
        private static ToastCtrl instance = new ToastCtrl();
    }
}
