/*
 * Backs a list of watchlist entries shared by friends, turning each WatchlistItem into a row with
 * poster, reason, title, a count of friends and a strip of friend avatars. getView splits the
 * item's comma-separated friend ids and builds one avatar cell per id with insertImage.
 * insertImage looks up each id's avatar URL in the map given to setFriendMap. Both setDataList and
 * setFriendMap must run before rows are bound. A poster tap opens a detail screen for "vod" items
 * or a player screen for "watchtv" items.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.ListItem;
import com.zalritix.istouch.client.screenmoving.entity.WatchlistItem;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.StringUtil;
import com.zalritix.istouch.client.screenmoving.utils.image.BlurBitmap;
import com.zalritix.istouch.client.screenmoving.window.TeleplayDetailWindow;
import com.zalritix.istouch.client.screenmoving.window.WatchlistToPlay;
import com.zalritix.istouch.client.screenmoving.window.view.RoundImageView;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class ActivityWatchlistFriendsAdapter extends BaseAdapter {

	/**
	 * The context this adapter was constructed with. AnimateFirstDisplayListener takes its
	 * context for blurring from the image view instead.
	 */
	private Context mContext;
	private LayoutInflater layoutInflater;
	/**
	 * Null until setDataList runs; getCount and getView dereference it.
	 */
	private List<WatchlistItem> mData = null;
	FinalBitmap fb;
	/**
	 * The application's own loader, used only for avatars; posters go through
	 * ImageLoader.getInstance() with options.
	 */
	protected ImageLoader imageLoader = null;
	/**
	 * Placeholder avatar, decoded once here and reused for every avatar that is loading or comes
	 * back with no bitmap.
	 */
	private Bitmap emptyBitmap;
	ArrayList<View> views = new ArrayList<View>();
	DisplayImageOptions options;
	/**
	 * Maps a numeric friend id to an avatar URL; null until setFriendMap, and insertImage
	 * dereferences it for every numeric id.
	 */
	Map<Long, String> userMaps;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static to this class, so it is shared by all friends adapters but kept apart from the
		 * list in the other watchlist adapter; a URI fades in only on its first load.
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
				Drawable blurBitmap = BlurBitmap.BlurImages(BlurBitmap.centerImage(loadedImage, imageView.getContext()), imageView.getContext());
				imageView.setBackgroundDrawable(blurBitmap);// 引用模糊图
			}
		}
	}

	/**
	 * The context must be an Activity and its application a MainApplication; otherwise the casts
	 * throw ClassCastException.
	 */
	public ActivityWatchlistFriendsAdapter(Context context) {
		mContext = context;
		layoutInflater = (LayoutInflater) ((Activity) context).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		fb = FinalBitmap.create(context);
		imageLoader = ((MainApplication) context.getApplicationContext()).ImageLoaderGetInstance();
		emptyBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.m_head_icon);
		options = new DisplayImageOptions.Builder()//
				.showStubImage(R.drawable.video_list_default)//
				.showImageForEmptyUri(R.drawable.video_list_default)//
				.showImageOnFail(R.drawable.video_list_default)//
				.cacheInMemory(true)//
				.cacheOnDisc(true)//
				.build();//
	}

	@Override
	public int getCount() {

		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final android.view.ViewGroup parent) {
		WatchlistItem item = mData.get(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.activity_watchlist_friends_item, null);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_watchlist_friend);
			viewHolder.description = (TextView) convertView.findViewById(R.id.tv_watchlist_friend_tip);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_watchlist_friend_name);
			viewHolder.total = (TextView) convertView.findViewById(R.id.tv_watchlist_friend_total);
			viewHolder.gallery = (LinearLayout) convertView.findViewById(R.id.gallery_friend);
			viewHolder.collection = (ImageView) convertView.findViewById(R.id.activity_watchlist_friend_img_collect);
		
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		
		// Reset on every bind so a recycled row acts on its current position; the item is read
		// again at tap time.
		viewHolder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("WatchlistFriendsAdapter", "image" + position);
				WatchlistItem item = mData.get(position);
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
					// Always false here: this adapter keeps no current time, so a friend's
					// "watchtv" entry is never flagged as live.
					b.putBoolean("play", false);
					intent.putExtras(b);
					mContext.startActivity(intent);
				}
			}
		});
		ImageLoader.getInstance().displayImage(item.getPosterAddr(), viewHolder.image, options, animateFirstListener);
		viewHolder.description.setText(item.getReason());
		viewHolder.name.setText(item.getProgramSeriesName());
		// The count is the number of comma-separated pieces, e.g. "12,40,7" gives 3. An empty
		// string still splits into one piece, so it shows 1 and adds one avatar cell.
		String[] ids = item.getFriendIds().split(",");
		viewHolder.total.setText(String.valueOf(ids.length));
		/** 头像 */
		viewHolder.gallery.removeAllViews();
		for (int i = 0; i < ids.length; i++) {
			viewHolder.gallery.addView(insertImage(ids[i]));
		}

		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		TextView description;
		TextView total;
		ImageView collection;
		LinearLayout gallery;
	}

	private View insertImage(Integer id) {
		LinearLayout layout = new LinearLayout(mContext);
		int i = mContext.getResources().getDimensionPixelSize(R.dimen.sm_30);
		layout.setLayoutParams(new ViewGroup.LayoutParams(i, i));
		layout.setGravity(Gravity.CENTER);
		RoundImageView imageView = new RoundImageView(mContext);
		imageView.setImageBitmap(ListItem.readBitmap(mContext, id));
		imageView.setAdjustViewBounds(true);
		int imgLL = mContext.getResources().getDimensionPixelSize(R.dimen.popmenu_yoff);

		LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(i, i);
		ll.setMargins(imgLL, 0, imgLL, 0);
		imageView.setLayoutParams(ll);
		layout.addView(imageView);

		return layout;
	}

	/**
	 * Wraps each avatar in a fixed-size cell of sm_30 with sm_2 side margins. An id that is not
	 * all digits gives an empty cell, which still takes up a slot in the strip.
	 */
	private View insertImage(String id) {
		LinearLayout layout = new LinearLayout(mContext);
		int size = mContext.getResources().getDimensionPixelSize(R.dimen.sm_30);
		int margin_left = mContext.getResources().getDimensionPixelSize(R.dimen.sm_2);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.setMargins(margin_left, 0, margin_left, 0);
		layout.setLayoutParams(lp);
		layout.setGravity(Gravity.CENTER);
		final RoundImageView imageView = new RoundImageView(mContext);
		if (StringUtil.isDigit(id)) {
			// Avatars load through the application loader with no display options, so the
			// placeholders are set by hand in the listener below.
			imageLoader.displayImage(userMaps.get(Long.parseLong(id)), imageView,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							// Shows the placeholder while the URL loads, so a recycled cell never
							// flashes an earlier avatar.
							imageView.setImageBitmap(emptyBitmap);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						//加载完成
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							// A null bitmap falls back to the placeholder. A real bitmap clears
							// the view's background so only the avatar shows.
							if(loadedImage == null){
								imageView.setImageBitmap(emptyBitmap);
							}else{
								imageView.setBackground(null);
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
			imageView.setAdjustViewBounds(true);
			LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(size, size);
			imageView.setLayoutParams(ll);
			layout.addView(imageView);
		}

		return layout;
	}

	/**
	 * A null list becomes an empty one; the adapter is not refreshed here.
	 */
	public void setDataList(List<WatchlistItem> data) {
		if (data != null) {
			mData = data;
		} else {
			mData = new ArrayList<WatchlistItem>();
		}
	}

	/**
	 * A null map becomes an empty one, so lookups return null instead of failing on the map
	 * itself.
	 */
	public void setFriendMap(Map<Long, String> maps) {
		if (maps != null) {
			userMaps = maps;
		} else {
			userMaps = new HashMap<Long, String>();
		}
	}
}
