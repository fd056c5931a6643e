/*
 * Fills the home page programme schedule with one row per programme map, showing its name, start
 * time and a progress icon. Start and end times come in seconds, possibly with a fractional part,
 * and are turned into milliseconds and shifted back by the application's delay. Then
 * getScheduleIcon compares them with the server play time to choose one of the percent drawables.
 * Rows for programmes that have not started, and rows whose urlType is "none", are dimmed, and
 * "none" rows also get no progress icon.
 */
package com.zalritix.istouch.client.screenmoving.window.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.utils.ServerTime;
import com.zalritix.videoplus.client.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * index 首页program列表适配器
 */
public class ProgramListAdapter extends SimpleAdapter {
    private Context mContext;
    private List<Map<String, Object>> programList;
    private LayoutInflater inflater;

    public ProgramListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
        int[] to) {
        super(context, data, resource, from, to);
        mContext = context;
        // Keeps the same list handed to SimpleAdapter, cast so getView can read values by key;
        // every map must contain startTime, endTime, urlType and programName or toString throws.
        programList = (List<Map<String, Object>>) data;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no state from earlier
        // rows can carry over into this one.
        final View view = inflater.inflate(R.layout.index_program_item, null);

        view.setTag(position);

        ImageView stateImageView = (ImageView) view.findViewById(R.id.play_state);
        TextView nameTextView = (TextView) view.findViewById(R.id.program_name);
        TextView timeTextView = (TextView) view.findViewById(R.id.play_time);

        Map<String, Object> programMap = programList.get(position);
        // Anything after the first dot is cut off before parsing, so a value such as 12.75 becomes
        // 12 and then 12000 ms.
        String strTemp = programMap.get("startTime").toString().trim();
        if (strTemp.contains(".")) {
            strTemp = strTemp.substring(0, strTemp.indexOf("."));
        }
        // 节目开始时间（绝对时间，从1970.1.1开始）
        long beginTimeMillis = Long.parseLong(strTemp) * 1000;
        
        strTemp = programMap.get("endTime").toString().trim();
        if (strTemp.contains(".")) {
            strTemp = strTemp.substring(0, strTemp.indexOf("."));
        }
        // 节目结束时间(绝对时间，从1970.1.1开始)
        long endTimeMillis = Long.parseLong(strTemp) * 1000;
        String urltype = programList.get(position).get("urlType").toString();
        // 服务器向本地延时毫秒，以服务器为准则
        long delayTimeMillis = MainApplication.getDelayTimeMillis();
        // 服务器播放时间
        long currentTimeMillis = ServerTime.getServerPlayTimeMillis();
        // 本地时间 = 服务器时间 + 延时Time
        beginTimeMillis = beginTimeMillis - delayTimeMillis;
        // Both bounds move by the same delay, so the programme's duration is unchanged and only
        // its position against server time shifts.
        endTimeMillis = endTimeMillis - delayTimeMillis;

        String title = programMap.get("programName").toString();
        nameTextView.setText(title);
        timeTextView.setText(TimeMillisToDate(beginTimeMillis));

        // With begin 0, end 1000 and current 300 the progress is 30 percent, which falls in the
        // band above 28 and up to 42 and picks percent_37.
        int schedule = getScheduleIcon(currentTimeMillis, beginTimeMillis, endTimeMillis);
        
        // Only a programme whose start has not yet been reached gets the dimmed light blue text;
        // started and finished ones use the normal name colour.
        if(schedule == R.drawable.lb_index_play_percent_0){
        	
        	nameTextView.setTextColor(mContext.getResources().getColor(R.color.lightblue));
        	nameTextView.setAlpha(0.5f);
        	timeTextView.setTextColor(mContext.getResources().getColor(R.color.lightblue));
        	timeTextView.setAlpha(0.5f);
        	
        }else{
        	nameTextView.setTextColor(mContext.getResources().getColor(R.color.prom_name));
        	timeTextView.setTextColor(mContext.getResources().getColor(R.color.prom_name));
        }
        
        
        // For "none" only the name is dimmed, and the icon's background is left as the freshly
        // inflated layout gives it.
        if(urltype.equalsIgnoreCase("none")){
        	nameTextView.setTextColor(mContext.getResources().getColor(R.color.lightblue));
        	nameTextView.setAlpha(0.5f);

        }else
            stateImageView.setBackgroundResource(schedule);

        return view;
    }

    private int getScheduleIcon(long currentTimeMillis, long beginTimeMillis, long endTimeMillis) {
        int IconPercent = 0;
        long durationTimeMillis;/* 节目播放总时长(毫秒) */
        long playTimeMillis;/* 节目播放进度(毫秒) */
        long schedule; /* 节目进度比例(0-100) */
        // Times at or after the end count as 100 percent and times at or before the start count as
        // 0 percent, so the division below only runs with a positive duration.
        if (currentTimeMillis >= endTimeMillis) {
            IconPercent = R.drawable.lb_index_play_percent_100;
        } else if (currentTimeMillis <= beginTimeMillis) {
            IconPercent = R.drawable.lb_index_play_percent_0;
        } else {
            durationTimeMillis = endTimeMillis - beginTimeMillis;
            playTimeMillis = currentTimeMillis - beginTimeMillis;/* 节目播放进度 */
            // Integer division truncates, so 14.9 percent becomes 14 and still selects percent_12;
            // a play time under one hundredth of the duration gives 0, matches no band, and
            // returns 0.
            schedule = playTimeMillis * 100 / durationTimeMillis;
            if(schedule > 0 && schedule <= 14){
                IconPercent = R.drawable.lb_index_play_percent_12;
            }
            else if(schedule > 14 && schedule <= 28){
                IconPercent = R.drawable.lb_index_play_percent_25;
            }
            else if(schedule > 28 && schedule <= 42){
                IconPercent = R.drawable.lb_index_play_percent_37;
            }
            else if(schedule > 42 && schedule <= 56){
                IconPercent = R.drawable.lb_index_play_percent_50;
            }
            else if(schedule > 56 && schedule <= 70){
                IconPercent = R.drawable.lb_index_play_percent_62;
            }
            else if(schedule > 70 && schedule <= 84){
                IconPercent = R.drawable.lb_index_play_percent_75;
            }
            else if(schedule > 84 && schedule < 100){
                IconPercent = R.drawable.lb_index_play_percent_87;
            }
        }
        return IconPercent;
    }
    
    /**
     * 将毫秒转换为日期格式
     */
    private String TimeMillisToDate (long beginTimeMillis){        
        // Formats hours and minutes on a 24 hour clock in the device's default time zone;
        // DateFormat accepts the long directly as a millisecond time.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm"); 		 
        String timeStr = formatter.format(beginTimeMillis);
        return timeStr;
    }
}
