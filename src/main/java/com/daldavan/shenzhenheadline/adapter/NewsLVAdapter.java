/*
 * Binds news items into list rows and also handles a batch of native express ads, multi-select for
 * deletion and a refresh prompt shown inside one row. getHolder finds the views once per inflated
 * row and sizes the thumbnails and the video or big-picture area from the screen width. initData
 * rebinds every view on each display, picking a video, big-picture, three-picture, single-picture
 * or text-only layout, a tag and the publisher, date and visit footer. renderQQAD asks the ad
 * manager for ads, and onADLoaded stores them and refreshes so rows listed in adLocations show the
 * ad at the matching index. Checkbox changes reach deleteIds through onCheckedChanged, keyed by
 * the news id kept as each checkbox's tag.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;

import com.daldavan.shenzhenheadline.PekingApplication;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.interfaces.IClickRefresh;
import com.daldavan.shenzhenheadline.model.NewsModel;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.daldavan.shenzhenheadline.utils.StringUtils;
import com.daldavan.shenzhenheadline.utils.Utils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.CustomTextView;
import com.huajiao.sdk.hjbase.utils.NumberUtils;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * ListView 的适配器
 */

public class NewsLVAdapter extends PekingBaseAdapter<NewsModel.NewsBody.BaseNews> implements CompoundButton.OnCheckedChangeListener, NativeExpressAD.NativeExpressADListener {

    private static final String TAG = "NewsLVAdapter";
    /**
     * QQ广告的数量
     */
    private static final int AD_COUNT = 10;
    /**
     * First element of Utils.getDensity(), used below as the width that all thumbnail and video
     * sizes are scaled from.
     */
    private final float screenWidth = Utils.getDensity()[0];
    /**
     * 是否显示多选框
     */
    public boolean showCheckable;
    /**
     * 是否显示 QQ 广告
     */
    public boolean showQQAd;
    /**
     * 显示QQ广告的位置
     */
    public List<Integer> adLocations = new ArrayList<>();
    /**
     * 存放 已选择要删除的新闻
     */
    public Set<String> deleteIds = new LinkedHashSet<>();
    /**
     * 置顶新闻id
     */
    private Set<String> topIds = new LinkedHashSet<>();
    /**
     * 根据 typeId 改变 变量
     */
    private String typeId = "";
    /**
     * typeId 缓存 （当新闻 isVideo 为 1 时重新设置 typeId 恢复时 不在从 请求的数据中获取）
     */
    private String typeIdCache = "0";
    /**
     * 请求的 url 地址
     */
    private String urlLike = null;
    /**
     * QQ广告
     */
    private List<NativeExpressADView> nativeExpressADViews;
    /**
     * QQ广告的管理器
     */
    private final NativeExpressAD mADManager;
    /**
     * 设置需要刷新的 pos 值（0代表不显示）
     */
    private int refPos = 0;
    /**
     * 下拉刷新接口
     */
    private IClickRefresh onClickRefresh;

    /**
     * Returns the set itself, so callers add top ids to it directly and the next bind sees them.
     */
    public Set<String> getTopIds() {
        return topIds;
    }

    /**
     * The field is read only when a prompt is clicked, so it may be set after rows already exist.
     */
    public void setOnClickRefresh(IClickRefresh onClickRefresh) {
        this.onClickRefresh = onClickRefresh;
    }

    public NewsLVAdapter(Context context, int layoutResource, List<NewsModel.NewsBody.BaseNews> datas) {
        super(context, layoutResource, datas);
        ADSize adSize = new ADSize(ADSize.FULL_WIDTH, ADSize.FULL_WIDTH);
        // The manager asks for full-width ads using two keys from string resources and reports
        // back to this adapter. Nothing is requested until renderQQAD runs.
        mADManager = new NativeExpressAD(context, adSize, context.getString(R.string.qq_ad_key), context.getString(R.string.qq_ad_native_express), this);
    }

    /**
     * 渲染 广告
     */
    public void renderQQAD() {
        // Results arrive later through onADLoaded or onNoAD. Rows bound before then show no ad.
        mADManager.loadAD(AD_COUNT);
    }

