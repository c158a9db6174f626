/*
 * Wraps the Universal Image Loader singleton. initImageLoader configures its caches and an
 * authenticating downloader, and displayImage loads a URL into an ImageView. displayImage
 * remembers the last requested URL in the view's tag under R.string.iv_url so it can skip repeated
 * requests. When not on Wi-Fi and the PROVINCIAL_TRAFFIC preference is on, an image that is not on
 * disk is replaced by its placeholder instead of being downloaded. Display options are built once
 * per placeholder and kept in a static SparseArray keyed by drawable id, with -1 used for the
 * no-cache options.
 */
package com.daldavan.shenzhenheadline.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import com.daldavan.shenzhenheadline.Constants;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.http.utils.AuthImageDownloader;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;

public class PekingImageLoader {

    /**
     * Memo of built options: key is the placeholder drawable id, or -1 for getNoCacheOption.
     */
    private static SparseArray<DisplayImageOptions> optionsSparseArray = new SparseArray<>();
    /**
     * Key of the boolean data-saving flag read from the PEKING_CACHE preferences file.
     */
    public static String PROVINCIAL_TRAFFIC = "provincial_traffic";


    public static void displayImage(String url, ImageView imageView, @DrawableRes int defRes) {
        displayImage(url, imageView, defRes, null);
    }

    public static void displayImage(String url, ImageView imageView, @DrawableRes int defRes, ImageLoadingListener listener) {
        try {
            // Holds the URL last handed to the loader for this view, or null after the
            // placeholder-only branch below.
            String lastUrl = (String) imageView.getTag(R.string.iv_url);
            // A null or empty url never short-circuits; it reaches the loader, which shows the
            // showImageForEmptyUri placeholder.
            if (!TextUtils.isEmpty(url) && url.equals(lastUrl)) {
                //ImageLoader内部已有此处判断，这里在自己维护一份，防止不必要的操作
                return;
            }
            //非wifi且打开省流量模式时，若本地无缓存图片，则只设置默认图片
            if (!TextUtils.isEmpty(url) && !Utils.isWifiConnected() && PrefController.sharedPref(PrefController.PEKING_CACHE).getBoolean(PROVINCIAL_TRAFFIC, false)) {
                // Checks whether the disk cache already has a file for this URL; only then is the
                // image shown while saving data.
                File cache = ImageLoader.getInstance().getDiskCache().get(url);
                // The round avatar placeholder is exempt: for it the loader is called even without
                // a cached file. Clearing the tag lets a later call with the same URL, for example
                // once Wi-Fi is back, actually load the image.
                if (!cache.exists() && defRes != R.mipmap.ic_avatar_round_place) {
                    ImageLoader.getInstance().cancelDisplayTask(imageView);
                    imageView.setImageResource(defRes);
                    imageView.setTag(R.string.iv_url, null);
                    return;
                }
            }
            // Cancels any pending task bound to this view before starting a new one, so a recycled
            // view is not filled by its previous request.
            ImageLoader.getInstance().cancelDisplayTask(imageView);
            ImageLoader.getInstance().displayImage(url, imageView, getImageOptions(defRes), listener);
            // The tag is set as soon as the request is queued, so another call with the same URL
            // returns early even while the first load is still running.
            imageView.setTag(R.string.iv_url, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void initImageLoader(Context context) {
        // Decoded bitmaps for the memory cache are capped at 480x640. Threads run at priority 3
        // (MIN_PRIORITY 1 + 2), and the memory cache holds weak references. The disk limits are
        // 31,457,280 bytes (30 MB) and 100 files. LIFO order loads the most recently requested
        // images first.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 640)
                .threadPriority(Thread.MIN_PRIORITY + 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new WeakMemoryCache())
                .diskCacheSize(30 * 1024 * 1024)
                .diskCacheFileCount(100)
                .imageDownloader(new AuthImageDownloader(context))
                .tasksProcessingOrder(QueueProcessingType.LIFO);
        File file = new File(Constants.PIC_CACHE);
        // mkdirs runs only when the directory is missing; hasDirs is false if it cannot be
        // created.
        boolean hasDirs = file.exists() || file.mkdirs();
        if (hasDirs) {
            try {
                // If the directory is unusable or the LruDiskCache constructor throws, no explicit
                // disk cache is set and the builder falls back to its own default.
                builder.diskCache(new LruDiskCache(file, new Md5FileNameGenerator(), 30 * 1024 * 1024));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ImageLoader.getInstance().init(builder.build());
    }

    public static DisplayImageOptions getNoCacheOption() {
        // Uses key -1, kept apart from the drawable ids used by getImageOptions.
        DisplayImageOptions options = optionsSparseArray.get(-1);
        if (options == null) {
            options = new DisplayImageOptions.Builder()
                    .cacheInMemory(false)
                    .cacheOnDisk(false)
                    .showImageOnLoading(R.drawable.hj_ui_round4_gray_btn_bg_normal)
                    .build();
            optionsSparseArray.put(-1, options);
        }
        return options;
    }

    public static DisplayImageOptions getImageOptions(@DrawableRes int defRes) {
        DisplayImageOptions options = optionsSparseArray.get(defRes);
        if (options == null) {
            // The same defRes serves as placeholder while loading, for an empty URI and on
            // failure. FadeInBitmapDisplayer(100, true, false, false) fades in over 100 ms only
            // for images coming from the network, not from disk or memory.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(defRes)//resetView时，此时的占位图显示
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)//图片将被进行二次采样，即将成倍的减少内存消耗，根据要显示的控件大小
                    .showImageForEmptyUri(defRes)
                    .showImageOnFail(defRes)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)// 色彩格式，默认ARGB_8888，因为会占用大量内存
                    .displayer(new FadeInBitmapDisplayer(100, true, false, false))
                    .build();
            optionsSparseArray.put(defRes, options);
        }
        return options;
    }

}
