/*
 * Binds each ad task to a row through the shared base adapter. getHolder looks up the row's
 * picture and two text views. initData then fills them from the task's picture URL, title and
 * content for each position.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.model.AdTaskModel;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;

import java.util.List;

/**
 * Rows of the ad task list: picture, title and description of each task.
 */
public class AdTaskAdapter extends PekingBaseAdapter<AdTaskModel.BodyBean.InfosBean> {

    /**
     * layoutId is the row layout and must contain the three ids looked up by ViewHolder.
     */
    public AdTaskAdapter(Context context, int layoutId, List<AdTaskModel.BodyBean.InfosBean> list) {
        super(context, layoutId, list);
    }

    @Override
    protected PekingViewHolder getHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void initData(AdTaskModel.BodyBean.InfosBean bean, PekingViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        PekingImageLoader.displayImage(bean.getPicurl(), viewHolder.ivPic, R.mipmap.ic_place_h_s);
        viewHolder.tvTitle.setText(bean.getTitle());
        viewHolder.tvContent.setText(bean.getContent());
    }

    class ViewHolder extends PekingViewHolder {
        ImageView ivPic;
        TextView tvTitle;
        TextView tvContent;

        ViewHolder(View view) {
            // If an id is missing from the row layout, findViewById returns null and initData
            // fails when it sets that view.
            ivPic = (ImageView) view.findViewById(R.id.iv_ad_task_pic);
            tvTitle = (TextView) view.findViewById(R.id.tv_ad_task_title);
            tvContent = (TextView) view.findViewById(R.id.tv_ad_task_content);
        }
    }
}
