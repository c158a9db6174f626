/*
 * Menu list built on PekingBaseAdapter in which one row, chosen through setSelectedPosition, is
 * drawn black on white and every other row gray on light gray.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;

import java.util.List;

public class ServiceMenuAdapter extends PekingBaseAdapter<String> {

    //当前被选中的Position
    private int position = -1;

    public ServiceMenuAdapter(Context context, int res, List<String> list) {
        super(context, res, list);
    }

    /**
     * Storing the index and calling notifyDataSetChanged redraws all rows. The initial value -1
     * matches no row, so nothing is highlighted until this is called.
     */
    public void setSelectedPosition(int position) {
        this.position = position;
        notifyDataSetChanged();
    }

    @Override
    protected void initData(String data, PekingViewHolder holder, int i) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.menu.setText(data);
        // Compares against the row position i, which equals the list index only while no changePos
        // offset is set.
        if (i == position) {
            viewHolder.menu.setTextColor(Color.BLACK);
            viewHolder.menu.setBackgroundColor(ResLoader.getColor(R.color.white));
        } else {
            viewHolder.menu.setTextColor(ResLoader.getColor(R.color.text_gray));
            viewHolder.menu.setBackgroundColor(ResLoader.getColor(R.color.bg_gray_white));
        }
    }

    @Override
    protected PekingViewHolder getHolder(View view) {
        ViewHolder viewHolder = new ViewHolder();
        // The row layout must contain a TextView with id android.R.id.text1.
        viewHolder.menu = (TextView) view.findViewById(android.R.id.text1);
        return viewHolder;
    }

    class ViewHolder extends PekingViewHolder {

        TextView menu;
    }

}
