/*
 * Lists notification messages with an avatar, a tip text, a formatted time and an optional
 * selection checkbox for batch operations. Selection is kept in isChekeds, a list of booleans that
 * runs parallel to mItems by index, so it must be built with initChekeds after setDataList and
 * before getView runs in checkbox mode. setCheckBox switches modes and clears every selection, and
 * remoteDelete removes the checked items from both lists and returns them. The constructor also
 * sets up the global ImageLoader once, if nothing has initialised it yet.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalritix.istouch.client.screenmoving.entity.MessageItem;
import com.zalritix.videoplus.client.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageNotifyAdapter extends BaseAdapter {

	List<MessageItem> mItems;
	Context mContext;
	private String TAG = "MessageNOtifyAdapter";
	/**
	 * Entry i is the checked state of mItems.get(i), and getView, freshCheckeds and remoteDelete
	 * all rely on both lists having the same length.
	 */
	private ArrayList<Boolean> isChekeds;
	private ImageLoader imageLoader;
	private Boolean isCheckBox;

	public ArrayList<Boolean> getIsChekeds() {
		return isChekeds;
	}

	public void setIsChekeds(ArrayList<Boolean> isChekeds) {
		this.isChekeds = isChekeds;
	}

	public void setDataList(List<MessageItem> list) {

		if (list != null) {
			this.mItems = list;
		} else {
			this.mItems = new ArrayList<MessageItem>();
		}
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the MessageItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public MessageNotifyAdapter(Context context, boolean isCheckBox) {

		this.mContext = context;
		this.isCheckBox = isCheckBox;
		imageLoader = ImageLoader.getInstance();

		// Only the first adapter created before any other setup configures the process-wide
		// loader. Later instances reuse whatever configuration is already in place.
		if (!imageLoader.isInited()) {
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc(true).cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();

			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
			am.getMemoryInfo(mi);
			long availMen = mi.availMem;
			// Five percent of the available memory, for example 200 MB giving 10 MB.
			int cacheMemory = (int) (availMen * 0.05);
			Log.d(TAG, "availMem: " + availMen + "       cacheMem: " + cacheMemory);
			// Outside low-memory conditions the size is clamped to the range 5 MB to 20 MB, so 1
			// GB (51.2 MB) becomes 20 MB and 50 MB (2.5 MB) becomes 5 MB. In low memory the raw 5%
			// is kept.
			if (!mi.lowMemory) {
				if (cacheMemory > 20 * 1024 * 1024) {
					cacheMemory = 20 * 1024 * 1024;
				} else if (cacheMemory < 5 * 1024 * 1024) {
					cacheMemory = 5 * 1024 * 1024;
				}
			}
			Log.d(TAG, "ImageLoader memoryCacheSize cacheMem = " + cacheMemory);

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPoolSize(5).threadPriority(-1)
					.discCacheFileNameGenerator(new Md5FileNameGenerator()).discCacheFileCount(150).denyCacheImageMultipleSizesInMemory()
					.memoryCache(new LruMemoryCache(cacheMemory)).memoryCacheSize(cacheMemory).memoryCacheSizePercentage(13).discCacheSize(50 * 1024 * 1024)
					.discCacheFileCount(100).defaultDisplayImageOptions(defaultOptions).build();
			imageLoader.init(config);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.notify_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_notify_item_image);
			viewHolder.cb_selected = (CheckBox) convertView.findViewById(R.id.cb_notify_selected);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_notify_item_title);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_notify_item_time);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Animation mCollectionAlphaInAnim = AnimationUtils.loadAnimation(mContext, R.anim.collection_alpha_in);
		Animation mCollectionAlphaOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.collection_alpha_out);
		// Runs on every bind, so each visible row replays the fade-in or fade-out animation
		// whenever it is redrawn.
		if (isCheckBox) {
			viewHolder.cb_selected.setVisibility(CheckBox.VISIBLE);
			viewHolder.cb_selected.startAnimation(mCollectionAlphaInAnim);
			// The new listener is installed before setChecked, so on a recycled row the setChecked
			// below writes to this position's entry and not to the entry of the row shown earlier.
			viewHolder.cb_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						isChekeds.set(position, true);
					} else {
						isChekeds.set(position, false);
					}
				}
			});
			// Throws if isChekeds is null or shorter than the item list, so initChekeds must
			// already have run.
			viewHolder.cb_selected.setChecked(isChekeds.get(position));
		} else {
			viewHolder.cb_selected.startAnimation(mCollectionAlphaOutAnim);
			viewHolder.cb_selected.setVisibility(CheckBox.GONE);
		}
		MessageItem item = mItems.get(position);
		viewHolder.name.setText(item.getMsgTip());
		// Cleared first so that a missing or unparseable time leaves the view empty instead of
		// showing a recycled row's old time.
		viewHolder.time.setText("");
		if (!TextUtils.isEmpty(item.getMsgTime())) {

			try {
				String strTemp = item.getMsgTime();
				// msgTime holds epoch milliseconds, and any fractional part is dropped, e.g.
				// "1700000000000.5" becomes "1700000000000". An unparseable value is only printed,
				// and the time view stays empty.
				if (strTemp.contains(".")) {
					strTemp = strTemp.substring(0,strTemp.indexOf("."));
				}
				Long millis = Long.valueOf(strTemp);
				Date date = new Date(millis);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm");
				String time = sdf.format(date);
				viewHolder.time.setText(time);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// An empty face image URL falls back to the default head icon without going through the
		// loader.
		if (TextUtils.isEmpty(item.getFaceImg())) {
			viewHolder.image.setImageResource(R.drawable.m_head_icon);
		} else {
			imageLoader.displayImage(item.getFaceImg(), viewHolder.image);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		CheckBox cb_selected;
		TextView name;
		TextView time;

	}

	/**
	 * Clearing the selection needs isChekeds to be built. The invalidation forces every row to
	 * rebind in the new mode.
	 */
	public void setCheckBox(Boolean isCheckBox) {
		this.isCheckBox = isCheckBox;
		freshCheckeds();
		this.notifyDataSetInvalidated();
	}

	/**
	 * 清空所有checkbox的选择状态
	 */
	private void freshCheckeds() {

		// Only resets entries that exist already, so isChekeds must have at least as many entries
		// as mItems.
		for (int i = 0; i < mItems.size(); i++) {
			isChekeds.set(i, false);
		}
	}

	public void initChekeds() {
		isChekeds = new ArrayList<Boolean>();
		for (int i = 0; i < mItems.size(); i++) {
			isChekeds.add(false);

		}

	}

	public void setItemIsChecks(int position, boolean bool) {

		isChekeds.set(position, bool);
	}

	/**
	 * 设置全部选中
	 */
	public void allChoiceChekeds() {
		// A null or empty selection list is rebuilt at the current item count, and an existing
		// list keeps its length.
		if ((isChekeds != null) && (isChekeds.size() > 0)) {
			for (int i = 0; i < isChekeds.size(); i++) {
				isChekeds.set(i, true);
			}
		} else {
			isChekeds = new ArrayList<Boolean>();
			for (int i = 0; i < mItems.size(); i++) {
				isChekeds.add(true);
			}
		}

	}

	/**
	 * 设置全部不选
	 */
	public void allChoiceNot() {
		if ((isChekeds != null) && (isChekeds.size() > 0)) {

			for (int i = 0; i < isChekeds.size(); i++) {
				isChekeds.set(i, false);
			}
		} else {
			isChekeds = new ArrayList<Boolean>();
			for (int i = 0; i < mItems.size(); i++) {
				isChekeds.add(false);
			}
		}

	}

	public ArrayList<MessageItem> remoteDelete() {

		ArrayList<MessageItem> mepDeleteList = new ArrayList<MessageItem>();
		// i only advances when nothing is removed, because each removal shifts the later entries
		// down. For example, with checks [true, true, false] item A goes at index 0, then B, which
		// has moved to 0, and then C is kept. mItems is the list given to setDataList, so the
		// caller's list shrinks as well.
		for (int i = 0; i < mItems.size();) {

			if (isChekeds.get(i)) {

				mepDeleteList.add(mItems.get(i));
				mItems.remove(i);
				isChekeds.remove(i);
			} else {

				i++;
			}

		}
		// Clears the checks on the items that remain, leaving the two lists equal in length and
		// all unchecked.
		freshCheckeds();
		return mepDeleteList;
	}
}
