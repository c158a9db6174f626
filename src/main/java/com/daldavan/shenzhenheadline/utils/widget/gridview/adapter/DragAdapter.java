package com.daldavan.shenzhenheadline.utils.widget.gridview.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.widget.gridview.Channel;

import java.util.List;

/**
 * Channels of a DragGrid. In edit mode all but the first four show a delete mark; otherwise the
 * selected channel is shown in red. An item added while invisible, the item marked for removal and
 * the item being dragged are laid out but not shown.
 */
public class DragAdapter extends BaseAdapter {
    private final Context context;
    private final List<Channel> channels;
    private boolean edit;
    private boolean visible = true;
    private String selectedName;
    private int removePosition = -1;
    private int hidePosition = -1;

    public DragAdapter(Context context, List<Channel> channels) {
        this.context = context;
        this.channels = channels;
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Channel getItem(int position) {
        return channels.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.drag_grid_item, parent, false);
        }
        Channel channel = channels.get(position);
        TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
        tvName.setText(channel.getName());
        tvName.setTextColor(!edit && channel.getName() != null && channel.getName().equals(selectedName)
                ? Color.RED : Color.DKGRAY);
        convertView.findViewById(R.id.ivDragDelete).setVisibility(edit && position >= 4 ? View.VISIBLE : View.GONE);
        boolean hidden = position == removePosition || position == hidePosition
                || (!visible && position == channels.size() - 1);
        convertView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
        return convertView;
    }

    public void setSelectedName(String name) {
        selectedName = name;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    /** false hides the last item (one just added) until set back to true. */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void addItem(Channel channel) {
        channels.add(channel);
        notifyDataSetChanged();
    }

    /** Marks the item that remove() takes out; it is hidden meanwhile. */
    public void setRemove(int position) {
        removePosition = position;
        notifyDataSetChanged();
    }

    public void remove() {
        if (removePosition >= 0 && removePosition < channels.size()) channels.remove(removePosition);
        removePosition = -1;
        notifyDataSetChanged();
    }

    public List<Channel> getChannelLst() {
        return channels;
    }

    /** Moves the item at from to to (used while dragging) and hides it there. */
    public void exchange(int from, int to) {
        channels.add(to, channels.remove(from));
        hidePosition = to;
        notifyDataSetChanged();
    }

    public void setHidePosition(int position) {
        hidePosition = position;
        notifyDataSetChanged();
    }
}
