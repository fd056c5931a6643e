package com.zalritix.istouch.client.screenmoving.utils;

import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncChannelList.ChannelData;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncProgramList.ProgramData;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncProgramListBoxUrl.ProgramDataBox;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncShowDates.ShowDatesData;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the live EPG records into the maps the channel, programme and date lists show.
 */
public class MapUtil {

	public static Map<String, Object> getChannelMap(ChannelData data) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("channelId", data.mChannelID);
		map.put("channelName", data.mChannelName);
		map.put("channelLogo", data.mChannelLogo);
		map.put("uuid", data.mChannelUUID);
		return map;
	}

	/**
	 * startTime and endTime are epoch seconds.
	 */
	public static Map<String, Object> getProgramMap(ProgramData data) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("programName", data.mProgramName);
		map.put("startTime", data.mBeginTime);
		map.put("endTime", data.mEndTime);
		map.put("programUrl", data.mProgramUrl);
		map.put("urlType", data.mUrlType);
		return map;
	}

	public static Map<String, Object> getProgramMapBox(ProgramDataBox data) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("programName", data.mProgramName);
		map.put("programUrl", data.mProgramUrlBox);
		return map;
	}

	/**
	 * dateStr is the day in epoch seconds.
	 */
	public static Map<String, Object> getDateMap(ShowDatesData data) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dateStr", data.mDate);
		return map;
	}
}
