/*
 * Shows a user profile and, when the profile is the signed-in account, lets the user edit it. If
 * no "userModel" argument is given, the fragment shows the stored account and allows edits;
 * otherwise it shows the passed user and offers an add-friend and report menu. onCreateView runs
 * initData and then initView, and onResume redraws every field through initInfo. Editor
 * activities, wheel dialogs and the date dialog each post a changed copy of the account body, and
 * onSuccess, keyed by request id, writes the confirmed values back into the stored account.
 * Gallery pictures that are local files are uploaded one request per list index (ids 0 to 8),
 * flagged in sparseBooleanArray, and once all are flagged postRelease sends the comma-joined URL
 * list.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.im.android.api.ContactManager;
import cn.jpush.im.android.api.JMessageClient;
import cn.jpush.im.android.api.callback.GetUserInfoCallback;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.RvUploadPicAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.http.utils.RequestHeaderUtils;
import com.daldavan.shenzhenheadline.interfaces.OnItemClickListener;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.ui.activity.PicturePreviewActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.ModifyProfileInfoActivity;
import com.daldavan.shenzhenheadline.ui.activity.profile.ModifyProfileInterestActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.roundimg.RoundedImageView;
import com.daldavan.shenzhenheadline.utils.widget.wheel.AbstractWheel;
import com.daldavan.shenzhenheadline.utils.widget.wheel.adapter.ArrayWheelAdapter;
import com.huajiao.sdk.base.utils.ToastUtils;
import com.huajiao.sdk.hjbase.utils.NumberUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.OnCompressListener;

/**
 * Describe:个人信息
 */
