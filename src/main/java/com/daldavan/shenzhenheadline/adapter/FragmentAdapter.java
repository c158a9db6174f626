/*
 * Supplies a fixed list of BaseHandlerFragment pages to a ViewPager. getItemPosition reports
 * POSITION_NONE for any fragment no longer in the list, so after the list changes and
 * notifyDataSetChanged runs, removed pages are dropped. getItemId uses the fragment's hashCode, so
 * a new fragment object at an old index gets a new id instead of being matched to the page cached
 * there.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.daldavan.shenzhenheadline.ui.fragment.BaseHandlerFragment;
import com.daldavan.shenzhenheadline.utils.Utils;

import java.util.List;

/**
 * viewpager 可刷新的 adapter
 */
public class FragmentAdapter extends FragmentPagerAdapter {
    private final List<BaseHandlerFragment> fragments;

    public FragmentAdapter(FragmentManager fm, List<BaseHandlerFragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The count is the list size only when Utils.checkCollect accepts the list, otherwise 0.
        return Utils.checkCollect(fragments, 0)
                ? fragments.size()
                : 0;
    }


    @Override
    public int getItemPosition(Object object) {
        int location = fragments.indexOf(object);
        return location == -1
                ? POSITION_NONE
                : location;
    }

    @Override
    public long getItemId(int position) {
        // An out-of-range position or a null entry throws inside this block. The exception is
        // caught and -1 is returned.
        try {
            return fragments.get(position).hashCode();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
