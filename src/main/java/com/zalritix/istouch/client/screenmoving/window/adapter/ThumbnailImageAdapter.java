package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalritix.videoplus.client.R;

import java.util.List;
import java.util.Map;

/**
 * Thumbnail grid of local photos. Each map holds "name" and "path" (a file path); the list is the
 * caller's live list, refilled by it.
 */
public class ThumbnailImageAdapter extends BaseAdapter {

	private ImageLoader mImageLoader;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.photo_default)
				.showImageForEmptyUri(R.drawable.photo_default).showImageOnFail(R.drawable.photo_default)
				.cacheInMemory(true).build();
	private List<Map<String, String>> mData;
	private LayoutInflater mInflater;

	public ThumbnailImageAdapter(ImageLoader imageLoader, Context context, List<Map<String, String>> data) {
		mImageLoader = imageLoader;
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sm_photolist_window_listitem, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.imagePhotoListItemImage);
		mImageLoader.displayImage("file:///" + mData.get(position).get("path"), image, options);
		return convertView;
	}
}
