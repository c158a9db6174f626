/*
 * Binds news items into numbered list rows. Each row shows either a list-mode video player or a
 * large picture, a two-digit rank, an HTML-rendered title and a summary. getHolder looks up the
 * row's views once per inflated view. initData rebinds them every time a row is shown, so both
 * branches set every visibility explicitly to undo what a recycled row carried.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.model.NewsModel;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.Utils;

import java.util.List;

public class MustReadAdapter extends PekingBaseAdapter<NewsModel.NewsBody.BaseNews> {

    public MustReadAdapter(Context context, int layoutResource, List<NewsModel.NewsBody.BaseNews> datas) {
        super(context, layoutResource, datas);
    }

    @Override
    protected PekingViewHolder getHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.iv_news_big = (ImageView) convertView.findViewById(R.id.iv_news_big);
        holder.jc_video_player = (JZVideoPlayerStandard) convertView.findViewById(R.id.jc_video_player);
        holder.tv_current_position = (TextView) convertView.findViewById(R.id.tv_current_position);
        holder.tv_item_news_title = (TextView) convertView.findViewById(R.id.tv_item_news_title);
        holder.tv_item_news_content = (TextView) convertView.findViewById(R.id.tv_item_news_content);
        holder.divider_gone = convertView.findViewById(R.id.divider_gone);
        return holder;
    }

    @Override
    protected void initData(NewsModel.NewsBody.BaseNews data, PekingViewHolder pekingViewHolder, int position) {
        ViewHolder holder = (ViewHolder) pekingViewHolder;
        //释放视频播放器
        try {
            // A recycled row may still hold the player set up for an earlier item, so it is
            // released before rebinding. Any exception is swallowed so the rest of the row still
            // binds.
            holder.jc_video_player.release();
        } catch (Exception ignored) {}

        // Only the first row shows divider_gone. Every other row hides it again, since recycled
        // views keep their last setting.
        if (position == 0) {
            holder.divider_gone.setVisibility(View.VISIBLE);
        } else {
            holder.divider_gone.setVisibility(View.GONE);
        }
        // isVideo must be exactly the string "1" to take the player branch; null or any other
        // value takes the picture branch.
        if ("1".equals(data.isVideo)) {
            holder.jc_video_player.setVisibility(View.VISIBLE);
            holder.iv_news_big.setVisibility(View.GONE);
            holder.jc_video_player.setUp(data.detailLink, JZVideoPlayer.SCREEN_WINDOW_LIST, "");
            // The first picture becomes the video thumbnail only when checkCollect passes for
            // index 0. Otherwise the transparent shape is set, so no earlier thumbnail lingers.
            if (Utils.checkCollect(data.newsPic, 0)) {
                PekingImageLoader.displayImage( data.newsPic.get(0), holder.jc_video_player.thumbImageView, R.drawable.button_transparent_shape);
            } else {
                holder.jc_video_player.thumbImageView.setImageResource(R.drawable.button_transparent_shape);
            }
        } else {
            holder.jc_video_player.setVisibility(View.GONE);
            holder.iv_news_big.setVisibility(View.VISIBLE);
            if (Utils.checkCollect(data.newsPic, 0)) {
                PekingImageLoader.displayImage( data.newsPic.get(0), holder.iv_news_big, R.mipmap.ic_place_h_l);
            } else {
                holder.iv_news_big.setImageResource(R.mipmap.ic_place_h_l);
            }
        }
        // The rank is position + 1 padded to two digits: position 0 gives "01", 8 gives "09", 9
        // gives "10".
        holder.tv_current_position.setText(TextUtils.concat(position < 9 ? "0" : "", String.valueOf(position + 1)));
        holder.tv_item_news_title.setText(Html.fromHtml(data.newsTitle));
        holder.tv_item_news_content.setText(Html.fromHtml(data.content));
        // The summary is hidden for video rows and for empty content, even though its text was set
        // above.
        holder.tv_item_news_content.setVisibility("1".equals(data.isVideo) || TextUtils.isEmpty(data.content) ? View.GONE : View.VISIBLE);
    }

    private class ViewHolder extends PekingViewHolder {
        private ImageView iv_news_big;
        private JZVideoPlayerStandard jc_video_player;
        private TextView tv_current_position;
        private TextView tv_item_news_title;
        private TextView tv_item_news_content;
        private View divider_gone;
    }
}
