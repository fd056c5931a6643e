package com.zalritix.istouch.client.screenmoving.window.localmultimedia;

import com.zalritix.istouch.client.screenmoving.data.EpgDetailData;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the media screens: URL encoding, time and size texts, and the play list of a
 * programme detail.
 */
public class MultimediaUtil {

	private static final Pattern DEF_ZH_PATTERN = Pattern.compile("[\u4e00-\u9fa5]+");

	/**
	 * Percent-encodes only the runs of CJK ideographs, so ':', '/', '?', '&' and '=' stay as they
	 * are: "http://h/a中文.mp4" gives "http://h/a%E4%B8%AD%E6%96%87.mp4". Null stays null.
	 */
	public static String _encode(String url, String charset) throws UnsupportedEncodingException {
		if (url == null) {
			return null;
		}
		Matcher m = DEF_ZH_PATTERN.matcher(url);
		StringBuffer b = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(b, URLEncoder.encode(m.group(0), charset));
		}
		m.appendTail(b);
		return b.toString();
	}

	/**
	 * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
	 */
	public static String _getVideoTime(int timeMillis) {
		int seconds = timeMillis / 1000;
		int h = seconds / 3600;
		int m = seconds % 3600 / 60;
		int s = seconds % 60;
		if (h > 0) {
			return String.format(Locale.US, "%d:%02d:%02d", h, m, s);
		}
		return String.format(Locale.US, "%02d:%02d", m, s);
	}

	/**
	 * Bytes as a short size text: "512B", "1.5KB", "20.3MB", "1.2GB".
	 */
	public static String _getAudioSize(long size) {
		if (size < 1024) {
			return size + "B";
		}
		String[] units = { "KB", "MB", "GB" };
		double value = size;
		int unit = -1;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f%s", value, units[unit]);
	}

	public static String getDirector(EpgDetailData data) {
		return _join(data.mDirectorList);
	}

	public static String getActor(EpgDetailData data) {
		return _join(data.mActorList);
	}

	/**
	 * One VideoInfo per play address of the detail: its name (the programme name when the
	 * address has none), URL, numeric id and file size.
	 */
	public static List<VideoInfo> getVideoInfoList(EpgDetailData data) {
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		for (EpgDetailData.PlayerInfo player : data.mPlayerList) {
			VideoInfo info = new VideoInfo();
			info.setDisplayName(player.mName == null || player.mName.length() == 0 ? data.mMovieName
					: player.mName);
			info.setPath(player.mUrl);
			try {
				info.setId(Integer.parseInt(player.mId));
			} catch (NumberFormatException e) {
				info.setId(0);
			}
			info.setSize(player.mFileSize);
			list.add(info);
		}
		return list;
	}

	/**
	 * The non-empty names joined with " ", or "未知" when there is none.
	 */
	private static String _join(List<String> names) {
		StringBuilder b = new StringBuilder();
		if (names != null) {
			for (String name : names) {
				if (name != null && name.trim().length() > 0) {
					if (b.length() > 0) {
						b.append(" ");
					}
					b.append(name.trim());
				}
			}
		}
		return b.length() > 0 ? b.toString() : "未知";
	}
}
