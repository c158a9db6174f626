package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.widget.gridview.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Channel grid of the guide. A tap toggles a channel's selected flag (1 chosen, 0 not); the first
 * three channels are always chosen and do not toggle.
 */
public class GuideChannelAdapter extends PekingBaseAdapter<Channel> {

    public GuideChannelAdapter(Context context, int layoutId, List<Channel> list) {
        super(context, layoutId, list);
    }

    public List<Channel> getCheckedChannels() {
        List<Channel> checked = new ArrayList<>();
        for (Channel channel : getDataList()) {
            if (channel.getSelected() == 1) checked.add(channel);
        }
        return checked;
    }

    @Override
    protected PekingViewHolder getHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void initData(final Channel channel, PekingViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tvName.setText(channel.getName());
        // Activated, not selected: the grid resets its items' selected state on every layout.
        viewHolder.tvName.setActivated(channel.getSelected() == 1);
        viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position < 3) return;
                channel.setSelected(channel.getSelected() == 1 ? 0 : 1);
                notifyDataSetChanged();
            }
        });
    }

    class ViewHolder extends PekingViewHolder {
        TextView tvName;

        ViewHolder(View view) {
            tvName = (TextView) view.findViewById(R.id.tv_channel_name);
        }
    }
}
