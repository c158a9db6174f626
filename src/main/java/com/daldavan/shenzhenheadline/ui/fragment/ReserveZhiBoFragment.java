/*
 * Lets the user fill a form for a scheduled broadcast (a title, a date picked from three wheels, a
 * time from two wheels and an optional cover picture) and posts it to the server. Views and picker
 * dialogs are built in onCreateView, while the wheel contents and click listeners are attached
 * only on first visibility, so initView must have run before then. A picked picture arrives
 * already compressed through the compression listener and is kept as upLoadFile. On submit, a
 * picture that has not been sent yet is uploaded first as request code 0, and its returned URL is
 * kept in picUrl before submitInfo checks the form and sends it as request code 1. reserveTime is
 * shared by the date and time confirm handlers and holds the chosen moment in milliseconds.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.PekingStringCallBack;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.wheel.AbstractWheel;
import com.daldavan.shenzhenheadline.utils.widget.wheel.adapter.ArrayWheelAdapter;

import java.io.File;
import java.util.Calendar;

import org.json.JSONObject;

import top.zibin.luban.OnCompressListener;

public class ReserveZhiBoFragment extends PhotoFragment implements PekingStringCallBack {
    private BaseActivity activity;
    private EditText etTitle;
    private TextView tvDate;//日期
    private TextView tvTime;//时间
    private TextView tvReserveSubmit;
    private AbstractWheel datePicker_one;
    private AbstractWheel datePicker_two;
    private AbstractWheel datePicker_three;
    private AbstractWheel timePicker_one;
    private AbstractWheel timePicker_two;
    private Dialog datePicker;
    private Dialog timePicker;
    private ImageView ivAddPic;
    /**
     * Epoch milliseconds of the chosen moment: the date confirm stores the picked day at the
     * current time of day, then the time confirm replaces the hour and minute; the server receives
     * it in seconds.
     */
    private long reserveTime;
    private ImageView iv_show_add;
    /**
     * Compressed cover file waiting for upload; set by the compression listener and cleared after
     * a successful post.
     */
    private File upLoadFile;
    /**
     * Server URL of the uploaded cover; null means the current upLoadFile, if there is one, has
     * not been uploaded yet.
     */
    private String picUrl;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_reserve_live, container, false);
        activity = (BaseActivity) getActivity();
        initView(view);
        return view;
    }

    /**
     * Wheel data and listeners are attached here rather than in onCreateView, so the form ignores
     * taps until the fragment has first been shown.
     */
    @Override
    protected void onFragmentFirstVisible() {
        initData();
        initListener();
    }

    private void initData() {
        aspectY = 0;
        output_Y = 0;
        // Only the current and next year are offered; the date confirm adds the wheel index to the
        // current year, so index 1 means next year.
        String[] years = new String[2];
        for (int i = 0; i < years.length; i++) {
            years[i] = Calendar.getInstance().get(Calendar.YEAR) + i + "";
        }
        // Months show 1 to 12, but the wheel index goes straight to Calendar, whose months start
        // at 0, so index 0 (shown as 1) means January.
        String[] months = new String[12];
        for (int i = 0; i < months.length; i++) {
            months[i] = 1 + i + "";
        }
        // Every month offers 31 days; a lenient Calendar rolls an out-of-range day forward, so 31
        // in a 30-day month becomes the 1st of the next month.
        String[] days = new String[31];
        for (int i = 0; i < days.length; i++) {
            days[i] = 1 + i + "";
        }
        // The hour and minute wheels use the index as the value, 0 to 23 and 0 to 59.
        String[] hours = new String[24];
        for (int i = 0; i < hours.length; i++) {
            hours[i] = i + "";
        }
        String[] minutes = new String[60];
        for (int i = 0; i < minutes.length; i++) {
            minutes[i] = i + "";
        }
        datePicker_one.setViewAdapter(new ArrayWheelAdapter<String>(activity, years));
        datePicker_two.setViewAdapter(new ArrayWheelAdapter<String>(activity, months));
        datePicker_three.setViewAdapter(new ArrayWheelAdapter<String>(activity, days));
        timePicker_one.setViewAdapter(new ArrayWheelAdapter<String>(activity, hours));
        timePicker_two.setViewAdapter(new ArrayWheelAdapter<String>(activity, minutes));

    }

    private void initListener() {
        tvReserveSubmit.setOnClickListener(this);
        tvDate.setOnClickListener(this);
        tvTime.setOnClickListener(this);
        ivAddPic.setOnClickListener(this);
    }

    private void initView(View view) {
        etTitle = (EditText) view.findViewById(R.id.et_preview_title);
        tvDate = (TextView) view.findViewById(R.id.tv_preview_date);
        tvTime = (TextView) view.findViewById(R.id.tv_preview_time);
        tvReserveSubmit = (TextView) view.findViewById(R.id.tv_reserve_submit);
        ivAddPic = view.findViewById(R.id.iv_add_pic);
        iv_show_add = view.findViewById(R.id.iv_show_add);
        // Both picker dialogs are created here so their wheels can be looked up; their confirm
        // buttons route back into this fragment's onClick.
        datePicker = DialogUtils.createThreeChooseDialog(activity);
        timePicker = DialogUtils.createDoubleChooseDialog(activity);
        timePicker_one = (AbstractWheel) timePicker.findViewById(R.id.wvvWheel_one);
        timePicker_two = (AbstractWheel) timePicker.findViewById(R.id.wvvWheel_two);
        ((TextView) timePicker.findViewById(R.id.two_wheel_title_one)).setText("HOUR");
        ((TextView) timePicker.findViewById(R.id.two_wheel_title_two)).setText("MINUTE");
        timePicker.findViewById(R.id.tvReset).setVisibility(View.GONE);
        timePicker.findViewById(R.id.tvConfrim).setOnClickListener(this);
        datePicker_one = (AbstractWheel) datePicker.findViewById(R.id.wvvWheelThree_one);
        datePicker_two = (AbstractWheel) datePicker.findViewById(R.id.wvvWheelThree_two);
        datePicker_three = (AbstractWheel) datePicker.findViewById(R.id.wvvWheelThree_three);
        datePicker.findViewById(R.id.tv_confirm).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own clicks first; the cases below cover the form and picker
        // buttons.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_add_pic:
                choosePhotoDialog.show();
                break;
            case R.id.tv_reserve_submit:
                // An upload is needed only when a compressed file exists and has no URL yet; after
                // a successful upload picUrl is set, so a second submit goes straight to
                // submitInfo. The upload runs before submitInfo's title and time checks, and
                // without a picture the form is sent with a null cover.
                if (upLoadFile != null && upLoadFile.exists() && TextUtils.isEmpty(picUrl)) {
                    showProgressDialog();
                    Body body = new Body();
                    // An empty user id is sent as an empty string.
                    body.put("userId", !StringUtils.isEmpty(PrefController.getAccount().getBody().userId) ? PrefController.getAccount().getBody().userId : "");
                    body.put("columnId", "98");
                    // The enum's name, JPEG, is sent as the picture type.
                    body.put("picType", Bitmap.CompressFormat.JPEG.toString());
                    body.put("picData", Utils.encodeBase64File(upLoadFile));
                    OKHttpClient.doPost("https://img.newsportal.example/uploadPic.php", new BaseModel(body), this, 0);
                } else {
                    submitInfo();
                }
                break;
            case R.id.tv_preview_date:
                datePicker.show();
                break;
            case R.id.tv_confirm:
                Calendar calendar = Calendar.getInstance();
                // set keeps the current time of day, so picking today gives a moment a few
                // milliseconds before the check below.
                calendar.set(calendar.get(Calendar.YEAR) + datePicker_one.getCurrentItem(), datePicker_two.getCurrentItem(), datePicker_three.getCurrentItem() + 1);
                Log.d("getTimeInMillis", "onClick: getTimeInMillis==" + calendar.getTimeInMillis() + "  System.currentTimeMillis()==" + System.currentTimeMillis());
                // The -10 ms margin lets today pass: a difference of -3 ms is accepted, while
                // yesterday gives about -86,400,000 and is rejected.
                if (calendar.getTimeInMillis() - System.currentTimeMillis() < -10) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "选择的时间不能早于当前时间");
                    return;
                }
                reserveTime = calendar.getTimeInMillis();
                tvDate.setText(Utils.getDateToString(reserveTime, "yyyy-MM-dd"));
                // Changing the date clears the time, which forces a new time pick for the new day.
                tvTime.setText(null);
                datePicker.dismiss();
                break;
            case R.id.tv_preview_time:
                // The time picker needs a date first, because its confirm builds on reserveTime.
                if (TextUtils.isEmpty(tvDate.getText().toString().trim())) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请先选择预告直播的日期");
                } else {
                    timePicker.show();
                }
                break;
            case R.id.tvConfrim:
                Calendar timeCalendar = Calendar.getInstance();
                // Starts from the stored date, overwrites the hour and minute and zeroes the
                // seconds; today with 18 and 30 picked becomes today at 18:30:00.
                timeCalendar.setTimeInMillis(reserveTime);
                timeCalendar.set(Calendar.HOUR_OF_DAY, timePicker_one.getCurrentItem());
                timeCalendar.set(Calendar.MINUTE, timePicker_two.getCurrentItem());
                timeCalendar.set(Calendar.SECOND, 0);
                Log.d("TimeInMillis", "onClick: getTimeInMillis==" + timeCalendar.getTimeInMillis() + "  System.currentTimeMillis()==" + System.currentTimeMillis());
                // A moment before now is rejected, and reserveTime keeps its previous value.
                if (timeCalendar.compareTo(Calendar.getInstance()) < 0) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "选择的时间不能早于当前时间");
                    return;
                }
                reserveTime = timeCalendar.getTimeInMillis();
                tvTime.setText(Utils.getDateToString(reserveTime, "HH:mm"));
                timePicker.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Checks in order for an empty title, a trimmed title over 20 characters, a missing date, a
     * missing time and a moment already past, shows the message for the first check that fails,
     * and posts the form only when all pass.
     */
    private void submitInfo() {
        if (TextUtils.isEmpty(etTitle.getText().toString().trim())) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "预告直播的标题不能为空");
            return;
        } else if (etTitle.getText().toString().trim().length() > 20) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "预告直播的标题不能超过20个字~");
            return;
        } else if (TextUtils.isEmpty(tvDate.getText().toString().trim())) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "预告直播的日期不能为空");
            return;
        } else if (TextUtils.isEmpty(tvTime.getText().toString().trim())) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "预告直播的时间不能为空");
            return;
        } else if (reserveTime <= System.currentTimeMillis()) {
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "等待时间过长,请重新选择预告直播的日期时间");
            return;
        }
        showProgressDialog();
        Body body = new Body();
        body.put("title", etTitle.getText().toString().trim());
        // The server gets whole seconds: 1,700,000,000,123 ms becomes 1,700,000,000.
        body.put("foreshowTime", reserveTime / 1000);
        body.put("cover", picUrl);
        body.put("status", "6");
        OKHttpClient.doPost("https://app.newsportal.example/new/huajiaoApi/record_huajiao.php", new BaseModel(body), this, 1);

    }

    @Override
    public void onSuccess(String response, int requestCode) {
        // Both request codes hide the progress dialog before their results are read.
        dismissProgressDialog();
        switch (requestCode) {
            case 0:
                try {
                    JSONObject head = Utils.toJson(response).getJSONObject("head");
                    JSONObject body = Utils.toJson(response).getJSONObject("body");
                    // After a successful upload the returned URL is kept and the form is sent at
                    // once, chaining request code 0 into code 1.
                    if (head.getInt("error_code") == 0) {
                        picUrl = body.getString("picurl");
                        submitInfo();
                    } else {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "上传文件失败,请稍后重试");
                    }
                } catch (Exception e) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "上传文件失败,请稍后重试");
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    JSONObject head = Utils.toJson(response).getJSONObject("head");
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, head.getInt("error_code") == 0 ? "发布成功" : "发布失败,请稍后重试");
                    if (head.getInt("error_code") == 0) {
                        etTitle.setText(null);
                        tvTime.setText(null);
                        tvDate.setText(null);
                        // After a successful submit the form, cover and upload file are cleared.
                        picUrl = null;
                        upLoadFile = null;
                        // Shows the add-picture hint again; the image last shown in ivAddPic is
                        // not changed here.
                        iv_show_add.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "发布失败,请稍后重试");
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onError(Exception e, int requestCode) {
        // Any network failure, upload or form post, ends the progress dialog and shows one general
        // message; the form fields and picUrl are kept for another try.
        dismissProgressDialog();
        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "上传失败,请稍后重试");
    }

    @Override
    public OnCompressListener getLubanCompressListener() {
        return new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                // A new picture drops any earlier URL, so the next submit uploads this file.
                picUrl = null;
                upLoadFile = file;
                iv_show_add.setVisibility(View.GONE);
                // The compressed file is shown in place of the add button, and the hint icon is
                // hidden.
                PekingImageLoader.displayImage(Uri.fromFile(file).toString(), ivAddPic, 0);

            }

            @Override
            public void onError(Throwable e) {
                // When compression fails, upLoadFile keeps its previous value.
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "压缩图片失败,请稍后重试");
            }
        };
    }
}
