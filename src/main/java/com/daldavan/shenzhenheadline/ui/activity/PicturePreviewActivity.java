/*
 * Shows a list of image URLs as swipeable full-screen pages with an "n / total" indicator, and can
 * save the current page's image. The URL list and starting index come from the Intent extras
 * image_urls and image_index. The current page is saved across recreation and takes priority over
 * the Intent index. Saving copies the image-loader's disk-cache file for that URL into the app
 * image folder, then registers it with the media store.
 */
package com.daldavan.shenzhenheadline.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.TextView;
import android.widget.Toast;

import com.daldavan.shenzhenheadline.Constants;
import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.utils.PhotoUtils;
import com.daldavan.shenzhenheadline.utils.res.ResLoader;
import com.daldavan.shenzhenheadline.utils.widget.picutils.HackyViewPager;
import com.daldavan.shenzhenheadline.utils.widget.picutils.ImageDetailFragment;
import com.huajiao.sdk.base.utils.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片预览
 */
public class PicturePreviewActivity extends BaseActivity {
	public static final String EXTRA_IMAGE_URLS = "image_urls";
	public static final String EXTRA_IMAGE_INDEX = "image_index";
	private static final String STATE_POSITION = "STATE_POSITION";
	private HackyViewPager mPager;
	private TextView indicator;
	private ArrayList<String> urls;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);

		// Starting page from the launching Intent, or 0 when absent. A saved instance state
		// overrides it further down.
		int pagerPosition = getIntent().getIntExtra(
				EXTRA_IMAGE_INDEX, 0);
		urls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);

		findViewById(R.id.ivBack).setOnClickListener(this);
		mPager = (HackyViewPager) findViewById(R.id.pager);
		ImagePagerAdapter mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
		(findViewById(R.id.tv_save)).setOnClickListener(this);
		// 更新下标
		CharSequence text = getString(R.string.viewpager_indicator, 1,
				mPager.getAdapter().getCount());
		indicator.setText(text);

		// 更新下标
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				CharSequence text = getString(R.string.viewpager_indicator,
						position + 1, mPager.getAdapter().getCount());
				indicator.setText(text);
			}

		});
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}
		// If setting the requested index throws, the pager falls back to the first page.
		try {
			mPager.setCurrentItem(pagerPosition);
		} catch (Exception e) {
			mPager.setCurrentItem(0);
			e.printStackTrace();
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate under STATE_POSITION, so the same image is shown after recreation.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ivBack:
				this.finish();
				break;
			case R.id.tv_save:
				final String path = urls.get(mPager.getCurrentItem());
				// Only network URLs are saved, because the file is taken from the image loader's
				// disk cache, keyed by that URL.
				if (URLUtil.isNetworkUrl(path)) {
					File f = ImageLoader.getInstance().getDiskCache().get(path);
					// The file name is the last "/"-separated segment of the URL. For example, a
					// URL ending in "/photos/cat.jpg" is saved as "cat.jpg" under
					// Constants.PEKING_IMG_PATH.
					String[] segments = path.split("/");
					String name = path;
					if (segments.length > 0) {
						name = segments[segments.length - 1];
					}
					File file = new File(Constants.PEKING_IMG_PATH, name);
					try {
						if (FileUtils.copyFile(f, file)) {
							Toast.makeText(PicturePreviewActivity.this, "图片保存到" + ResLoader.getString(R.string.app_name) + "->images", Toast.LENGTH_SHORT).show();
							// After a successful copy, the file is inserted into the media store
							// and a media-scan broadcast is sent for its URI.
							MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), name, null);
							sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, PhotoUtils.getUriForFile(this, file)));
						} else {
							Toast.makeText(PicturePreviewActivity.this, "图片保存失败", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(this, "非网络图片,不能保存图片", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Creates an ImageDetailFragment for each URL. FragmentStatePagerAdapter keeps only the
	 * fragment state of pages that have been swiped away. A null list yields zero pages.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {
		private ArrayList<String> fileList;
		private ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}
		@Override
		public int getCount() {
			return fileList == null ? 0 : fileList.size();
		}
		@Override
		public Fragment getItem(int position) {
			String url = fileList.get(position);
			return ImageDetailFragment.newInstance(url);
		}
	}
	/**
	 * 禁用右滑关闭当前页
	 */
	@Override
	protected boolean enableSlideClose() {
		return false;
	}
}
