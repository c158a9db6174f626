/*
 * Shows the plate-number driving restriction for one week. onCreate titles the screen with the
 * caller's "fromActivity" extra, builds the views and posts an empty request. onSuccess turns the
 * reply into a label, a date range and a list rendered by LimitAdapter. A parse or number error
 * stops the update at that step, so the views after it are left unchanged.
 */
package com.daldavan.shenzhenheadline.ui.activity.server;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.LimitAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.server.LimitModel;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.GsonUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 限行尾号
 */

public class LimitActivity extends BaseActivity {

    private ListView lvLimitContent;
    private TextView tvLimitMood;
    private TextView tvWeekTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back label comes from the "fromActivity" extra, which is null when the starting
        // screen did not put it.
        initAction(1, "限行尾号", getIntent().getStringExtra("fromActivity"));
        init();
        getResponse();
    }

    private void init() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_limit, null);
        tvWeekTime = (TextView) view.findViewById(R.id.tv_week_time);
        tvLimitMood = (TextView) view.findViewById(R.id.tv_limit_mood);
        lvLimitContent = (ListView) view.findViewById(R.id.tv_limit_content);

        addToBase(view);
    }

    /**
     * 获取数据
     */
    private void getResponse() {
        Body body = new Body();
        BaseModel baseModel = new BaseModel(body);
        OKHttpClient.doPost("https://app.headline.example/new/getCarLimit.php", baseModel, this, 0);
    }

    @Override
    public void onSuccess(String result, int responseId) {
        super.onSuccess(result, responseId);
        try{
            LimitModel.LimitBody limitBody = GsonUtil.fromJson(result, LimitModel.class).getBody();
            // A bood value of 0 picks the limit_last_number string; any other value picks
            // limit_space.
            tvLimitMood.setText(limitBody.bood == 0 ? R.string.limit_last_number : R.string.limit_space);

            String strBeginTime = limitBody.beginTime;
            String strEndTime = limitBody.endTime;
            // SimpleDateFormat uses the device's default time zone, so the days shown follow that
            // zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            // beginTime and endTime are seconds since the epoch, so they are multiplied by 1000 to
            // get the milliseconds Date expects; "1500000000" becomes 1500000000000. A null or
            // non-numeric value throws here and is caught below, so neither the range nor the list
            // is set.
            String strBeginDate = sdf.format(new Date(Long.parseLong(strBeginTime) * 1000));
            String strEndDate = sdf.format(new Date(Long.parseLong(strEndTime) * 1000));
            // Both days are formatted as yyyy/MM/dd and joined with a hyphen.
            tvWeekTime.setText(strBeginDate+"-"+strEndDate);
            // The adapter gets the body's info and week data, with item_limit as the row layout.
            lvLimitContent.setAdapter(new LimitAdapter(this,R.layout.item_limit,limitBody.info,limitBody.week));
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
