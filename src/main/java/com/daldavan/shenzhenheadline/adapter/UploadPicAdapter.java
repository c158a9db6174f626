/*
 * Grid adapter for up to three picture cells backed by a list of image URLs. Filled cells load the
 * picture and open PicturePreviewActivity on tap. A trailing empty cell acts as an add button that
 * reports to OnPicClickListener. When showEdit is set, each picture's clear button removes that
 * picture from the list. Because rows are recycled, getView resets visibility, border and click
 * listeners on every bind, and each listener captures the position it was bound with.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.PicturePreviewActivity;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.widget.roundimg.RoundedImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * @explain  比较通用的一个适配器
 * 设置上传照片
 */
public class UploadPicAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<String> list;

    private OnPicClickListener onClickListener;

    public OnPicClickListener getOnPicClickListener() {
        return onClickListener;
    }

    public void setOnPicClickListener(OnPicClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    private boolean showEdit;

    /**
     * 初始化适配器  上传图片
     */
    public UploadPicAdapter(Context context, @NonNull List<String> list, boolean showEdit) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.list = list;
        this.showEdit = showEdit;
    }

    /**
     * Examples: no pictures give cells 0 and 1, with cell 0 hidden and cell 1 the add button. Two
     * pictures give two picture cells and an add cell. Five pictures give three picture cells and
     * no add button, and pictures past index 2 are not shown.
     */
    @Override
    public int getCount() {
        //  列表中没有或只有一张图片时显示两格，否则显示三格
        return list.size() != 0 && list.size() != 1 ? 3 : 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.gridview_item_disclose, parent, false);
            holder = new ViewHolder();
            holder.ivUpload = (RoundedImageView) convertView.findViewById(R.id.ivUpload);
            holder.ivClear = (ImageView) convertView.findViewById(R.id.ivClear);
            // 是否显示为编辑状态
            holder.ivClear.setVisibility(showEdit? View.VISIBLE : View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //超出图片列表的位置
        if (position >= list.size()) {
            // 一张图片都没有时全部隐藏
            if (position == 0) {
                holder.ivClear.setVisibility(View.GONE);
                holder.ivUpload.setVisibility(View.GONE);
            } else {
                // 添加按钮，不显示边框
                holder.ivUpload.setBorderWidth(0);
                holder.ivClear.setVisibility(View.GONE);
                holder.ivUpload.setVisibility(showEdit ? View.VISIBLE : View.GONE);
                holder.ivUpload.setImageResource(R.mipmap.add_picture);
                holder.ivUpload.setEnabled(true);
                holder.ivUpload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The add cell forwards its image view and position. With showEdit off the
                        // cell is hidden, so no tap reaches the listener.
                        if(onClickListener != null) onClickListener.picOnclick(holder.ivUpload, position);
                    }
                });
            }
        } else {
            Log.d("ImageLoader",position + "getView: " + list.get(position));
            // 显示已选图片，单击查看大图
            ImageLoader.getInstance().displayImage(list.get(position), holder.ivUpload, PekingImageLoader.getImageOptions(R.mipmap.ic_place_h_s));
            holder.ivUpload.setEnabled(true);
            holder.ivUpload.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The preview gets the tapped index and an ArrayList copy of the current URLs
                    // under the image_index and image_urls extras.
                    context.startActivity(new Intent(context, PicturePreviewActivity.class).putExtra("image_index", position).putStringArrayListExtra("image_urls", new ArrayList<>(list)));
                }
            });
            holder.ivUpload.setVisibility(View.VISIBLE);
            // Restores the border a recycled add cell set to 0, just as the visibility call above
            // undoes GONE from a recycled hidden cell.
            holder.ivUpload.setBorderWidth(1);
            holder.ivClear.setVisibility(showEdit ? View.VISIBLE : View.GONE);
            holder.ivClear.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Removes by the position captured at bind time, then redraws. Every cell
                    // rebinds with fresh listeners, so the next removal uses updated indices.
                    // Removing one of two pictures drops the count from three cells to two.
                    list.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {

        /**
         * 圆角的上传图片view
         */
        private RoundedImageView ivUpload;
        /**
         * 取消的按钮
         */
        private ImageView ivClear;
    }

    /**
     * Callback for taps on the add cell. It gets the image view and the cell position, which is at
     * or past the end of the list.
     */
    public interface OnPicClickListener {

        void picOnclick(View v, int position);
    }

}
