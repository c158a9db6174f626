package com.daldavan.shenzhenheadline.utils.widget.gridview.adapter;

import android.content.Context;

import com.daldavan.shenzhenheadline.utils.widget.gridview.Channel;

import java.util.List;

/**
 * Channels of one category grid (OtherGridView): the same items as DragAdapter, never edited.
 */
public class OtherAdapter extends DragAdapter {

    public OtherAdapter(Context context, List<Channel> channels) {
        super(context, channels);
    }

    public List<Channel> getChannnelLst() {
        return getChannelLst();
    }
}
