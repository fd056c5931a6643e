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
import com.zalritix.istouch.client.screenmoving.data.SearchResultInfo;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;

/**
 * Program search results: poster, name, director and leading roles. A thumbnail already
 * downloaded into showImage is used as is, otherwise the poster is loaded from picurl.
 */
public class SearchResultAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<SearchResultInfo> mData;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.sm_epg_poster_load)
				.showImageForEmptyUri(R.drawable.sm_epg_poster_load).showImageOnFail(R.drawable.sm_epg_poster_load)
				.cacheInMemory(true).cacheOnDisc(true).build();

	public SearchResultAdapter(Context context, ArrayList<SearchResultInfo> data) {
		mContext = context;
		mData = data;
		mInflater = LayoutInflater.from(context);
		imageLoader = ((MainApplication) context.getApplicationContext()).ImageLoaderGetInstance();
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.m_search_item, parent, false);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.movieIcon);
			holder.name = (TextView) convertView.findViewById(R.id.textName);
			holder.director = (TextView) convertView.findViewById(R.id.textDirector);
			holder.actor = (TextView) convertView.findViewById(R.id.textActor);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SearchResultInfo info = mData.get(position);
		holder.name.setText(info.name);
		holder.director.setText(mContext.getString(R.string.str_details_director) + _text(info.director));
		holder.actor.setText(mContext.getString(R.string.str_details_actor) + _text(info.leadingrole));
		if (info.showImage != null) {
			imageLoader.cancelDisplayTask(holder.icon);
			holder.icon.setImageBitmap(info.showImage);
		} else {
			imageLoader.displayImage(info.picurl, holder.icon, options);
		}
		return convertView;
	}

	private static String _text(String s) {
		return s == null ? "" : s.replace("|", " ");
	}

	private static class ViewHolder {
		ImageView icon;
		TextView name;
		TextView director;
		TextView actor;
	}
}
