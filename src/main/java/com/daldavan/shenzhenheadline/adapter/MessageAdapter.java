/*
 * Binds MessageEntity items to rows of the base adapter: getHolder wraps each inflated row in a
 * MessageViewHolder, and initData fills its image, HTML-rendered title and content, and a send
 * date.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.model.MessageEntity;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.huajiao.sdk.hjbase.utils.NumberUtils;

import java.util.List;

public class MessageAdapter extends PekingBaseAdapter<MessageEntity> {

    public MessageAdapter(Context context, int layoutResId, List<MessageEntity> listData) {
        super(context, layoutResId, listData);
    }

    @Override
    protected PekingBaseAdapter<MessageEntity>.PekingViewHolder getHolder(View convertView) {
        // initData casts the holder back to MessageViewHolder, so this must return that type.
        return new MessageViewHolder(convertView);
    }

    @Override
    protected void initData(MessageEntity t, PekingViewHolder holder, int position) {
        MessageViewHolder myHolder = (MessageViewHolder) holder;
        PekingImageLoader.displayImage(t.headpic, myHolder.ivMessagePic, R.mipmap.ic_place_h_s);
        // The title is hidden when empty but its text is still set, so a recycled row does not
        // keep an earlier title.
        myHolder.tvMessageTitle.setVisibility(TextUtils.isEmpty(t.title) ? View.GONE : View.VISIBLE);
        myHolder.tvMessageTitle.setText(Html.fromHtml(t.title));
        myHolder.tvContent.setText(Html.fromHtml(t.content));
        // sendTime is read as seconds, with 0 passed as the fallback to parseLong, then multiplied
        // by 1000 for the formatter, which prints the date to the day.
        myHolder.tvTime.setText(Utils.getDateToString(NumberUtils.parseLong(t.sendTime, 0) * 1000, "yyyy-MM-dd"));
    }

    /**
     * Looks up the row's views once at creation so later binds reuse them.
     */
    class MessageViewHolder extends PekingViewHolder {
        public TextView tvLikeNum;
        public ImageView ivMessagePic;
        public TextView tvMessageTitle;
        public TextView tvContent;
        public TextView tvTime;
        public TextView tvLink;

        public MessageViewHolder(View convertView) {
            ivMessagePic = (ImageView) convertView.findViewById(R.id.iv_message);
            tvMessageTitle = (TextView) convertView.findViewById(R.id.tv_message_title);
            tvContent = (TextView) convertView.findViewById(R.id.tv_message_content);
            tvTime = (TextView) convertView.findViewById(R.id.iv_message_time);
            tvLink = (TextView) convertView.findViewById(R.id.tv_message_link);
        }
    }
}
