/*
 * Shows today's date, its lunar-calendar text and two event lists, one from the "should" array and
 * one from the "avoid" array. onCreate builds the views and posts an empty request. onSuccess sets
 * the two labels, then creates one small, centred TextView per string and appends it to the
 * matching LinearLayout. A failure part way through is caught, and the rows added before it stay
 * on screen.
 */
package com.daldavan.shenzhenheadline.ui.activity.server;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.server.LunarModel;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;

/**
 * 农历及宜忌
 */

public class LunarActivity extends BaseActivity {

    private TextView tv_today;
    private TextView tv_china_today;
    /**
     * Rows are added to these containers at runtime. Nothing here removes earlier rows, so each
     * successful reply appends after the rows already there.
     */
    private LinearLayout ll_should_event;
    private LinearLayout ll_taboo_event;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1,"农历及宜忌",ResLoader.getString(R.string.server));
        init();
        getResponse();
    }

    private void init() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_lunar,null);
        tv_today = (TextView) view.findViewById(R.id.tv_today);
        tv_china_today = (TextView) view.findViewById(R.id.tv_china_today);
        ll_should_event = (LinearLayout) view.findViewById(R.id.ll_should_event);
        ll_taboo_event = (LinearLayout) view.findViewById(R.id.ll_taboo_event);
        addToBase(view);
    }

    /**
     * 获取数据
     */
    private void getResponse() {
        Body body = new Body();
        BaseModel baseModel = new BaseModel(body);
        OKHttpClient.doPost("https://app.headline.example/new/getCalendar.php",baseModel,this,0);
    }

    @Override
    public void onSuccess(String result, int responseId) {
        super.onSuccess(result, responseId);
        try{
            LunarModel model = GsonUtil.fromJson(result,LunarModel.class);

            // The body's taday field fills the date label and its calendar field fills the lunar
            // label.
            tv_today.setText(model.getBody().taday);
            tv_china_today.setText(model.getBody().calendar);

            // If should is null the for-each throws a NullPointerException, which is caught below,
            // so no rows are built for either list.
            for (String str: model.getBody().should){
                TextView tvEvent = new TextView(this);
                tvEvent.setText(str);
                // setTextSize takes sp, so the size is passed in sp directly.
                tvEvent.setTextSize(8);
                tvEvent.setGravity(Gravity.CENTER_HORIZONTAL);
                // Utils.dip2px(5) turns 5 dp into pixels for the top padding that spaces the rows
                // apart.
                tvEvent.setPadding(0,Utils.dip2px(5),0,0);
                tvEvent.setTextColor(ResLoader.getColor(R.color.text_black));
                ll_should_event.addView(tvEvent);
            }

            // Avoid rows are built the same way as the should rows, but this loop runs only if the
            // first loop finished without throwing.
            for (String str: model.getBody().avoid){
                TextView tvEvent = new TextView(this);
                tvEvent.setText(str);
                tvEvent.setGravity(Gravity.CENTER_HORIZONTAL);
                tvEvent.setTextSize(8);


                tvEvent.setPadding(0,Utils.dip2px(5),0,0);
                tvEvent.setTextColor(ResLoader.getColor(R.color.text_black));
                ll_taboo_event.addView(tvEvent);
            }



        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
