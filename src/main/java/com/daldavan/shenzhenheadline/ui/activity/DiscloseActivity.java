/*
 * Hosts DiscloseFragment in the base layout and passes this activity's intent extras to it as
 * arguments.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.interfaces.BaseHandlerInterface;
import com.daldavan.shenzhenheadline.ui.fragment.BaseHandlerFragment;
import com.daldavan.shenzhenheadline.ui.fragment.DiscloseFragment;

/**
 * 爆料界面
 */
public class DiscloseActivity extends BaseActivity implements BaseHandlerInterface {
    private DiscloseFragment fragmentContent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(-1, "");
        fragmentContent = new DiscloseFragment();
        fragmentContent.setArguments(getIntent().getExtras());
        // replace removes any fragment already in that container before adding this one.
        getSupportFragmentManager().beginTransaction().replace(R.id.baseLayout, fragmentContent).commit();
    }

    @Override
    public void setSelectedFragment(BaseHandlerFragment selected) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (fragmentContent != null) {
            // Results delivered to this activity are forwarded to the fragment so it can handle
            // them.
            fragmentContent.onActivityResult(requestCode, resultCode, data);
        }
    }
}
