package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritix.videoplus.client.R;

/**
 * Rows of the friend list's pop-up menu, in the order FriendListActivity handles them: 0 send a
 * video invitation, 1 add a friend, 2 scan a code.
 */
public class PopAdapterWithIcon extends BaseAdapter {

	private static final int[] ICONS = { R.drawable.send_video_button, R.drawable.add_friend_button,
			R.drawable.scan_button };
	private static final int[] TEXTS = { R.string.send_small_video, R.string.add_friend_title, R.string.scan };

	private LayoutInflater mInflater;

	public PopAdapterWithIcon(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return TEXTS.length;
	}

	@Override
	public Object getItem(int position) {
		return TEXTS[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.pomenu_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.imageView1)).setImageResource(ICONS[position]);
		((TextView) convertView.findViewById(R.id.textView1)).setText(TEXTS[position]);
		return convertView;
	}
}
