package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.text.TextUtils;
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

import java.util.ArrayList;

/**
 * Members strip of a chat room: avatar and nick name. The first entry is ChatRoomActivity's "邀请"
 * (invite) entry and shows the invite icon.
 */
public class ChatRoomFriendsAdapter extends BaseAdapter {

	private ArrayList<MemberData> mData;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.m_head_icon)
				.showImageForEmptyUri(R.drawable.m_head_icon).showImageOnFail(R.drawable.m_head_icon)
				.cacheInMemory(true).cacheOnDisc(true).build();

	public ChatRoomFriendsAdapter(Context context, ArrayList<MemberData> data) {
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
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.chatroom_friend_item, parent, false);
		}
		MemberData member = mData.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.m_movie_image);
		((TextView) convertView.findViewById(R.id.m_movie_text)).setText(member.getName());
		if (position == 0) {
			imageLoader.cancelDisplayTask(image);
			image.setImageResource(R.drawable.inv_friend);
		} else {
			imageLoader.displayImage(member.getUrl(), image, options);
		}
		return convertView;
	}

	/**
	 * One room member. Members are the same when their nick names are, so a nick reported twice
	 * (join echo and member list) is listed once.
	 */
	public static class MemberData {
		private String name;
		private String url;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof MemberData && TextUtils.equals(name, ((MemberData) o).name);
		}

		@Override
		public int hashCode() {
			return name == null ? 0 : name.hashCode();
		}
	}
}
