/*
 * Shows a fixed list of interests as a checkable list and either saves the chosen ones to the
 * server or hands them back to the caller. The "title_type" extra picks the mode. Mode 0 loads a
 * profile from the intent or the stored account, allows edits only when its userId matches the
 * stored account, and on save posts a copy of the stored account body carrying the new interest
 * string. Mode 1 always edits a comma-separated string passed in under INTEREST and returns the
 * result. onCreate must run init before initData, because initData marks rows on the adapter that
 * init builds.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.CheckAdapter;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.http.utils.RequestHeaderUtils;
import com.daldavan.shenzhenheadline.model.UserModel;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.GsonUtil;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class ModifyProfileInterestActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Intent extra key used both to receive the starting interest string in mode 1 and to return
     * the joined selection.
     */
    public static final String INTEREST = "interest";
    /**
     * 0 means profile mode that saves through the server, 1 means picker mode that returns a
     * result; any other value builds no list at all.
     */
    private int titleType;
    private UserModel.BodyBean userModel;
    /**
     * When true, the list accepts taps and the save button is shown; in mode 0 it is true only
     * when the shown profile belongs to the stored account.
     */
    private boolean editable;
    /**
     * Copied from the stored account, not from userModel, so a save always edits the signed-in
     * user's record, and the stored account is left as it was until the server confirms.
     */
    private UserModel.BodyBean clone;
    private ListView mListView;
    /**
     * Comma-separated interest names, for example "a,b", used to pre-check rows.
     */
    private String interest;
    private CheckAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleType = getIntent().getIntExtra("title_type", 0);
        switch (titleType) {
            case 0:
                try {
                    // 获取他人的资料
                    userModel = (UserModel.BodyBean) getIntent().getSerializableExtra("userModel");
                    // With no profile extra, the signed-in user's own profile is shown.
                    if (userModel == null) {
                        userModel = PrefController.getAccount().getBody();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (userModel != null) {
                    try {
                        // 判断是自己的资料还是他人的资料
                        editable = userModel.userId.equals(PrefController.getAccount().getBody().userId);
                    } catch (Exception e) {
                        // Any failure here, such as no stored account or a null userId, falls back
                        // to read-only.
                        editable = false;
                        e.printStackTrace();
                    }
                } else {
                    // No profile could be found, so checkLogin runs and the screen closes before
                    // any list is built.
                    Utils.checkLogin(this);
                    finish();
                    break;
                }
                clone = editable ? PrefController.getAccount().getBody().clone() : null;
                interest = userModel.interest;
                if (editable) {
                    initAction(3, "兴趣爱好", getIntent().getStringExtra("fromActivity"), "保存");
                } else {
                    initAction(1, "兴趣爱好", getIntent().getStringExtra("fromActivity"));
                }
                init();
                initData();
                break;
            case 1:
                editable = true;
                // Mode 1 does no account check and is always editable.
                interest = getIntent().getStringExtra(INTEREST);
                Log.d(getClass().getName(), "MODIFY_INTEREST: " + interest);
                initAction(3, "兴趣爱好", getIntent().getStringExtra("fromActivity"), "保存");
                init();
                initData();
                break;
        }
    }

    private void init() {
        mListView = new ListView(this);
        mListView.setDivider(ResLoader.getDrawable(R.drawable.gray_line));
        addToBase(mListView);
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and
        // remove on it would throw UnsupportedOperationException.
        ArrayList<String> interests = new ArrayList<String>(Arrays.asList(ResLoader.getStringArray(R.array.interest_type)));
        // Drops the first array entry so it never appears as a choice.
        interests.remove(0);
        adapter = new CheckAdapter(this, R.layout.item_check, interests);
        mListView.setAdapter(adapter);
        // Read-only profiles get no click listener, so their checks cannot change.
        if (editable) {
            mListView.setOnItemClickListener(this);
        }
    }

    private void initData() {
        if (!TextUtils.isEmpty(interest)) {
            // Each name is passed to the adapter as it is: "a,b" marks "a" and then "b".
            String[] split = interest.split(",");
            for (String str : split) {
                adapter.setCheckPosition(str);
            }
            // One refresh after all rows are marked, rather than one per name.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the row's text rather than its index, so selections are keyed by name, the same
        // key initData uses.
        adapter.setCheckPosition(adapter.getDataList().get(position));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvRight:
                // Joins the checked names with commas and no trailing comma: ["a","b"] gives
                // "a,b", and nothing checked gives "".
                StringBuilder builder = new StringBuilder();
                List<String> checkPosition = adapter.getCheckPosition();
                for (int i = 0; i < checkPosition.size(); i++) {
                    if (i != 0) {
                        builder.append(",");
                    }
                    builder.append(checkPosition.get(i));
                }
                switch (titleType) {
                    case 0:
                        clone.interest = builder.toString();
                        WeakHashMap<String, Object> params = new WeakHashMap<String, Object>();
                        params.put("head", RequestHeaderUtils.getHead(this));
                        params.put("body", clone);
                        showProgressDialog();
                        // Request id 0 routes the response to case 0 of onSuccess.
                        OKHttpClient.doPost("https://app.news.example/new/upUserInfo.php", GsonUtil.toJson(params), this, 0);
                        break;
                    case 1:
                        // Mode 1 skips the network and returns the joined string under INTEREST.
                        setResult(RESULT_OK, new Intent().putExtra(INTEREST, builder.toString()));
                        finish();
                        break;
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onSuccess(String result, int requestID) {
        super.onSuccess(result, requestID);
        switch (requestID) {
            case 0:
                dismissProgressDialog();
                try {
                    // Success is an error_code of 0 inside "head"; optInt also yields 0 when the
                    // field is missing.
                    JSONObject head = Utils.toJson(result).getJSONObject("head");
                    if (head.optInt("error_code") == 0) {
                        ToastCtrl.getInstance().showToast(0, "修改成功");
                        UserModel account = PrefController.getAccount();
                        // The stored account is replaced only after the server confirms, so a
                        // failed save leaves the local copy unchanged.
                        account.setBody(clone);
                        PrefController.storageAccount(account);
                        finish();
                    } else {
                        ToastCtrl.getInstance().showToast(0, head.optString("error_msg"));
                    }
                } catch (Exception e) {
                    // On a parse failure the dialog is already dismissed, the screen stays open,
                    // and no toast is shown.
                    e.printStackTrace();
                }
                break;
        }
    }
}
