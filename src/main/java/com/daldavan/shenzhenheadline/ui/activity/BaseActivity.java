/*
 * Base for the app's screens. It builds a shared title bar and a content frame, sends title-bar
 * clicks to onClick, owns one progress dialog and acts as the default network callback. Subclasses
 * call super.onCreate first, inflate their content into baseLayout, attach it with addToBase and
 * then set up the bar with initAction. Every live instance is kept in the static acts list from
 * onCreate until onDestroy. Lifecycle hooks report page start and end to analytics and pass intent
 * data to the MLink router.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.app.Dialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.magicwindow.MLinkAPIFactory;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.interfaces.PekingStringCallBack;
import com.daldavan.shenzhenheadline.utils.DialogUtils;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Vector;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener, PekingStringCallBack {

    public static final String TITLE_TYPE = "title_type";
    public static final String ACTIVITY_FROM = "fromActivity";

    static {
        // Runs once when the class loads and enables vector drawables from resources for every
        // subclass.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Synchronized list of live screens: added in onCreate, removed in onDestroy.
     */
    public static Vector<BaseActivity> acts = new Vector<>();
    public TextView shtext;
    public TextView tvTitle;
    public ImageView ivActionLeft;
    public TextView tvLeft, tvRight;
    public ImageView ivActionRightOne;
    public ImageView ivActionRightTwo;
    public RelativeLayout actionHome;
    public FrameLayout baseLayout;
    public LinearLayout llSearch;
    public View viewLine;

    private Dialog progressDialog;
    /**
     * The last type passed to initAction.
     */
    public int actionType = 0;
    public boolean willFinish = false;
    /**
     * Created during construction, so it posts to the thread the activity was built on.
     */
    public Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layout must be set before the lookups below. Subclasses use these fields right
        // after super.onCreate.
        setContentView(R.layout.activity_base);
        actionHome = (RelativeLayout) findViewById(R.id.action_home);
        tvLeft = (TextView) findViewById(R.id.tvLeft);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvRight = (TextView) findViewById(R.id.tvRight);
        shtext = (TextView) findViewById(R.id.shtext);

        ivActionLeft = (ImageView) findViewById(R.id.ivActionLeft);

        llSearch = (LinearLayout) findViewById(R.id.ll_search);

        ivActionRightOne = (ImageView) findViewById(R.id.ivActionRightOne);
        ivActionRightTwo = (ImageView) findViewById(R.id.ivActionRightTwo);
        baseLayout = (FrameLayout) findViewById(R.id.baseLayout);
        // All bar clicks come to onClick. Subclasses override it and pass ids they do not handle
        // back to super.
        ivActionLeft.setOnClickListener(this);
        tvLeft.setOnClickListener(this);
        ivActionRightOne.setOnClickListener(this);
        ivActionRightTwo.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        progressDialog = DialogUtils.createProgressDialog(this);

        viewLine = findViewById(R.id.line_title_bar);
        acts.add(this);
    }

    protected boolean enableSlideClose() {
        // Allows slide-to-close only when this screen is not the root of its task.
        return !isTaskRoot();
    }

    public void addToBase(View view) {
        // The added content fills baseLayout in both directions.
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        baseLayout.addView(view);
    }

    public void initAction(int type, String title) {
        initAction(type, title, null);
    }

    public void initAction(int type, String title, String tips) {
        initAction(type, title, tips, null);
    }

    public void initAction(int type, String title, String tips, String secondRight) {
        initAction(type, title, tips, secondRight, 0, 0);
    }

    /**
     * The type decides which bar views are shown. Views a type does not touch keep their layout
     * visibility, and types 3 and 4 never change actionHome. For example, type 4 shows tips as the
     * left text and sets rightOne and rightTwo as icon resources. The shorter overloads pass null
     * for text and 0 for icons.
     */
    public void initAction(int type, String title, String tips, String secondRight, int rightOne, int rightTwo) {
        actionType = type;
        tvTitle.setText(title);
        switch (type) {
            case -1:
                actionHome.setVisibility(View.GONE);
                break;
            case 0:
                actionHome.setVisibility(View.VISIBLE);
                ivActionLeft.setVisibility(View.VISIBLE);
                ivActionRightOne.setVisibility(View.VISIBLE);
                ivActionRightTwo.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                break;
            case 1:
                actionHome.setVisibility(View.VISIBLE);
                tvLeft.setVisibility(View.VISIBLE);
                tvLeft.setText(tips);
                ivActionRightOne.setVisibility(View.GONE);
                ivActionRightTwo.setVisibility(View.GONE);
                viewLine.setVisibility(View.VISIBLE);
                break;
            case 2:
                actionHome.setVisibility(View.VISIBLE);
                ivActionLeft.setVisibility(View.GONE);
                shtext.setVisibility(View.GONE);
                ivActionRightOne.setVisibility(View.GONE);
                ivActionRightTwo.setVisibility(View.GONE);
                viewLine.setVisibility(View.VISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                break;
            case 3:
                tvLeft.setVisibility(View.VISIBLE);
                tvLeft.setText(tips);
                tvRight.setVisibility(View.VISIBLE);
                tvRight.setText(secondRight);
                ivActionRightOne.setVisibility(View.GONE);
                ivActionRightTwo.setVisibility(View.GONE);
                viewLine.setVisibility(View.VISIBLE);
                break;
            case 4:
                tvLeft.setVisibility(View.VISIBLE);
                tvLeft.setText(tips);
                ivActionRightOne.setVisibility(View.VISIBLE);
                ivActionRightTwo.setVisibility(View.VISIBLE);
                ivActionRightOne.setImageResource(rightOne);
                ivActionRightTwo.setImageResource(rightTwo);
                viewLine.setVisibility(View.VISIBLE);
                break;
            case 10:
                actionHome.setVisibility(View.VISIBLE);
                shtext.setVisibility(View.VISIBLE);
                ivActionLeft.setVisibility(View.GONE);
                ivActionRightOne.setVisibility(View.VISIBLE);
                ivActionRightTwo.setVisibility(View.VISIBLE);
                viewLine.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when the input method is active and a hide was requested for the view's
     * window.
     */
    public boolean hideKeyboard(View view) {
        if (view != null) {
            InputMethodManager manager = (InputMethodManager) view
                    .getContext().getSystemService(INPUT_METHOD_SERVICE);
            if (manager.isActive()) {
                manager.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);// 强制隐藏键盘
                return true;
            }
        }
        return false;
    }

    public void showProgressDialog() {
        try {
            // Checking isShowing avoids showing the same dialog twice. Exceptions from show or
            // dismiss are only printed.
            if (!progressDialog.isShowing())
                progressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(String response, int ReqType) {

    }

    @Override
    public void onError(Exception e, int ReqType) {
        // The same network-error toast for every request type, and a progress dialog shown for the
        // request is closed. Subclasses that do not override this get no other error handling.
        dismissProgressDialog();
        ToastCtrl.getInstance().showToast(0, "网络错误");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start. Intent data goes to the MLink router; without data, checkYYB is
        // called instead.
        Uri uri = getIntent().getData();
        if (uri != null) {
            MLinkAPIFactory.createAPI(this).router(uri);
        } else {
            MLinkAPIFactory.createAPI(this).checkYYB();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These calls pair with the onPause calls, keyed by the concrete class name.
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        try {
            // Removes the screen from acts and stops the shared ImageLoader before
            // super.onDestroy. Any failure is caught so super still runs.
            acts.remove(this);
            ImageLoader.getInstance().stop();
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is turned into a left-button click so each screen
        // handles it in onClick, and it is not passed to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ivActionLeft.performClick();
            return false;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The left icon and the left text both close the screen.
            case R.id.ivActionLeft:
            case R.id.tvLeft:
                close();
                break;
        }
    }

    public void close() {
        // On API 21 and above, finishAfterTransition lets any exit transition play before the
        // screen finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    /**
     * Empty hook that subclasses may override to receive a picture file.
     */
    public void refreshPic(File pic) {

    }
}
