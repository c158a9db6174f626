/*
 * Hosts one profile-area fragment, chosen by the "title_type" intent extra, inside baseLayout.
 * onCreate sets the title bar and creates the fragment, then passes all intent extras to it as
 * arguments. After that, the activity forwards activity results and non-navigation clicks to
 * whichever fragment is current. A fragment can take over that role through setSelectedFragment.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.interfaces.BaseHandlerInterface;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.ui.fragment.BaseHandlerFragment;
import com.daldavan.shenzhenheadline.ui.fragment.ConvertFragment;
import com.daldavan.shenzhenheadline.ui.fragment.DailyShareFragment;
import com.daldavan.shenzhenheadline.ui.fragment.DiscipleFragment;
import com.daldavan.shenzhenheadline.ui.fragment.GoldMasterFragment;
import com.daldavan.shenzhenheadline.ui.fragment.InputInformationFragment;
import com.daldavan.shenzhenheadline.ui.fragment.InviteFragment;
import com.daldavan.shenzhenheadline.ui.fragment.MentoringFragment;
import com.daldavan.shenzhenheadline.ui.fragment.ProfileInfoFragment;
import com.daldavan.shenzhenheadline.ui.fragment.ReceiveDisciplesFragment;
import com.daldavan.shenzhenheadline.ui.fragment.ReserveZhiBoFragment;

public class FragmentContainerActivity extends BaseActivity implements BaseHandlerInterface {

    /**
     * The receiver of forwarded results and clicks. It is set in onCreate and may later be
     * replaced through setSelectedFragment.
     */
    private BaseHandlerFragment contentFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1 when the extra is absent, which opens ReceiveDisciplesFragment.
        int title_type = getIntent().getIntExtra("title_type", 1);
        switch (title_type) {
            case 1:
                initAction(1, "收徒赚钱", getIntent().getStringExtra("fromActivity"));
                contentFragment = new ReceiveDisciplesFragment();
                break;
            case 2:
                initAction(1, "", getIntent().getStringExtra("fromActivity"));
                contentFragment = new DailyShareFragment();
                break;
            case 3:
                initAction(1, "金牌师傅认证", getIntent().getStringExtra("fromActivity"));
                contentFragment = new GoldMasterFragment();
                break;
            case 4:
                initAction(1, "我的师父", getIntent().getStringExtra("fromActivity"));
                contentFragment = new MentoringFragment();
                break;
            case 5:
                initAction(1, "个人资料", getIntent().getStringExtra("fromActivity"));
                contentFragment = new ProfileInfoFragment();
                // Only the profile-info screen shows the second right icon; its clicks reach the
                // fragment through the default branch of onClick.
                ivActionRightTwo.setVisibility(View.VISIBLE);
                ivActionRightTwo.setImageResource(R.drawable.three_points);
                break;
            case 6:
                initAction(1, "直播预告", getIntent().getStringExtra("fromActivity"));
                contentFragment = new ReserveZhiBoFragment();
                break;
            case 7:
                initAction(1, "兑换提现", getIntent().getStringExtra("fromActivity"));
                contentFragment = new ConvertFragment();
                break;
            case 8:
                initAction(1, "邀请码", getIntent().getStringExtra("fromActivity"));
                contentFragment = new InviteFragment();
                break;
            case 9:
                initAction(1, "我的徒弟", getIntent().getStringExtra("fromActivity"));
                contentFragment = new DiscipleFragment();
                break;
            case 11:
                initAction(1, "报名", getIntent().getStringExtra("fromActivity"));
                contentFragment = new InputInformationFragment();
                break;
        }
        // Every launch extra, including title_type and fromActivity, becomes the fragment's
        // arguments, so fragments read their inputs from the same bundle that launched this
        // activity.
        contentFragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().replace(R.id.baseLayout
                , contentFragment).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the base handling, so results started from this activity still reach the
        // fragment that needs them.
        contentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setSelectedFragment(BaseHandlerFragment selectedFragment) {
        // Called through BaseHandlerInterface; after this, results and clicks go to the new
        // fragment instead of the one created in onCreate.
        contentFragment = selectedFragment;
    }

    @Override
    public void onClick(View v) {
        // Back views (left icon and left text) keep BaseActivity's handling. Every other clicked
        // view, including title-bar items, is passed to the current fragment.
        switch (v.getId()) {
            case R.id.ivActionLeft:
            case R.id.tvLeft:
                super.onClick(v);
                break;
            default:
                contentFragment.onClick(v);
        }
    }
}
