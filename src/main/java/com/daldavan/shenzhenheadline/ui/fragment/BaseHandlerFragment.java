/*
 * Base for fragments that report themselves to their host activity as the one to receive back
 * presses. It turns view creation and setUserVisibleHint calls into two callbacks:
 * onFragmentFirstVisible, fired once, and onFragmentVisibleChange, fired on each show or hide. The
 * host must implement BaseHandlerInterface, which onCreate checks and onStart then uses to hand
 * over this fragment. It also supplies empty defaults for the network callback, refresh and click
 * interfaces, except that onError shows a toast.
 */
package com.daldavan.shenzhenheadline.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.daldavan.shenzhenheadline.interfaces.BaseHandlerInterface;
import com.daldavan.shenzhenheadline.interfaces.IRefresh;
import com.daldavan.shenzhenheadline.interfaces.PekingStringCallBack;
import com.daldavan.shenzhenheadline.utils.ToastCtrl;

import java.io.File;
import java.lang.reflect.Field;

/**
 * 点击返回键，首先会传入Activity中处理，在这里会通知所有的Fragment
 * 传递给最前面的Fragment优先处理，让Fragment去决定是否处理该HandleKey事件
 * 返回true表示Fragment处理了该事件，那么Activity将不会做处理，如果返回false，
 * 则代表不处理该事件，Activity会继续处理该事件
 * <p>
 * 在onStart方法中通知Activity新的Fragment被选中，
 * 告知Activity应该把事件传递给谁
 */

public abstract class BaseHandlerFragment extends Fragment implements PekingStringCallBack, IRefresh, View.OnClickListener {
    /**
     * The host activity as BaseHandlerInterface. It stays null for EmptyFragment, which onStart
     * also skips, so that case never dereferences it.
     */
    protected BaseHandlerInterface mBaseHandledInterface;
    //缓存一个布局，
    private View rootView;
    /**
     * Last reported visibility, so that onFragmentVisibleChange(false) fires only after a true.
     */
    private boolean isFragmentVisible;
    private boolean isFirstEnter = true;
    private boolean isReuseView = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // A host activity that does not implement the interface makes creation fail with
        // ClassCastException.
        if (getActivity() instanceof BaseHandlerInterface) {
            if (!(this.getClass().getName().equals(EmptyFragment.class.getName())))
                mBaseHandledInterface = (BaseHandlerInterface) getActivity();
        } else {
            throw new ClassCastException("Hosting Activity must implement BackHandledInterface");
        }
    }

    public abstract boolean onBackPressed();

    @Override
    public void onStart() {
        super.onStart();
        //告诉Activity当前Fragment，让Activity来保存
        if (!(this.getClass().getName().equals(EmptyFragment.class.getName())))
            mBaseHandledInterface.setSelectedFragment(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        try {
            // Clears the support Fragment's private child manager field by reflection after
            // detach. If no field has that name, detaching throws RuntimeException.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Before onViewCreated records a view, hints are only stored by super. onViewCreated later
        // reads getUserVisibleHint and fires the callbacks then.
        if (rootView == null) {
            return;
        }
        //This fragment become visible.
        if (isFirstEnter && isVisibleToUser) {
            onFragmentFirstVisible();
            //use for switch operate,eg:ViewPage
            isFirstEnter = false;
        }
        // A visible hint reports true every time, even when the fragment is already visible.
        if (isVisibleToUser) {
            isFragmentVisible = true;
            onFragmentVisibleChange(isFragmentVisible);
            return;
        }
        // A hidden hint reports false only if the fragment was marked visible, so repeated hides
        // or an initial hide report nothing.
        if (isFragmentVisible) {
            isFragmentVisible = false;
            onFragmentVisibleChange(isFragmentVisible);
        }
    }

    /**
     * {@link #rootView} 缓存一个布局view，
     * {@link #isReuseView} 标致重用
     * {@link #isFirstEnter} 第一次可见,不论Fragment显示或隐藏多次切换，第一次可见均为一次
     * {@link #isFragmentVisible} 不是第一次可见，显示或隐藏之间的切换，可被多次调用
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The view is recorded whenever none is cached. Later recreations do not replay the
        // first-visible logic.
        if (null == rootView) {
            rootView = view;
            if (getUserVisibleHint()) {
                if (isFirstEnter) {
                    onFragmentFirstVisible();
                    isFirstEnter = false;
                }
                onFragmentVisibleChange(true);
                isFragmentVisible = true;
            }
        }
        // isReuseView chooses whether super receives the cached rootView or the incoming view;
        // subclasses change it through reuseView.
        super.onViewCreated(isReuseView ? rootView : view, savedInstanceState);
    }

    /**
     * 设置是否重用缓存的根布局 {@link #rootView}
     *
     * @param isReuse true 表示重用
     */
    protected void reuseView(boolean isReuse) {
        isReuseView = isReuse;
    }

    /**
     * 第一次可见时调用
     */
    protected void onFragmentFirstVisible() {

    }

    /**
     * 可见性变化时调用
     */
    protected void onFragmentVisibleChange(boolean isVisible) {

    }

    protected boolean isFragmentVisible() {
        return isFragmentVisible;
    }

    /**
     * To initialize the valiable that shoukd be initialize when Fragment is finished.
     */
    private void resetVariable() {
        // Called from onDestroy, so if the same instance gets a view again, onFragmentFirstVisible
        // fires again.
        isFirstEnter = true;
        isReuseView = true;
        isFragmentVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // isFirstEnter survives this, so only onDestroy re-arms the first-visible callback.
        rootView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetVariable();
    }


    @Override
    public void onSuccess(String response, int requestType) {

    }

    @Override
    public void onError(Exception e, int requestType) {
        // Subclasses that call super show this toast for every failed request.
        e.printStackTrace();
        ToastCtrl.getInstance().showToast(0, "网络错误");
    }

    public void refreshPic(File f) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefresh() {
    }
}
