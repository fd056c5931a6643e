/*
 * Adapts the user's own watchlist into rows showing a poster, reason, program name, a time range,
 * a live-state label, and good and bad buttons. The buttons pass their view and row position to
 * the ClickCallBack given at construction, and tapping the poster opens a detail screen for "vod"
 * items or a playback screen for "watchtv" items. Whether a "watchtv" item is airing is judged
 * against mTodayTime, which starts at 0 and is set from server time by setTodayTime, so that call
 * should come before rows are bound. setDataList must be called before the list asks for its
 * count.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

public class WatchlistMyselfAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * One listener instance serves every poster load; its record of URIs already faded in is
     * static and shared by all adapters of this class.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener(); 
    private long mTodayTime = 0;
    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first completed load of a URI fades in over 500 ms; later loads of the
                // same URI show without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
                imageView.setImageBitmap(loadedImage);
                // The poster's blurred, centred copy becomes the row image's background behind the
                // sharp bitmap.
                imageView.setBackgroundDrawable(BlurBitmap.BlurImages(BlurBitmap.centerImage(loadedImage,imageView.getContext()),imageView.getContext()));
            }
        }
    }

    class ViewHolder{
        ImageView image;
        TextView description;
        TextView name;
        TextView time;
        TextView state;
        ImageButton good;
        ImageButton bad;
    }
    
    private List<WatchlistItem> mData = null;
    
    DisplayImageOptions options;

    FinalBitmap fb;
    /**
     * Called directly on each good or bad tap, so the constructor must receive a non-null
     * callback.
     */
    private ClickCallBack mCallBack;
    
    public interface ClickCallBack {
    	void onClickCallBack(View v, int position);
    }
    
    public WatchlistMyselfAdapter(Context c , ClickCallBack callBack) {
        mContext = c;
        fb = FinalBitmap.create(mContext);
        mCallBack = callBack;
        // Posters show the default list image as stub, for an empty URI and on failure, and cache
        // in memory and on disc.
        options = new DisplayImageOptions.Builder()
  		.showStubImage(R.drawable.video_list_default)
		.showImageForEmptyUri(R.drawable.video_list_default)
		.showImageOnFail(R.drawable.video_list_default)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.build();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the WatchlistItem itself; getItemId still returns only the position.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.watchlists_myself_item, null);
            holder.image = (ImageView) view.findViewById(R.id.iv_self);
            holder.description = (TextView) view.findViewById(R.id.tv_tip);
            holder.name = (TextView) view.findViewById(R.id.tv_name);
            holder.time = (TextView) view.findViewById(R.id.tv_time);
            holder.state = (TextView) view.findViewById(R.id.tv_state);
            holder.good = (ImageButton) view.findViewById(R.id.ib_watchlist_myself_good);
            holder.bad = (ImageButton) view.findViewById(R.id.ib_watchlist_myself_bad);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }


        // Listeners are set again on every bind so a recycled row reports its current position;
        // good and bad share one callback, which tells them apart by the view passed.
        holder.good.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				Log.i("WatchlistMyselfAdapter", "good"+position);
				mCallBack.onClickCallBack(paramView, position);
			}
		});
        
        holder.bad.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				Log.i("WatchlistMyselfAdapter", "bad"+position);
				mCallBack.onClickCallBack(paramView, position);
			}
		});
        
        holder.image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.i("WatchlistMyselfAdapter", "image"+position);
				WatchlistItem item = mData.get(position);
				// Content types are matched case-insensitively; any other type makes the tap do
				// nothing.
				if(item.getContentType().equalsIgnoreCase("vod")) {
        			Intent intent = new Intent(mContext, TeleplayDetailWindow.class);
        			String url;
        			// Detail URL is the details base URL, then the series id, then the template
        			// id, joined with no separator.
        			url = ConstantValues.getInstance(mContext).getTODETAILS_URL()
        					+item.getProgramSeriesId()+ConstantValues.getInstance(mContext).getTEMPLATE_ID();
        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        			intent.putExtra("url", url);
        			intent.putExtra("xmppShare", true);
        			mContext.startActivity(intent);
        		}else if(item.getContentType().equalsIgnoreCase("watchtv")) {
        			Intent intent = new Intent(mContext, WatchlistToPlay.class);
        			intent.putExtra("templateId", ConstantValues.templateIdKanDian);
        			intent.putExtra("catgId", item.getProgramSeriesId());
        			intent.putExtra("uuid", item.getChennelUuid());
        			intent.putExtra("proName", item.getProgramSeriesName());
        			Bundle bundle = new Bundle();
					bundle.putLong("startTime", item.getStartTime());
					bundle.putLong("endTime", item.getEndTime());
					// The playback screen is told to play only when the item is airing at
					// mTodayTime, and gets false otherwise.
					if(getState(item)) {
						bundle.putBoolean("play", true);
					}else {
						bundle.putBoolean("play", false);
					}
					
					intent.putExtras(bundle);
        			mContext.startActivity(intent);
        		}
        		
			}
		});
        final WatchlistItem item = mData.get(position);
        ImageLoader.getInstance().displayImage(item.getPosterAddr(), holder.image, options, animateFirstListener); 
        // The state label appears only for airing "watchtv" items and is GONE otherwise, so
        // recycled rows do not keep a stale label.
        if(getState(item)) {
        	holder.state.setVisibility(View.VISIBLE);
        }else {
        	holder.state.setVisibility(View.GONE);
        }
        holder.description.setText(item.getReason());
        holder.name.setText(item.getProgramSeriesName());
        //time
        holder.time.setText(formatTime(item));
        return view;
    }

    /**
     * A time of 0 counts as missing: both set gives "start-end", one set gives only that time with
     * no dash, and both 0 gives an empty string.
     */
    private String formatTime(WatchlistItem item) {
    	long startTime = item.getStartTime();
    	long endTime = item.getEndTime();
    	String startTimeString;
    	String endTimeString;
    	if (startTime == 0) {
    		startTimeString = "";
		} else {
			startTimeString = UiUtil.UTCTimeToStringLittle(startTime);
		}
    	if (endTime == 0) {
    		endTimeString = "";
		} else {
			endTimeString = UiUtil.UTCTimeToStringLittle(endTime);
		}
    	String result = ""; 
    	if(TextUtils.isEmpty(startTimeString) || TextUtils.isEmpty(endTimeString)) {
    		result = startTimeString + endTimeString;
    	}else {
    		result = startTimeString + "-" + endTimeString;
    	}
    	
    	return result;
	}

	public void setDataList(List<WatchlistItem> data) {
        if (data != null) {
            this.mData = data;
        } else {
            this.mData = new ArrayList<WatchlistItem>();
        }
    }
	// whether a watchtv item is airing at mTodayTime
	private boolean getState(WatchlistItem item) {
		boolean isPlay = false;
		if ("watchtv".equalsIgnoreCase(item.getContentType())) {
			long startTime = item.getStartTime();
	    	long endTime = item.getEndTime();
	    	// Both bounds are strict, so an item with start 500 and end 2000 airs at 1000 but not
	    	// at exactly 500 or 2000; while mTodayTime is 0, only an item with a negative start
	    	// could count as airing.
	    	if (startTime < this.mTodayTime && endTime > mTodayTime) {
	    		isPlay = true;
			}
		}
    	return isPlay;
	}
    
    /**
     * Takes the server time in seconds as text and drops any fractional part, e.g. "12345.678"
     * becomes 12345, kept in ms like the items' start and end times. Null or blank input keeps the
     * previous value, and non-numeric text throws NumberFormatException.
     */
    public void setTodayTime(String currentTime) {
    	if (currentTime!=null && currentTime.trim().length() > 0) {
    		String strTemp = currentTime;
    		// The fraction is cut off, not rounded, so "59.9" yields 59 and then 59000.
    		if (strTemp.contains(".")) {
				strTemp = strTemp.substring(0, strTemp.indexOf("."));
			}
    		mTodayTime = Long.parseLong(strTemp) * 1000;
		}
    	
    }
}
