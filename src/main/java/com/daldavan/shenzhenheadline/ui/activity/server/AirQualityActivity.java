/*
 * Shows PM2.5 data on a single screen. onCreate sets up the header through initAction, inflates
 * the layout and binds three text views, then posts an empty request. The JSON reply arrives in
 * onSuccess, which fills those views. init has to run before getResponse so the views exist by the
 * time the reply is handled.
 */
package com.daldavan.shenzhenheadline.ui.activity.server;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.model.server.PM25Model;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;

/**
 * PM2.5查询
 */

public class AirQualityActivity extends BaseActivity {

    /**
     * These labels are written only in onSuccess, from the pm25, info and step fields of the reply
     * body; if the request or the parse fails they keep whatever the layout gave them.
     */
    private TextView tv_air_quality_pm25;
    private TextView tv_air_quality_info;
    private TextView tv_air_quality_step;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1,"PM2.5",ResLoader.getString(R.string.server));
        init();
        getResponse();
    }

    private void init() {
        // Inflated with no parent and then handed to addToBase, which places it inside the base
        // layout.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_airquality,null);
        tv_air_quality_pm25 = (TextView) view.findViewById(R.id.tv_air_quality_pm25);
        tv_air_quality_info = (TextView) view.findViewById(R.id.tv_air_quality_info);
        tv_air_quality_step = (TextView) view.findViewById(R.id.tv_air_quality_step);
        addToBase(view);
    }

    /**
     * 获取数据
     */
    private void getResponse() {
        Body body = new Body();
        BaseModel baseModel = new BaseModel(body);
        // Response id 0 comes back to onSuccess, but this screen sends only one request, so the id
        // is not checked there.
        OKHttpClient.doPost("https://app.headline.example/new/getPm25.php",baseModel,this,0);
    }

    @Override
    public void onSuccess(String result, int responseId) {
        super.onSuccess(result, responseId);

            // Like the other screens, this parse is wrapped in try/catch so malformed JSON or
            // a missing body does not throw on the callback thread.
        try {
            PM25Model model = GsonUtil.fromJson(result,PM25Model.class);
            // If getBody() returns null the NullPointerException is caught below; any view set
            // before a failure keeps its new text.
            tv_air_quality_pm25.setText(model.getBody().pm25);
            tv_air_quality_info.setText(model.getBody().info);
            tv_air_quality_step.setText(model.getBody().step);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
