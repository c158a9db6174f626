/*
 * Shows invite-code help as a RecyclerView of five title and content items separated by
 * transparent 15-unit dividers. The first item's third value adds the invite code of the logged-in
 * account, and tapping that item copies the code to the clipboard. initData must run before
 * initView, because the adapter is built from itemBeen. Both the first item and the tap handler
 * dereference PrefController.getAccount(), so a logged-in account is required.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.InviteAdapter;
import com.daldavan.shenzhenheadline.interfaces.OnItemClickListener;
import com.daldavan.shenzhenheadline.model.ItemBean;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class InviteFragment extends BaseHandlerFragment {

    private ArrayList<ItemBean> itemBeen;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_invite, container, false);
        initData();
        initView(view);
        return view;
    }

    private void initData() {
        itemBeen = new ArrayList<>();
        // "0.##" drops trailing zeros: the global numbers are divided by 100f, so 100 becomes "1"
        // and 150 becomes "1.5".
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        // The invite code is read once here. The tap handler reads it again, so it copies whatever
        // the account holds at tap time.
        itemBeen.add(new ItemBean("什么是邀请码", getString(R.string.invite_content0, getString(R.string.app_name)), "点击复制邀请码 " + PrefController.getAccount().getBody().uInvite));
        // The content string mixes text with <br> and <img src=...> markup. Only the first item
        // has a third value; the others pass null.
        itemBeen.add(new ItemBean("邀请码怎么用", TextUtils.concat(getString(R.string.invite_content1_1), "<br><img src= 'pic_share_dialog'><br>", getString(R.string.invite_content1_2, getString(R.string.app_name)), "<br><img src= 'pic_master'>").toString(), null));
        // TEACHERMIN, TEACHERMAX and SECONDMAX are passed with 100, 500 and 400 as the second
        // argument to getGlobalNumber, then formatted into invite_content2.
        itemBeen.add(new ItemBean("邀请奖励", getString(R.string.invite_content2,
                decimalFormat.format(PrefController.getGlobalNumber("TEACHERMIN", 100) / 100f),
                decimalFormat.format(PrefController.getGlobalNumber("TEACHERMAX", 500) / 100f),
                decimalFormat.format(PrefController.getGlobalNumber("SECONDMAX", 400) / 100f)), null));
        itemBeen.add(new ItemBean("奖励到账", getString(R.string.invite_content3), null));
        itemBeen.add(new ItemBean("注意事项", getString(R.string.invite_content4), null));
    }

    private void initView(View view) {
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.rv_simple);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                getActivity(), DividerItemDecoration.VERTICAL);
        Drawable divider = ResLoader.getDrawable(R.drawable.transparent_divider_15);
        dividerItemDecoration.setDrawable(divider);
        recyclerView.addItemDecoration(dividerItemDecoration);
        InviteAdapter adapter = new InviteAdapter(getActivity(), itemBeen);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Only the first item, the one showing the invite code, reacts to taps.
                if (pos == 0) {
                    ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("Label", PrefController.getAccount().getBody().uInvite));
                    ToastCtrl.getInstance().showToast(Gravity.NO_GRAVITY, "邀请码复制成功");
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
