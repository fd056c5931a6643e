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
import com.zalritix.istouch.client.screenmoving.window.SecondaryMenuActivity.MoviePosterInfo;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;

/**
 * Poster grid of the on-demand second-level menu: one poster and its name per cell.
 */
public class EpgMovieInfoAdapter extends BaseAdapter {

	private ArrayList<MoviePosterInfo> mData = new ArrayList<MoviePosterInfo>();// 信息集合
	private LayoutInflater mInflater = null;// 视图容器
	protected ImageLoader imageLoader = null;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.btn_epg_poster)
				.showImageForEmptyUri(R.drawable.btn_epg_poster).showImageOnFail(R.drawable.btn_epg_poster)
				.cacheInMemory(true).cacheOnDisc(true).build();

	public EpgMovieInfoAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
		imageLoader = ((MainApplication) context.getApplicationContext()).ImageLoaderGetInstance();
	}

	/**
	 * The list is kept as given, so later additions show after notifyDataSetChanged.
	 */
	public void setDataList(ArrayList<MoviePosterInfo> data) {
		mData = data;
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
			convertView = mInflater.inflate(R.layout.activity_secondary_menu_grideview_item, null);
			holder = new ViewHolder();
			holder.poster = (ImageView) convertView.findViewById(R.id.imageThum);
			holder.name = (TextView) convertView.findViewById(R.id.textName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MoviePosterInfo info = mData.get(position);
		holder.name.setText(info.mMovieName);
		imageLoader.displayImage(info.mNetworkPath, holder.poster, options);
		return convertView;
	}

	private static class ViewHolder {
		ImageView poster;
		TextView name;
	}
}
