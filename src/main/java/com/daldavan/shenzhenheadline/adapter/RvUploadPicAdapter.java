/*
 * RecyclerView adapter for a picture grid. Each URI in picUri fills a cell, and when showEdit is
 * set one extra cell shows the add drawable, with the total capped at MAX_COUNT. The image and the
 * close button of every cell both send taps to this adapter's onClick. It reads the holder back
 * from the view tag and passes the holder's current adapter position to the OnItemClickListener,
 * which tells taps apart by the view it receives.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.interfaces.OnItemClickListener;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.roundimg.RoundedImageView;

import java.util.List;

/**
 * 上传图片
 */

public class RvUploadPicAdapter extends RecyclerView.Adapter<RvUploadPicAdapter.UploadViewHolder> implements View.OnClickListener {

    public int MAX_COUNT = 9;

    /**
     * Drawable shown in the cell that has no picture. It is public, so a caller can replace it
     * after construction.
     */
    public int add = R.drawable.ic_reserve_add;

    private OnItemClickListener onItemClickListener;

    private final List<String> picUri;

    private final Context context;

    private boolean showEdit;

    public RvUploadPicAdapter(Context context, List<String> picUri, int maxCount, boolean showEdit) {
        this.MAX_COUNT = maxCount;
        this.context = context;
        this.picUri = picUri;
        this.showEdit = showEdit;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * With MAX_COUNT 9 and showEdit on, three pictures give four cells, the last being the add
     * cell. Nine pictures give nine cells, so the add cell drops out once the cap is reached.
     */
    @Override
    public int getItemCount() {
        return Math.min(MAX_COUNT, picUri.size() + (showEdit ? 1 : 0));
    }

    /**
     * Listeners are attached once per created holder because the adapter itself is the listener;
     * only the tags change on rebind.
     */
    @Override
    public UploadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_disclose, parent, false);
        UploadViewHolder holder = new UploadViewHolder(convertView);
        holder.ivClose.setOnClickListener(this);
        holder.roundedImageView.setOnClickListener(this);
        holder.roundedImageView.setBackgroundResource(R.drawable.shape_gray_stroke);
        return holder;
    }

    @Override
    public void onBindViewHolder(UploadViewHolder holder, int position) {
        // The holder is stored rather than the position, so onClick reads getAdapterPosition at
        // tap time and gets the index the holder has then.
        holder.ivClose.setTag(R.string.position, holder);
        holder.roundedImageView.setTag(R.string.position, holder);
        if (Utils.checkCollect(picUri, position)) {
            holder.ivClose.setVisibility(showEdit ? View.VISIBLE : View.GONE);
            holder.roundedImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            PekingImageLoader.displayImage(picUri.get(position), holder.roundedImageView, 0);
        } else {
            holder.ivClose.setVisibility(View.GONE);
            holder.roundedImageView.setImageResource(add);
            holder.roundedImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    @Override
    public void onClick(View v) {
        UploadViewHolder holder = (UploadViewHolder) v.getTag(R.string.position);
        Log.d(getClass().getName(), "onItemClick: " + holder.getAdapterPosition());
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(v, holder.getAdapterPosition());
        }
    }

    class UploadViewHolder extends RecyclerView.ViewHolder {

        RoundedImageView roundedImageView;

        ImageView ivClose;

        private UploadViewHolder(View convertView) {
            super(convertView);
            roundedImageView = (RoundedImageView) convertView.findViewById(R.id.ivUpload);
            ivClose = (ImageView) convertView.findViewById(R.id.ivClear);
        }
    }
}
