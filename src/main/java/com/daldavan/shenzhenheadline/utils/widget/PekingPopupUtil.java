/*
 * Manages four full-screen popup windows from one shared instance: a live menu, a circle shortcut
 * menu, a check-in or gift popup, and a six-card luck picker. Each show method builds its window
 * if needed, shows it at the anchor's window origin and starts ObjectAnimator entrance animations,
 * while close() and isShowing() cover all four windows. On the luck cards, a spring value from 0
 * to 1 drives the scale of the touched card from 1 to 0.84. Releasing a card posts a draw request
 * whose reply comes back through onSuccess, which starts the card screen with the Context stored
 * by createLuckView. All state lives in fields of the single instance, so a window built with one
 * Context is reused by later calls.
 */
package com.daldavan.shenzhenheadline.utils.widget;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.PekingStringCallBack;
import com.daldavan.shenzhenheadline.ui.activity.CardPlayingActivity;
import com.daldavan.shenzhenheadline.ui.activity.InformationActivity;
import com.daldavan.shenzhenheadline.ui.activity.LiveListActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.FeedBackActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

import org.json.JSONObject;

/**
 * poup管理工具类
 * 可以弹出 直播菜单 签到 圆环菜单 碰运气
 */
public class PekingPopupUtil implements PekingStringCallBack {
    /**
     * Created eagerly and returned by getMenuInstance, so every window and listener below is
     * shared by all callers.
     */
    private static PekingPopupUtil INSTANCE = new PekingPopupUtil();
    private PopupWindow popupWindow;
    private PopupWindow popupCircleWindow;
    private PopupWindow popupLuckWindow;
    private PopupWindow popupCheckWindow;
    private RelativeLayout rlClick;
    private LinearLayout ll_reserve_live;
    private LinearLayout ll_open_live;
    private ImageView ivBtn;
    private View touchedCard;
    private View luckClose;
    private Dialog dlClose;
    private final BaseSpringSystem mSpringSystem = SpringSystem.create();
    /**
     * Created only in createLuckView, so the card touch handler and showLuck depend on that method
     * having run first; showLuck ensures it does.
     */
    private Spring mScaleSpring;
    private final CardScaleSpringListener mSpringListener = new CardScaleSpringListener();
    /**
     * Bound to the looper of the thread that first loads this class; it runs the delayed
     * re-enabling of card touches.
     */
    private Handler handler = new Handler();
    /**
     * Keyframes for the live items' slide-in: the item starts `bottom` px down, rises to 60,
     * overshoots to -30, holds there, then settles at 0.
     */
    private float[] animatorProperty = null;//展开动画属性
    /**
     * Offset that live items slide down to on close; it is set together with bottom the first time
     * the live view is built.
     */
    private int top = 0;
    private int bottom = 0;
    /**
     * Set by createLuckView and read by onSuccess to start the card activity.
     */
    private Context context;
    /**
     * The six luck cards, filled by createLuckView in layout id order.
     */
    private View[] ivCards;

