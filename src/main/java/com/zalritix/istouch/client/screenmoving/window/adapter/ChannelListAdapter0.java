/*
 * Feeds an IndexChannelListView with channel groups and their channels, and answers the view's
 * pinned-header callbacks. Group rows get the group map's channelTitle, and child rows get a
 * channel logo through the ImageLoader, which must be set with setImageLoader before any child
 * with a logo is bound. The header-state callback tells the view when to show, hide or push up the
 * pinned header, and configureQQHeader writes the group title into it. The child stored under the
 * preference keys mGroupPosition0 and mChildPosition0 is highlighted.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalritix.istouch.client.screenmoving.utils.SharedPreferencesUtil;
import com.zalritix.istouch.client.screenmoving.utils.StringUtil;
import com.zalritix.istouch.client.screenmoving.window.view.IndexChannelListView;
import com.zalritix.videoplus.client.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelListAdapter0 extends SimpleExpandableListAdapter implements
		IndexChannelListView.QQHeaderAdapter {

	private List<Map<String, Object>> groupData;
	private List<List<Map<String, Object>>> childData;
	/**
	 * Status per group position, as set by the view; a group that was never set reads back as 0.
	 */
	private HashMap<Integer, Integer> groupStatusMap = new HashMap<Integer, Integer>();
	private Context context;
	private IndexChannelListView listView;
	private ImageLoader imageLoader; // 图片加载 
	private String mUrl;// 网络地址
	
	public ChannelListAdapter0(Context context, IndexChannelListView listView,
			List<? extends Map<String, ?>> groupData, int expandedGroupLayout,
			String[] groupFrom, int[] groupTo,
			List<? extends List<? extends Map<String, ?>>> childData,
			int childLayout, String[] childFrom, int[] childTo) {
		super(context, groupData, expandedGroupLayout, groupFrom, groupTo,
				childData, childLayout, childFrom, childTo);
		this.context = context;
		this.listView = listView;
		// The casts keep the caller's own lists, so changes to them appear on the next bind.
		this.groupData = (List<Map<String, Object>>) groupData;
		this.childData = (List<List<Map<String, Object>>>) childData;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}
	
	/**
	 * 计算指定列表位置显示的项目的状态。顶项具有不同的外观，其他项目让它接着顶项
	 * 
	 * @param groupPosition
	 * 组列表中的位置
	 * @param childPosition
	 * 孩子列表中相应组中的位置
	 * @return 2 为组内最后一项（顶项被推上），0 为不显示顶项，1 为显示顶项
	 */
	@Override
	public int getQQHeaderState(int groupPosition, int childPosition) {
		// With 3 children, child 2 is the last and returns 2, so the header is pushed up.
		// childPosition -1 means the group row itself, which returns 0 when that group is
		// collapsed. Every other case returns 1.
		final int childCount = getChildrenCount(groupPosition);
		if (childPosition == childCount - 1) {
			return 2;
		} else if (childPosition == -1
				&& !listView.isGroupExpanded(groupPosition)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public void configureQQHeader(View header, int groupPosition,
			int childPosition, int alpha) {
		// The header shows the same channelTitle string as the group row.
		Map<String,String> groupItem = (Map<String, String>) getGroup(groupPosition);
	
		
		TextView textView = (TextView) header.findViewById(R.id.channel_title);

		textView.setText(groupItem.get("channelTitle"));

	}

	@Override
	public void setGroupClickStatus(int groupPosition, int status) {
		groupStatusMap.put(groupPosition, status);
	}

	@Override
	public int getGroupClickStatus(int groupPosition) {

		if (groupStatusMap.containsKey(groupPosition)) {
			return groupStatusMap.get(groupPosition);
		} else {
			return 0;
		}

	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent){
		// A new group layout is inflated on every call and passed to the superclass as
		// convertView. The superclass reuses it and binds groupFrom to groupTo on top of the title
		// set here.
		View group = LayoutInflater.from(context).inflate(R.layout.index_channel_group, null);		
		TextView groupTextView = (TextView) group.findViewById(R.id.channel_title);
		groupTextView.setText(groupData.get(groupPosition).get("channelTitle").toString());		
		return super.getGroupView(groupPosition, isExpanded, group, parent);
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent){
		View child;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Map<String, Object> channelMap = childData.get(groupPosition).get(
				childPosition);
		// channelId must be present and numeric, or this throws. A value of 0 marks an empty slot,
		// which gets the placeholder layout with no tag, logo or highlight.
		if (Integer.parseInt(channelMap.get("channelId")
				.toString()) == 0) {
			child = inflater.inflate(R.layout.detail_item_null, null);
		} else {
			child = inflater.inflate(R.layout.index_channel_child,
					null);
			// The tag encodes the position as (group+1)*10 + child: group 0 child 3 gives 13, and
			// group 1 child 2 gives 22.
			final int tag = ((groupPosition+1) * 10) + childPosition;
			child.setTag(tag);
			String channelLogo = null;
			if (channelMap != null) {
				if (channelMap.get("channelName") != null) {
					channelMap.get("channelName").toString();
				}
				if (channelMap.get("channelLogo") != null) {
					channelLogo = channelMap.get(
							"channelLogo").toString();
				}
			}
			mUrl = channelLogo;
			// A load starts only for a non-empty logo URL, so rows without one keep whatever the
			// layout shows.
			if (!StringUtil.isEmpty(channelLogo)) {
				Log.i("url taiBiao", "channelLogo=" + channelLogo);
				ImageView imageView = (ImageView) (child
						.findViewById(R.id.channel_item_icon));
				imageLoader.displayImage(mUrl, imageView);
			}
			// The remembered selection is read from SharedPreferences on every bind, so a change
			// there shows on the next redraw. The matching row is painted black at 0.75 alpha.
			int remGroupPosition0 = SharedPreferencesUtil.getIntValue(context,
					"mGroupPosition0");//组
			int remChildPosition0 = SharedPreferencesUtil.getIntValue(context,
					"mChildPosition0");//子
			if (remGroupPosition0 == groupPosition&&remChildPosition0==childPosition) {
				child.setBackgroundResource(R.color.black);
				child.setAlpha((float) 0.75);
			} 
		}
		return child;
	}
}
