/*
 * Shows watch history as rows grouped under day headers, with an optional checkbox column for
 * picking rows to delete. The constructor turns each item's mCollectionTime into a day string in
 * times and marks in isShowTime the rows that start a new day. BrowseList, times, isShowTime and
 * isChekeds are index-parallel lists and must stay the same length. getView binds a row, shows the
 * header only on marked rows, and in checkbox mode writes each toggle back into isChekeds.
 * getDeleteListFromBack removes the checked rows from all four lists, then clears the checks and
 * recomputes the headers.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.graphics.Bitmap;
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zalritix.istouch.client.screenmoving.data.WatchedData;
import com.zalritix.istouch.client.screenmoving.utils.UiUtil;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;

/**
 * 浏览记录
 */
public class BrowseHistoryAdapter extends BaseAdapter {
    /**
     * Held by reference, so removals in getDeleteListFromBack also change the caller's list.
     */
    private ArrayList<WatchedData> BrowseList;
    private LayoutInflater mInflater;
    class ViewHolder {
        CheckBox cb_selected;
        ImageView imageSearch;
        TextView textTitle;
        TextView textRecoder;
        TextView textTime;
        RelativeLayout hideLayout;
    }

    private Context context;
    private ArrayList<Boolean> isShowTime;
    private ArrayList<String> times;
    /**
     * Day string for today, set through setTodayTime. When the first row's day string equals this,
     * its header shows 今天 instead of the date.
     */
    private String mTodayTime;
    
    public String getTodayTime() {
        return mTodayTime;
    }

    public void setTodayTime(String mTodayTim) {
        // Null or blank input leaves mTodayTime unchanged. Any fractional part is cut off and the
        // value is multiplied by 1000 before formatting, the same scaling the constructor applies
        // to mCollectionTime: "123.45" becomes 123, then 123000. A non-numeric value throws from
        // parseLong, which sits outside the try.
        if (mTodayTim != null&&mTodayTim.trim().length()>0) {
            String strTemp = mTodayTim;
            if (strTemp.contains(".")) {
                strTemp = strTemp.substring(0, strTemp.indexOf("."));
            }
            long time = Long.parseLong(strTemp);
            time = time * 1000;
            try {
                mTodayTime = UiUtil.UTCTimeToStringDay(time);
            } catch (Exception e) {
            }
        }

    }

    public ArrayList<Boolean> getIsCheckeds() {
        return isChekeds;
    }

    public void setIsChekeds(ArrayList<Boolean> isChekeds) {
        this.isChekeds = isChekeds;
    }