    /**
     * Both fields are set because initData overwrites typeId for video items and restores it from
     * typeIdCache on the next non-video row.
     */
    public void setType(String typeId) {
        this.typeId = typeId;
        this.typeIdCache = typeId;
    }

    public void setUrlLike(String urlLike) {
        this.urlLike = urlLike;
    }

    /**
     * The prompt appears on the row whose position minus getChangePos()[1] equals this value, and
     * only for a getNewsList url.
     */
    public void setRefPos(int refPos) {
        this.refPos = refPos;
    }

    @Override
    protected PekingViewHolder getHolder(View convertView) {
        NewsViewHolder holder = new NewsViewHolder();
        holder.showRefresh = (TextView) convertView.findViewById(R.id.tv_show_refresh);
        holder.fl_express_ad_container = (FrameLayout) convertView.findViewById(R.id.fl_express_ad_container);
        holder.iv_news_big = (ImageView) convertView.findViewById(R.id.iv_news_big);
        holder.jc_video_player = (JZVideoPlayerStandard) convertView.findViewById(R.id.jc_video_player);
        // Set once per holder, since the scale type does not change between items.
        holder.jc_video_player.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        holder.tv_item_news_title = (TextView) convertView.findViewById(R.id.tv_item_news_title);
        holder.tv_item_news_content = (TextView) convertView.findViewById(R.id.tv_item_news_content);
        holder.ll_three_pics_group = (LinearLayout) convertView.findViewById(R.id.ll_three_pics_group);
        holder.tv_item_news_tag = (CustomTextView) convertView.findViewById(R.id.tv_item_news_tag);
        holder.tv_item_news_publisher = (CustomTextView) convertView.findViewById(R.id.tv_item_news_publisher);
        holder.tv_item_news_data = (CustomTextView) convertView.findViewById(R.id.tv_item_news_data);
        holder.tv_item_news_visit = (CustomTextView) convertView.findViewById(R.id.tv_item_news_visit);
        holder.iv_item_news_visit = (ImageView) convertView.findViewById(R.id.iv_item_news_visit);
        holder.iv_news_single = (ImageView) convertView.findViewById(R.id.iv_news_single);
        holder.iv_news1 = (ImageView) convertView.findViewById(R.id.iv_news_3_1);
        holder.iv_news2 = (ImageView) convertView.findViewById(R.id.iv_news_3_2);
        holder.iv_news3 = (ImageView) convertView.findViewById(R.id.iv_news_3_3);
        holder.viewAbovePic = convertView.findViewById(R.id.view_above_pic);
        holder.cb_news = (CheckBox) convertView.findViewById(R.id.cb_news);
        // One listener per holder. It looks up onClickRefresh at click time, so a null callback
        // makes the click do nothing.
        holder.showRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (onClickRefresh != null) {
                    onClickRefresh.onRefresh();
                }
            }
        });
        // Each small picture is 324/1080 of the width, and its height is two thirds of the
        // truncated width. For example, a width of 1080 gives 324 by 216, and 720 gives 216 by
        // 144.
        float pic_single_w = screenWidth * 324f / 1080;
        holder.iv_news1.getLayoutParams().width = (int) pic_single_w;
        holder.iv_news1.getLayoutParams().height = (int) pic_single_w * 2 / 3;
        holder.iv_news2.getLayoutParams().width = (int) pic_single_w;
        holder.iv_news2.getLayoutParams().height = (int) pic_single_w * 2 / 3;
        holder.iv_news3.getLayoutParams().width = (int) pic_single_w;
        holder.iv_news3.getLayoutParams().height = (int) pic_single_w * 2 / 3;
        holder.iv_news_single.getLayoutParams().width = (int) pic_single_w;
        holder.iv_news_single.getLayoutParams().height = (int) pic_single_w * 2 / 3;
        //视频/大图 高度
        int video_big_h = (int) ((screenWidth - ResLoader.getDimention(R.dimen.padding_normal) * 2) * 35 / 69f);
        holder.iv_news_big.getLayoutParams().height = video_big_h;
        holder.jc_video_player.getLayoutParams().height = video_big_h;
        holder.viewAbovePic.getLayoutParams().height = video_big_h;
        return holder;
    }

    @Override
    protected void initData(final NewsModel.NewsBody.BaseNews data, PekingViewHolder pekingViewHolder, final int position) {
        NewsViewHolder holder = (NewsViewHolder) pekingViewHolder;
        try {
            // Releases any player left on the recycled row before it is set up again. Exceptions
            // are ignored so binding continues.
            holder.jc_video_player.release();
        } catch (Exception ignored) {}

        // 当新闻的 isVideo 为 1 时 typeId 设置为 2 适配视频列表的 Item
        typeId = "1".equals(data.isVideo) ? "2" : typeIdCache;
        // The container is cleared first so a recycled row never keeps another position's ad.
        // Adding a view that still has a parent throws IllegalStateException, which the catch
        // below absorbs.
        holder.fl_express_ad_container.removeAllViews();
        try {
            // An ad is shown only when ads are enabled, this position is listed, and ads have
            // arrived.
            if (showQQAd && adLocations.contains(position)) {
                if (Utils.checkCollect(nativeExpressADViews, 0)) {
                    // binarySearch assumes adLocations is sorted ascending. The index it finds
                    // picks the ad view at the same index, so the ad list and the location list
                    // are paired by order.
                    int indexOfList = Collections.binarySearch(adLocations, position);
                    if (indexOfList >= 0 && indexOfList < nativeExpressADViews.size()) {
                        holder.fl_express_ad_container.addView(nativeExpressADViews.get(indexOfList));
                        nativeExpressADViews.get(indexOfList).render();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // All four conditions must hold. A null or empty urlLike, a refPos of 0 or an offset
        // position that does not match hides the prompt.
        if (!StringUtils.isEmpty(urlLike) && urlLike.contains("getNewsList") && refPos > 0 && position - getChangePos()[1] == refPos) {
            holder.showRefresh.setVisibility(View.VISIBLE);
            // The "already read" text is replaced only when readTime parses to a non-zero value.
            // Otherwise the view keeps whatever text it had.
            if (NumberUtils.parseLong(data.readTime, 0) != 0) {
                holder.showRefresh.setText(PekingApplication.getPekingAppContext().getString(R.string.already_read, Utils.getPastTime(data.readTime)));
            }
        } else {
            holder.showRefresh.setVisibility(View.GONE);
        }
        // The tag is set before setChecked so that any callback from the listener this row already
        // carries acts on this row's news id.
        holder.cb_news.setTag(R.string.position, data.newsId);
        holder.cb_news.setVisibility(showCheckable ? View.VISIBLE : View.GONE);
        // Because the checked state mirrors membership in deleteIds, a callback fired here adds an
        // id already present or removes one already absent, leaving the set unchanged.
        holder.cb_news.setChecked(deleteIds.contains(data.newsId));
        holder.cb_news.setOnCheckedChangeListener(this);
        // typeId "1" or "2" selects the video layout. Any other value, including the default cache
        // value "0", selects the picture layouts.
        switch (typeId) {
            case "1":
            case "2":
                // 视频列表
                holder.jc_video_player.setVisibility(View.VISIBLE);
                holder.iv_news_big.setVisibility(View.GONE);
                holder.iv_news_single.setVisibility(View.GONE);
                holder.ll_three_pics_group.setVisibility(View.GONE);
                holder.jc_video_player.setUp(data.detailLink, JZVideoPlayer.SCREEN_WINDOW_LIST, "");
                if (Utils.checkCollect(data.newsPic, 0)) {
                    PekingImageLoader.displayImage( data.newsPic.get(0), holder.jc_video_player.thumbImageView, R.drawable.button_transparent_shape);
                } else {
                    holder.jc_video_player.thumbImageView.setImageResource(R.drawable.button_transparent_shape);
                }
                // Video titles may wrap to at most two lines and carry no minimum.
                holder.tv_item_news_title.setMaxLines(2);
                holder.tv_item_news_title.setMinLines(0);
                break;
            default:
                // 非视频列表
                // 显示图片相关
                holder.jc_video_player.setVisibility(View.GONE);
                //图片
                if (Utils.checkCollect(data.newsPic, 0)) {
                    /**
                     * 判断是否是大图
                     */
                    if ("1".equals(data.bigpic) || "1".equals(data.bigPic)) {
                        holder.iv_news_big.setVisibility(View.VISIBLE);
                        holder.iv_news_single.setVisibility(View.GONE);
                        //只显示标题-大图需要显示全部
                        holder.tv_item_news_title.setMaxLines(Integer.MAX_VALUE);
                        holder.tv_item_news_title.setMinLines(0);
                        holder.ll_three_pics_group.setVisibility(View.GONE);
                        PekingImageLoader.displayImage( data.newsPic.get(0), holder.iv_news_big, R.mipmap.ic_place_h_l);
                    } else if (Utils.checkCollect(data.newsPic, 2)) {
                        /**
                         * 否则如果至少有3张图，则显示前3张图
                         */
                        holder.iv_news_big.setVisibility(View.GONE);
                        holder.iv_news_single.setVisibility(View.GONE);
                        holder.tv_item_news_title.setMaxLines(Integer.MAX_VALUE);
                        holder.tv_item_news_title.setMinLines(0);
                        holder.ll_three_pics_group.setVisibility(View.VISIBLE);
                        PekingImageLoader.displayImage( data.newsPic.get(0), holder.iv_news1, R.mipmap.ic_place_h_s);
                        PekingImageLoader.displayImage( data.newsPic.get(1), holder.iv_news2, R.mipmap.ic_place_h_s);
                        PekingImageLoader.displayImage( data.newsPic.get(2), holder.iv_news3, R.mipmap.ic_place_h_s);
                    } else {
                        /**
                         * 否则显示单张的第一张图
                         */
                        holder.tv_item_news_title.setMaxLines(2);
                        holder.tv_item_news_title.setMinLines(2);
                        holder.iv_news_big.setVisibility(View.GONE);
                        holder.iv_news_single.setVisibility(View.VISIBLE);
                        holder.ll_three_pics_group.setVisibility(View.GONE);
                        PekingImageLoader.displayImage( data.newsPic.get(0), holder.iv_news_single, R.mipmap.ic_place_h_s);
                    }
                } else {
                    //无图
                    holder.tv_item_news_title.setMaxLines(2);
                    holder.tv_item_news_title.setMinLines(2);
                    holder.iv_news_big.setVisibility(View.GONE);
                    holder.iv_news_single.setVisibility(View.GONE);
                    holder.ll_three_pics_group.setVisibility(View.GONE);
                }
                break;
        }
        // The title size is reapplied on every bind, so a change to the configured size shows up
        // as soon as rows are rebound.
        holder.tv_item_news_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, Utils.getRegulationsSP(R.dimen.text_title, 2));
        //标题
        Log.d("NewsListFragment", "initData: Utils.getRegulationsSP(R.dimen.text_title, 2)="+ Utils.getRegulationsSP(R.dimen.text_title, 2));
        // finalTitle wins when it is non-empty; otherwise newsTitle is shown. Both are parsed as
        // HTML.
        if (StringUtils.isEmpty(data.finalTitle)) {
            holder.tv_item_news_title.setText(Html.fromHtml(data.newsTitle));
        } else {
            holder.tv_item_news_title.setText(Html.fromHtml(data.finalTitle));
        }
        //摘要
        if (!StringUtils.isEmpty(data.finalContent)) {
            holder.tv_item_news_content.setVisibility(View.VISIBLE);
            holder.tv_item_news_content.setText(Html.fromHtml(data.finalContent));
        } else {
            holder.tv_item_news_content.setVisibility(View.GONE);
        }
        //标签
        if (topIds.contains(data.newsId) && position < topIds.size()) {
            holder.tv_item_news_tag.setVisibility(View.VISIBLE);
            holder.tv_item_news_tag.setText("置顶");
            holder.tv_item_news_tag.setTextColor(ResLoader.getColor(R.color.top));
            holder.tv_item_news_tag.setStrokeColorAndWidth(Utils.dip2px(1), R.color.top);
            holder.tv_item_news_publisher.setVisibility(View.VISIBLE);
            holder.tv_item_news_publisher.setText(data.publisher);
        } else if (!StringUtils.isEmpty(data.mood)) {
            // mood "2" marks an ad, "3" a special topic and "5" shows the publisher as the tag.
            // Any other mood falls back to holdItemBottom.
            switch (data.mood) {
                case "2":
                    holder.tv_item_news_tag.setVisibility(View.VISIBLE);
                    holder.tv_item_news_tag.setText("广告");
                    holder.tv_item_news_tag.setStrokeColorAndWidth(Utils.dip2px(1), R.color.ad);
                    holder.tv_item_news_tag.setTextColor(ResLoader.getColor(R.color.ad));
                    holder.tv_item_news_publisher.setVisibility(View.VISIBLE);
                    holder.tv_item_news_publisher.setText(data.publisher);
                    break;
                case "3":
                    holder.tv_item_news_tag.setVisibility(View.VISIBLE);
                    holder.tv_item_news_tag.setText("专题");
                    holder.tv_item_news_tag.setStrokeColorAndWidth(Utils.dip2px(1), R.color.zhuanTi);
                    holder.tv_item_news_tag.setTextColor(ResLoader.getColor(R.color.zhuanTi));
                    holder.tv_item_news_publisher.setVisibility(View.VISIBLE);
                    holder.tv_item_news_publisher.setText(data.publisher);
                    break;
                case "5":
                    holder.tv_item_news_tag.setVisibility(View.VISIBLE);
                    // For mood "5" the publisher line is always hidden, and the tag is hidden too
                    // when the publisher is empty.
                    if (!TextUtils.isEmpty(data.publisher)) {
                        holder.tv_item_news_tag.setText(data.publisher);
                        holder.tv_item_news_tag.setStrokeColorAndWidth(Utils.dip2px(1), R.color.jiGou);
                        holder.tv_item_news_tag.setTextColor(ResLoader.getColor(R.color.jiGou));
                    } else {
                        holder.tv_item_news_tag.setVisibility(View.GONE);
                    }
                    holder.tv_item_news_publisher.setVisibility(View.GONE);
                    break;
                default:
                    //底部 发布者内容：情况操作
                    holdItemBottom(data, holder);
                    break;
            }
        } else {
            //底部 发布者内容：情况操作
            holdItemBottom(data, holder);
        }
        //日期
        holder.tv_item_news_data.setText(Utils.getPastTime(StringUtils.isEmpty(data.readTime) ? data.newsCTime : data.readTime));
        //状态 访问数目
        String visit = StringUtils.isEmpty(data.visit) ? "0" : data.visit;
        // Counts above 10000 are shown in units of ten thousand with "W+": 25000 gives "2W+",
        // while exactly 10000 still prints "10000". Counts of 0 or below hide both the icon and
        // the text.
        int visitInt = NumberUtils.parseInt(visit, 0);
        if (visitInt > 0) {
            if (visitInt > 10000){
                holder.tv_item_news_visit.setText(TextUtils.concat(String.valueOf(visitInt / 10000), "W+"));
            } else {
                holder.tv_item_news_visit.setText(visit);
            }
            holder.iv_item_news_visit.setVisibility(View.VISIBLE);
            holder.tv_item_news_visit.setVisibility(View.VISIBLE);
        } else {
            holder.iv_item_news_visit.setVisibility(View.GONE);
            holder.tv_item_news_visit.setVisibility(View.GONE);
        }


        //文字是否加灰色
        holder.viewAbovePic.setVisibility(View.GONE);
        // Colors are reset on every bind so that a recycled row never keeps colors set elsewhere.
        // The overlay above the picture is always hidden here.
        holder.tv_item_news_title.setTextColor(ResLoader.getColor(R.color.text_black));
        holder.tv_item_news_content.setTextColor(ResLoader.getColor(R.color.text_gray_light));
        holder.tv_item_news_visit.setTextColor(ResLoader.getColor(R.color.text_gray_light));
        holder.tv_item_news_data.setTextColor(ResLoader.getColor(R.color.text_gray_light));
        holder.tv_item_news_publisher.setTextColor(ResLoader.getColor(R.color.text_gray_light));
    }

    /**
     * 发布者内容：情况操作
     *
     * @param data   内容
     * @param holder viewholder
     */
    private void holdItemBottom(NewsModel.NewsBody.BaseNews data, NewsViewHolder holder) {
        //标签
        holder.tv_item_news_tag.setVisibility(View.GONE);
        holder.tv_item_news_publisher.setVisibility(View.VISIBLE);
        // The tag is always hidden here, and the publisher line shows only when the publisher is
        // non-empty.
        if (!StringUtils.isEmpty(data.publisher)) {
            holder.tv_item_news_publisher.setVisibility(View.VISIBLE);
            holder.tv_item_news_publisher.setText(data.publisher);
        } else {
            holder.tv_item_news_publisher.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag holds the news id set in initData. Added ids keep their selection order in the
        // LinkedHashSet, and the refresh redraws the checkboxes from deleteIds.
        String tag = (String) buttonView.getTag(R.string.position);
        if (isChecked) {
            deleteIds.add(tag);
        } else {
            deleteIds.remove(tag);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onNoAD(AdError error) {
        // Only logged. nativeExpressADViews keeps its previous value, so without an earlier load
        // no ads appear.
        Log.i(TAG, String.format("onNoAD, error code: %d, error msg: %s", error.getErrorCode(), error.getErrorMsg()));
    }

    @Override
    public void onADLoaded(List<NativeExpressADView> ads) {
        // The list is stored as given, and its order is what initData pairs with adLocations by
        // index.
        nativeExpressADViews = ads;
        notifyDataSetChanged();
    }

    @Override
    public void onRenderFail(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onRenderSuccess(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADExposure(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClicked(NativeExpressADView nativeExpressADView) {

    }

    @Override
    public void onADClosed(NativeExpressADView nativeExpressADView) {
        // Removes the closed ad together with its location, so the remaining ads keep their
        // locations.
        int index = nativeExpressADViews.indexOf(nativeExpressADView);
        if (index >= 0) {
            nativeExpressADViews.remove(index);
            // The location is removed only when one exists at that index, which keeps the pairing
            // between the two lists by order.
            if (index < adLocations.size()) {
                adLocations.remove(index);
            }
            notifyDataSetChanged();
        }
        Log.i(TAG, "onADClosed: " + nativeExpressADView.toString());
    }

    @Override
    public void onADLeftApplication(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADLeftApplication: " + nativeExpressADView.toString());
    }

    @Override
    public void onADOpenOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADOpenOverlay: " + nativeExpressADView.toString());
    }

    @Override
    public void onADCloseOverlay(NativeExpressADView nativeExpressADView) {
        Log.i(TAG, "onADCloseOverlay: " + nativeExpressADView.toString());
    }

    /**
     * newsListView holder viewholder
     */
    private class NewsViewHolder extends PekingViewHolder {
        /**
         * 显示下拉刷新
         */
        private TextView showRefresh;
        /**
         * QQ广告控件
         */
        private FrameLayout fl_express_ad_container;
        /**
         * 显示三张图片的 linearLayout
         */
        private LinearLayout ll_three_pics_group;
        /**
         * 大图图片的控件
         */
        private ImageView iv_news_big;
        /**
         * 视频的容器
         */
        private JZVideoPlayerStandard jc_video_player;
        /**
         * 单个图片的控件
         */
        private ImageView iv_news_single;
        /**
         * 多张中的第一张
         */
        private ImageView iv_news1;
        /**
         * 多张中的第二张
         */
        private ImageView iv_news2;
        /**
         * 多张中的第三张
         */
        private ImageView iv_news3;
        /**
         * Sized to the video height in getHolder. initData sets it to GONE on every bind.
         */
        private View viewAbovePic;
        private TextView tv_item_news_title, tv_item_news_content;
        private CustomTextView tv_item_news_tag, tv_item_news_publisher, tv_item_news_data, tv_item_news_visit;
        private ImageView iv_item_news_visit;
        /**
         * Its tag, under the key R.string.position, holds the bound item's newsId for
         * onCheckedChanged.
         */
        private CheckBox cb_news;
    }
}
