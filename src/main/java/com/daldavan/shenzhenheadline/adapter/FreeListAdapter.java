/*
 * Binds FreeActive rows: cover picture, title, date range, address, and an ongoing or ended status
 * judged against the current time, plus a checkbox shown in selection mode. The adapter is itself
 * the checkbox listener. Each checkbox carries its activity's activeId as a tag, and ticking it
 * adds or removes that id in deleteIds. The public showCheckable flag and deleteIds are read only
 * while rows bind, so changes to them show after the list binds its rows again.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.model.FreeListModel;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;

import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class FreeListAdapter extends PekingBaseAdapter<FreeListModel.FreeListBody.FreeActive>
        implements CompoundButton.OnCheckedChangeListener {

    /**
     * activeIds of ticked rows. A LinkedHashSet ignores duplicates and keeps the order in which
     * rows were ticked.
     */
    public Set<String> deleteIds = new LinkedHashSet<>();

    /**
     * Read only in initData, so setting it has no visible effect until the rows are bound again.
     */
    public boolean showCheckable;

    public FreeListAdapter(Context context, int layoutId, List<FreeListModel.FreeListBody.FreeActive> list) {
        super(context, layoutId, list);
    }

    @Override
    protected PekingViewHolder getHolder(View view) {

        ViewHolder holder = new ViewHolder();
        holder.cb_info = (CheckBox) view.findViewById(R.id.cb_info);
        holder.ivFreePic = (ImageView) view.findViewById(R.id.iv_active_pic);
        holder.tvActiveTitle = (TextView) view.findViewById(R.id.tv_active_title);
        holder.tvActiveTime = (TextView) view.findViewById(R.id.tv_active_data);
        holder.tvActiveAddress = (TextView) view.findViewById(R.id.tv_active_address);
        holder.tvActiveStatus = (TextView) view.findViewById(R.id.tv_active_status);
        return holder;
    }

    @Override
    protected void initData(FreeListModel.FreeListBody.FreeActive freeActive, PekingViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // With no activePic, the first server picture is used. A null or empty picurl throws, the
        // exception is caught, and the row shows the placeholder image.
        try {
            //如果自己的图片未空 就加载服务器的
            if (StringUtils.isEmpty(freeActive.activePic)) {
                PekingImageLoader.displayImage(freeActive.picurl.get(0), viewHolder.ivFreePic, R.mipmap.ic_place_v);
            } else {
                PekingImageLoader.displayImage(freeActive.activePic, viewHolder.ivFreePic, R.mipmap.ic_place_v);

            }
        } catch (Exception e) {
            PekingImageLoader.displayImage(null, viewHolder.ivFreePic, R.mipmap.ic_place_v);
            e.printStackTrace();
        }

        // The tag is set before setChecked because a recycled checkbox still has this adapter as
        // its listener from an earlier binding. Any callback that setChecked fires therefore reads
        // this row's id, and because the checked state comes from deleteIds, the callback leaves
        // the set unchanged.
        viewHolder.cb_info.setTag(R.string.position, freeActive.activeId);
        viewHolder.cb_info.setVisibility(showCheckable ? View.VISIBLE : View.GONE);
        viewHolder.cb_info.setChecked(deleteIds.contains(freeActive.activeId));
        viewHolder.cb_info.setOnCheckedChangeListener(this);


        viewHolder.tvActiveTitle.setText(freeActive.activeTitle);
        viewHolder.tvActiveTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_big, 2));
        try {

            // The times are seconds, multiplied into milliseconds. If both fall on the same
            // formatted day, one date is shown; otherwise the text is "begin~end". A null or
            // non-numeric value throws NumberFormatException and the row shows 待定.
            String beginTime = Utils.getDateToString(Long.parseLong(freeActive.activeBeginTime) * 1000, "yyyy.MM.dd");
            String endTime = Utils.getDateToString(Long.parseLong(freeActive.activeEndTime) * 1000, "yyyy.MM.dd");


            if (!beginTime.equals(endTime)) {
                viewHolder.tvActiveTime.setText(beginTime + "~" + endTime);
            } else {
                viewHolder.tvActiveTime.setText(beginTime);
            }
        } catch (NumberFormatException e) {
            viewHolder.tvActiveTime.setText("待定");
            e.printStackTrace();
        }


        try {
            // The close time is in seconds. Only a close time strictly after now shows 进行中 on the
            // text_red color. Any parse failure, including a null value, falls to the catch and
            // shows 已结束 on dark gray, the same as a past close time.
            long closeTime = Long.parseLong(freeActive.activeCloseTime) * 1000;
            long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
            if (closeTime > currentTimeMillis) {
                viewHolder.tvActiveStatus.setText("进行中");
                viewHolder.tvActiveStatus.setBackgroundColor(ResLoader.getColor(R.color.text_red));
            } else {
                viewHolder.tvActiveStatus.setText("已结束");
                viewHolder.tvActiveStatus.setBackgroundColor(Color.DKGRAY);
            }
        } catch (Exception e) {
            viewHolder.tvActiveStatus.setText("已结束");
            viewHolder.tvActiveStatus.setBackgroundColor(Color.DKGRAY);
        }
        viewHolder.tvActiveAddress.setText(freeActive.activeAddr);

        viewHolder.tvActiveTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_free_date, 1));
        viewHolder.tvActiveAddress.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_free_date, 1));
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Reads back the activeId stored on the checkbox while binding.
        String tag = (String) buttonView.getTag(R.string.position);
        if (isChecked) {
            deleteIds.add(tag);
        } else {
            deleteIds.remove(tag);
        }
        // Rebinds every visible row after each tick, so checkbox states are set again from
        // deleteIds.
        notifyDataSetChanged();
    }

    /**
     * Its fields are filled once in getHolder and reused on each initData call for that row view.
     */
    private class ViewHolder extends PekingViewHolder {

        /**
         * 活动的封面
         */
        private ImageView ivFreePic;
        /**
         * 活动的状态
         */
        private TextView tvActiveStatus;
        /**
         * 活动的标题
         */
        private TextView tvActiveTitle;
        /**
         * 活动的时间范围
         */
        private TextView tvActiveTime;
        /**
         * 活动的地址
         */
        private TextView tvActiveAddress;
        private CheckBox cb_info;
    }
}
