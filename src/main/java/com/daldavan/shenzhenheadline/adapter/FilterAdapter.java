/*
 * Shows an array of channel names and draws chosen positions in red, keeping the chosen positions
 * in choseList. The constructor selects position 0 while adapterType is still null, so every
 * adapter starts as [0]. The mode is checked on each setCheckPosition call, so setAdapterType only
 * changes how later picks behave. getView inflates a new item view on every call.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.ViewUtils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;

import java.util.ArrayList;
import java.util.List;

public class FilterAdapter extends BaseAdapter {
    private int layoutId;
    private Context context;
    /**
     * Chosen row positions. getChoseList hands out this same list, so changes made by the caller
     * show up on the next redraw.
     */
    private List<Integer> choseList;
    private String[] channelList;
    private String adapterType;

    public FilterAdapter(Context context, @LayoutRes int layoutId,
                         String[] channelList) {
        this.context = context;
        this.layoutId = layoutId;
        this.channelList = channelList;
        choseList = new ArrayList<>();
        // Runs before any type is set, so the single-choice branch leaves choseList as [0].
        setCheckPosition(0);
    }

    public List<Integer> getChoseList() {
        return choseList;
    }

    public String[] getChannelList() {
        return channelList;
    }

    public String getAdapterType() {
        return adapterType;
    }

    public void setAdapterType(String adapterType) {
        this.adapterType = adapterType;
    }

    /**
     * In "兴趣爱好" mode, item 0 excludes all others: picking it clears every other choice, and
     * picking any other item removes 0; picking a chosen item again unpicks it, and 0 comes back
     * when nothing else is left. In every other mode exactly one position stays selected.
     * Negative positions are ignored in "兴趣爱好" mode only.
     */
    public void setCheckPosition(int position) {
        if ("兴趣爱好".equals(adapterType)) {
            if (position == 0) {
                choseList.clear();
                choseList.add(0);
            } else if (position > 0) {
                // The Integer cast makes remove match a value; with a plain int it would remove by
                // index. Example: [0], pick 3 → [3], pick 3 again → [] → [0].
                choseList.remove((Integer) 0);
                // remove returns false when the position wasn't chosen, which turns this into a
                // toggle.
                if (!choseList.remove((Integer) position)) {
                    choseList.add(position);
                }
                if (choseList.isEmpty()) {
                    choseList.add(0);
                }
            }
        } else {
            // Any position, negative ones included, replaces the previous choice.
            choseList.clear();
            choseList.add(position);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null array gives an empty list instead of a crash.
        return
                channelList == null
                        ? 0
                        : channelList.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is not reused; each call builds a new view from layoutId.
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(layoutId, parent, false);
        TextView itemText = (TextView) itemView.findViewById(R.id.tv_name_filter);

        // Chosen rows are red; the rest use the text_black color resource.
        itemText.setTextColor(choseList.contains(position)
                ? Color.RED
                : ResLoader.getColor(R.color.text_black));
        //大小
        ViewUtils.adjustTvTextSize(itemText, itemText.getMeasuredWidth(), channelList[position]);
        itemText.setText(channelList[position]);
        return itemView;
    }
}
