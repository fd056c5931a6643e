package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.data.AudioInfo;
import com.zalritix.videoplus.client.R;

import java.util.List;

/**
 * Local music list: name and artist per row. The list is the caller's live list.
 */
public class AudioInfoAdapter extends BaseAdapter {

	private List<AudioInfo> mData;
	private LayoutInflater mInflater;

	public AudioInfoAdapter(List<AudioInfo> data, Context context) {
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
			convertView = mInflater.inflate(R.layout.sm_audiolist_window_listitem, parent, false);
		}
		AudioInfo info = mData.get(position);
		((TextView) convertView.findViewById(R.id.textViewAudioName)).setText(info.getDisplayName());
		((TextView) convertView.findViewById(R.id.textViewActor)).setText(info.getArtist());
		return convertView;
	}
}
