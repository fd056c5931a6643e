/*
 * Adapts watchlist recommendations into rows showing a poster, a reason, a program name and a
 * start-end time range, with no click handling. Posters are loaded through FinalBitmap, and
 * setDataList must be called before the list asks for its count, since mData starts null.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.entity.WatchlistItem;
import com.zalritix.istouch.client.screenmoving.utils.UiUtil;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class WatchlistRecommendAdapter extends BaseAdapter{

    class ViewHolder{
        ImageView image;
        TextView description;
        TextView name;
        TextView time;
    }
    
    private List<WatchlistItem> mData = null;

    FinalBitmap fb;
    Context mContext;

    public WatchlistRecommendAdapter(Context c) {
        mContext = c;
        // The FinalBitmap instance created here loads every row's poster in getView.
        fb = FinalBitmap.create(mContext);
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            // A new row is inflated only when no recycled view is given; the holder in its tag
            // saves repeated findViewById calls.
            view = LayoutInflater.from(mContext).inflate(R.layout.watchlists_recommends_item, null);
            holder.image = (ImageView) view.findViewById(R.id.iv_watchlist_recommend);
            holder.description = (TextView) view.findViewById(R.id.tv_watchlist_recommend_tip);
            holder.name = (TextView) view.findViewById(R.id.tv_watchlist_recommend_name);
            holder.time = (TextView) view.findViewById(R.id.tv_watchlist_recommend_time);
            view.setTag(holder);
        }else{
            holder = (ViewHolder)view.getTag();
        }
        
        WatchlistItem item = mData.get(position);
        // FinalBitmap loads the poster into the row's image view with no stub or failure image set
        // here.
        fb.display(holder.image, item.getPosterAddr());
        holder.description.setText(item.getReason());
        holder.name.setText(item.getProgramSeriesName());
        holder.time.setText(formatTime(item));
        return view;
    }

    /**
     * A time of 0 counts as missing: both set gives "start-end", one set gives only that time, and
     * both 0 gives an empty string.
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
    
    /**
     * A null list becomes an empty one so getCount returns 0; the reference is stored as given and
     * notifyDataSetChanged is not called here.
     */
    public void setDataList(List<WatchlistItem> data) {
        if (data != null) {
            this.mData = data;
        } else {
            this.mData = new ArrayList<WatchlistItem>();
        }
    }
}
