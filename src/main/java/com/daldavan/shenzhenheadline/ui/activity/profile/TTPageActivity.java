/*
 * Shows the activity_splash layout inside the base layout under a title bar, with no data loading
 * or interaction of its own.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;

public class TTPageActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated unattached so addToBase decides where it goes.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_splash,baseLayout,false);
        initAction(1,"头条封面",getIntent().getStringExtra("fromActivity"));
        addToBase(view);
    }
}
