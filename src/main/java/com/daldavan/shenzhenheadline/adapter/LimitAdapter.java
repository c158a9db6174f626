/*
 * Fills a weekday list with one row per string, through the PekingBaseAdapter hooks getHolder and
 * initData. Each row shows its string after a weekday label chosen by position. The row whose
 * one-based position equals the adapter's obj string gets the highlight colour.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;

import java.util.List;

public class LimitAdapter extends PekingBaseAdapter<String> {
    /**
     * Only the holder from the last getHolder call is kept; initData writes to the vh it is
     * passed, not to this field.
     */
    private ViewHolder holder;

    public LimitAdapter(Context context, int layout, List<String> list, String obj) {
        super(context, layout, list, obj);
    }

    @Override
    protected PekingViewHolder getHolder(View view) {
        holder = new ViewHolder();
        holder.tvLimit = (TextView) view.findViewById(R.id.tvLimit);
        return holder;
    }

    @Override
    protected void initData(String model, PekingViewHolder vh, int index) {
        String weekday = "";
        // Only positions 0 to 4 get a label; any later position keeps the empty prefix.
        switch (index) {
            case 0:
                weekday = "周一 ";
                break;
            case 1:
                weekday = "周二 ";
                break;
            case 2:
                weekday = "周三 ";
                break;
            case 3:
                weekday = "周四 ";
                break;
            case 4:
                weekday = "周五 ";
                break;
        }
        ViewHolder holder = (ViewHolder) vh;
        holder.tvLimit.setText(TextUtils.concat(weekday, model));
        // The index is made one-based and compared as text with getObj(). With obj "3", the row at
        // index 2 gets R.color.tab_sel and every other row gets R.color.text_black.
        holder.tvLimit.setTextColor(ResLoader.getColor(getObj().equals((index + 1) + "") ? R.color.tab_sel : R.color.text_black));

    }

    private class ViewHolder extends PekingViewHolder {
        private TextView tvLimit;
    }
}