    private ArrayList<Boolean> isChekeds;
    private Boolean isCheckBox;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    public BrowseHistoryAdapter(Context context, ArrayList<WatchedData> BrowseList,
            Boolean isCheckBox) {
        this.context = context;
        this.BrowseList = BrowseList;
        isShowTime = new ArrayList<Boolean>();
        times = new ArrayList<String>();
        // BrowseList must not be null here, because its size is read directly.
        for (int i = 0; i < BrowseList.size(); i++) {
            times.add(UiUtil.UTCTimeToStringDay(BrowseList.get(i).mCollectionTime * 1000L));
        }
        // A row shows a header when it is the first row or its day differs from the row before, so
        // day strings [A, A, B] give [true, false, true]. A day that reappears after a different
        // one gets a header again.
        for (int i = 0; i < times.size(); i++) {
            if (i == 0) {
                isShowTime.add(true);
            } else {
                if (times.get(i).equals(times.get(i - 1))) {
                    isShowTime.add(false);
                } else {
                    isShowTime.add(true);
                }
            }
        }
        this.isCheckBox = isCheckBox;
        mInflater = LayoutInflater.from(context);
        initChekeds();
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Recomputes isShowTime from times with the constructor's rule. This is needed after removals,
     * because removing a header row can leave the next row of that day without one.
     */
    public void refreshDelete() {
        isShowTime.clear();
        for (int i = 0; i < times.size(); i++) {
            if (i == 0) {
                isShowTime.add(true);
            } else {
                if (times.get(i).equals(times.get(i - 1))) {
                    isShowTime.add(false);
                } else {
                    isShowTime.add(true);
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final WatchedData wd = BrowseList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.activity_browse_history_taipan_item, null);
            holder = new ViewHolder();
            holder.cb_selected = (CheckBox) convertView.findViewById(R.id.cb_selected);
            holder.imageSearch = (ImageView) convertView.findViewById(R.id.historyImageSearch);
            holder.textTitle = (TextView) convertView.findViewById(R.id.textTitle);
            holder.textRecoder = (TextView) convertView.findViewById(R.id.textRecoder);
            holder.textTime = (TextView) convertView.findViewById(R.id.tv_history_time);
            holder.hideLayout = (RelativeLayout) convertView.findViewById(R.id.rl_history_time);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.collection_alpha_in);
        Animation animations = AnimationUtils.loadAnimation(context, R.anim.collection_alpha_out);
        if (isCheckBox) {
            holder.cb_selected.setVisibility(View.VISIBLE);
            holder.cb_selected.startAnimation(animation);
            // A new listener is set on every bind so a recycled checkbox writes to this row's
            // position. It is set before setChecked, so the programmatic check only writes the
            // stored value back.
            holder.cb_selected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        isChekeds.set(position, true);
                    } else {
                        isChekeds.set(position, false);
                    }
                }
            });
            holder.cb_selected.setChecked(isChekeds.get(position));
        } else {
            holder.cb_selected.startAnimation(animations);
            holder.cb_selected.setVisibility(View.GONE);
        }

        Log.v("joychang", "BrowseList.size()=" + BrowseList.size());
        // Posters use a placeholder for empty URLs, memory caching, exact scaling, RGB_565 bitmaps
        // and a 300 ms fade.
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.sm_epg_poster_load)
                .cacheInMemory(true).imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        String mPicurl = wd.mTitleData.mPicurl;
        imageLoader.displayImage(mPicurl, holder.imageSearch, options);
        holder.textTitle.setText(wd.mTitleData.mTitle);
        // Only the first row is compared with today; a header further down always shows its raw
        // day string.
        if (isShowTime.get(position)) {
            if (position == 0) {
                if (times.get(0).equals(mTodayTime)) {
                    holder.textTime.setText("今天");

                } else {
                    holder.textTime.setText(times.get(position));
                }
            } else {
                holder.textTime.setText(times.get(position));
            }

            holder.hideLayout.setVisibility(View.VISIBLE);
        } else {
            holder.hideLayout.setVisibility(View.GONE);
        }
        // The tag is set on every bind, so both new and recycled views carry the holder for the
        // next reuse.
        convertView.setTag(holder);
        String datepoint = wd.mDatePoint;

        
        holder.textRecoder.setText("观看到 " + second2Time(datepoint));
        return convertView;
    }

    /**
     * Formats a count of seconds. Above 3600 it gives hours, minutes and seconds, so 3725 becomes
     * 1时2分5秒. Otherwise it gives only minutes and seconds, so exactly 3600 becomes 60分0秒. Null or
     * non-numeric input is caught and yields an empty string.
     */
    private String second2Time(String second) {
        try {
            int timeSec = Integer.parseInt(second);
            int h = 0;
            int mi = 0;
            int s = 0;

            if (timeSec > 3600) {
                String result = "";
                h = timeSec / (3600);
                result = h + "时";
                mi = (timeSec % 3600) / 60;
                result = result + mi + "分";
                s = timeSec % 60;
                result = result + s + "秒";
                return result;

            } else {
                String result = "";
                mi = timeSec / 60;
                result = mi + "分";
                s = timeSec % 60;
                result = result + s + "秒";
                return result;
            }
        } catch (Exception e) {
        }

        return "";
    }

    /**
     * The position must lie within isChekeds, or the list throws.
     */
    public void setItemIsChecks(int position, boolean isCheck) {
        isChekeds.set(position, isCheck);

    }

    @Override
    public int getCount() {
        return (BrowseList != null) ? BrowseList.size() : 0;
    }

    @Override
    public WatchedData getItem(int position) {
        return BrowseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Switching mode clears every check and invalidates the view, so each row rebinds with or
     * without its checkbox.
     */
    public void setCheckBox(Boolean CheckBox) {
        this.isCheckBox = CheckBox;
        freshCheckeds();
        notifyDataSetInvalidated();
    }

    /**
     * i advances only past unchecked rows, because removing index i shifts the next row into it.
     * For example, checks [T, F, T] remove row 0 and then the row now at index 1. The removed
     * items come back in their original order.
     */
    public ArrayList<WatchedData> getDeleteListFromBack() {
        ArrayList<WatchedData> collectionList = new ArrayList<WatchedData>();
        for (int i = 0; i < BrowseList.size();) {
            if (isChekeds.get(i)) {
                collectionList.add(BrowseList.get(i));
                BrowseList.remove(i);
                isChekeds.remove(i);
                isShowTime.remove(i);
                times.remove(i);
            } else {
                i++;
            }
        }
        freshCheckeds();
        refreshDelete();
        return collectionList;
    }

    /**
     * Sets each existing flag to false without resizing, so isChekeds must be at least as long as
     * BrowseList.
     */
    public void freshCheckeds() {
        for (int i = 0; i < BrowseList.size(); i++) {
            isChekeds.set(i, false);
        }
    }

    /**
     * Replaces the list with one false flag per row. The constructor calls this, so isChekeds
     * matches BrowseList from the start.
     */
    public void initChekeds() {
        isChekeds = new ArrayList<Boolean>();
        for (int i = 0; i < BrowseList.size(); i++) {
            isChekeds.add(false);
        }
    }

    /**
     * If flags exist, all are set true in place; the list is rebuilt from BrowseList's size only
     * when it is null or empty.
     */
    public void allChoiceChekeds() {
        if (isChekeds != null && isChekeds.size() > 0) {
            for (int i = 0; i < isChekeds.size(); i++) {
                isChekeds.set(i, true);
            }
            return;
        }
        isChekeds = new ArrayList<Boolean>();
        for (int i = 0; i < BrowseList.size(); i++) {
            isChekeds.add(true);
        }
    }

    /**
     * Same structure as allChoiceChekeds, but it clears every flag.
     */
    public void allChoiceNot() {
        if (isChekeds != null && isChekeds.size() > 0) {
            for (int i = 0; i < isChekeds.size(); i++) {
                isChekeds.set(i, false);
            }
            return;
        }
        isChekeds = new ArrayList<Boolean>();
        for (int i = 0; i < BrowseList.size(); i++) {
            isChekeds.add(false);
        }
    }

}
