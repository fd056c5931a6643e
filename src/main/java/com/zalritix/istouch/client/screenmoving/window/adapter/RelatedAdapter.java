package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.videoplus.client.R;

import java.util.List;

/**
 * Related videos side panel: one row per video with its name.
 */
public class RelatedAdapter extends BaseAdapter {

	private List<VideoInfo> mData;
	private LayoutInflater mInflater;

	public RelatedAdapter(List<VideoInfo> data, Context context) {
		mData = data;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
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
			convertView = mInflater.inflate(R.layout.lplayer_related_layout_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textVideoName)).setText(mData.get(position).getDisplayName());
		return convertView;
	}
}
