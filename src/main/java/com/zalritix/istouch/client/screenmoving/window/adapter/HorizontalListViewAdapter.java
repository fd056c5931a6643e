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
import com.zalritix.videoplus.client.R;

/**
 * Poster strip of a friend's history or collection: texts[i] is shown under the picture at
 * picPaths[i].
 */
public class HorizontalListViewAdapter extends BaseAdapter {

	private String[] mTexts;
	private String[] mPicPaths;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.sm_epg_poster_load)
				.showImageForEmptyUri(R.drawable.sm_epg_poster_load).showImageOnFail(R.drawable.sm_epg_poster_load)
				.cacheInMemory(true).cacheOnDisc(true).build();

	public HorizontalListViewAdapter(Context context, String[] texts, String[] picPaths) {
		mTexts = texts;
		mPicPaths = picPaths;
		mInflater = LayoutInflater.from(context);
		imageLoader = ((MainApplication) context.getApplicationContext()).ImageLoaderGetInstance();
	}

	@Override
	public int getCount() {
		return mTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return mTexts[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.mine_movie_item, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.m_movie_image);
		TextView text = (TextView) convertView.findViewById(R.id.m_movie_text);
		text.setText(mTexts[position]);
		imageLoader.displayImage(mPicPaths[position], image, options);
		return convertView;
	}
}
