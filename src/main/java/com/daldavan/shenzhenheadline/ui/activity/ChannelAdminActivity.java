/*
 * Lets the user manage news channels: an editable DragGrid holds the chosen channels, and below it
 * one OtherGridView per category name from preferences holds the rest. Tapping a channel moves it
 * between grids. The item is snapshotted into an ImageView, and the channel is added hidden to the
 * target adapter. After a 50 ms delay the copy flies to the target's last visible cell, then the
 * adapters reveal the new item and drop the old one. The isMove flag blocks taps during a move,
 * and onPause rewrites the stored channels from every grid.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.OKHttpClient;
import com.daldavan.shenzhenheadline.utils.PrefController;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.widget.gridview.Channel;
import com.daldavan.shenzhenheadline.utils.widget.gridview.DragGrid;
import com.daldavan.shenzhenheadline.utils.widget.gridview.OtherGridView;
import com.daldavan.shenzhenheadline.utils.widget.gridview.adapter.DragAdapter;
import com.daldavan.shenzhenheadline.utils.widget.gridview.adapter.OtherAdapter;
import com.daldavan.shenzhenheadline.utils.widget.gridview.bean.ChannelManage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 频道管理
 */
public class ChannelAdminActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView tvEditOrDel;
    private DragGrid dgvRecommend;

    /**
     * Set at the start of every item click and cleared when a protected tap is rejected or a move
     * animation ends, so taps made while a channel is flying are ignored.
     */
    private boolean isMove = false;
    /**
     * When true, taps on the chosen grid send channels back to their category; when false, a tap
     * picks a tab and closes the activity.
     */
    private boolean canEdit = false;//能否编辑

    private List<Channel> userChannels;//用户已选中频道集合

    private DragAdapter recommendAdapter;//频道管理适配器

    /**
     * Keyed by category name, with the same keys as otherGridViewMap; moving a channel back looks
     * it up by channel.getType(), so a channel's type has to equal one of the names.
     */
    private Map<String, OtherAdapter> otherAdapterMap;

    //将选择自定义GridView置入map
    private Map<String, OtherGridView> otherGridViewMap;

    private TextView tvFirstChannelName;

    private LinearLayout llChannel;

    //储存自定义频道的类别type
    private List<String> names;

    /**
     * Removed from the chosen list in onPause before saving, together with freeChannel.
     */
    private Channel taskChannel;

    private Channel freeChannel;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAction(2, "频道管理", "");
        init();
    }

    private void init() {
        View rootView = LayoutInflater.from(this).inflate(R.layout.activity_channel_admin, baseLayout, false);
        ivActionRightTwo.setVisibility(View.VISIBLE);
        ivActionRightTwo.setImageResource(R.mipmap.ic_black_close);
        int padding5 = Utils.dip2px(5);
        ivActionRightTwo.setPadding(padding5, padding5, padding5, padding5);
        ivActionRightTwo.setOnClickListener(this);

        tvEditOrDel = (TextView) rootView.findViewById(R.id.tvEditOrDel);
        dgvRecommend = (DragGrid) rootView.findViewById(R.id.dgvRecommend);
        tvFirstChannelName = (TextView) rootView.findViewById(R.id.tvFirstChannelName);
        llChannel = (LinearLayout) rootView.findViewById(R.id.llChannel);

        tvEditOrDel.setOnClickListener(this);

        addToBase(rootView);
        // Must precede the DragAdapter construction, because initChannelList is what fills
        // userChannels.
        initChannelList();
        recommendAdapter = new DragAdapter(this, userChannels);//初始化已选频道适配器
        // The selectedChannel extra is an index into userChannels; if it is absent, the default of
        // -1 makes get() throw, the catch absorbs it, and no channel is marked selected.
        try{
            if(getIntent()!=null){
                recommendAdapter.setSelectedName(userChannels.get(getIntent().getIntExtra("selectedChannel",-1)).getName());

            }
        }catch(Exception e){
            e.printStackTrace();
        }
        dgvRecommend.setAdapter(recommendAdapter);
        dgvRecommend.setOnItemClickListener(this);
    }

    /**
     * 初始化频道列表
     */
    private void initChannelList() {
        // Fresh maps on each call; the category grids are appended to llChannel, so this is meant
        // to run once per activity.
        otherGridViewMap = new HashMap<>();
        otherAdapterMap = new HashMap<>();
        userChannels = ChannelManage.getManage().getUserChannel("1");//获取已选择的频道内容
        names = (List<String>) PrefController.loadObject2("Peking_cache", "channel_names");
        if (names == null) {
            names = new ArrayList<>();
        }
        boolean isFirstType = true;//Tab类别的第一个，不用在前面放个标题
        for (String name : names) {
            if (!isFirstType) {//不是第一个type，则要先添加类型名
                // Inflated without a parent and added directly, so a header appears between
                // consecutive category grids.
                View view = LayoutInflater.from(this).inflate(R.layout.channel_title, null);
                TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                tvTitle.setText(name);
                llChannel.addView(view);
            } else {
                isFirstType = false;
                tvFirstChannelName.setText(name);
            }
            //创建自定义频道表
            OtherGridView gridView = new OtherGridView(this);
            // Full-width grid with wrap-content height and four stretched columns, spaced 7 dp
            // apart.
            gridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            gridView.setTag(name);//方便在回调中获取对应的type
            gridView.setHorizontalSpacing(Utils.dip2px(7));
            gridView.setVerticalSpacing(Utils.dip2px(7));
            gridView.setNumColumns(4);
            gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
            // The adapter gets its own ArrayList, so adding and removing items in the grid does
            // not touch the list returned by ChannelManage.
            List<Channel> otherChannels = new ArrayList<>();
            otherChannels.addAll(ChannelManage.getManage().getUserChannel("0", name));
            OtherAdapter adapter = new OtherAdapter(this, otherChannels);
            otherAdapterMap.put(name, adapter);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(this);
            otherGridViewMap.put(name, gridView);
            llChannel.addView(gridView);
        }
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.tvEditOrDel) {
            if (canEdit) {
                recommendAdapter.setEdit(false);
                tvEditOrDel.setText("编辑");
                recommendAdapter.notifyDataSetChanged();
            } else {
                recommendAdapter.setEdit(true);
                tvEditOrDel.setText("完成");
                recommendAdapter.notifyDataSetChanged();
            }
            canEdit = !canEdit;
        } else if (viewId == R.id.ivActionRightTwo) {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Rewrites the whole channel store on every pause: it is cleared, then refilled with
            // the chosen channels first and each category's remaining channels after them.
            PrefController.changeTab=true;
            ChannelManage.getManage().deleteAllChannel();//删除数据库
            List<Channel> otherChannelLst = new ArrayList<>();//用来装所有type中的频道数据

            // The chosen list comes back from the adapter, so removing freeChannel and taskChannel
            // here changes that list itself.
            List<Channel> selectedChannelLst = recommendAdapter.getChannelLst();
            selectedChannelLst.remove(freeChannel);
            selectedChannelLst.remove(taskChannel);
            otherChannelLst.addAll(selectedChannelLst);


            for (String name : names) {
                otherChannelLst.addAll(otherAdapterMap.get(name).getChannnelLst());
            }
            ChannelManage.getManage().saveChannel(otherChannelLst);
            // Called only after saveChannel, so it runs on the stored list as rewritten above.
            OKHttpClient.setInterest();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
        // Each tap sets isMove, and every exit path has to clear it again or the grids stay
        // unresponsive.
        if (isMove) {
            return;
        }
        isMove = true;
        // dgvRecommend is the chosen grid; every other id belongs to a category OtherGridView
        // built in initChannelList.
        switch (parent.getId()) {
            case R.id.dgvRecommend:
                if (canEdit) {
                    if(position < 4) {//前4个频道不能删除
                        // No animation will run here to clear isMove, so it is reset before
                        // returning.
                        isMove = false;
                        return;
                    }
                    //把view转为ImageView用于动画
                    final ImageView moveUserImageView = getView(view);
                    if (moveUserImageView != null) {
                        TextView textView = (TextView) view.findViewById(R.id.tvName);
                        final int[] startLocation = new int[2];
                        textView.getLocationInWindow(startLocation);

                        final Channel channel = ((DragAdapter) parent.getAdapter()).getItem(position);//获取点击的频道内容
                        final OtherAdapter otherAdapter = otherAdapterMap.get(channel.getType());//获取与channel类别一样的其他的adapter
                        final OtherGridView otherGridView = otherGridViewMap.get(channel.getType());
                        //先隐藏其他频道中新加的频道（等动画执行完后再显示）
                        otherAdapter.setVisible(false);
                        //向其他频道中加数据
                        channel.setSelected(0);//把channel设为未选中状态
                        otherAdapter.addItem(channel);
                        // The 50 ms delay gives the grid time to lay out the new cell before its
                        // window location is read.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int[] endLocation = new int[2];
                                    //获取终点的坐标
                                    otherGridView.getChildAt(otherGridView.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                    MoveAnim(moveUserImageView, startLocation, endLocation, channel, dgvRecommend);//执行动画
                                    // Pairs with recommendAdapter.remove() in the animation end
                                    // listener, which drops this position once the flight is over.
                                    recommendAdapter.setRemove(position);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }, 50L);//延迟50毫秒
                    }
                    return;
                } else {

                    // Position 0 is returned unchanged and every other position is shifted by 2: a
                    // tap on position 3 returns selTab 5.
                    if (position == 0) {
                        setResult(RESULT_OK, new Intent().putExtra("selTab", position));
                    } else {
                        setResult(RESULT_OK, new Intent().putExtra("selTab", position + 2));
                    }

                }
                finish();
                break;
            default:
                //把view转为ImageView用于动画
                final ImageView moveOtherImageView = getView(view);
                if (moveOtherImageView != null) {
                    TextView textView = (TextView) view.findViewById(R.id.tvName);
                    final int[] startLocation = new int[2];
                    textView.getLocationInWindow(startLocation);
                    final Channel channel = ((OtherAdapter) parent.getAdapter()).getItem(position);//获取点击的频道内容
                    recommendAdapter.setVisible(false);
                    //添加到最后一个
                    channel.setSelected(1);
                    recommendAdapter.addItem(channel);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int[] endLocation = new int[2];
                                //获取终点的坐标
                                dgvRecommend.getChildAt(dgvRecommend.getLastVisiblePosition()).getLocationInWindow(endLocation);
                                // The tag is the category name set in initChannelList, which leads
                                // to the source grid and adapter.
                                String type = (String) parent.getTag();
                                OtherGridView gridView = otherGridViewMap.get(type);
                                OtherAdapter adapter = otherAdapterMap.get(type);
                                MoveAnim(moveOtherImageView, startLocation, endLocation, channel, gridView);//执行动画
                                // Marks the tapped position in the source category;
                                // adapter.remove() in the end listener takes it out.
                                adapter.setRemove(position);
                            } catch (Exception e) {
                            }
                        }
                    }, 50L);
                }
                break;
        }

    }

    /**
     * 点击ITEM移动动画
     *
     * @param clickGridView 当前点击的GRID
     */
    private void MoveAnim(final View moveView, int[] startLocation, int[] endLocation, final Channel moveChannel, final GridView clickGridView) {
        // Builds an overlay on the decor view, places the snapshot at its own window position, and
        // translates it from startLocation to endLocation over 300 ms.
        isMove = true;
        int[] initLocation = new int[2];
        //获取传递过来的VIEW坐标
        moveView.getLocationInWindow(initLocation);
        //得到要移动的VIEW,并放入对应的容器中
        final ViewGroup moveViewGroup = getMoveViewGroup();
        final View mMoveView = getMoveView(moveViewGroup, moveView, initLocation);
        //创建移动动画
        TranslateAnimation moveAnimation = new TranslateAnimation(startLocation[0], endLocation[0], startLocation[1], endLocation[1]);
        moveAnimation.setDuration(300L);//动画时间
        //动画配置
        AnimationSet moveAnimationSet = new AnimationSet(true);
        moveAnimationSet.setFillAfter(false);//动画效果执行完毕后，View对象不保留在终止的位置
        moveAnimationSet.addAnimation(moveAnimation);
        mMoveView.startAnimation(moveAnimationSet);
        moveAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isMove = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                moveViewGroup.removeView(mMoveView);
                OtherAdapter adapter = otherAdapterMap.get(moveChannel.getType());
                // A DragGrid source means the channel left the chosen grid, so its category
                // adapter shows the new item and the chosen adapter drops the marked one; any
                // other source is the reverse.
                if (clickGridView instanceof DragGrid) {
                    adapter.setVisible(true);
                    adapter.notifyDataSetChanged();
                    recommendAdapter.remove();
                } else {
                    recommendAdapter.setVisible(true);
                    recommendAdapter.notifyDataSetChanged();
                    adapter.remove();
                }
                // Clearing isMove here is what lets the next tap through.
                isMove = false;
            }
        });
    }

    /**
     * 获取移动的VIEW，放入对应ViewGroup布局容器
     */
    private View getMoveView(ViewGroup viewGroup, View view, int[] initLocation) {
        // The overlay is a LinearLayout at the window's top-left, so margins equal to the window
        // coordinates put the snapshot over the original item.
        int x = initLocation[0];
        int y = initLocation[1];
        viewGroup.addView(view);
        LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.leftMargin = x;
        mLayoutParams.topMargin = y;
        view.setLayoutParams(mLayoutParams);
        return view;
    }

    /**
     * 创建移动的ITEM对应的ViewGroup布局容器
     */
    private ViewGroup getMoveViewGroup() {
        //window中最顶层的view
        ViewGroup moveViewGroup = (ViewGroup) getWindow().getDecorView();
        // Each call adds a new full-size LinearLayout on top of the window's content, which gives
        // the flying snapshot a layer above every grid.
        LinearLayout moveLinearLayout = new LinearLayout(this);
        moveLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        moveViewGroup.addView(moveLinearLayout);
        return moveLinearLayout;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the close icon's click, so onClick's finish() handles it the same
        // way.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ivActionRightTwo.performClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 将Item的绘制缓存克隆为一个ImageView
     */
    private ImageView getView(View mView) {
        // The old cache is destroyed first so a fresh drawing is captured; createBitmap copies it,
        // so the image survives disabling the cache on the next line.
        mView.destroyDrawingCache();
        mView.setDrawingCacheEnabled(true);
        Bitmap cache = Bitmap.createBitmap(mView.getDrawingCache());
        mView.setDrawingCacheEnabled(false);
        ImageView mImageView = new ImageView(this);
        mImageView.setImageBitmap(cache);
        return (mImageView);
    }
}