public class ProfileInfoFragment extends PhotoFragment {
    /**
     * Values for chooseWheelType; the single-wheel confirm handler uses it to decide which
     * userModel field receives the chosen label.
     */
    private final static int AREA_TAG = 1, UNIT_NATURE_TAG = 2, INCOME_TAG = 3, INTEREST_TAG = 4, EDU_TAG = 5;
    private TextView tvNickname, tvSex, tvIntroduce, tvBornDay, tvArea, tvTel, tvMarriage, tvInterest, tvIncome,
            tvNature, tv_height, tvWeight, tvWechat, tvEdu, tvQq;
    private TextView tvVerification;
    /**
     * Profile being shown. For the own account, initInfo replaces it from the stored account on
     * every resume, so edits made in editor activities appear.
     */
    private UserModel.BodyBean userModel;
    /**
     * True only when the shown profile is the signed-in account; every edit handler and the submit
     * button depend on it.
     */
    private boolean isEditStyle;
    /**
     * selectedId keeps the last confirmed wheel index for all wheel types, so the next wheel opens
     * at that index when it is in range.
     */
    private int selectedId, chooseWheelType;
    /**
     * Option labels taken from the resource arrays with their first entry removed; wheel index i
     * maps to element i.
     */
    private String[] areaArray, interestArray, incomeArray, eduArray, natureArray;
    private RoundedImageView rivAvatar;
    private Dialog dateDialog, choosePicDialog, chooseWheelDialog;
    private AbstractWheel wvvWheelThree_one, wvvWheelThree_two, wvvWheelThree_three;
    private AbstractWheel wvWheel;
    private BaseActivity activity;
    /**
     * Gallery list shared with the adapter. It holds remote URLs and the file Uri strings of
     * compressed local pictures not yet uploaded; a position in this list is also the request id
     * of its upload.
     */
    private ArrayList<String> picUrls;
    /**
     * Maps a local picture's Uri string to its compressed File, so postUploadPic can read the
     * bytes for that list entry.
     */
    private ArrayMap<String, File> arrayMap;
    private RvUploadPicAdapter rvUploadPicAdapter;
    private boolean isUploading;// 是否在上传中
    /**
     * Per-index done flag: set for pictures that arrived as remote URLs and for uploads that have
     * finished, whether they succeeded or failed.
     */
    private SparseBooleanArray sparseBooleanArray;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // initData must run first because initView attaches the adapter that initData creates.
        View view = inflater.inflate(R.layout.fragment_profile_info, container, false);
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        output_X = 0;
        // getArguments() must be non-null here; a missing "userModel" entry yields null and
        // selects the own-account path.
        userModel = (UserModel.BodyBean) getArguments().getSerializable("userModel");
        if (userModel == null) {
            userModel = PrefController.getAccount().getBody();
            isEditStyle = true;
        } else {
            try {
                // Editable only if the passed user has the signed-in user's id; a null id or a
                // missing stored account throws and falls back to view-only.
                isEditStyle = userModel.userId.equals(PrefController.getAccount().getBody().userId);
            } catch (Exception e) {
                isEditStyle = false;
                e.printStackTrace();
            }
        }
        arrayMap = new ArrayMap<>();
        sparseBooleanArray = new SparseBooleanArray();
        activity = (BaseActivity) getActivity();
        // The right action button opens the add-friend/report menu, so it is shown only for other
        // users.
        activity.ivActionRightTwo.setVisibility(isEditStyle ? View.GONE : View.VISIBLE);
        initStringArrays();
        picUrls = new ArrayList<>();
        // lifepic is comma-separated. Only network URLs are kept, each flagged done at its new
        // index; for "u1,x,u2" where x is not a URL, u1 goes to 0 and u2 to 1.
        if (!TextUtils.isEmpty(userModel.lifepic)) {
            String[] picArray = userModel.lifepic.split(",");
            for (int i = 0; i < picArray.length; i++) {
                if (URLUtil.isNetworkUrl(picArray[i])) {
                    picUrls.add(picArray[i]);
                    sparseBooleanArray.put(picUrls.size() - 1, true);
                }
            }
        }
        // The adapter gets this same list instance, so later changes to picUrls plus notify calls
        // update the grid; 9 is the picture limit.
        rvUploadPicAdapter = new RvUploadPicAdapter(getActivity(), picUrls, 9, isEditStyle);
        rvUploadPicAdapter.add = R.mipmap.add_picture;
    }

    private void initStringArrays() {
        //地区
        String[] allAreaArray = ResLoader.getStringArray(R.array.active_area_type);
        // Drops the first resource entry, so a 6-entry array gives 5 options; each resource array
        // needs at least one entry or the size would be negative.
        areaArray = new String[allAreaArray.length - 1];
        System.arraycopy(allAreaArray, 1, areaArray, 0, areaArray.length);
        //兴趣
        String[] allInterestArray = ResLoader.getStringArray(R.array.interest_type);
        interestArray = new String[allInterestArray.length - 1];
        System.arraycopy(allInterestArray, 1, interestArray, 0, interestArray.length);
        //收入
        String[] allIncomeArray = ResLoader.getStringArray(R.array.income_type);
        incomeArray = new String[allIncomeArray.length - 1];
        System.arraycopy(allIncomeArray, 1, incomeArray, 0, incomeArray.length);
        //学历
        String[] allEduArray = ResLoader.getStringArray(R.array.edu_type);
        eduArray = new String[allEduArray.length - 1];
        System.arraycopy(allEduArray, 1, eduArray, 0, eduArray.length);
        //单位性质
        String[] allNatureArray = ResLoader.getStringArray(R.array.unit_nature_type);
        natureArray = new String[allNatureArray.length - 1];
        System.arraycopy(allNatureArray, 1, natureArray, 0, natureArray.length);
    }

    private void initView(View view) {
        //单轮滚轮选择框
        chooseWheelDialog = DialogUtils.createWheelChooseDialog(getActivity());
        chooseWheelDialog.findViewById(R.id.tvWheelConfrim).setOnClickListener(this);
        wvWheel = (AbstractWheel) chooseWheelDialog.findViewById(R.id.wvWheel);
        //出生年月日选择框
        String[] years = new String[Calendar.getInstance().get(Calendar.YEAR) - 1899];
        for (int i = 0; i < years.length; i++) {
            years[i] = 1900 + i + "";
        }
        String[] months = new String[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = 1 + i + "";
        }
        // The day wheel always lists 31 days; the confirm handler caps the day to the real month
        // length.
        String[] days = new String[31];
        for (int i = 0; i < days.length; i++) {
            days[i] = 1 + i + "";
        }
        dateDialog = DialogUtils.createThreeChooseDialog(getActivity());
        dateDialog.findViewById(R.id.tvCancel).setOnClickListener(this);
        dateDialog.findViewById(R.id.tv_confirm).setOnClickListener(this);
        wvvWheelThree_one = (AbstractWheel) dateDialog.findViewById(R.id.wvvWheelThree_one);
        wvvWheelThree_two = (AbstractWheel) dateDialog.findViewById(R.id.wvvWheelThree_two);
        wvvWheelThree_three = (AbstractWheel) dateDialog.findViewById(R.id.wvvWheelThree_three);
        wvvWheelThree_one.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), years));
        wvvWheelThree_two.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), months));
        wvvWheelThree_three.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), days));

        LinearLayout llContainer = (LinearLayout) view.findViewById(R.id.ll_container);
        // Every direct child row of ll_container is routed to onClick, where its view id selects
        // the action.
        for (int i = 0; i < llContainer.getChildCount(); i++) {
            llContainer.getChildAt(i).setOnClickListener(this);
        }

        Button btn_put_info = (Button) view.findViewById(R.id.btn_put_info);
        // Only the owner sees the button that submits the gallery.
        if (isEditStyle) {
            btn_put_info.setVisibility(View.VISIBLE);
            btn_put_info.setOnClickListener(this);
        } else {
            btn_put_info.setVisibility(View.GONE);
        }
        rivAvatar = (RoundedImageView) view.findViewById(R.id.rivAvatar);

        tvNickname = (TextView) view.findViewById(R.id.tvNickname);
        tvSex = (TextView) view.findViewById(R.id.tvSex);
        tvIntroduce = (TextView) view.findViewById(R.id.tvIntroduce);
        tvInterest = (TextView) view.findViewById(R.id.tv_interest);
        tvBornDay = (TextView) view.findViewById(R.id.tvBornDay);
        tvArea = (TextView) view.findViewById(R.id.tvArea);
        tvMarriage = (TextView) view.findViewById(R.id.tvMarriage);
        tvTel = (TextView) view.findViewById(R.id.tvTel);
        tvIncome = (TextView) view.findViewById(R.id.tv_income);
        tvNature = (TextView) view.findViewById(R.id.tv_unit_nature);
        tv_height = (TextView) view.findViewById(R.id.tv_height);
        tvWechat = (TextView) view.findViewById(R.id.tv_wechat);
        tvWeight = (TextView) view.findViewById(R.id.tv_weight);
        tvEdu = (TextView) view.findViewById(R.id.tv_edu);
        tvQq = (TextView) view.findViewById(R.id.tv_qq);
        tvVerification = (TextView) view.findViewById(R.id.tv_verification);

        RecyclerView rvGallery = (RecyclerView) view.findViewById(R.id.rv_gallery);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.transparent_divider_10));
        rvGallery.addItemDecoration(dividerItemDecoration);

        // Three-column grid for the gallery tiles.
        rvGallery.setLayoutManager(new GridLayoutManager(activity, 3));
        rvGallery.setAdapter(rvUploadPicAdapter);
        rvUploadPicAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.d(getClass().getName(), "onItemClick: " + position);
                switch (view.getId()) {
                    case R.id.ivUpload:
                        // When checkCollect passes for this position, the tile opens the preview
                        // at that index with the whole list; otherwise the photo chooser opens.
                        if (Utils.checkCollect(picUrls, position)) {
                            startActivity(new Intent(getActivity(), PicturePreviewActivity.class).putExtra("image_index", position).putExtra("image_urls", picUrls));
                        } else {
                            // aspectY 2 makes the compress listener treat the result as a gallery
                            // picture instead of an avatar (aspectY 1).
                            aspectY = 2;
                            choosePhotoDialog.show();
                        }
                        break;
                    case R.id.ivClear:
                        // arrayMap is keyed by Uri string, so the entry is removed by the Uri at
                        // position. The sparseBooleanArray flags are shifted down to follow the list.
                        arrayMap.remove(picUrls.get(position));
                        picUrls.remove(position);
                        removeUploadFlag(sparseBooleanArray, position, picUrls.size());
                        rvUploadPicAdapter.notifyItemRemoved(position);
                        break;
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initInfo();
    }

    private void initInfo() {
        if (isEditStyle) {
            // Own account: reload from storage so values saved by editor activities or by
            // onSuccess are shown.
            userModel = PrefController.getAccount().getBody();
        }
        ImageLoader.getInstance().displayImage(userModel.headPic, rivAvatar, PekingImageLoader.getImageOptions(R.mipmap.ic_avatar_round_place));
        tvNickname.setText(userModel.userName);
        // Sex codes: "1" male, "2" female; empty or "3" shows the private label, and any other
        // value is shown as it is.
        if (StringUtils.isEmpty(userModel.sex)) {
            tvSex.setText("保密");
        } else if (userModel.sex.equals("1")) {
            tvSex.setText("男");
        } else if (userModel.sex.equals("2")) {
            tvSex.setText("女");
        } else if (userModel.sex.equals("3")) {
            tvSex.setText("保密");
        } else {
            tvSex.setText(userModel.sex);
        }
        tvIntroduce.setText(StringUtils.isEmpty(userModel.info) ? ResLoader.getString(R.string.no_content) : userModel.info);
        // birthday holds seconds since the epoch as text; unparsable text or 0 gives 0 and shows
        // the no-content label, otherwise it is multiplied by 1000 for Date.
        long bornMills = NumberUtils.parseLong(userModel.birthday, 0);
        if (bornMills == 0) {
            tvBornDay.setText(R.string.no_content);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String time = format.format(new Date(bornMills * 1000));
            tvBornDay.setText(time);
        }
        tvArea.setText(StringUtils.isEmpty(userModel.area) ? ResLoader.getString(R.string.no_content) : userModel.area);
        if (StringUtils.isEmpty(userModel.maried)) {
            tvMarriage.setText(R.string.no_content);
        } else {
            // "1" means married; any other non-empty value shows unmarried.
            if ("1".equals(userModel.maried)) {
                tvMarriage.setText("已婚");
            } else {
                tvMarriage.setText("未婚");
            }
        }
        if (tvVerification != null) {
            // checkUserType decides both the verified label and its color, blue for verified and
            // red otherwise.
            tvVerification.setText(RequestHeaderUtils.checkUserType(userModel.uType) ? "已认证" : "未认证");
            tvVerification.setTextColor(Color.parseColor(RequestHeaderUtils.checkUserType(userModel.uType) ? "#66b7e6" : "#e60000"));
        }
        tvTel.setText(StringUtils.isEmpty(userModel.mobile) ? ResLoader.getString(R.string.no_content) : userModel.mobile);
        // income is read as a 1-based index: "3" shows incomeArray[2], while "0" or a negative
        // number shows no content. Non-numeric text (such as a label saved by the wheel confirm)
        // or an index past the end throws and is caught, and the raw string is shown.
        try {
            if (StringUtils.isEmpty(userModel.income)) {
                tvIncome.setText(ResLoader.getString(R.string.no_content));
            } else {
                if (Integer.parseInt(userModel.income) > 0) {
                    tvIncome.setText(incomeArray[Integer.parseInt(userModel.income) - 1]);
                } else {
                    tvIncome.setText(ResLoader.getString(R.string.no_content));
                }
            }
        } catch (Exception e) {
            tvIncome.setText(userModel.income);
            e.printStackTrace();
        }
        tvInterest.setText(StringUtils.isEmpty(userModel.interest) ? ResLoader.getString(R.string.no_content) : userModel.interest);
        // unitNature "0" counts as unset.
        tvNature.setText(StringUtils.isEmpty(userModel.unitNature) || "0".equals(userModel.unitNature) ? ResLoader.getString(R.string.no_content) : userModel.unitNature);
        // A purely numeric height, with an optional sign, gets a centimeter suffix ("170" shows
        // "170 厘米"); "0" or empty shows no content, and other text is shown as it is.
        if (!"0".equals(userModel.height)) {
            tv_height.setText(StringUtils.isEmpty(userModel.height) ? ResLoader.getString(R.string.no_content) : (userModel.height.matches("^[-\\+]?[\\d]*$") ? userModel.height + " 厘米" : userModel.height));
        } else {
            tv_height.setText(ResLoader.getString(R.string.no_content));
        }
        // Same rules as height, with a " KG" suffix.
        if (!"0".equals(userModel.weight)) {
            tvWeight.setText(StringUtils.isEmpty(userModel.weight) ? ResLoader.getString(R.string.no_content) : (userModel.weight.matches("^[-\\+]?[\\d]*$") ? userModel.weight + " KG" : userModel.weight));
        } else {
            tvWeight.setText(ResLoader.getString(R.string.no_content));
        }
        tvWechat.setText(StringUtils.isEmpty(userModel.wechat) ? ResLoader.getString(R.string.no_content) : userModel.wechat);
        tvEdu.setText(StringUtils.isEmpty(userModel.education) ? ResLoader.getString(R.string.no_content) : userModel.education);
        tvQq.setText(StringUtils.isEmpty(userModel.qq) ? ResLoader.getString(R.string.no_content) : userModel.qq);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ivActionRightTwo: {
                // The menu dialog is built once and reused; it borrows the photo-choice layout,
                // relabeling its two buttons as add friend and report.
                if (choosePicDialog == null) {
                    choosePicDialog = DialogUtils.createChoosePicDialog(activity);
                    TextView tvGetPhoto = (TextView) choosePicDialog.findViewById(R.id.tvGetPhoto);
                    TextView tvChoosePic = (TextView) choosePicDialog.findViewById(R.id.tvChoosePic);
                    tvGetPhoto.setText("加好友");
                    tvChoosePic.setText("举报");
                    tvGetPhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            choosePicDialog.dismiss();
                            // The IM user name is the prefix string plus userId. Looking the user
                            // up first lets an existing friend get a notice instead of a second
                            // invitation.
                            JMessageClient.getUserInfo(ResLoader.getString(R.string.prefix) + userModel.userId, new GetUserInfoCallback() {
                                @Override
                                public void gotResult(int responseCode, String responseMessage, UserInfo userInfo) {
                                    if (responseCode == 0 && userInfo != null) {
                                        if (userInfo.isFriend()) {
                                            ToastCtrl.getInstance().showToast(0, "对不起,对方已经是您的好友了!");
                                        } else {
                                            ContactManager.sendInvitationRequest(ResLoader.getString(R.string.prefix) + userModel.userId, null, PrefController.getAccount().getBody().userName + "请求加您为好友,方便以后联系", new BasicCallback() {
                                                @Override
                                                public void gotResult(int responseCode, String responseMessage) {
                                                    // Response code 0 means the invitation was sent.
                                                    ToastCtrl.getInstance().showToast(0, (responseCode == 0 ? " 请求已发送!" : "请求失败,请稍后重试!"));
                                                }
                                            });
                                        }
                                    } else {
                                        ToastCtrl.getInstance().showToast(0, "请求失败,请稍后重试!");
                                    }
                                    Log.d("getIMUserName", "gotResult: " + responseMessage);
                                }
                            });
                        }
                    });
                    tvChoosePic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            choosePicDialog.dismiss();
                            Body body = new Body();
                            body.put("objId ", userModel.userId);
                            // Request id 14 is handled by the report branch in onSuccess.
                            OKHttpClient.doPost("https://app.newsportal.example/new/report.php", new BaseModel(body), ProfileInfoFragment.this, 14);
                        }
                    });
                }
                choosePicDialog.show();
                break;
            }
            case R.id.llAvatar: {
                if (isEditStyle) {
                    // A 1:1 crop, and aspectY 1 makes the compress listener upload the result as
                    // the avatar with request id 100.
                    aspectX = 1;
                    aspectY = 1;
                    choosePhotoDialog.show();
                }
                break;
            }
            case R.id.llNickname: {
                if (isEditStyle) {
                    // title_type picks which field the editor activity edits; the new value
                    // reaches this screen through the stored account on the next onResume.
                    startActivity(new Intent(getActivity(), ModifyProfileInfoActivity.class).putExtra("title_type", 0));
                }
                break;
            }
            case R.id.llSex: {
                if (isEditStyle) {
                    startActivity(new Intent(getActivity(), ModifyProfileInfoActivity.class).putExtra("title_type", 1));
                }
                break;
            }
            case R.id.llIntroduce: {
                if (isEditStyle) {
                    startActivity(new Intent(getActivity(), ModifyProfileInfoActivity.class).putExtra("title_type", 2));
                }
                break;
            }
            case R.id.llMarriage: {
                if (isEditStyle) {
                    startActivity(new Intent(getActivity(), ModifyProfileInfoActivity.class).putExtra("title_type", 5));
                }
                break;
            }
            case R.id.llTel: {
                if (isEditStyle) {
                    startActivity(new Intent(getActivity(), ModifyProfileInfoActivity.class).putExtra("title_type", 6));
                }
                break;
            }
            case R.id.llBornDay:
                if (isEditStyle) {
                    try {
                        Calendar birthday = Calendar.getInstance();
                        // Moves the wheels to the saved birthday: year index is year - 1900, month
                        // is already 0-based, day index is day - 1. An unparsable birthday throws
                        // and leaves the wheels where they were.
                        birthday.setTimeInMillis(Long.parseLong(userModel.birthday) * 1000);
                        wvvWheelThree_one.setCurrentItem(birthday.get(Calendar.YEAR) - 1900);
                        wvvWheelThree_two.setCurrentItem(birthday.get(Calendar.MONTH));
                        wvvWheelThree_three.setCurrentItem(birthday.get(Calendar.DAY_OF_MONTH) - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    dateDialog.show();
                }
                break;
            case R.id.ll_height:
                //身高
                if (isEditStyle) {
                    startActivity(new Intent(getActivity(), ModifyProfileInfoActivity.class).putExtra("title_type", 8));
                }
                break;
            case R.id.ll_weight:
                if (isEditStyle) {
                    startActivity(new Intent(getActivity(), ModifyProfileInfoActivity.class).putExtra("title_type", 9));
                }
                break;
            case R.id.ll_qq:
                if (isEditStyle) {
                    startActivity(new Intent(getActivity(), ModifyProfileInfoActivity.class).putExtra("title_type", 10));
                }
                break;
            case R.id.ll_wechat:
                if (isEditStyle) {
                    startActivity(new Intent(getActivity(), ModifyProfileInfoActivity.class).putExtra("title_type", 11));
                }
                break;
            case R.id.ll_edu:
                if (isEditStyle) {
                    chooseWheelType = EDU_TAG;
                    showChoosePlateDialog(eduArray);
                }
                break;
            case R.id.llArea:
                if (isEditStyle) {
                    chooseWheelType = AREA_TAG;
                    showChoosePlateDialog(areaArray);
                }
                break;
            case R.id.ll_interest:
                if (isEditStyle) {
                    chooseWheelType = INTEREST_TAG;
                    // Interest is edited in its own activity, which receives the current profile.
                    startActivity(new Intent(activity, ModifyProfileInterestActivity.class).putExtra("userModel", userModel));
                }
                break;
            case R.id.tvCancel: {
                dateDialog.dismiss();
                break;
            }
            case R.id.tv_confirm: {
                dateDialog.dismiss();
                Calendar calendar = Calendar.getInstance();
                // Converts wheel indexes back to a date. The day wheel always offers 31 days, so
                // the day is capped at the last day of the chosen month. The time of day is taken
                // from the current moment.
                calendar.set(wvvWheelThree_one.getCurrentItem() + 1900, wvvWheelThree_two.getCurrentItem(), 1);
                // Example: wheels on year index 100, February and day 31 give the 1st of that
                // February first, and the day is then capped to 28 or 29.
                calendar.set(Calendar.DAY_OF_MONTH, Math.min(wvvWheelThree_three.getCurrentItem() + 1, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
                // Stored back as seconds, the same unit initInfo reads.
                userModel.birthday = String.valueOf(calendar.getTime().getTime() / 1000);
                // Only a clone of the stored body is changed, so the stored account keeps the old
                // birthday until the server confirms request 13.
                UserModel.BodyBean updatedBody = PrefController.getAccount().getBody().clone();
                updatedBody.birthday = userModel.birthday;
                WeakHashMap<String, Object> dataMap = new WeakHashMap<>();
                // The request is a JSON object with a "head" built from the activity and the
                // changed "body".
                dataMap.put("head", RequestHeaderUtils.getHead(activity));
                dataMap.put("body", updatedBody);
                OKHttpClient.doPost("https://app.newsportal.example/new/upUserInfo.php", GsonUtil.toJson(dataMap), this, 13);
                break;
            }
            case R.id.tvWheelConfrim: {
                if (isEditStyle) {
                    // The chosen index is also kept in selectedId, which sets where the next wheel
                    // opens.
                    selectedId = wvWheel.getCurrentItem();
                    switch (chooseWheelType) {
                        case AREA_TAG:
                            userModel.area = areaArray[selectedId];
                            break;
                        case INCOME_TAG:
                            userModel.income = incomeArray[selectedId];
                            break;
                        case INTEREST_TAG:
                            userModel.interest = interestArray[selectedId];
                            break;
                        case UNIT_NATURE_TAG:
                            userModel.unitNature = natureArray[selectedId];
                            break;
                        case EDU_TAG:
                            userModel.education = eduArray[selectedId];
                            break;
                    }
                    chooseWheelDialog.dismiss();
                    // All five wheel-driven fields are copied from userModel, whichever one was
                    // just chosen, so the request carries the latest local values of each.
                    UserModel.BodyBean updatedBody = PrefController.getAccount().getBody().clone();
                    updatedBody.area = userModel.area;
                    updatedBody.education = userModel.education;
                    updatedBody.interest = userModel.interest;
                    updatedBody.income = userModel.income;
                    updatedBody.unitNature = userModel.unitNature;
                    WeakHashMap<String, Object> dataMap = new WeakHashMap<>();
                    dataMap.put("head", RequestHeaderUtils.getHead(activity));
                    dataMap.put("body", updatedBody);
                    OKHttpClient.doPost("https://app.newsportal.example/new/upUserInfo.php", GsonUtil.toJson(dataMap), this, 12);
                }
                break;
            }
            case R.id.btn_put_info: {
                // isUploading blocks repeat taps until request 11 finishes or fails.
                if (isUploading) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "正在上传 请稍后...");
                } else {
                    // If checkCollect passes for position 0 and some entry is not flagged done,
                    // each local entry is uploaded in parallel and the last upload to finish
                    // triggers postRelease; otherwise the list is posted at once.
                    if (Utils.checkCollect(picUrls, 0)) {
                        if (!checkPutPicFinish()) {
                            for (int i = 0; i < picUrls.size(); i++) {
                                if (!URLUtil.isNetworkUrl(picUrls.get(i))) {
                                    isUploading = true;
                                    postUploadPic(i);
                                }
                            }
                        } else {
                            postRelease();
                        }
                    } else {
                        postRelease();
                    }
                }
                break;
            }
        }
    }

    private void showChoosePlateDialog(String[] allArray) {
        // Out-of-range indexes reset to 0; for example, selectedId 7 with a 5-option array opens
        // at 0.
        if (selectedId < 0 || selectedId >= allArray.length) {
            wvWheel.setCurrentItem(0);
        } else {
            wvWheel.setCurrentItem(selectedId);
        }
        // The wheel is rebuilt with the given options each time, since one wheel serves every
        // field type.
        wvWheel.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), allArray));
        chooseWheelDialog.show();
    }

    @Override
    public OnCompressListener getLubanCompressListener() {
        // Receives each compressed picture and, based on aspectY set by the tap that opened the
        // chooser, uploads it as the avatar or adds it to the gallery.
        return new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                if (aspectY == 1) {
                    Body body = new Body();
                    // Avatar upload: the picture type is the text after the last dot ("a/b.png"
                    // gives "png"), and the data is Base64. Request 100 stores the returned picurl
                    // as headPic.
                    body.put("columnId", "99");
                    String filePic = file.getPath();
                    body.put("picType", filePic.substring(filePic.lastIndexOf(".") + 1));
                    body.put("picData", Utils.encodeBase64File(file));
                    showProgressDialog();
                    OKHttpClient.doPost("https://img.newsportal.example/uploadPic.php", new BaseModel(body), ProfileInfoFragment.this, 100);
                } else {
                    String picUri = Uri.fromFile(file).toString();
                    Log.d("getLuban", "onSuccess: picUri" + picUri);
                    // The picture is only added locally with no done flag, so checkPutPicFinish
                    // returns false until submit uploads it.
                    arrayMap.put(picUri, file);
                    picUrls.add(picUri);
                    // Below 9 pictures a new item is inserted; at 9 the last position is refreshed
                    // in place, in line with the 9-picture limit given to the adapter.
                    if (picUrls.size() < 9) {
                        rvUploadPicAdapter.notifyItemInserted(picUrls.size() - 1);
                    } else {
                        rvUploadPicAdapter.notifyItemChanged(picUrls.size() - 1);
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
            }
        };
    }

    /**
     * True only when every index from 0 to size - 1 is flagged; an empty list gives true. It is
     * synchronized on the fragment.
     */
    private synchronized boolean checkPutPicFinish() {
        for (int i = 0; i < picUrls.size(); i++) {
            if (!sparseBooleanArray.get(i, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The list index is the request id, so the response writes the returned URL back to the same
     * position; ids 0 to 8 are reserved for this. Entries that are already network URLs are
     * skipped.
     */
    private void postUploadPic(int index) {
        String url = picUrls.get(index);
        if (!URLUtil.isNetworkUrl(url)) {
            showProgressDialog();
            File file = arrayMap.get(url);
            Body body = new Body();
            body.put("picType", "jpg");
            body.put("picData", Utils.encodeBase64File(file));
            // The type is always sent as "jpg", whatever the file's extension.
            OKHttpClient.doPost("https://img.newsportal.example/uploadPic.php", new BaseModel(body), this, index);
        }
    }

    private void postRelease() {
        // Joins the list with commas: ["u1", "u2"] gives "u1,u2". An empty or null list only shows
        // a toast and sends nothing.
        StringBuilder stringBuilder = new StringBuilder();
        if (picUrls != null && picUrls.size() > 0) {
            for (int i = 0; i < picUrls.size(); i++) {
                stringBuilder.append(picUrls.get(i));
                if (i != picUrls.size() - 1) {
                    stringBuilder.append(",");
                }
            }
            userModel.lifepic = stringBuilder.toString();
            // A clone with only lifepic changed is sent; the stored account is updated when
            // request 11 succeeds.
            UserModel.BodyBean updatedBody = PrefController.getAccount().getBody().clone();
            updatedBody.lifepic = userModel.lifepic;
            WeakHashMap<String, Object> dataMap = new WeakHashMap<>();
            dataMap.put("head", RequestHeaderUtils.getHead(activity));
            dataMap.put("body", updatedBody);
            OKHttpClient.doPost("https://app.newsportal.example/new/upUserInfo.php", GsonUtil.toJson(dataMap), this, 11);
        } else {
            ToastUtils.show(activity, "请选择上传的图片", Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onSuccess(String response, int requestId) {
        super.onSuccess(response, requestId);
        // Request ids: 0 to 8 gallery uploads, 11 gallery list, 12 wheel fields, 13 birthday, 14
        // report, 100 avatar.
        switch (requestId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            // Gallery uploads: a returned network URL replaces the local Uri at the same index.
            case 8: {
                try {
                    JSONObject jsonHead = Utils.toJson(response).optJSONObject("head");
                    JSONObject jsonBody = Utils.toJson(response).optJSONObject("body");
                    if (jsonHead.optInt("error_code") == 0) {
                        String picUrl = jsonBody.optString("picurl");
                        if (URLUtil.isNetworkUrl(picUrl)) {
                            picUrls.set(requestId, picUrl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // The slot is flagged in finally, even when parsing fails or the server
                    // reports an error, so the batch always reaches postRelease once all are
                    // flagged.
                    sparseBooleanArray.put(requestId, true);
                    if (checkPutPicFinish()) {
                        postRelease();
                    }
                }
                break;
            }
            case 14: {
                dismissProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject jsonHead = jsonObject.optJSONObject("head");
                    if (jsonHead.optInt("error_code") == 0) {
                        ToastCtrl.getInstance().showToast(0, "已收到您的举报,我们\n会在24小时内进行相关处理");
                    } else {
                        ToastCtrl.getInstance().showToast(0, jsonHead.optString("error_msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            // Requests 11, 12, 13 and 100 land here. On error_code 0, the values already in
            // userModel (or the returned avatar URL) are copied into the stored account, which is
            // saved, and the screen is redrawn.
            default:
                dismissProgressDialog();
                try {
                    JSONObject jsonHead = new JSONObject(response).optJSONObject("head");
                    JSONObject jsonBody = new JSONObject(response).optJSONObject("body");
                    if (jsonHead.optInt("error_code") == 0) {
                        UserModel account = PrefController.getAccount();
                        switch (requestId) {
                            case 11:
                                account.getBody().lifepic = userModel.lifepic;
                                isUploading = false;
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "修改成功!");
                                break;
                            case 12:
                                account.getBody().area = userModel.area;
                                account.getBody().interest = userModel.interest;
                                account.getBody().income = userModel.income;
                                account.getBody().unitNature = userModel.unitNature;
                                account.getBody().education = userModel.education;
                                break;
                            case 13:
                                account.getBody().birthday = userModel.birthday;
                                break;
                            case 100:
                                account.getBody().headPic = jsonBody.optString("picurl");
                                break;
                        }
                        PrefController.storageAccount(account);
                        initInfo();
                    } else {
                        // A server error on the list post also unlocks the submit button.
                        if (requestId == 11) {
                            isUploading = false;
                        }
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, jsonHead.optString("error_msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    @Override
    public void onError(Exception e, int requestId) {
        super.onError(e, requestId);
        switch (requestId) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // Network failures also mark the slot as done. As in onSuccess, the release
                // follows once every slot is flagged.
                sparseBooleanArray.put(requestId, true);
                if (checkPutPicFinish()) {
                    postRelease();
                }
                break;
            // A network failure on the list post unlocks submit again.
            case 11:
                dismissProgressDialog();
                isUploading = false;
                break;
            default:
                dismissProgressDialog();
                break;
        }

    }
}
