/*
 * Shows the daily share panel with fixed sample values. Three seconds after the fragment is first
 * shown, it calls onSuccess, which fills the texts and starts a 100-second countdown to the next
 * reward. The inflated root is cached, so later onCreateView calls return the same views, and
 * onDestroy stops any running timer.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.StringUtils;

public class DailyShareFragment extends BaseHandlerFragment implements View.OnClickListener {

    private View rootView;
    private TextView tv_left_reward_count;
    private TextView tv_friend_make_money;
    private TextView tv_left_reward_time;
    private TextView tv_friend_read;
    private CountDownTimer countDownTimer;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and kept, so the field views from initView stay valid for
        // later onCreateView calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_daily_share, container, false);
            initView(rootView);
        }
        return rootView;
    }

    @Override
    protected void onFragmentFirstVisible() {
        // After a 3000 ms delay this calls onSuccess directly. No network request is made.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                onSuccess("", 0);
            }
        }, 3000);
    }

    @Override
    public void onSuccess(String res, int id) {
        // Ignores res and id and shows fixed counts, 2, 1 and 40, highlighted in red through HTML
        // font tags.
        tv_left_reward_count.setText(Html.fromHtml(TextUtils.concat("今天还有<font color='#da061d'>", String.valueOf(2), "</font>次分享奖励").toString()));
        tv_friend_read.setText(Html.fromHtml(TextUtils.concat("<font color='#da061d'>", String.valueOf(1), "</font>个好友阅读").toString()));
        tv_friend_make_money.setText(Html.fromHtml(TextUtils.concat("获得<font color='#da061d'>",
                String.valueOf(40), "</font>", PrefController.getUnit()).toString()));
        tv_left_reward_time.setVisibility(View.VISIBLE);
        // The "next reward" countdown lasts 100 s and ticks every second, then hides its label.
        // Every call to onSuccess starts another timer, cancelling the previous one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = new CountDownTimer(100000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Formats the remaining milliseconds with StringUtils.getCountDownString for the
                // label.
                String timeString = StringUtils.getCountDownString(millisUntilFinished);
                tv_left_reward_time.setText(Html.fromHtml(TextUtils.concat("距离下次奖励<font color='#da061d'>", timeString, "</font>").toString()));

            }

            @Override
            public void onFinish() {
                tv_left_reward_time.setVisibility(View.GONE);
            }
        }.start();
    }

    private void initView(View rootView) {
        rootView.findViewById(R.id.ctv_share_friend).setOnClickListener(this);
        tv_left_reward_count = (TextView) rootView.findViewById(R.id.tv_left_reward_count);
        tv_left_reward_time = (TextView) rootView.findViewById(R.id.tv_left_reward_time);
        tv_friend_read = (TextView) rootView.findViewById(R.id.tv_friend_read);
        tv_friend_make_money = (TextView) rootView.findViewById(R.id.tv_friend_make_money);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The share button has a listener but does nothing yet. Every id falls through to the
            // same break.
            case R.id.ctv_share_friend:
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        // Stops the ticks so they do not keep updating a destroyed fragment's views.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }
}
