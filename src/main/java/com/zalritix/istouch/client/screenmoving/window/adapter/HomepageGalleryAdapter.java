package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.RecommendData;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;

/**
 * Banner of the home page. The banner wraps around: positions run on past the end of the list and
 * each shows the recommendation at position % size (HomePageActivity folds the positions the same
 * way for its dots and clicks).
 */
public class HomepageGalleryAdapter extends BaseAdapter {

	private ArrayList<RecommendData> mData;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.homepage_poster)
				.showImageForEmptyUri(R.drawable.homepage_poster).showImageOnFail(R.drawable.homepage_poster)
				.cacheInMemory(true).cacheOnDisc(true).build();

	public HomepageGalleryAdapter(Context context, ArrayList<RecommendData> data) {
		mData = data;
		mInflater = LayoutInflater.from(context);
		imageLoader = ((MainApplication) context.getApplicationContext()).ImageLoaderGetInstance();
	}

	@Override
	public int getCount() {
		return mData.isEmpty() ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position % mData.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.galllery_layout, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.image_view);
		imageLoader.displayImage(mData.get(position % mData.size()).mThumPath, image, options);
		return convertView;
	}
}
