/*
 * Adapts a list of watchlist items into rows that each show a poster, a reason, a program name, a
 * friend count and a horizontal row of friend avatars. setDataList and setFriendMap must both be
 * called before the list binds rows, since getCount reads mData and avatar URLs are looked up in
 * userMaps. getView reuses rows through ViewHolder, loads the poster with a fade-in on its first
 * display and a blurred background, then rebuilds the avatar row from the item's comma-separated
 * friend ids. Tapping the poster opens a detail screen for "vod" items or a playback screen for
 * "watchtv" items.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class WatchlistFriendsAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * One listener instance serves every poster load; its record of shown URIs is static, so it is
     * shared by all adapters of this class.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener(); 
    protected ImageLoader imageLoader = null;
    private LayoutInflater layoutInflater;
    private List<WatchlistItem> mData = null;

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * URIs whose fade-in has already run, kept for the life of the process; the list is
         * wrapped as synchronized so loader callbacks can read and add safely.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // Only the first completed load of a URI fades in, so scrolling back to a row
                // shows its cached poster at once.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
                imageView.setImageBitmap(loadedImage);
                // The blur helpers get the context of the view being shown.
                imageView.setBackgroundDrawable(BlurBitmap.BlurImages(BlurBitmap.centerImage(loadedImage,imageView.getContext()),imageView.getContext()));
            }
        }
    }
    
    class ViewHolder{
        ImageView image;
        TextView description;
        TextView name;
        TextView total;
        LinearLayout gallery;
    }
    
    // key is userId
    Map<Long,String> userMaps;
    ArrayList<View> views = new ArrayList<View>();

    DisplayImageOptions options;
    
    FinalBitmap fb;
    
    /**
     * The context must be an Activity whose application is MainApplication, or the casts below
     * throw ClassCastException.
     */
    public WatchlistFriendsAdapter(Context c) {
        mContext = c;
        layoutInflater = (LayoutInflater) ((Activity) c).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fb = FinalBitmap.create(mContext);
        // The application's loader is used for the avatars; posters go through
        // ImageLoader.getInstance() in getView.
        imageLoader = ((MainApplication)c.getApplicationContext()).ImageLoaderGetInstance();
        // Head icon shown while an avatar loads and when a load returns no bitmap.
        emptyBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.m_head_icon);
        // Poster options show the default list image as stub, for an empty URI and on failure, and
        // cache in memory and on disc.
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
        // Returns the position as an Integer, not the WatchlistItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    private Bitmap emptyBitmap;
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        final WatchlistItem item = mData.get(position);
        if (view == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.watchlists_friends_item, null);
            holder.image = (ImageView) view.findViewById(R.id.iv_watchlist_friend);
            holder.description = (TextView) view.findViewById(R.id.tv_watchlist_friend_tip);
            holder.name = (TextView) view.findViewById(R.id.tv_watchlist_friend_name);
            holder.total = (TextView) view.findViewById(R.id.tv_watchlist_friend_total);
            holder.gallery = (LinearLayout) view.findViewById(R.id.gallery_friend);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }

        // The listener is set again on every bind, so a recycled row opens the item at its current
        // position, read from mData at click time.
        holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("WatchlistFriendsAdapter", "image"+position);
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
        			// NEW_TASK lets the Activity start even when mContext is not an Activity
        			// context.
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
					// Rows in this list always open the playback screen with play false.
					bundle.putBoolean("play", false);
					intent.putExtras(bundle);
        			mContext.startActivity(intent);
        		}
        		
			}

        });
        
        ImageLoader.getInstance().displayImage(item.getPosterAddr(), holder.image, options, animateFirstListener); 

        holder.description.setText(item.getReason());
        holder.name.setText(item.getProgramSeriesName());
        // For "12,34,56" the split gives three ids and the label reads "3 人"; an empty string
        // splits into one empty id, reads "1 人" and adds an empty container.
        String[] friendIds = item.getFriendIds().split(",");
        holder.total.setText(""+friendIds.length+" 人");
        // A recycled row still holds the previous item's avatars, so they are cleared before the
        // new ones are added.
        holder.gallery.removeAllViews();
        for(int i =0;i<friendIds.length;i++) {
        	holder.gallery.addView(insertImage(friendIds[i]));  
        }
        return view;
    }

    private View insertImage(Integer idsRes) {  
        LinearLayout layout=new LinearLayout(mContext);  
        layout.setLayoutParams(new ViewGroup.LayoutParams(80,80));  
        layout.setGravity(Gravity.CENTER);  
      
        RoundImageView img=new RoundImageView(mContext);  
        img.setImageBitmap(ListItem.readBitmap(mContext, idsRes));  
        img.setAdjustViewBounds(true);  
        img.setLayoutParams(new LinearLayout.LayoutParams(60, 60));  
        layout.addView(img);  
      
        return layout;  
      }

    /**
     * Builds a 42dp square centred container; only ids that pass StringUtil.isDigit get an avatar
     * image, others leave it empty.
     */
    private View insertImage(String pid) {  
        LinearLayout layout=new LinearLayout(mContext);  
        float scale = mContext.getResources().getDisplayMetrics().density;
        // Converts dp to pixels and rounds to nearest, e.g. density 1.5 gives 42 * 1.5 + 0.5 =
        // 63.5, truncated to 63.
        int size =(int) (42 * scale + 0.5f);
        layout.setLayoutParams(new ViewGroup.LayoutParams(size,size));  
        layout.setGravity(Gravity.CENTER);  
      
        final RoundImageView img=new RoundImageView(mContext);  
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        if (StringUtil.isDigit(pid)) {
        	// The avatar URL comes from userMaps keyed by the parsed id; an id absent from the map
        	// passes a null URI to the loader.
        	imageLoader.displayImage(userMaps.get(Long.parseLong(pid)), img, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					// Shows the head icon until the avatar arrives.
					img.setImageBitmap(emptyBitmap);
				}
				
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				}
				
				@Override
				public void onLoadingComplete(String arg0, View arg1,Bitmap loadedImage) {
					// A null bitmap keeps the head icon; otherwise the background is cleared so
					// only the loaded avatar shows.
					if (loadedImage==null) {
						img.setImageBitmap(emptyBitmap);
					} else {
						img.setBackground(null);
					}
				}
				
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
				}
			});
            img.setAdjustViewBounds(true);  
            // The image is 32dp wide by 30dp high inside the 42dp container.
            img.setLayoutParams(new LinearLayout.LayoutParams((int) (32 * scale + 0.5f), (int) (30 * scale + 0.5f)));  
            layout.addView(img);  
		}
      
        return layout;  
      }
    
    /**
     * Stores the given list reference, or an empty list for null so getCount returns 0; it does
     * not call notifyDataSetChanged.
     */
    public void setDataList(List<WatchlistItem> data) {
        if (data != null) {
            this.mData = data;
        } else {
            this.mData = new ArrayList<WatchlistItem>();
        }
    }
    
    /**
     * A null map is replaced by an empty one, so every avatar lookup then yields a null URL.
     */
    public void setFriendMap(Map<Long, String> data) {
        if (data != null) {
            this.userMaps = data;
        } else {
            this.userMaps = new HashMap<Long, String>();
        }
    }
}
