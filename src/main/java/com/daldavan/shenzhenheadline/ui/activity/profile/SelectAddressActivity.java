/*
 * Lists the addresses passed in under "moreAddress" and returns the tapped one to the caller as
 * "oneAddress" with RESULT_OK. An anonymous PekingBaseAdapter subclass shows the name, phone and
 * address of each row through its own holder type. The title is left empty.
 */
package com.daldavan.shenzhenheadline.ui.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.adapter.PekingBaseAdapter;
import com.daldavan.shenzhenheadline.model.AddressClass;
import com.daldavan.shenzhenheadline.ui.activity.BaseActivity;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;

import java.util.ArrayList;

public class SelectAddressActivity extends BaseActivity {

    /**
     * The same list backs both the adapter and the click lookup, so row position i maps to element
     * i.
     */
    private ArrayList<AddressClass.BodyBean.MoreAddressBean> moreAddress;
    private ListView lvAddress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        moreAddress = getIntent().getParcelableArrayListExtra("moreAddress");
        initAction(1, "", getIntent().getStringExtra("fromActivity"));
        lvAddress = new ListView(this);
        // A one-pixel divider height is set together with the drawable, so every row is separated
        // by the gray line.
        lvAddress.setDividerHeight(1);
        lvAddress.setDivider(ResLoader.getDrawable(R.drawable.gray_divider));
        addToBase(lvAddress);
        PekingBaseAdapter<AddressClass.BodyBean.MoreAddressBean> adapter = new PekingBaseAdapter<AddressClass.BodyBean.MoreAddressBean>(this, R.layout.list_item_address, moreAddress) {
            @Override
            protected MyViewHolder getHolder(View view) {
                MyViewHolder holder = new MyViewHolder();
                holder.tvName = (TextView) view.findViewById(R.id.tv_address_name);
                holder.tvPhone = (TextView) view.findViewById(R.id.tv_address_phone);
                holder.tvAddress = (TextView) view.findViewById(R.id.tv_address);
                return holder;
            }

            @Override
            protected void initData(AddressClass.BodyBean.MoreAddressBean item, PekingViewHolder holder, int position) {
                // The cast holds because this adapter's getHolder only ever returns MyViewHolder.
                MyViewHolder vHolder = (MyViewHolder) holder;
                vHolder.tvName.setText(item.getName());
                vHolder.tvPhone.setText(item.getPhone());
                vHolder.tvAddress.setText(item.getAddress());
            }

            // Holds the three text views for one row, so a bind sets text without searching the
            // layout again.
            class MyViewHolder extends PekingBaseAdapter.PekingViewHolder {
                TextView tvName;
                TextView tvPhone;
                TextView tvAddress;
            }
        };
        lvAddress.setAdapter(adapter);
        lvAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("oneAddress", moreAddress.get(position)));
                finish();
            }
        });
    }
}
