/*
 * Lets a logged-in user write a post with a section, a sub-section, a title, body text and
 * pictures, then sends it to the server. Pictures arrive through the Luban compress callback. It
 * stores each file in picFiles under its file URI and appends that URI to picUrls, the list the
 * adapter shows and that drags reorder. On submit, each local picture is uploaded with its list
 * index as the request id, and each reply or failure sets that index in uploadedFlags. Once every
 * index is flagged, postRelease sends the post with request id 100, and a successful release
 * resets the form and deletes the compressed files.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.RvUploadPicAdapter;
import com.daldavan.shenzhenheadline.http.HttpApiConstants;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.model.BaseModel;
import com.daldavan.shenzhenheadline.http.model.Body;
import com.daldavan.shenzhenheadline.interfaces.ItemDragHelperCallback;
import com.daldavan.shenzhenheadline.interfaces.OnItemClickListener;
import com.daldavan.shenzhenheadline.interfaces.OnItemTouchCallbackListener;
import com.daldavan.shenzhenheadline.interfaces.PekingStringCallBack;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.ui.activity.PicturePreviewActivity;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.wheel.AbstractWheel;
import com.daldavan.shenzhenheadline.utils.widget.wheel.adapter.ArrayWheelAdapter;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

import top.zibin.luban.OnCompressListener;

public class DiscloseFragment extends PhotoFragment implements OnItemClickListener, PekingStringCallBack {
    private TextView tvTitle;
    /**
     * Compressed picture files keyed by the same file-URI string that sits in picUrls; used to
     * read a file for upload and to delete every file in clearData.
     */
    private ArrayMap<String, File> picFiles;
    /**
     * Shared with uploadPicRVAdapter, so every change here must be followed by a matching notify
     * call. Entries start as file URIs and are replaced in place by the server URL after each
     * successful upload.
     */
    private ArrayList<String> picUrls;
    private RvUploadPicAdapter uploadPicRVAdapter;
    /**
     * Index-keyed flags, set once the upload for that picUrls index has answered, whether it
     * succeeded or failed.
     */
    private SparseBooleanArray uploadedFlags = new SparseBooleanArray();

    /**
     * Selected section: 1 to 5 for the five section buttons, 0 for none. It indexes subcoluArray
     * and picks the columns value in postRelease.
     */
    private int sectionType;
    /**
     * Index into subcoluArray[sectionType], taken from the wheel.
     */
    private int subIndex;
    private String fromActivity;

    private EditText etPlateTitle, etContent;
    private GridLayout gridLayout;
    private TextView tvPlate;

    private Dialog chooseWheelDialog;
    private AbstractWheel wvWheel;

    /**
     * Sub-column ids per section, indexed by sectionType; row 0 is empty because 0 means no
     * section. Each id is looked up in GET_PLATE_NAME_MAPS for its label and is sent as subcolu.
     */
    private String[][] subcoluArray = {
            {},
            {"4"},
            {"12", "13", "14"},
            {"15", "16", "17", "18"},
            {"19", "20"},
            {"21", "22", "23", "24", "25", "26", "27", "28"}
    };

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_disclose, container, false);
        // initData must run before setAdapter, because it creates the adapter and picUrls.
        initData();

        RecyclerView rv_ChoosePic = rootView.findViewById(R.id.rv_choose_pic);
        GridLayoutManager glm = new GridLayoutManager(getActivity(), 3);
        DividerItemDecoration divider = new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL);
        divider.setDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.transparent_divider_10));

        rv_ChoosePic.addItemDecoration(divider);
        rv_ChoosePic.setLayoutManager(glm);
        rv_ChoosePic.setAdapter(uploadPicRVAdapter);

        ItemDragHelperCallback mIDHCallback = new ItemDragHelperCallback(new OnItemTouchCallbackListener() {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                final int toPosition = target.getAdapterPosition();
                // Targets at or beyond the last attached child are refused, which keeps pictures
                // ahead of the final row.
                if (toPosition < recyclerView.getLayoutManager().getChildCount() - 1) {
                    final int fromPosition = source.getAdapterPosition();
                    String picUrl = picUrls.get(fromPosition);
                    // Moving up removes first and then inserts at the target. Moving down inserts
                    // after the target first and then removes the source, which shifts the rest
                    // left by one: [a,b,c] from 0 to 2 becomes [a,b,c,a], then [b,c,a].
                    if (fromPosition > toPosition) {
                        picUrls.remove(fromPosition);
                        picUrls.add(toPosition, picUrl);
                    } else if (fromPosition < toPosition) {
                        picUrls.add(toPosition + 1, picUrl);
                        picUrls.remove(fromPosition);
                    }
                    uploadPicRVAdapter.notifyItemMoved(fromPosition, toPosition);
                    return true;
                } else return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
            }

            @Override
            public boolean canDrag(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                // Only rows backed by a picture can be dragged; any row at or after picUrls.size()
                // cannot.
                return viewHolder.getAdapterPosition() < picUrls.size();
            }
        });
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(mIDHCallback);
        mItemTouchHelper.attachToRecyclerView(rv_ChoosePic);

        rootView.findViewById(R.id.tv_child_one).setOnClickListener(this);
        rootView.findViewById(R.id.tv_child_two).setOnClickListener(this);
        rootView.findViewById(R.id.tv_child_three).setOnClickListener(this);
        rootView.findViewById(R.id.tv_child_four).setOnClickListener(this);
        rootView.findViewById(R.id.tv_child_five).setOnClickListener(this);

        etPlateTitle = rootView.findViewById(R.id.etPlateTitle);
        etContent = rootView.findViewById(R.id.etContent);
        gridLayout = rootView.findViewById(R.id.gl_items);
        tvPlate = rootView.findViewById(R.id.tvPlate);
        tvPlate.setOnClickListener(this);
        chooseWheelDialog = DialogUtils.createWheelChooseDialog(getActivity());
        chooseWheelDialog.findViewById(R.id.tvWheelConfrim).setOnClickListener(this);
        wvWheel = chooseWheelDialog.findViewById(R.id.wvWheel);
        // Any dismissal, including the confirm button, reads the wheel position into subIndex and
        // shows that sub-column's name.
        chooseWheelDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                subIndex = wvWheel.getCurrentItem();
                tvPlate.setText(HttpApiConstants.GET_PLATE_NAME_MAPS.get(subcoluArray[sectionType][subIndex]));
            }
        });

        // These calls run last because showSubDialog needs tvTitle from initActionBar and the
        // wheel dialog. With a section from the arguments, the matching button is highlighted
        // right away and the wheel may open.
        initActionBar();
        showSubDialog();
        return rootView;
    }

    private void initActionBar() {
        rootView.findViewById(R.id.ivActionLeft).setOnClickListener(this);
        tvTitle = rootView.findViewById(R.id.tvTitle);
        TextView tvRight = rootView.findViewById(R.id.tvRight);
        TextView tvLeft = rootView.findViewById(R.id.tvLeft);
        tvLeft.setText(fromActivity);
        tvRight.setText("发表");
        tvRight.setTextColor(ResLoader.getColor(R.color.text_red));
        tvRight.setVisibility(View.VISIBLE);
        tvLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivActionLeft:
            case R.id.tvLeft:
                // On Lollipop and later the activity finishes after its exit transition.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    getActivity().finishAfterTransition();
                } else getActivity().finish();
                break;
            case R.id.tvWheelConfrim:
                chooseWheelDialog.dismiss();
                break;
            case R.id.tvRight:
                submitContent();
                break;
            case R.id.tvPlate:
                showSubDialog();
                break;
            case R.id.tv_child_one:
                sectionType = 1;
                showSubDialog();
                break;
            case R.id.tv_child_two:
                sectionType = 2;
                showSubDialog();
                break;
            case R.id.tv_child_three:
                sectionType = 3;
                showSubDialog();
                break;
            case R.id.tv_child_four:
                sectionType = 4;
                showSubDialog();
                break;
            case R.id.tv_child_five:
                sectionType = 5;
                showSubDialog();
                break;
            // Other ids are passed to the superclass handler.
            default:
                super.onClick(v);
                break;
        }
    }

    private void showSubDialog() {
        // Child i of gl_items stands for sectionType i + 1. Only that child is drawn selected and
        // its text becomes the title; with sectionType 0 no child matches.
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            TextView childAt = (TextView) gridLayout.getChildAt(i);
            childAt.setTextColor(i == sectionType - 1 ? Color.WHITE : ResLoader.getColor(R.color.text_gray_light));
            childAt.setBackgroundResource(i == sectionType - 1 ? R.drawable.radio_red_sel_border : R.drawable.radio_red_unsel_border);
            if (i == sectionType - 1) tvTitle.setText(childAt.getText());
        }

        if (sectionType > 0) {
            // The wheel is reset to its first entry so an index from another section cannot carry
            // over.
            wvWheel.setCurrentItem(0);
            String[] plates = new String[subcoluArray[sectionType].length];
            for (int i = 0; i < plates.length; i++) {
                plates[i] = HttpApiConstants.GET_PLATE_NAME_MAPS.get(subcoluArray[sectionType][i]);
            }

            // A section with several sub-columns opens the wheel; sectionType 3, for example,
            // gives four names. Section 1 has a single one, so it is chosen directly without a
            // dialog.
            if (plates.length > 1) {
                wvWheel.setViewAdapter(new ArrayWheelAdapter<>(getActivity(), plates));
                chooseWheelDialog.show();
            } else if (plates.length == 1) {
                subIndex = 0;
                tvPlate.setText(plates[0]);
            }
        }
    }

    private void initData() {
        Bundle args = getArguments();
        if (args != null) {
            sectionType = args.getInt("title_type", 0);
            // map the incoming title type onto the section buttons
            switch (sectionType) {
                // Title types 4, 5 and 6 become sections 1, 4 and 5; any other value, including
                // the default 0, is kept as it is.
                case 4:
                    sectionType = 1;
                    break;
                case 5:
                    sectionType = 4;
                    break;
                case 6:
                    sectionType = 5;
                    break;
            }
            fromActivity = args.getString("fromActivity", "");
        }
        aspectX = 2;
        output_X = 0;

        picFiles = new ArrayMap<>();
        picUrls = new ArrayList<>();
        // The adapter receives picUrls itself, so it shows the same list this fragment edits.
        uploadPicRVAdapter = new RvUploadPicAdapter(getActivity(), picUrls, 9, true);
        uploadPicRVAdapter.add = R.mipmap.add_pictures_end;
        uploadPicRVAdapter.setOnItemClickListener(this);
    }

    /**
     * Returns true only when every index from 0 to picUrls.size() - 1 has its flag, so an empty
     * list gives true.
     */
    private synchronized boolean checkPutPicFinish() {
        for (int i = 0; i < picUrls.size(); i++) {
            Log.e(getClass().getName(), "checkPutPicFinish=" + i + "===" + uploadedFlags.get(i, false));
            if (!uploadedFlags.get(i, false)) return false;
        }
        return true;
    }

    /**
     * Checks login, section, title and content in that order and stops at the first failure with a
     * toast. The progress dialog shown here is dismissed only when the release request (id 100)
     * answers or fails.
     */
    public void submitContent() {
        if (Utils.checkLogin(getActivity(), "登录之后才能提交信息哦~")) {
            if (sectionType <= 0) {
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请选择发布的版块");
                return;
            } else if (StringUtils.isEmpty(etPlateTitle.getText().toString())) {
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入正确的标题");
                return;
            } else if (StringUtils.isEmpty(etContent.getText().toString())) {
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请输入正确的内容");
                return;
            }
            ((BaseActivity) getActivity()).showProgressDialog();
            // When Utils.checkCollect(picUrls, 0) is false or every picture is already flagged,
            // the post goes out at once. Otherwise each picture still holding a local URI is
            // uploaded, and the last answer triggers postRelease.
            if (!Utils.checkCollect(picUrls, 0) || checkPutPicFinish()) {
                postRelease();
            } else {
                for (int i = 0; i < picUrls.size(); i++) {
                    if (!URLUtil.isNetworkUrl(picUrls.get(i))) postUploadPic(i);
                }
            }
        }
    }

    /**
     * Sends one local picture as base64 with the list index as the request id, so the reply can be
     * written back to the same slot; network URLs are skipped.
     */
    private void postUploadPic(int index) {
        String picUrl = picUrls.get(index);
        if (!URLUtil.isNetworkUrl(picUrl)) {
            File tempFile = picFiles.get(picUrl);
            Body body = new Body();
            body.put("picType", "jpg");
            body.put("picData", Utils.encodeBase64File(tempFile));
            OKHttpClient.doPost("https://img.news-portal.example/uploadPic.php", new BaseModel(body), this, index);
        }
    }

    /**
     * Only network URLs are joined, so pictures whose upload failed are left out. A comma goes
     * before each URL and the first one is then dropped: u1 and u2 give ",u1,u2", then "u1,u2".
     */
    private void postRelease() {
        Body body = new Body();
        StringBuilder picUrl = new StringBuilder();
        if (picUrls != null) {
            for (String url : picUrls) {
                if (URLUtil.isNetworkUrl(url)) picUrl.append(",").append(url);
            }
            if (picUrl.length() > 1) picUrl.deleteCharAt(0);
        }
        body.put("picUrl", picUrl.toString());
        body.put("title", etPlateTitle.getText().toString());
        body.put("content", etContent.getText().toString());

        // Section buttons map to server column ids: 1 to 4, 2 to 2, 3 to 3, 4 to 5, 5 to 6.
        switch (sectionType) {
            case 1:
                body.put("columns", 4);
                break;
            case 2:
                body.put("columns", 2);
                break;
            case 3:
                body.put("columns", 3);
                break;
            case 4:
                body.put("columns", 5);
                break;
            case 5:
                body.put("columns", 6);
                break;
        }
        // Needs a sectionType from 1 to 5, which submitContent checks, and a subIndex inside that
        // section's row.
        body.put("subcolu", subcoluArray[sectionType][subIndex]);
        OKHttpClient.doPost("https://app.news-portal.example/new/release.php", new BaseModel(body), this, 100);
    }

    @Override
    public OnCompressListener getLubanCompressListener() {
        return new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File file) {
                // Each compressed file is stored under its file URI and appended to picUrls.
                String picUri = Uri.fromFile(file).toString();
                Log.d("getLuban", "onSuccess: picUri" + picUri);
                picFiles.put(picUri, file);
                picUrls.add(picUri);
                // Below 9 pictures a new row is inserted; at 9 the last row already exists and is
                // redrawn instead.
                if (picUrls.size() < 9)
                    uploadPicRVAdapter.notifyItemInserted(picUrls.size() - 1);
                else uploadPicRVAdapter.notifyItemChanged(picUrls.size() - 1);
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "图片加载失败!");
            }
        };
    }

    @Override
    public void onItemClick(View view, final int position) {
        Log.d(getClass().getName(), "onItemClick: " + position);
        switch (view.getId()) {
            case R.id.ivUpload:
                // Tapping a picture opens the preview at that index with all the URLs; otherwise
                // the inherited choose-photo dialog is shown.
                if (Utils.checkCollect(picUrls, position)) {
                    startActivity(new Intent(getActivity(), PicturePreviewActivity.class)
                            .putExtra("image_index", position)
                            .putExtra("image_urls", picUrls));
                } else choosePhotoDialog.show();
                break;
            case R.id.ivClear:
                // picFiles is keyed by the picture's URI string, so the file is removed by the URI
                // at position.
                picFiles.remove(picUrls.get(position));
                picUrls.remove(position);
                // Upload flags are keyed by index, so the ones after the removed picture shift down.
                removeUploadFlag(uploadedFlags, position, picUrls.size());
                uploadPicRVAdapter.notifyItemRemoved(position);
                break;
        }
    }

    // request ids: 0..8 are picture uploads by index, 100 is the release post
    @Override
    public void onSuccess(final String response, int requestId) {
        // On error_code 0 the review dialog shows and the section and sub-index go back to 0, so
        // no button stays highlighted, and then the form is cleared. Otherwise the server's
        // error_msg is shown as a toast.
        if (requestId == 100) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
            JSONObject jsonObject = Utils.toJson(response);
            try {
                if (jsonObject.optJSONObject("head").optInt("error_code") == 0) {
                    DialogUtils.createOneBtnDialog(getActivity(), "正在审核...", "审核通过后,请前往首页对应分区查看").show();
                    subIndex = 0;
                    sectionType = 0;
                    showSubDialog();
                    clearData();
                } else {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, jsonObject.optJSONObject("head").optString("error_msg"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "发布失败,请稍后重试");
            }
        } else if (requestId >= 0 && requestId < 9) {
            // A network URL from picurl replaces the local URI at the request index. The finally
            // block flags the index even on a bad reply, so one failed picture cannot hold back
            // the release, and the last flag triggers postRelease.
            try {
                JSONObject jsonObject = Utils.toJson(response);
                JSONObject head = jsonObject.optJSONObject("head");
                JSONObject body = jsonObject.optJSONObject("body");
                if (head.optInt("error_code") == 0) {
                    String picUrl = body.optString("picurl");
                    if (URLUtil.isNetworkUrl(picUrl)) {
                        picUrls.set(requestId, picUrl);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                uploadedFlags.put(requestId, true);
                if (checkPutPicFinish()) {
                    postRelease();
                }
            }
        }
    }

    private void clearData() {
        // Resets the form and empties picUrls and the flags, then deletes every compressed file in
        // picFiles from disk before clearing the map.
        tvTitle.setText(R.string.app_name);
        etPlateTitle.setText(null);
        etContent.setText(null);
        tvPlate.setText(R.string.subtitle_tip);
        picUrls.clear();
        uploadedFlags.clear();
        for (String key : picFiles.keySet()) {
            File PicFile = picFiles.get(key);
            PicFile.delete();
        }
        picFiles.clear();
        uploadPicRVAdapter.notifyDataSetChanged();
    }

    @Override
    public void onError(Exception e, int requestId) {
        // A failed upload still counts as answered, so the release goes ahead with that picture
        // left as a local URI, which postRelease skips.
        if (requestId >= 0 && requestId < 9) {
            uploadedFlags.put(requestId, true);
            if (checkPutPicFinish()) {
                postRelease();
            }
        } else if (requestId == 100) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
            // A failed release leaves the form and pictures untouched.
            ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "发布失败,请稍后重试");
        }
    }

}
