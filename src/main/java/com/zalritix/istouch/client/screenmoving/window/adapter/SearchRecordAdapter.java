package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalritix.videoplus.client.R;

import java.util.List;

/**
 * Search history: one row per stored keyword.
 */
public class SearchRecordAdapter extends BaseAdapter {

	private List<String> mKeywords;
	private LayoutInflater mInflater;

	public SearchRecordAdapter(Context context, List<String> keywords) {
		mKeywords = keywords;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return mKeywords == null ? 0 : mKeywords.size();
	}

	@Override
	public Object getItem(int position) {
		return mKeywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.activity_searchrecord_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.record_tv)).setText(mKeywords.get(position));
		return convertView;
	}
}