    /**
     * Shared by all six cards; it always returns true, so each card consumes the whole gesture.
     */
    private View.OnTouchListener cardTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(final View v, MotionEvent event) {
            // Recorded so CardScaleSpringListener scales the card that is pressed now.
            touchedCard = v;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The target is reset to 0 before the other cards lose their listeners, then
                    // set to 1, which shrinks this card toward 0.84; only one card can be pressed
                    // at a time.
                    mScaleSpring.setEndValue(0D);
                    removeTouchListener(v);// 监听移除其他的view
                    mScaleSpring.setEndValue(1D);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // On release the spring returns to 0 (scale 1), every card gets its listener
                    // back after 800 ms, and each up or cancel sends one draw request with flag 0,
                    // which onSuccess matches.
                    mScaleSpring.setEndValue(0D);
                    handler.postDelayed(new Runnable() {// 延时800毫秒恢复所有卡片的触摸监听
                        @Override
                        public void run() {
                            for (View view : ivCards) {
                                view.setOnTouchListener(cardTouchListener);
                            }
                        }
                    }, 800);
                    OKHttpClient.doPost("https://app.headline-api.example/new/getLucky.php", new BaseModel(new Body()), PekingPopupUtil.this, 0);
                    break;
            }
            return true;
        }
    };

    public static PekingPopupUtil getMenuInstance() {
        return INSTANCE;
    }

    /**
     * 创建直播页面
     */
    private void createLiveView(Context context, View.OnClickListener onClickListener) {
        // Built once; later calls skip this block and only rebind the two item listeners below, so
        // the latest caller's listener replaces earlier ones.
        if (popupWindow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.popup_live, null);
            popupWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(false);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.setOutsideTouchable(false);
            // 较为粗糙的动画属性
            if (animatorProperty == null) {
                // Computed only on the first build, with values from Utils.dip2px, and kept for
                // the life of the instance.
                top = Utils.dip2px(310);// 根据手机进行计算
                bottom = Utils.dip2px(210);
                animatorProperty = new float[]{bottom, 60, -30, -30, 0};
            }
            rlClick = (RelativeLayout) view.findViewById(R.id.pop_rl_click);
            ivBtn = (ImageView) view.findViewById(R.id.pop_iv_img);
            // Tapping the backdrop runs MViewClick index 0, which animates the menu closed through
            // rlClickAction.
            rlClick.setOnClickListener(new MViewClick(0, context));
            ll_reserve_live = (LinearLayout) view.findViewById(R.id.ll_reserve_live);
            ll_open_live = (LinearLayout) view.findViewById(R.id.ll_open_live);
        }
        // Runs on every call, including the first, so the item listeners always belong to the
        // current caller.
        ll_reserve_live.setOnClickListener(onClickListener);
        ll_open_live.setOnClickListener(onClickListener);
    }

    /**
     * 签到或者领取礼盒弹窗
     */
    private void createCheckInView(final Context context, final String isGift, String awardDesc) {
        // A fresh view is built each time because the gift and check-in layouts differ, but
        // showCheck only calls this while popupCheckWindow is not showing.
        View view = LayoutInflater.from(context).inflate(R.layout.popup_check_in, null);
        popupCheckWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Only the string "1" selects the gift panel; any other value, null included, shows the
        // success panel with awardDesc.
        if ("1".equals(isGift)) {
            view.findViewById(R.id.rl_check_success).setVisibility(View.GONE);
            view.findViewById(R.id.rl_check_present).setVisibility(View.VISIBLE);
            view.findViewById(R.id.ctv_receive_present).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the feedback screen with title_type 1 and then closes the popup.
                    context.startActivity(new Intent(context, FeedBackActivity.class).putExtra("title_type", 1).putExtra("fromActivity", "签到"));
                    popupCheckWindow.dismiss();
                }
            });
        } else {
            TextView tip_check_success = (TextView) view.findViewById(R.id.tip_check_success);
            TextView tvCheckIn = (TextView) view.findViewById(R.id.tv_check_in);
            // The rule text is a format string that is filled with the app name twice.
            tvCheckIn.setText(context.getString(R.string.tip_check_rule, context.getString(R.string.app_name), context.getString(R.string.app_name)));
            tip_check_success.setText(awardDesc);
            view.findViewById(R.id.rl_check_success).setVisibility(View.VISIBLE);
            view.findViewById(R.id.rl_check_present).setVisibility(View.GONE);
        }
        // The give-up dialog is rebuilt with the current context unless it is on screen.
        // Choosing to give up also nulls the window, so the next showCheck builds it again.
        if (dlClose == null || !dlClose.isShowing()) {
            dlClose = DialogUtils.createTwoBtnDialog(context, "温馨提示", "连续签到7天才能获取礼盒哦~\n您确定要放弃这次机会吗？");
            TextView btnLeft = (TextView) dlClose.findViewById(R.id.btnLeft);
            btnLeft.setText("确定放弃");
            btnLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlClose.dismiss();
                    popupCheckWindow.dismiss();
                    popupCheckWindow = null;
                }
            });
            TextView btnRight = (TextView) dlClose.findViewById(R.id.btnRight);
            btnRight.setText("领取礼盒");
            // This button only closes the dialog and leaves the check-in popup open.
            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlClose.dismiss();
                }
            });
        }

        // Not focusable, and outside touches do not dismiss it, so it closes only through the
        // handlers set here and in showCheck.
        popupCheckWindow.setFocusable(false);
        popupCheckWindow.setBackgroundDrawable(new BitmapDrawable());
        popupCheckWindow.setOutsideTouchable(false);
    }

    /**
     * 显示签到入口
     */
    public void showCheck(Context context, View v, final String isGift, String awardDesc) {
        // While the popup is visible a repeated call keeps the old content, but the button
        // listener below is still rebound with the new isGift.
        if (popupCheckWindow == null || !popupCheckWindow.isShowing()) {
            createCheckInView(context, isGift, awardDesc);
        }
        // The check-in button is kept local, so the live menu's ivBtn is left untouched.
        ImageView ivCheckBtn = (ImageView) popupCheckWindow.getContentView().findViewById(R.id.pop_iv_img);
        ivCheckBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In gift mode the button asks for confirmation through dlClose instead of
                // closing; otherwise it dismisses directly.
                if ("1".equals(isGift) && dlClose != null) {
                    if (!dlClose.isShowing()) {
                        dlClose.show();
                    }
                } else {
                    popupCheckWindow.dismiss();
                }
            }
        });
        ImageView ivSunLight = (ImageView) popupCheckWindow.getContentView().findViewById(R.id.iv_sun_light);
        if (popupCheckWindow != null && !popupCheckWindow.isShowing()) {
            popupCheckWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
            // The button rests 16 dp up in gift mode and 56 dp otherwise, and drops in 10 px steps
            // over 200 ms; for y = -32 the keyframes are -62, -52, -42, -32.
            int y = Utils.dip2px("1".equals(isGift) ? 16 : 56);
            y = (-y);
            ObjectAnimator ani = ObjectAnimator.ofFloat(ivCheckBtn, "translationY", new float[]{y - 30, y - 20, y - 10, y});
            ani.setDuration(200);
            ani.start();
            final ObjectAnimator ani2 = ObjectAnimator.ofFloat(ivSunLight, "rotation", new float[]{0, 360});
            // The sunlight keeps rotating while the popup is showing, with one full turn every 5 seconds.
            ani2.setRepeatCount(ObjectAnimator.INFINITE);
            ani2.setDuration(5000);
            ani2.start();
            // Replaced on each show; it stops the endlessly repeating rotation once the popup is
            // gone.
            popupCheckWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ani2.cancel();
                }
            });
        }
    }

    /**
     * 显示直播菜单
     */
    public void showLive(Context context, View v, View.OnClickListener onClickListener) {
        // Builds or rebinds on every call, but animates only when the window is not already
        // showing.
        createLiveView(context, onClickListener);
        if (popupWindow != null && !popupWindow.isShowing()) {
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
            // Turns the button image from 0 to 135 degrees; rlClickAction turns it back from 135
            // to 0.
            ObjectAnimator ani = ObjectAnimator.ofFloat(ivBtn, "rotation", new float[]{0, 135});
            ani.setDuration(200);
            ani.start();
            // Both items use the same keyframes with different durations, 500 and 430 ms, so they
            // settle at different times.
            startAnimation(ll_reserve_live, 500, animatorProperty);
            startAnimation(ll_open_live, 430, animatorProperty);
        }
    }

    /**
     * 关闭收缩操作
     */
    private void rlClickAction() {
        // These views exist only after createLiveView, so before the first showLive only the
        // circle window part below runs.
        if (ivBtn != null && rlClick != null) {
            ObjectAnimator ani = ObjectAnimator.ofFloat(ivBtn, "rotation", new float[]{135, 0});
            ani.setDuration(300);
            ani.start();
            // Items slide from 0 down to top, and the window is dismissed after 300 ms so the
            // slide finishes first; the next showLive restarts from the first keyframe.
            closeAnimation(ll_reserve_live, 300, top);
            closeAnimation(ll_open_live, 200, top);
            rlClick.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }
            }, 300);

        }
        // Also closes the circle menu, because every MViewClick, including the circle items, ends
        // here.
        if (popupCircleWindow != null) {
            popupCircleWindow.dismiss();
        }
    }

    /**
     * 显示圆环菜单
     */
    public void showCircleMenu(Context context, ViewGroup parent) {
        // Built once with the first caller's context and parent; later calls only show it.
        if (popupCircleWindow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.popup_circle, parent, false);
            popupCircleWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            popupCircleWindow.setAnimationStyle(R.style.CenterDialogTranslate);
            popupCircleWindow.setFocusable(false);
            popupCircleWindow.setBackgroundDrawable(new BitmapDrawable());
            popupCircleWindow.setOutsideTouchable(false);
            // Index 0 only closes, 1 opens the live list, and 2 to 6 open the information screen
            // with that index as title_type.
            view.findViewById(R.id.iv_popup_close).setOnClickListener(new MViewClick(0, context));
            view.findViewById(R.id.iv_circle_zbgc).setOnClickListener(new MViewClick(1, context));
            view.findViewById(R.id.iv_circle_yrcf).setOnClickListener(new MViewClick(2, context));
            view.findViewById(R.id.iv_circle_zfmf).setOnClickListener(new MViewClick(3, context));
            view.findViewById(R.id.iv_circle_xlbg).setOnClickListener(new MViewClick(4, context));
            view.findViewById(R.id.iv_circle_xqjy).setOnClickListener(new MViewClick(5, context));
            view.findViewById(R.id.iv_circle_qzjy).setOnClickListener(new MViewClick(6, context));
        }
        if (popupCircleWindow != null && !popupCircleWindow.isShowing()) {
            popupCircleWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 关闭当前窗口
     */
    public void close() {
        // 关闭在线直播窗口
        if (popupWindow != null && popupWindow.isShowing()) {
            // callOnClick returns true when a listener ran, so once rlClick exists the animated
            // close is used; direct dismiss covers the case with no listener.
            if (rlClick == null || !rlClick.callOnClick()) {
                popupWindow.dismiss();
            }
        }
        // 碰运气窗口
        if (popupLuckWindow != null && popupLuckWindow.isShowing()) {
            // Goes through the close button's handler, which dismisses the window.
            if (luckClose != null) {
                luckClose.callOnClick();
            } else {
                popupLuckWindow.dismiss();
            }
        }
        // 关闭签到入口
        if (popupCheckWindow != null && popupCheckWindow.isShowing()) {
            // Routes through the check-in button, so in gift mode close() shows the give-up dialog
            // and the popup stays open.
            if (dlClose != null) {
                popupCheckWindow.getContentView().findViewById(R.id.pop_iv_img).callOnClick();
            } else {
                popupCheckWindow.dismiss();
            }
        }

        // 关闭圆形工具栏窗口
        if (popupCircleWindow != null && popupCircleWindow.isShowing()) {
            popupCircleWindow.dismiss();
        }
    }

    /**
     * 判断任意menu是否正在显示当中
     */
    public boolean isShowing() {
        // True if any of the four windows is visible; windows not built yet count as not showing.
        return (popupCircleWindow != null && popupCircleWindow.isShowing())
                || (popupWindow != null && popupWindow.isShowing())
                || (popupLuckWindow != null && popupLuckWindow.isShowing())
                || (popupCheckWindow != null && popupCheckWindow.isShowing());
    }

    /**
     * 关闭直播菜单时的动画
     */
    private void closeAnimation(View view, int time, int top) {
        // The null check lets a close run before the live item views exist.
        if (view != null) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", new float[]{0, top});
            anim.setDuration(time);
            anim.start();
        }
    }

    /**
     * 开启直播时的动画
     */
    private void startAnimation(View view, int time, float[] property) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", property);
        anim.setDuration(time);
        anim.start();
    }


    /**
     * 显示碰运气窗口
     */
    public void showLuck(Context context, View v) {
        // Built once; the Context from the first call stays in this.context for onSuccess.
        if (popupLuckWindow == null) {
            createLuckView(context);
        }
        if (popupLuckWindow != null && !popupLuckWindow.isShowing()) {
            // Restores the spring listener that the previous dismiss removed.
            mScaleSpring.addListener(mSpringListener);
            popupLuckWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * 菜单项的点击处理
     */
    private class MViewClick implements View.OnClickListener {
        /**
         * Selects the action in onClick; it is fixed when the listener is created.
         */
        public int index = -1;
        public Context context;

        private MViewClick(int i, Context context) {
            index = i;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Every branch ends in rlClickAction, so picking any item also closes the open menus.
            switch (index) {
                case 0:
                    rlClickAction();
                    break;
                case 1:
                    context.startActivity(new Intent(context, LiveListActivity.class).putExtra("fromActivity", "首页"));
                    rlClickAction();
                    break;
                default:
                    context.startActivity(new Intent(context, InformationActivity.class).putExtra("title_type", index));
                    rlClickAction();
                    break;
            }

        }
    }

    /**
     * 创建碰运气弹窗
     */
    private void createLuckView(Context context) {
        this.context = context;
        mScaleSpring = mSpringSystem.createSpring();
        View view = LayoutInflater.from(context).inflate(R.layout.popup_luck, null);
        // The card order follows these ids; the touch handler treats every card the same.
        ivCards = new View[6];
        ivCards[0] = view.findViewById(R.id.ivOne);
        ivCards[1] = view.findViewById(R.id.ivTwo);
        ivCards[2] = view.findViewById(R.id.ivThree);
        ivCards[3] = view.findViewById(R.id.ivFour);
        ivCards[4] = view.findViewById(R.id.ivFive);
        ivCards[5] = view.findViewById(R.id.ivSix);
        for (View card : ivCards) card.setOnTouchListener(cardTouchListener);
        mScaleSpring.addListener(mSpringListener);

        popupLuckWindow = new PopupWindow(view, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        popupLuckWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Once dismissed, the spring no longer drives card scaling. The window is reused
                // and createLuckView does not run again, so showLuck re-adds the listener on the
                // next show.
                mScaleSpring.removeAllListeners();
            }
        });
        popupLuckWindow.setFocusable(false);
        popupLuckWindow.setBackgroundDrawable(new BitmapDrawable());
        popupLuckWindow.setOutsideTouchable(false);
        // Kept in a field so close() can go through the same handler as a tap.
        luckClose = view.findViewById(R.id.iv_luck_close);
        luckClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (popupLuckWindow != null && popupLuckWindow.isShowing()) {
                    popupLuckWindow.dismiss();
                }
            }
        });

    }

    @Override
    public void onSuccess(String result, int flag) {
        // Flag 0 is the draw request sent from the card touch handler; replies with other flags
        // are ignored.
        if (flag == 0) {
            try {
                // An error_code of 0 means success; optInt also gives 0 when the key is missing.
                // link and point are passed on as strings, empty if absent, and parse errors are
                // only printed.
                JSONObject head = new JSONObject(result).getJSONObject("head");
                if (head.optInt("error_code") == 0) {
                    JSONObject obj = new JSONObject(result).getJSONObject("body");
                    String link = obj.optString("link");
                    String point = obj.optString("point");
                    context.startActivity(new Intent(context, CardPlayingActivity.class).putExtra("point", point).putExtra("link", link).putExtra("fromActivity", "首页"));
                } else {
                    // On a non-zero code the server's error_msg is shown as a toast and no screen
                    // opens.
                    ToastCtrl.getInstance().showToast(0, head.optString("error_msg"));
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void onError(Exception e, int flag) {
    }

    /**
     * 移除其他的view的点击
     */
    private void removeTouchListener(View v) {
        // equals keeps the listener on the touched card and clears it from the other five.
        for (View view : ivCards) {
            if (!view.equals(v)) {
                view.setOnTouchListener(null);
            }
        }
    }

    private class CardScaleSpringListener extends SimpleSpringListener {

        @Override
        public void onSpringUpdate(Spring spring) {
            // Linear map from spring 0..1 to scale 1..0.84; for example 0.5 gives 0.92, applied to
            // both axes of the touched card.
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0.84);
            touchedCard.setScaleX(mappedValue);
            touchedCard.setScaleY(mappedValue);
        }
    }


}
