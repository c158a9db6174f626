/*
 * Shows the about screen: sets up the inherited action bar with its title and the back label, then
 * adds the about layout to the base container.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;

public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(1, "关于我们","设置");
        addToBase(LayoutInflater.from(this).inflate(R.layout.activity_about_us, null));

    }
}
