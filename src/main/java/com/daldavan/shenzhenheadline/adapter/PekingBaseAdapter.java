/*
 * Base ListView adapter that leaves row building to subclasses. getView inflates the layout only
 * when no recycled row is passed, asks getHolder for a holder and keeps it in the row tag, then
 * calls initData with the list element and the row position. setChangePos adds changePos extra
 * rows to the count and shifts positions from sign onward back by the same amount when reading the
 * list.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daldavan.shenzhenheadline.utils.Utils;

import java.util.List;

public abstract class PekingBaseAdapter<T> extends BaseAdapter {

    private LayoutInflater inflater;

    private int resId;

    private List<T> list;

    private T obj;

    public void setList(List<T> list) {
        this.list = list;
    }

    public PekingBaseAdapter() {

    }

    public PekingBaseAdapter(Context context, int res, List<T> list) {
        this.inflater = LayoutInflater.from(context);
        this.resId = res;
        this.list = list;
    }

    public PekingBaseAdapter(Context context, int res, List<T> list, T obj) {
        this.inflater = LayoutInflater.from(context);
        this.resId = res;
        this.list = list;
        this.obj = obj;
    }

    public List<T> getDataList() {
        return list;
    }

    public T getObj() {
        return obj;
    }

    private int sign = 0;

    private int changePos = 0;

    public void setChangePos(int sign, int changePos) {
        this.sign = sign;
        this.changePos = changePos;
    }

    public int[] getChangePos() {
        return new int[]{sign, changePos};
    }

    /**
     * When Utils.checkCollect rejects the list at index 0 the count is zero. Otherwise it is the
     * list size plus changePos, so five items with changePos 1 give six rows.
     */
    @Override
    public int getCount() {

        return !Utils.checkCollect(list, 0) ? 0 : list.size() + changePos;

    }

    @Override
    public Object getItem(int i) {

        return null;
    }

    @Override
    public long getItemId(int i) {

        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup parent) {
        PekingViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(resId, parent, false);
            holder = getHolder(view);
            view.setTag(holder);
        } else {
            holder = (PekingViewHolder) view.getTag();
        }

        // Example: sign 2 and changePos 1 map positions 0 and 1 to themselves and position 5 to
        // list index 4. initData still gets the row position i, not the list index.
        initData(list.get(changePos != 0 && i >= sign ? i - changePos : i), holder, i);

        return view;

    }

    protected abstract void initData(T entity, PekingViewHolder holder, int i);

    protected abstract PekingViewHolder getHolder(View view);

    //定义viewHolder
    public class PekingViewHolder {

    }

}
