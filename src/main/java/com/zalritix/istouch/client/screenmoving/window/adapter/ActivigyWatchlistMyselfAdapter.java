/*
 * Backs a list of the user's own watchlist entries, turning each WatchlistItem into a row with
 * poster, reason, title, time range, a live marker and good/bad buttons. The caller must supply
 * rows with setDataList and may supply the current time with setTodayTime. getView binds a
 * recycled or new row. The good and bad buttons hand the view and position back through
 * ClickCallBack. A poster tap opens a detail screen for "vod" items or a player screen for
 * "watchtv" items. getState compares an item's times with mTodayTime, and both the live marker and
 * the player's "play" flag use it.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.tencent.open.utils.Util;
import com.zalritix.istouch.client.screenmoving.entity.WatchlistItem;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.UiUtil;
import com.zalritix.istouch.client.screenmoving.utils.image.BlurBitmap;
import com.zalritix.istouch.client.screenmoving.window.TeleplayDetailWindow;
import com.zalritix.istouch.client.screenmoving.window.WatchlistToPlay;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class ActivigyWatchlistMyselfAdapter extends BaseAdapter {

	/**
	 * Static so the static nested AnimateFirstDisplayListener can reach it for blurring; each new
	 * adapter overwrites it, so all instances share the context passed to the most recent
	 * constructor.
	 */
	static Context mContext;

	FinalBitmap fb;// 缓存框架
	DisplayImageOptions options;
	private ClickCallBack mCallBack;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Runs when a poster finishes loading: fades it in the first time its URI is seen, sets it as
	 * the image, and puts a blurred, centred copy of it behind it as the background.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static and append-only, so it is shared by every listener of this class for the life of
		 * the process; a URI fades in once, and later loads of it appear at once.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
				imageView.setImageBitmap(loadedImage);// 图片
				// 把图片变为模糊图
				Drawable blurBitmap = BlurBitmap.BlurImages(BlurBitmap.centerImage(loadedImage, mContext), mContext);
				imageView.setBackgroundDrawable(blurBitmap);// 引用模糊图
			}
		}
	}

	public interface ClickCallBack {
		void onClickCallBack(View v, int position);
	}

	public ActivigyWatchlistMyselfAdapter(Context context, ClickCallBack callback) {
		mContext = context;
		fb = FinalBitmap.create(context);
		mCallBack = callback;
		// The default drawable stands in while loading, for an empty URI and on failure; loaded
		// posters are cached both in memory and on disk.
		options = new DisplayImageOptions.Builder()//
				.showStubImage(R.drawable.video_list_default)//
				.showImageForEmptyUri(R.drawable.video_list_default)//
				.showImageOnFail(R.drawable.video_list_default)//
				.cacheInMemory(true)//
				.cacheOnDisc(true)//
				.build();//
	}

	/**
	 * Reference time in the same units as the item start and end times; it stays 0 until
	 * setTodayTime, so getState is false for any item whose start time is not negative.
	 */
	private long mTodayTime = 0;
	/**
	 * Null until setDataList runs; getCount and getView dereference it, so setDataList must be
	 * called before the list is shown.
	 */
	private List<WatchlistItem> mData = null;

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
		// The id is just the row position, so it changes whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_watchlist_myself_item, null);
			viewHolder.living = (ImageView) convertView.findViewById(R.id.iv_living);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_self);
			viewHolder.description = (TextView) convertView.findViewById(R.id.tv_tip);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.good = (ImageButton) convertView.findViewById(R.id.ib_watchlist_myself_good);
			viewHolder.bad = (ImageButton) convertView.findViewById(R.id.ib_watchlist_myself_bad);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final WatchlistItem item = mData.get(position);
		// 差/好 按钮监听
		viewHolder.good.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Log.i("WatchlistMyselfAdapter", "good" + position);
				mCallBack.onClickCallBack(paramView, position);
			}
		});
		viewHolder.bad.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Log.i("WatchlistMyselfAdapter", "bad" + position);
				mCallBack.onClickCallBack(paramView, position);
			}
		});
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("WatchlistMyselfAdapter", "image" + position);
				// Reads the list again at click time, so the tap acts on whatever item is at this
				// position then.
				WatchlistItem item = mData.get(position);
				// Content types other than "vod" and "watchtv" (compared case-insensitively) do
				// nothing on tap.
				if (item.getContentType().equalsIgnoreCase("vod")) {
					Intent intent = new Intent(mContext, TeleplayDetailWindow.class);
					String url = ConstantValues.getInstance(mContext).getTODETAILS_URL() + item.getProgramSeriesId()
							+ ConstantValues.getInstance(mContext).getTEMPLATE_ID();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("url", url);
					intent.putExtra("xmppShare", true);
					mContext.startActivity(intent);
				} else if (item.getContentType().equalsIgnoreCase("watchtv")) {
					Intent intent = new Intent(mContext, WatchlistToPlay.class);
					intent.putExtra("templateId", ConstantValues.templateIdKanDian);
					intent.putExtra("catgId", item.getProgramSeriesId());
					intent.putExtra("uuid", item.getChennelUuid());
					intent.putExtra("proName", item.getProgramSeriesName());
					Bundle b = new Bundle();
					b.putLong("startTime", item.getStartTime());
					b.putLong("endTime", item.getEndTime());
					// The play flag is worked out at tap time from mTodayTime, so it matches the
					// live marker only if setTodayTime has not changed in between.
					if (getState(item)) {
						b.putBoolean("play", true);
					} else {
						b.putBoolean("play", false);
					}
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
			}
		});

        ImageLoader.getInstance().displayImage(item.getPosterAddr(), viewHolder.image, options, animateFirstListener);
		if(!Util.isEmpty(item.getReason())){
		    viewHolder.description.setText(item.getReason());
		} else {
		    viewHolder.description.setText("");
		}
		
		if(!Util.isEmpty(item.getProgramSeriesName())){
		    viewHolder.name.setText(item.getProgramSeriesName());
		} else {
		    viewHolder.name.setText("");
		}

		// formatTime runs twice here; an empty result hides the time view instead of leaving a
		// blank line.
		if (!Util.isEmpty(formatTime(item))) {
			viewHolder.time.setText(formatTime(item));
			viewHolder.time.setVisibility(View.VISIBLE);
		} else {
			viewHolder.time.setVisibility(View.GONE);
		}

		if (getState(item)) {
			viewHolder.living.setVisibility(View.VISIBLE);
		} else {
			viewHolder.living.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * A time of 0 counts as absent. If both times are set, the result is "start-end". If only one
	 * is set, that one alone is returned. If both are 0, the result is "", which getView treats as
	 * no time.
	 */
	private String formatTime(WatchlistItem item) {
		long startTime = item.getStartTime();
		long endTime = item.getEndTime();
		String timeStart, timeEnd, time;
		if (startTime == 0) {
			timeStart = "";
		} else {
			timeStart = UiUtil.UTCTimeToStringLittle(startTime);
		}
		if (endTime == 0) {
			timeEnd = "";
		} else {
			timeEnd = UiUtil.UTCTimeToStringLittle(endTime);
		}
		if (!TextUtils.isEmpty(timeStart) && !TextUtils.isEmpty(timeEnd)) {
			time = timeStart + "-" + timeEnd;
		} else {
			time = timeStart + timeEnd;
		}

		return time;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		TextView description;
		TextView time;
		ImageButton good;
		ImageButton bad;
		ImageView living;
	}

	/**
	 * A null list is replaced with an empty one, so getCount returns 0 rather than failing; the
	 * adapter is not refreshed here, so the caller must notify it.
	 */
	public void setDataList(List<WatchlistItem> data) {
		if (data != null) {
			mData = data;
		} else {
			mData = new ArrayList<WatchlistItem>();
		}
	}

	/**
	 * Live only for "watchtv" items with strictly start < today < end; e.g. start 100, end 200
	 * gives true for today 150 but false for 100 or 200.
	 */
	private boolean getState(WatchlistItem item) {
		if ("watchtv".equalsIgnoreCase(item.getContentType())) {
			long startTime = item.getStartTime();
			long endTime = item.getEndTime();
			if (startTime < mTodayTime && endTime > mTodayTime) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null or blank input keeps the previous value. Any fractional part is cut off before parsing,
	 * so "1500.75" becomes 1500; other non-numeric text makes Long.parseLong throw
	 * NumberFormatException.
	 */
	public void setTodayTime(String todayTime) {
		if (todayTime != null && todayTime.trim().length() > 0) {
			String strTemp = todayTime;
			if (strTemp.contains(".")) {
				strTemp = strTemp.substring(0, strTemp.indexOf("."));
			}
			mTodayTime = Long.parseLong(strTemp);
		}
	}
}
