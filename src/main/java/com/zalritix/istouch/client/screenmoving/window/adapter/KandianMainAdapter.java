package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.Root;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Kandian first-level menu: one cell per Root with its picture and name.
 */
public class KandianMainAdapter extends BaseAdapter {

	private List<Root> mData = new ArrayList<Root>();
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.btn_epg_poster)
				.showImageForEmptyUri(R.drawable.btn_epg_poster).showImageOnFail(R.drawable.btn_epg_poster)
				.cacheInMemory(true).cacheOnDisc(true).build();

	public KandianMainAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		imageLoader = ((MainApplication) context.getApplicationContext()).ImageLoaderGetInstance();
	}

	public void setDataList(List<Root> data) {
		mData = data;
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Root getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.kandian_grid_item, parent, false);
		}
		Root root = mData.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.kandian_grid_img);
		TextView text = (TextView) convertView.findViewById(R.id.kandian_grid_text);
		text.setText(root.getAssortName());
		imageLoader.displayImage(root.getBackimg(), image, options);
		return convertView;
	}
}
