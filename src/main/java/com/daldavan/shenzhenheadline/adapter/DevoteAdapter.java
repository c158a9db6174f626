/*
 * Binds DevoteEntity rows: avatar image with a placeholder, nickname, the last time formatted as a
 * yyyy-MM-dd day, and the devote value shown in hundredths with two decimals. The string fields
 * are parsed through NumberUtils with a default of 0, so a value that can't be parsed shows an
 * empty date or 0.00 rather than failing the row. Both formatters belong to the adapter instance
 * and are reused for every row.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.model.DevoteModel;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DevoteAdapter extends PekingBaseAdapter<DevoteModel.DevoteEntity> {
    private static final int ONE_DAY = 86400;
    /**
     * Formats in the device's default time zone and locale.
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Always prints two decimal places, so 5 prints as 5.00.
     */
    private final DecimalFormat decimalFormat = new DecimalFormat("0.00");

    public DevoteAdapter(Context context, int layoutId, List<DevoteModel.DevoteEntity> list) {
        super(context, layoutId, list);
    }

    @Override
    protected PekingViewHolder getHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void initData(DevoteModel.DevoteEntity devoteEntity, PekingViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        PekingImageLoader.displayImage(devoteEntity.studentHead, viewHolder.riv_devote_avatar, R.mipmap.ic_avatar_place);
        viewHolder.tv_devote_name.setText(devoteEntity.studentNick);
        // lastTime holds seconds. Zero, negative or unparsable values fall to the else branch,
        // which clears the text so a recycled row does not keep an earlier date.
        long timeStamp = NumberUtils.parseLong(devoteEntity.lastTime, 0);
        if (timeStamp > 0) {
            // Multiplied by 1000 because Date expects milliseconds.
            viewHolder.tv_devote_time.setText(simpleDateFormat.format(new Date(timeStamp * 1000)));
        } else {
            viewHolder.tv_devote_time.setText("");
        }
        // The stored integer is divided by 100, so "1234" shows as 12.34 and "7" as 0.07. An
        // unparsable value shows 0.00.
        viewHolder.tv_devote_cash.setText(decimalFormat.format(NumberUtils.parseInt(devoteEntity.devote, 0) / 100f));
    }

    class ViewHolder extends PekingViewHolder {
        public ImageView riv_devote_avatar;
        public TextView tv_status;
        public TextView tv_devote_name;
        public TextView tv_devote_cash;
        public TextView tv_devote_time;

        /**
         * Looks every view up once, so initData can bind a row without searching the view tree
         * again.
         */
        public ViewHolder(View view) {
            riv_devote_avatar = (ImageView) view.findViewById(R.id.riv_devote_avatar);
            tv_status = (TextView) view.findViewById(R.id.tv_status);
            tv_devote_name = (TextView) view.findViewById(R.id.tv_devote_name);
            tv_devote_cash = (TextView) view.findViewById(R.id.tv_devote_cash);
            tv_devote_time = (TextView) view.findViewById(R.id.tv_devote_time);
        }
    }
}
