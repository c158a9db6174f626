/*
 * Binds a list of information posts to row views and handles each row's like, collect, follow,
 * chat, comment, share, report and selection controls. getHolder looks up the child views once per
 * row view, and initData fills them from the row's model object on every bind. Most server calls
 * change that model object only after a successful reply and then call notifyDataSetChanged, so
 * the rows redraw from the model. Follow replies go through this adapter's own onSuccess, which
 * saves the changed row in refInformation and copies its state to other posts by the same author.
 * The two dialogs are built once and shared by all rows: currentUserName carries the chat target
 * to the add-friend button, and deleteIds decides which checkboxes are ticked.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.im.android.api.ContactManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.HttpApiConstants;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.PekingStringCallBack;
import com.daldavan.shenzhenheadline.model.InformationModel;
import com.daldavan.shenzhenheadline.ui.activity.CommentActivity;
import com.daldavan.shenzhenheadline.ui.activity.PicturePreviewActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.ChatActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ShareUtils;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.CustomTextView;
import com.daldavan.shenzhenheadline.utils.widget.MultiImageView;
import com.daldavan.shenzhenheadline.utils.widget.roundimg.RoundedImageView;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 首页列表的适配器
 *
 */
public class InformationAdapter extends PekingBaseAdapter<InformationModel.InformationBody.InformationInfo> implements View.OnClickListener, PekingStringCallBack, CompoundButton.OnCheckedChangeListener {

    /**
     * Report dialog, built once in the constructor. Its confirm button only shows a thank-you
     * toast and closes the dialog.
     */
    private final Dialog editDialog;
    /**
     * Prompt shown when the chat target is not yet a friend. Its right button is handled by the
     * btnRight case of this adapter's onClick.
     */
    private final Dialog mDialog;
    /**
     * Used to start activities and to run the login checks from the row listeners.
     */
    private Context context;
    /**
     * 按栏目 id 取返回按钮的标题
     */
    private String[] titles = {"", ResLoader.getString(R.string.home_section_live), ResLoader.getString(R.string.home_section_eat),
            ResLoader.getString(R.string.home_section_buy_house), ResLoader.getString(R.string.home_section_gossip),
            ResLoader.getString(R.string.home_section_friend), ResLoader.getString(R.string.home_section_edu)};
    /**
     * The last row whose follow request succeeded; it stays null until the first success. initData
     * copies its attention value onto rows by the same userid, so its userid must be non-null.
     */
    private InformationModel.InformationBody.InformationInfo refInformation;
    /**
     * When false, the report, follow and chat controls are hidden. It defaults to true and is read
     * only while binding, so rows already on screen keep their old layout until they are bound
     * again.
     */
    private boolean showBottom = true;
    /**
     * Read only in initData. Changing it affects a row's checkbox the next time that row is bound.
     */
    public boolean showCheckable;
    /**
     * Set by the chat callback when the target is not a friend, and read by the add-friend button.
     * It must therefore be set before mDialog is shown.
     */
    private String currentUserName;
    /**
     * Ids of the checked rows, kept in the order they were checked. Adding an id twice keeps one
     * copy. onCheckedChanged keeps this set up to date, and initData reads it to restore each
     * checkbox.
     */
    public Set<String> deleteIds = new LinkedHashSet<>();

