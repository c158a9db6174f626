/*
 * Binds user rows for the follow, fan and inbox lists. Every row shows avatar, name and info text.
 * The type given to setType is read at bind time and decides whether the time and unread count
 * appear. Rows already bound keep their look until they are bound again.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.model.AttentionModel;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.util.List;

/**
 * Rows of the follow, fan and inbox lists. Type 1 is follows, 2 fans, 3 inbox; inbox rows also show
 * the time of the last message and the unread count.
 */
public class AttentionAdapter extends PekingBaseAdapter<AttentionModel.AttentionBody.AttentionUser> {
    /**
     * Defaults to 1; only the value 3 shows the extra inbox views.
     */
    private int type = 1;

    public AttentionAdapter(Context context, int layoutId, List<AttentionModel.AttentionBody.AttentionUser> list) {
        super(context, layoutId, list);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    protected PekingViewHolder getHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void initData(AttentionModel.AttentionBody.AttentionUser user, PekingViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        PekingImageLoader.displayImage(user.headPic, viewHolder.ivAvatar, R.mipmap.ic_avatar_round_place);
        viewHolder.tvName.setText(user.userName);
        viewHolder.tvInfo.setText(user.info);
        if (type == 3) {
            // cTime is unix seconds as text and is multiplied by 1000 for milliseconds. For
            // example, "1500000000" becomes 1500000000000. A value that parses to 0 or less leaves
            // the time label empty.
            long time = NumberUtils.parseLong(user.cTime, 0);
            viewHolder.tvTime.setText(time > 0 ? Utils.getChatTime(time * 1000, "MM-dd") : "");
            viewHolder.tvTime.setVisibility(View.VISIBLE);
            // The badge hides at zero or below, but its text is still set on every bind.
            viewHolder.tvUnread.setVisibility(user.unReadMsgCnt > 0 ? View.VISIBLE : View.GONE);
            viewHolder.tvUnread.setText(String.valueOf(user.unReadMsgCnt));
        } else {
            // Both views are hidden explicitly for types other than 3, so they never show inbox
            // values in other lists.
            viewHolder.tvTime.setVisibility(View.GONE);
            viewHolder.tvUnread.setVisibility(View.GONE);
        }
    }

    class ViewHolder extends PekingViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvInfo;
        TextView tvTime;
        TextView tvUnread;

        ViewHolder(View view) {
            ivAvatar = (ImageView) view.findViewById(R.id.riv_attention_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_attention_name);
            tvInfo = (TextView) view.findViewById(R.id.tv_attention_info);
            tvTime = (TextView) view.findViewById(R.id.tv_attention_time);
            tvUnread = (TextView) view.findViewById(R.id.tv_attention_unread);
        }
    }
}
