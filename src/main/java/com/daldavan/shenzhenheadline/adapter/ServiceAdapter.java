/*
 * ListView adapter that turns a list of ServiceModel tags into rows, each showing the tag's name
 * and an image loaded from its images value.
 */
package com.daldavan.shenzhenheadline.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldavan.shenzhenheadline.R;
import com.daldavan.shenzhenheadline.model.server.ServiceModel;
import com.daldavan.shenzhenheadline.utils.PekingImageLoader;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * @explain  设置展示菜单的加载适配器
 */
public class ServiceAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final int resId;
	
	private List<ServiceModel.BodyBean.TagsBean> tagsBeanList;
	
	public ServiceAdapter(Context context, int res,List<ServiceModel.BodyBean.TagsBean> tagsBeanList) {
		super();
		this.inflater = LayoutInflater.from(context);
		this.resId = res;
		this.tagsBeanList = tagsBeanList;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a row in that case.
		return tagsBeanList == null ? 0 : tagsBeanList.size();
	}

	@Override
	public ServiceModel.BodyBean.TagsBean getItem(int position) {
		return tagsBeanList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Rows are inflated without a parent, which the InflateParams suppression covers. The holder
	 * found on first inflation is cached in the row tag and reused when a row is recycled.
	 */
	@SuppressLint("InflateParams") @SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ServiceViewHolder menuViewHolder = null;
		if(convertView==null){
			convertView=inflater.inflate(resId,null);
			menuViewHolder=new ServiceViewHolder();
			menuViewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_item_service);
			menuViewHolder.ivShow = (ImageView) convertView.findViewById(R.id.iv_item_service);
			convertView.setTag(menuViewHolder);
		}else{
			menuViewHolder=(ServiceViewHolder) convertView.getTag();
		}

		menuViewHolder.tvName.setText(tagsBeanList.get(position).getName());

		// Universal Image Loader loads the images value into ivShow asynchronously, using the
		// shared options from PekingImageLoader.getImageOptions(0). The null argument means no
		// loading listener is attached.
		ImageLoader.getInstance().displayImage(tagsBeanList.get(position).getImages()
				,menuViewHolder.ivShow, PekingImageLoader.getImageOptions(0),null);

		return convertView;
	}

	public class ServiceViewHolder{
		public TextView tvName;
		public ImageView ivShow;
	}

}
