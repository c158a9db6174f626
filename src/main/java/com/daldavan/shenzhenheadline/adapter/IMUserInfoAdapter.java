/*
 * Binds JMessage UserInfo objects to contact rows. Each row shows the avatar file stored on the
 * device and the nickname, falling back to the user name. With type 2, the row also shows an
 * accept button whose state follows isFriend. Tapping it sends an invitation back to that user
 * through ContactManager. The callback then marks the button as added, or shows the error message
 * in a toast.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.im.android.api.ContactManager;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;

import java.util.List;

/**
 * Rows of the IM contact screen. Type 1 lists friends; type 2 lists users who sent a friend
 * request, with a button that accepts the request.
 */
public class IMUserInfoAdapter extends PekingBaseAdapter<UserInfo> {
    /**
     * Any value other than 2 hides the accept button.
     */
    private int type = 1;

    public IMUserInfoAdapter(Context context, int layoutId, List<UserInfo> list) {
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
    protected void initData(final UserInfo userInfo, PekingViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        PekingImageLoader.displayImage(userInfo.getAvatarFile() != null ? "file://" + userInfo.getAvatarFile().getAbsolutePath() : null,
                viewHolder.ivAvatar, R.mipmap.ic_avatar_round_place);
        // A null or empty nickname shows the user name instead.
        viewHolder.tvName.setText(TextUtils.isEmpty(userInfo.getNickname()) ? userInfo.getUserName() : userInfo.getNickname());
        if (type != 2) {
            viewHolder.tvAccept.setVisibility(View.GONE);
            return;
        }
        viewHolder.tvAccept.setVisibility(View.VISIBLE);
        // Enabled only while the two are not yet friends, so an added user cannot be invited again
        // from this row.
        viewHolder.tvAccept.setEnabled(!userInfo.isFriend());
        viewHolder.tvAccept.setText(userInfo.isFriend() ? "已添加" : "接受");
        viewHolder.tvAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Inviting back the user who asked makes the two friends.
                ContactManager.sendInvitationRequest(userInfo.getUserName(), null, "同意了您的好友请求", new BasicCallback() {
                    @Override
                    public void gotResult(int responseCode, String responseMessage) {
                        // On code 0 only the tapped view changes; userInfo is not updated here, so
                        // a later bind shows whatever isFriend then reports.
                        if (responseCode == 0) {
                            v.setEnabled(false);
                            ((TextView) v).setText("已添加");
                        } else {
                            ToastCtrl.getInstance().showToast(0, responseMessage);
                        }
                    }
                });
            }
        });
    }

    class ViewHolder extends PekingViewHolder {
        ImageView ivAvatar;
        TextView tvName;
        TextView tvAccept;

        ViewHolder(View view) {
            ivAvatar = (ImageView) view.findViewById(R.id.riv_contact_avatar);
            tvName = (TextView) view.findViewById(R.id.tv_contact_name);
            tvAccept = (TextView) view.findViewById(R.id.tv_contact_accept);
        }
    }
}
