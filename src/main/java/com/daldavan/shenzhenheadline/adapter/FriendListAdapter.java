/*
 * Binds each user found by the friend search to a row. getHolder looks up the avatar and three
 * text views. initData then fills them from the user's head picture, name, area and
 * self-introduction.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;

import java.util.List;

/**
 * Rows of the friend search: avatar, name, area and self-introduction of each user.
 */
public class FriendListAdapter extends PekingBaseAdapter<UserModel.BodyBean> {

    /**
     * Items are UserModel.BodyBean, the same type FriendListModel returns in its userlist.
     */
    public FriendListAdapter(Context context, int layoutId, List<UserModel.BodyBean> list) {
        super(context, layoutId, list);
    }

    @Override
    protected PekingViewHolder getHolder(View view) {
        return new ViewHolder(view);
    }

    @Override
    protected void initData(UserModel.BodyBean user, PekingViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        PekingImageLoader.displayImage(user.headPic, viewHolder.ivAvatar, R.mipmap.ic_avatar_round_place);
        viewHolder.tvName.setText(user.userName);
        viewHolder.tvArea.setText(user.area);
        viewHolder.tvInfo.setText(user.info);
    }

    class ViewHolder extends PekingViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvArea;
        TextView tvInfo;

        ViewHolder(View view) {
            // Each id must exist in the row layout given to the constructor, or the field stays
            // null and initData fails on it.
            ivAvatar = (ImageView) view.findViewById(R.id.riv_friend_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_friend_name);
            tvArea = (TextView) view.findViewById(R.id.tv_friend_area);
            tvInfo = (TextView) view.findViewById(R.id.tv_friend_info);
        }
    }
}
