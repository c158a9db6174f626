/*
 * Shows a list of strings and makes each row's check icon visible when that string is currently
 * chosen. Calling setCheckPosition with a string toggles it in or out of the chosen set and
 * redraws the list, so initData shows the new state. Choices are kept by string value, not by row
 * index.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 多选秘密
 */
public class CheckAdapter extends PekingBaseAdapter<String> {
    /**
     * Holds the chosen texts, not row indexes, so rows with equal strings are checked and
     * unchecked together.
     */
    private List<String> checkPosition;
    private List<String> list;

    public CheckAdapter(Context context, int layoutId, List<String> list) {
        super(context, layoutId, list);
        this.list = list;
        checkPosition = new ArrayList<>();
    }

    /**
     * A text already present is removed, otherwise it is added. notifyDataSetChanged makes the
     * list bind its rows again so each check icon follows the new set.
     */
    public void setCheckPosition(String text) {
        if (checkPosition.contains(text)) {
            checkPosition.remove(text);
        } else {
            checkPosition.add(text);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller change what is
     * shown.
     */
    public List<String> getCheckPosition() {
        return checkPosition;
    }

    @Override
    protected PekingViewHolder getHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.tvSecret = (TextView) view.findViewById(R.id.tvSecret);
        holder.ivCheckSecret = (ImageView) view.findViewById(R.id.ivCheckSecret);
        return holder;
    }

    @Override
    protected void initData(String s, PekingViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvSecret.setText(s);
        int visible = checkPosition.contains(list.get(position))
                ? View.VISIBLE
                : View.GONE;
        viewHolder.ivCheckSecret.setVisibility(visible);
    }

    class ViewHolder extends PekingViewHolder {
        TextView tvSecret;
        ImageView ivCheckSecret;
    }
}