    /**
     * Both dialogs are created here once per adapter instead of once per row.
     */
    public InformationAdapter(Context context, int layoutId, List<InformationModel.InformationBody.InformationInfo> list) {
        super(context, layoutId, list);
        this.context = context;
        editDialog = DialogUtils.createEditDialog(context, "请填写举报的原因", "可不填");
        editDialog.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastCtrl.getInstance().showToast(0, "感谢您的反馈");
                editDialog.dismiss();
            }
        });

        // Only the right button gets a listener here. Whatever the left button does comes from
        // DialogUtils.
        mDialog = DialogUtils.createTwoBtnDialog(context, "温馨提示", "加了好友,才可以和对方私信哦~");
        Button btnRight = (Button) mDialog.findViewById(R.id.btnRight);
        Button btnLeft = (Button) mDialog.findViewById(R.id.btnLeft);
        btnRight.setText("加好友");
        btnRight.setTextColor(Color.parseColor("#007aff"));
        btnLeft.setTextColor(ResLoader.getColor(R.color.text_black));

        // Routes the button to this adapter's onClick, which matches R.id.btnRight and sends the
        // friend request to currentUserName.
        btnRight.setOnClickListener(this);
    }

    /**
     * Runs once per new row view. The view must come from a layout that holds all of these ids,
     * because initData uses every field without a null check.
     */
    @Override
    protected PekingViewHolder getHolder(View view) {
        ViewHolder holder = new ViewHolder();

        holder.cbFootPrint = (CheckBox) view.findViewById(R.id.cb_info);

        holder.civAvatar = (RoundedImageView) view.findViewById(R.id.info_civAvatar);
        holder.tvName = (TextView) view.findViewById(R.id.tvName);
        holder.tvAttention = (CustomTextView) view.findViewById(R.id.info_btv_attention);
        holder.tvGoToChat = (CustomTextView) view.findViewById(R.id.ivGoToChat);
        holder.tvLike = (CustomTextView) view.findViewById(R.id.tv_like);

        holder.tvTitle = (TextView) view.findViewById(R.id.tvDiscloseTitle);
        holder.tvDesc = (TextView) view.findViewById(R.id.tvDesc);
        holder.multiImageView = (MultiImageView) view.findViewById(R.id.miv_photos);
        holder.tvDiscloseTime = (TextView) view.findViewById(R.id.tvDiscloseTime);
        holder.tvReport = (TextView) view.findViewById(R.id.tvReport);
        holder.tvCollect = (TextView) view.findViewById(R.id.tvCollect);
        holder.tvDiscloseComment = (TextView) view.findViewById(R.id.tvDiscloseComment);
        holder.tvDiscloseShare = (TextView) view.findViewById(R.id.tvDiscloseShare);
        return holder;
    }

    /**
     * Row views are recycled, so every visibility, text and listener is set in each branch;
     * otherwise a previous row's state would show. The listeners capture informationInfo, so a
     * reply updates the object that was clicked even if its view has since been rebound.
     */
    @Override
    protected void initData(final InformationModel.InformationBody.InformationInfo informationInfo, PekingViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        PekingImageLoader.displayImage(informationInfo.headpic, viewHolder.civAvatar, R.mipmap.ic_avatar_round_place);
        viewHolder.tvName.setText(informationInfo.nickname);
        viewHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_small, 2));

        // Copying the state at bind time also covers rows that were not in the list when the
        // follow request succeeded.
        if (refInformation != null) {
            if (refInformation.userid.equals(informationInfo.userid)) {
                informationInfo.attention = refInformation.attention;
            }
        }
        // Only 0 counts as not followed; any other value shows the followed style. The followed
        // style uses narrower side padding (3dp instead of 10dp), presumably to fit the longer
        // label.
        if (informationInfo.attention == 0) {
            viewHolder.tvAttention.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_set_attention, 0, 0, 0);
            viewHolder.tvAttention.setTextColor(ResLoader.getColor(R.color.bg_attention));
            viewHolder.tvAttention.setText("关注");
            viewHolder.tvAttention.setStrokeColorAndWidth(Utils.dip2px(0.5f), R.color.bg_attention);
            viewHolder.tvAttention.setPadding(Utils.dip2px(10), Utils.dip2px(7), Utils.dip2px(10), Utils.dip2px(7));
        } else {
            viewHolder.tvAttention.setStrokeColorAndWidth(Utils.dip2px(0.5f), R.color.text_gray_light);
            viewHolder.tvAttention.setTextColor(ResLoader.getColor(R.color.text_gray_light));
            viewHolder.tvAttention.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_has_attention, 0, 0, 0);
            viewHolder.tvAttention.setText("已关注");
            viewHolder.tvAttention.setPadding(Utils.dip2px(3), Utils.dip2px(7), Utils.dip2px(3), Utils.dip2px(7));
        }

        // A subcolumn with no map entry gives an empty prefix. A prefix in full-width brackets
        // such as 【A】 becomes [A] and is placed directly before the title.
        String plateName = "";
        if (HttpApiConstants.GET_PLATE_NAME_MAPS.get(informationInfo.subcolumn) != null) {
            plateName = HttpApiConstants.GET_PLATE_NAME_MAPS.get(informationInfo.subcolumn);
        }
        plateName = plateName.replace("【", "[").replace("】", "]");
        viewHolder.tvTitle.setText(plateName.concat(informationInfo.title));
        viewHolder.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_big, 2));

        // Empty content hides the description, so no blank line is left in the row.
        if (StringUtils.isEmpty(informationInfo.content)) {
            viewHolder.tvDesc.setVisibility(View.GONE);
        } else {
            viewHolder.tvDesc.setVisibility(View.VISIBLE);
            viewHolder.tvDesc.setText(informationInfo.content);
            viewHolder.tvDesc.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_small, 2));
        }

        // A null or empty picture list hides the grid. The click handler's position is the tapped
        // image index and hides the row position here.
        if (informationInfo.picurls != null && informationInfo.picurls.size() != 0) {
            viewHolder.multiImageView.setVisibility(View.VISIBLE);
            viewHolder.multiImageView.setList(informationInfo.picurls);
            viewHolder.multiImageView.setOnItemClickListener(new MultiImageView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    context.startActivity(new Intent(context, PicturePreviewActivity.class)
                            .putExtra("image_index", position)
                            .putExtra("image_urls", informationInfo.picurls));
                }
            });
        } else {
            viewHolder.multiImageView.setVisibility(View.GONE);
        }

        viewHolder.tvDiscloseTime.setText(Utils.getPastTime(informationInfo.cTime));
        viewHolder.tvDiscloseShare.setText(informationInfo.share);
        viewHolder.tvDiscloseComment.setVisibility(View.VISIBLE);
        // Collecting is hidden for column id "4". Calling equals on the literal also handles a
        // null columnId.
        viewHolder.tvCollect.setVisibility("4".equals(informationInfo.columnId) ? View.GONE : View.VISIBLE);
        viewHolder.tvLike.setVisibility(View.VISIBLE);
        viewHolder.tvCollect.setText(String.valueOf(informationInfo.collect));
        viewHolder.tvLike.setText(String.valueOf(informationInfo.like));
        int size = Utils.dip2px(10);
        // A setlike of 1 picks the liked icon; any other value shows the unliked one.
        viewHolder.tvLike.setTextDrawable(informationInfo.setlike == 1
                ? R.mipmap.ic_has_liked
                : R.mipmap.ic_dislike, size, size, 1);

        viewHolder.tvDiscloseComment.setText(informationInfo.comment);
        // The comment and share views carry the row's model in their tag, so the shared onClick
        // can find the post without knowing its position.
        viewHolder.tvDiscloseComment.setTag(informationInfo);
        viewHolder.tvDiscloseShare.setTag(informationInfo);

        // One listener per bind serves both like and collect, switching on the clicked view's id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tv_like:

                        // A liked post returns early, so the request is sent only while setlike is
                        // not 1.
                        if (informationInfo.setlike == 1) {
                            ToastCtrl.getInstance().showToast(0, "您已经点过赞了");
                            return;
                        }
                        Body body = new Body();
                        body.put("type", "3");
                        body.put("optMood", informationInfo.setlike == 1 ? 0 : 1);
                        body.put("infoId", informationInfo.id);
                        OKHttpClient.doPost("https://app.headline.example/new/setLike.php", new BaseModel(body), new PekingStringCallBack() {
                            @Override
                            public void onSuccess(String result, int requestCode) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    // A reply without "head" throws inside the try block and shows
                                    // the failure toast. A missing error_code reads as 0 through
                                    // optInt and counts as success.
                                    int errorCode = jsonObject.optJSONObject("head").optInt("error_code");
                                    if (errorCode == 0) {
                                        // setlike flips from 0 to 1 and the count goes up. For
                                        // example, like 5 becomes 6 and the liked icon appears on
                                        // the next bind.
                                        informationInfo.setlike = informationInfo.setlike == 1 ? 0 : 1;
                                        if (informationInfo.setlike == 1) {
                                            informationInfo.like = informationInfo.like + 1;
                                            ToastCtrl.getInstance().showToast(0, "点赞成功！");
                                        } else {
                                            informationInfo.like = informationInfo.like - 1;
                                        }
                                        notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    ToastCtrl.getInstance().showToast(0, "操作失败");
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception error, int requestCode) {

                            }
                        }, 0);
                        break;
                    case R.id.tvCollect:
                        // Collecting needs a login, while the like branch above has no such check.
                        if (!Utils.checkLogin(context)) {
                            return;
                        }
                        if (informationInfo.setCol == 1) {
                            ToastCtrl.getInstance().showToast(0, "您已收藏过了");
                            return;
                        }

                        Body body1 = new Body();
                        body1.put("type", "3");
                        body1.put("optMood", 1);
                        body1.put("infoId", informationInfo.id);
                        OKHttpClient.doPost("https://app.headline.example/new/setCollect.php", new BaseModel(body1), new PekingStringCallBack() {
                            @Override
                            public void onSuccess(String result, int requestCode) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int errorCode = jsonObject.optJSONObject("head").optInt("error_code");
                                    if (errorCode == 0) {
                                        // setCol is set to 1 only after the server agrees, so a
                                        // failed request can be tried again.
                                        informationInfo.setCol = 1;
                                        informationInfo.collect = informationInfo.collect + 1;
                                        ToastCtrl.getInstance().showToast(0, "收藏成功！");
                                        notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    ToastCtrl.getInstance().showToast(0, "操作失败");
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onError(Exception error, int requestCode) {

                            }
                        }, 0);
                        break;
                    default:
                        break;

                }

            }
        };
        viewHolder.tvCollect.setOnClickListener(onClickListener);
        viewHolder.tvLike.setOnClickListener(onClickListener);


        viewHolder.tvDiscloseComment.setOnClickListener(this);
        viewHolder.tvDiscloseShare.setOnClickListener(this);

        if (showBottom) {
            viewHolder.tvAttention.setVisibility(View.VISIBLE);
            viewHolder.tvGoToChat.setVisibility(View.VISIBLE);
            viewHolder.tvReport.setVisibility(View.VISIBLE);
            viewHolder.tvReport.setTag(informationInfo);
            // A null account means no one is logged in, and then follow and chat stay visible.
            // They are hidden only on the logged-in user's own posts.
            if (PrefController.getAccount() != null
                    && PrefController.getAccount().getBody().userId.equals(informationInfo.userid)) {
                viewHolder.tvAttention.setVisibility(View.GONE);
                viewHolder.tvGoToChat.setVisibility(View.GONE);
            } else {
                viewHolder.tvAttention.setVisibility(View.VISIBLE);
                viewHolder.tvGoToChat.setVisibility(View.VISIBLE);
                viewHolder.tvAttention.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!Utils.checkLogin(context)) {
                            return;
                        }
                        Body body = new Body();
                        // optMood 1 asks to follow and 2 asks to unfollow, based on the state at
                        // click time.
                        body.put("optMood", informationInfo.attention == 0 ? 1 : 2);
                        body.put("author", informationInfo.userid);
                        OKHttpClient.doPost("https://app.headline.example/new/setAttention.php", new BaseModel(body), new PekingStringCallBack() {
                            @Override
                            public void onSuccess(String result, int requestCode) {
                                // The row is looked up again when the reply arrives, because rows
                                // may have moved or been removed since the click. A result of -1
                                // drops the reply.
                                int index = getDataList().indexOf(informationInfo);
                                if (index >= 0) {
                                    InformationAdapter.this.onSuccess(result, index);
                                }
                            }

                            @Override
                            public void onError(Exception error, int requestCode) {

                            }
                        }, position);
                    }
                });
                viewHolder.tvGoToChat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The chat lookup runs only for a logged-in user. checkLogin receives the
                        // message to show otherwise.
                        if (Utils.checkLogin(context, "请先登录,再使用此功能")) {

                            // The messaging user name is the prefix string followed by the post
                            // author's userid.
                            final String userName = ResLoader.getString(R.string.prefix) + informationInfo.userid;
                            final String userNickName = informationInfo.nickname;

                            // The lookup is asynchronous. A null userInfo means the author has no
                            // messaging account.
                            JMessageClient.getUserInfo(userName, new GetUserInfoCallback() {
                                @Override
                                public void gotResult(int responseCode, String responseMessage, UserInfo userInfo) {
                                    if (userInfo != null) {
                                        if (userInfo.isFriend()) {
                                            String fromTitle = "返回";
                                            try {
                                                // The back title comes from the column id. For
                                                // example, "2" picks titles[2], and "0" picks the
                                                // empty first entry. A non-numeric id or one past
                                                // the end (such as "7") throws and is caught, so the
                                                // default title stays.
                                                fromTitle = titles[Integer.parseInt(informationInfo.columnId)];
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            context.startActivity(new Intent(context, ChatActivity.class)
                                                    .putExtra("targetId", userName)
                                                    .putExtra("fromActivity", fromTitle)
                                                    .putExtra("convTitle", userNickName));
                                        } else {
                                            // Saved so the dialog's right button knows whom to
                                            // invite.
                                            currentUserName = userName;
                                            mDialog.show();
                                        }
                                    } else {
                                        ToastCtrl.getInstance().showToast(0, "对方暂未开通通信功能!");
                                    }
                                }
                            });
                        }
                    }
                });
            }
            // Report relies on the tag set above, which is only set while showBottom is true.
            viewHolder.tvReport.setOnClickListener(this);
        } else {
            viewHolder.tvReport.setVisibility(View.GONE);
            viewHolder.tvAttention.setVisibility(View.GONE);
            viewHolder.tvGoToChat.setVisibility(View.GONE);
        }

        // The tag stored under R.string.position holds the post id. It is set before setChecked so
        // that any callback fired below reads this row's id, not the recycled row's id.
        viewHolder.cbFootPrint.setTag(R.string.position, informationInfo.id);
        viewHolder.cbFootPrint.setVisibility(showCheckable ? View.VISIBLE : View.GONE);
        // If a listener from an earlier bind is still attached, setChecked may fire it. The tag
        // already holds this id, so the add or remove matches deleteIds and the set is unchanged.
        viewHolder.cbFootPrint.setChecked(deleteIds.contains(informationInfo.id));
        viewHolder.cbFootPrint.setOnCheckedChangeListener(this);
    }

    /**
     * Shared by the comment, share and report views, whose tag is the row model. The dialog's
     * right button also lands here; it has no tag, so info is null and only the btnRight case
     * runs.
     */
    @Override
    public void onClick(View view) {
        InformationModel.InformationBody.InformationInfo info = (InformationModel.InformationBody.InformationInfo) view.getTag();
        switch (view.getId()) {
            case R.id.tvDiscloseComment:
                context.startActivity(new Intent(context, CommentActivity.class)
                        .putExtra("infoId", info.id)
                        .putExtra("title_type", 2)
                        .putExtra("commentType", 3));
                break;
            case R.id.tvDiscloseShare:
                // The first picture becomes the share image. With no pictures, null is passed.
                String imgUrl = (info.picurls != null && info.picurls.size() != 0) ? info.picurls.get(0) : null;
                ShareUtils.oneKeyShare(context, imgUrl, info.title, info.content, info.link);
                break;
            case R.id.tvReport:
                ((EditText) editDialog.findViewById(R.id.reason_et)).setText("");
                editDialog.show();
                break;

            // The chat path required a login, so getAccount is expected to be non-null here. A
            // respond value of 0 means the invitation was sent.
            case R.id.btnRight:
                ContactManager.sendInvitationRequest(currentUserName, null,
                        PrefController.getAccount().getBody().userName + "请求加您为好友,方便以后联系",
                        new BasicCallback() {
                            @Override
                            public void gotResult(int respond, String message) {
                                ToastCtrl.getInstance().showToast(0, respond == 0 ? " 请求已发送!" : "请求失败,请稍后重试!");
                            }
                        });
                // Closes the dialog at once; the result toast arrives later from the callback.
                mDialog.dismiss();
                break;
        }
    }

    /**
     * The requestCode here is the list position of the followed row. The follow button looks it
     * up again when the reply arrives. Any exception, including a
     * missing "head", is only printed, so the state stays unchanged.
     */
    @Override
    public void onSuccess(String result, int position) {
        try {
            JSONObject jsonObject = new JSONObject(result);

            int errorCode = jsonObject.optJSONObject("head").optInt("error_code");
            if (errorCode == 0) {
                // Toggles the clicked row: 0 becomes 1, and any other value becomes 0.
                if (getDataList().get(position).attention == 0) {
                    getDataList().get(position).attention = 1;
                    ToastCtrl.getInstance().showToast(0, "已关注");
                } else {
                    getDataList().get(position).attention = 0;
                    ToastCtrl.getInstance().showToast(0, "已取消关注");
                }

                refInformation = getDataList().get(position);
                // Copies the new state to every loaded post by the same author. For example, if
                // rows 0 and 3 share a userid, following from row 0 also marks row 3 as followed.
                for (InformationModel.InformationBody.InformationInfo item : getDataList()) {
                    if (refInformation.userid.equals(item.userid)) {
                        item.attention = refInformation.attention;
                    }
                }
                notifyDataSetChanged();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception error, int requestCode) {

    }

    /**
     * Holds the child views found once by getHolder, so binding does not search the layout again.
     */
    private class ViewHolder extends PekingViewHolder {
        private RoundedImageView civAvatar;
        private TextView tvName;
        private CustomTextView tvAttention;
        private CustomTextView tvGoToChat;
        private CustomTextView tvLike;
        private TextView tvTitle;
        private TextView tvDesc;
        private MultiImageView multiImageView;
        private TextView tvDiscloseTime;
        private TextView tvReport;
        private TextView tvCollect;
        private TextView tvDiscloseComment;
        private TextView tvDiscloseShare;
        private CheckBox cbFootPrint;
    }

    /**
     * Takes effect only when rows are next bound, for example after notifyDataSetChanged.
     */
    public void setShowBottom(boolean showBottom) {
        this.showBottom = showBottom;
    }

    /**
     * The post id comes from the tag that initData stored. Ticking adds it and unticking removes
     * it, and the rebind then redraws the checkboxes from deleteIds.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        String infoId = (String) buttonView.getTag(R.string.position);
        if (isChecked) {
            deleteIds.add(infoId);
        } else {
            deleteIds.remove(infoId);
        }

        notifyDataSetChanged();
    }
}
