/*
 * Feeds an ExpandableListView with three fixed sections of live-stream entries, read from a
 * SparseArray keyed by status: group 0 shows key 1, group 1 shows key 6 and group 2 shows key 2,
 * and every lookup method repeats that mapping. Group rows show a section title and an empty-state
 * note, while initChildData binds each child row and chooses the status button's colour, label and
 * click handling. On an upcoming entry (key 6), tapping the button toggles a booking through
 * postSubscription; cancelling first asks through one shared confirmation dialog. A successful
 * reply rewrites the bean's type and calls notifyDataSetChanged, so the rows are rebound with the
 * new label.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.PekingStringCallBack;
import com.daldavan.shenzhenheadline.model.ZhiBoModel;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.CustomTextView;
import com.daldavan.shenzhenheadline.utils.widget.roundimg.RoundedImageView;

import org.json.JSONObject;

import java.util.List;

public class LiveAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Kept as the caller's own instance and never replaced here; any key may have no list, which
     * the count methods treat as zero rows.
     */
    private SparseArray<List<ZhiBoModel.LiveBean>> listSparseArray;
    private final LayoutInflater inflater;
    /**
     * Built once in the constructor and reused for every cancel request. onClick reassigns its
     * button and cancel listeners each time, so they act on the row tapped most recently.
     */
    private final Dialog cancelSubscription;

    public LiveAdapter(Context context, SparseArray<List<ZhiBoModel.LiveBean>> listSparseArray) {
        inflater = LayoutInflater.from(context);
        this.listSparseArray = listSparseArray;
        // Only the button labels are changed here; their click behaviour is attached later in
        // onClick, once the tapped row is known.
        cancelSubscription = DialogUtils.createTwoBtnDialog(context, "温馨提示", "这个直播很精彩,你确定要错过吗?");
        ((TextView) cancelSubscription.findViewById(R.id.btnRight)).setText("错过看回放");
        ((TextView) cancelSubscription.findViewById(R.id.btnLeft)).setText("我再想想");
    }

    /**
     * Cached in the row's tag so a recycled group row skips the findViewById calls.
     */
    private class GroupViewHolder {
        private TextView tv_content, tv_show_empty;
        private View gray_divider;
    }

    /**
     * Cached in the row's tag; onClick also reads it back from the status button to re-enable that
     * button.
     */
    private class ChildViewHolder {
        private ImageView icVisit;
        private RoundedImageView ivAvater;
        private TextView tvNickName;
        private CustomTextView ivZhiboStatus;
        private TextView tvZhiboTime;
        private TextView tvZhiboTitle;
        private TextView tvVisiter;
    }

    @Override
    public int getGroupCount() {
        // Fixed at three sections, so each section header appears even with no entries and can
        // show its empty note.
        return 3;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Maps section to status key (0 to 1, 1 to 6, 2 to 2); a missing list counts as zero
        // children, and getGroupView relies on that zero to show the empty note.
        switch (groupPosition) {
            case 0:
                List<ZhiBoModel.LiveBean> liveList = listSparseArray.get(1);
                return liveList != null ? liveList.size() : 0;
            case 1:
                List<ZhiBoModel.LiveBean> willLiveList = listSparseArray.get(6);
                return willLiveList != null ? willLiveList.size() : 0;
            case 2:
                List<ZhiBoModel.LiveBean> playBackList = listSparseArray.get(2);
                return playBackList != null ? playBackList.size() : 0;
            default:
                return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Follows the same 1/6/2 mapping used elsewhere. A missing list gives null.
        return listSparseArray.get(groupPosition == 0 ? 1 : groupPosition == 1 ? 6 : 2);
    }

    @Override
    public ZhiBoModel.LiveBean getChild(int groupPosition, int childPosition) {
        // A group position outside 0 to 2 leaves the list null, so the result is null; within a
        // list, childPosition must be below that group's count.
        List<ZhiBoModel.LiveBean> liveBeanList = null;
        switch (groupPosition) {
            case 0:
                liveBeanList = listSparseArray.get(1);
                break;
            case 1:
                liveBeanList = listSparseArray.get(6);
                break;
            case 2:
                liveBeanList = listSparseArray.get(2);
                break;
        }
        return liveBeanList != null ? liveBeanList.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // IDs are plain positions, so they change when data changes, which hasStableIds reports by
        // returning false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_expand_group, parent, false);
            groupViewHolder = getGroupHolder(convertView);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        // Each case sets the title, the empty note's text and visibility, and the divider, so a
        // recycled row never keeps another section's state; only the first section hides the
        // divider.
        switch (groupPosition) {
            case 0:
                groupViewHolder.tv_content.setText("正在直播");
                if (getChildrenCount(groupPosition) == 0) {
                    groupViewHolder.tv_show_empty.setVisibility(View.VISIBLE);
                    groupViewHolder.tv_show_empty.setText("哎呀,暂无直播哦~");
                } else {
                    groupViewHolder.tv_show_empty.setVisibility(View.GONE);
                }
                groupViewHolder.gray_divider.setVisibility(View.GONE);
                break;
            case 1:
                groupViewHolder.tv_content.setText("即将开始");
                if (getChildrenCount(groupPosition) == 0) {
                    groupViewHolder.tv_show_empty.setVisibility(View.VISIBLE);
                    groupViewHolder.tv_show_empty.setText("哎呀,暂无预告哦~");
                } else {
                    groupViewHolder.tv_show_empty.setVisibility(View.GONE);
                }
                groupViewHolder.gray_divider.setVisibility(View.VISIBLE);
                break;
            case 2:
                groupViewHolder.tv_content.setText("精彩回顾");
                if (getChildrenCount(groupPosition) == 0) {
                    groupViewHolder.tv_show_empty.setVisibility(View.VISIBLE);
                    groupViewHolder.tv_show_empty.setText("哎呀,暂无回播哦~");
                } else {
                    groupViewHolder.tv_show_empty.setVisibility(View.GONE);
                }
                groupViewHolder.gray_divider.setVisibility(View.VISIBLE);
                break;
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder infoHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_live_play, parent, false);
            infoHolder = getChildHolder(convertView);
            convertView.setTag(infoHolder);
        } else {
            infoHolder = (ChildViewHolder) convertView.getTag();
        }
        ZhiBoModel.LiveBean liveBean;
        // Uses the same section-to-key mapping as getChildrenCount, then shares one binding
        // routine for all three sections.
        switch (groupPosition) {
            case 0:
                liveBean = listSparseArray.get(1).get(childPosition);
                initChildData(infoHolder, liveBean, isLastChild);
                break;
            case 1:
                liveBean = listSparseArray.get(6).get(childPosition);
                initChildData(infoHolder, liveBean, isLastChild);
                break;
            case 2:
                liveBean = listSparseArray.get(2).get(childPosition);
                initChildData(infoHolder, liveBean, isLastChild);
                break;
        }

        return convertView;
    }

    private void initChildData(ChildViewHolder infoHolder, ZhiBoModel.LiveBean liveBean, boolean isLastChild) {
        // The avatar URL goes through the scaling helper first; the placeholder shows while
        // loading or on failure.
        PekingImageLoader.displayImage(StringUtils.convertScaleImageUrl(liveBean.getHeadpic()), infoHolder.ivAvater, R.mipmap.ic_avatar_place);
        infoHolder.tvNickName.setText(liveBean.getNickname());
        String pushTime = liveBean.getPushTime();
        // pushTime holds seconds as digits; multiplying by 1000 gives the milliseconds the
        // formatter takes, e.g. "1700000000" becomes 1700000000000.
        long time = 0;
        try {
            if (!TextUtils.isEmpty(pushTime) && pushTime.matches("[0-9]+")) {
                time = Long.parseLong(pushTime) * 1000;
            }
            // An empty, non-numeric or "0" push time leaves time at 0, so foreshowTime is used
            // instead, also read as seconds.
            if (time < 1) {
                time = Long.parseLong(liveBean.foreshowTime) * 1000;
            }
            pushTime = Utils.getDateToString(time, "yyyy/MM/dd HH:mm");
        } catch (Exception e) {
            e.printStackTrace();
        }
        infoHolder.tvZhiboTime.setText(pushTime);
        infoHolder.tvZhiboTitle.setText(liveBean.getTitle());
        // With no watch count the icon turns INVISIBLE, keeping its layout space, and the text is
        // cleared so a recycled row does not keep an old count.
        if (!TextUtils.isEmpty(liveBean.getWatches())) {
            infoHolder.icVisit.setVisibility(View.VISIBLE);
            infoHolder.tvVisiter.setText(liveBean.getWatches());
        } else {
            infoHolder.icVisit.setVisibility(View.INVISIBLE);
            infoHolder.tvVisiter.setText("");
        }
        // Reset to visible first because the upcoming branch may have hidden it on this recycled
        // row.
        infoHolder.ivZhiboStatus.setVisibility(View.VISIBLE);
        // Status 1 and 2 clear the listener so a recycled row that last showed an upcoming entry
        // cannot start a booking request.
        if ("1".equals(liveBean.getStatus())) {
            infoHolder.ivZhiboStatus.setSolidColor(Color.parseColor("#ff4f4f"));
            infoHolder.ivZhiboStatus.setTextColor(Color.WHITE);
            infoHolder.ivZhiboStatus.setText("播放");
            infoHolder.ivZhiboStatus.setOnClickListener(null);
        } else if ("2".equals(liveBean.getStatus())) {
            infoHolder.ivZhiboStatus.setSolidColor(Color.parseColor("#ffb751"));
            infoHolder.ivZhiboStatus.setTextColor(Color.WHITE);
            infoHolder.ivZhiboStatus.setText("精彩回放");
            infoHolder.ivZhiboStatus.setOnClickListener(null);
        } else if ("6".equals(liveBean.getStatus())) { // 即将直播
            // type "1" marks an entry that is already booked and gets the cancel label; type "2"
            // gets the book label; any other type hides the button.
            if ("1".equals(liveBean.type)) {
                infoHolder.ivZhiboStatus.setSolidColor(Color.parseColor("#cccccc"));
                infoHolder.ivZhiboStatus.setTextColor(Color.WHITE);
                infoHolder.ivZhiboStatus.setText("取消预订");
            } else if ("2".equals(liveBean.type)) {
                infoHolder.ivZhiboStatus.setSolidColor(Color.parseColor("#84b7fd"));
                infoHolder.ivZhiboStatus.setTextColor(Color.WHITE);
                infoHolder.ivZhiboStatus.setText("预订");
            } else {
                infoHolder.ivZhiboStatus.setVisibility(View.GONE);
            }
            // The holder and the bean are stored on the button under resource-id tag keys, which
            // lets the adapter's single onClick find which row and entry were tapped.
            infoHolder.ivZhiboStatus.setTag(R.string.position, infoHolder);
            infoHolder.ivZhiboStatus.setTag(R.string.user_info, liveBean);
            infoHolder.ivZhiboStatus.setOnClickListener(this);
        }
    }

    private ChildViewHolder getChildHolder(View convertView) {
        ChildViewHolder infoHolder = new ChildViewHolder();
        infoHolder.ivAvater = (RoundedImageView) convertView.findViewById(R.id.iv_avater);
        infoHolder.icVisit = (ImageView) convertView.findViewById(R.id.ic_visit);
        infoHolder.tvNickName = (TextView) convertView.findViewById(R.id.tv_nick_name);
        infoHolder.ivZhiboStatus = (CustomTextView) convertView.findViewById(R.id.tv_zhibo_status);
        infoHolder.tvZhiboTime = (TextView) convertView.findViewById(R.id.tv_zhibo_time);
        infoHolder.tvZhiboTitle = (TextView) convertView.findViewById(R.id.tv_zhibo_title);
        infoHolder.tvVisiter = (TextView) convertView.findViewById(R.id.tv_live_play_visit);
        return infoHolder;
    }

    private GroupViewHolder getGroupHolder(View convertView) {
        GroupViewHolder infoHolder = new GroupViewHolder();
        infoHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
        infoHolder.tv_show_empty = (TextView) convertView.findViewById(R.id.tv_show_empty);
        infoHolder.gray_divider = convertView.findViewById(R.id.gray_divider);
        return infoHolder;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_zhibo_status) { // 预订或者取消预订
            // If the login check fails, the method returns before the button is disabled or any
            // request is made.
            if (!Utils.checkLogin(inflater.getContext(), "请先登录,再预订直播预告吧~")) return;
            try {
                final ChildViewHolder childViewHolder = (ChildViewHolder) v.getTag(R.string.position);
                final ZhiBoModel.LiveBean liveBean = (ZhiBoModel.LiveBean) v.getTag(R.string.user_info);
                // Disabled so repeated taps cannot send overlapping requests; the dialog's keep
                // button, its cancel listener and both request callbacks re-enable it.
                childViewHolder.ivZhiboStatus.setEnabled(false);
                // The value sent is the opposite of the current type: a booked entry (type "1")
                // sends "2" to cancel, and any other type sends "1" to book.
                final String value = "1".equals(liveBean.type) ? "2" : "1";
                if ("2".equals(value)) { // 取消预订
                    // The listeners are replaced on every tap because the dialog is shared, so the
                    // confirm button posts for this bean and this holder.
                    cancelSubscription.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            postSubscription(value, liveBean, childViewHolder);
                            cancelSubscription.dismiss();
                        }
                    });
                    cancelSubscription.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            childViewHolder.ivZhiboStatus.setEnabled(true);
                            cancelSubscription.dismiss();
                        }
                    });
                    // Closing the dialog any way other than its two buttons enables the status
                    // button again.
                    cancelSubscription.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            childViewHolder.ivZhiboStatus.setEnabled(true);
                        }
                    });
                    cancelSubscription.show();
                } else { // 预订
                    // Booking needs no confirmation and posts at once.
                    postSubscription(value, liveBean, childViewHolder);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts listId and the target status; the bean's type changes only when the reply's
     * head.error_code is 0, and otherwise it keeps its old state.
     */
    private void postSubscription(final String value, final ZhiBoModel.LiveBean liveBean, final ChildViewHolder childViewHolder) {
        Body body = new Body();
        body.put("listId", liveBean.getListId());
        body.put("status", value);
        OKHttpClient.doPost("https://api.example/new/huajiaoApi/attention_yugao.php", new BaseModel(body),
                new PekingStringCallBack() {
                    @Override
                    public void onSuccess(String s, int code) {
                        // Re-enabled before parsing so the button is usable again even when the
                        // reply is malformed.
                        childViewHolder.ivZhiboStatus.setEnabled(true);
                        try {
                            JSONObject jb = Utils.toJson(s);
                            // A reply without a head object makes head null, so the optInt call
                            // throws; the catch then shows the failure toast.
                            JSONObject head = jb.optJSONObject("head");
                            int error_code = head.optInt("error_code");
                            if (error_code == 0) {
                                // Updating type on the bean and then calling notifyDataSetChanged
                                // rebinds the rows, which flips the button between book and cancel
                                // without reloading the list; the toast appears only after a
                                // booking.
                                liveBean.type = value;
                                if ("1".equals(value)) {
                                    ToastCtrl.getInstance().showToast(R.drawable.subscription_success, "直播开始时,我们会发消息通知您");
                                }
                                notifyDataSetChanged();
                            } else {
                                ToastCtrl.getInstance().showToast(0, "订阅失败,请稍后重试");
                            }
                        } catch (Exception e) {
                            ToastCtrl.getInstance().showToast(0, "订阅失败,请稍后重试");
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Exception e, int code) {
                        // On a failed request the bean stays unchanged, so the row keeps its
                        // previous label.
                        childViewHolder.ivZhiboStatus.setEnabled(true);
                        ToastCtrl.getInstance().showToast(0, "订阅失败,请稍后重试");
                    }
                }, 0);
    }

}
