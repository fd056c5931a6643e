/*
 * Binds a list of WatchlistItem records to rows that show a poster, a reason, a series name and a
 * time span. setDataList supplies the list, and it must be called before the view asks for
 * getCount, since mData starts null. getView reuses rows through a ViewHolder tag, hands the
 * poster URL to the shared ImageLoader with fixed display options, and fills the text fields, with
 * formatTime building the time label. When a poster arrives, the static listener fades it in on
 * its first display and paints a blurred copy behind it, using the static context set by the
 * latest constructor call.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalritix.istouch.client.screenmoving.entity.WatchlistItem;
import com.zalritix.istouch.client.screenmoving.utils.UiUtil;
import com.zalritix.istouch.client.screenmoving.utils.image.BlurBitmap;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ActivityWatchlistRecommendAdapter extends BaseAdapter {
    /**
     * Static, so every instance shares it and the last constructor call wins; the static listener
     * class below reads it to build the blurred background.
     */
    static Context mContext = null;
    private List<WatchlistItem> mData = null;

    public ActivityWatchlistRecommendAdapter(Context context) {
        this.mContext = context;
        // The same default drawable serves as the placeholder while loading, for an empty URI and
        // on failure, and posters are cached both in memory and on disk.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.video_list_default).showImageForEmptyUri(R.drawable.video_list_default).showImageOnFail(R.drawable.video_list_default)
                .cacheInMemory(true).cacheOnDisc(true).build();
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
        ViewHolder viewHolder;
        // A row is inflated only when there is no view to recycle; recycled rows carry their
        // ViewHolder in the tag, which avoids repeating the findViewById lookups.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_watchlist_recommends_item, null);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_watchlist_recommend);
            viewHolder.image = (ImageView) convertView.findViewById(R.id.iv_watchlist_recommend);
            viewHolder.description = (TextView) convertView.findViewById(R.id.tv_watchlist_recommend_tip);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tv_watchlist_recommend_name);
            viewHolder.time = (TextView) convertView.findViewById(R.id.tv_watchlist_recommend_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        WatchlistItem item = mData.get(position);
        ImageLoader.getInstance().displayImage(item.getPosterAddr(), viewHolder.image, options, animateFirstListener);
        viewHolder.description.setText(item.getReason());
        viewHolder.name.setText(item.getProgramSeriesName());
        viewHolder.time.setText(formatTime(item));
        return convertView;
    }

    /**
     * Builds the time label from start and end, where 0 means unset. Both set gives "start-end",
     * one set gives just that one (start 0 with end set yields only the end string), and both 0
     * gives an empty string.
     */
    private String formatTime(WatchlistItem item) {
        long startTime = item.getStartTime();
        long endTime = item.getEndTime();
        String startStr = "";
        String endStr = "";
        String strTime = "";
        if (startTime == 0) {
            startStr = "";
        } else {
            startStr = UiUtil.UTCTimeToStringLittle(startTime);
        }
        if (endTime == 0) {
            endStr = "";
        } else {
            endStr = UiUtil.UTCTimeToStringLittle(endTime);
        }
        if (!TextUtils.isEmpty(startStr) && !TextUtils.isEmpty(endStr)) {
            strTime = startStr + "-" + endStr;
        } else {
            strTime = startStr + endStr;
        }
        return strTime;
    }

    class ViewHolder {
        ImageView image;
        TextView name;
        TextView description;
        TextView time;
        ImageView collection;
    }

    /**
     * Keeps a reference to the given list, and null becomes an empty list so getCount returns 0.
     * No notify call is made here, so the caller must refresh the view.
     */
    public void setDataList(List<WatchlistItem> data) {
        if (data != null) {
            mData = data;
        } else {
            mData = new ArrayList<WatchlistItem>();
        }
    }

    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized, so the URIs already faded in are shared by every adapter
         * instance; the list only grows.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap leaves the view untouched.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !displayedImages.contains(imageUri);
                // The 500 ms fade runs only the first time a URI appears, so later binds of the
                // same poster, such as when scrolling back, show it at once.
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
                imageView.setImageBitmap(loadedImage);
                // The background is a blurred copy of the centred poster, built with the static
                // mContext.
                imageView.setBackgroundDrawable(BlurBitmap.BlurImages(BlurBitmap.centerImage(loadedImage, mContext), mContext));
            }
        }
    }

    DisplayImageOptions options;

}
