/*
 * Plain holder for one program's detail record with no parsing of its own; callers fill the public
 * fields directly.
 */
package com.zalritix.istouch.client.screenmoving.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Text fields start as null and the four name lists start empty, so the lists can be appended to
 * without a null check while the strings must be checked.
 */
public class EpgDetailData {
	/**
	 * 节目id
	 */
	public String mId = null;
	/**
	 * 节目名称
	 */
	public String mMovieName = null;
	/**
	 * 节目时长
	 */
	public String mLength = null;
	/**
	 * 节目类型,电影，电视剧，动漫，综艺等
	 */
	public String mType = null;
	/**
	 * 节目分类,喜剧，动作，言情等
	 */
	public ArrayList<String> mClassList = new ArrayList<String>();
	/**
	 * 节目区域，欧美，内地等
	 */
	public ArrayList<String> mZoneList = new ArrayList<String>();
	/**
	 * 导演
	 */
	public ArrayList<String> mDirectorList = new ArrayList<String>();
	/**
	 * 主演
	 */
	public ArrayList<String> mActorList = new ArrayList<String>();
	/**
	 * 节目上映时间
	 */
	public String mReleaseDate = null;
	/**
	 * 节目图标
	 */
	public String mThumPath = null;
	/**
	 * 节目产品价格
	 */
	public int mProductPrice = 0;
	/**
	 * 节目产品名称
	 */
	public String mProductName = null;
	/**
	 * 节目产品类型
	 */
	public String mProductType = null;
	/**
	 * 节目cpid
	 */
	public String mCpcode = null;
	/**
	 * 节目信息
	 */
	public String mInformation = null;
	/**
	 * 节目关联节目介绍
	 */
	public String mRelationlist = null;
	/**
	 * 清晰度
	 **/
	public String mDefinition = null;
	/**
	 * 如果是多集，集数
	 * */
	public String mProgramCount = null;

	/**
	 * Holds one entry per playback address and starts empty.
	 */
	public List<PlayerInfo> mPlayerList = new ArrayList<EpgDetailData.PlayerInfo>();

	/**
	 * Each entry pairs an id, name, URL and action string with a file size that stays 0 unless
	 * set.
	 */
	public static class PlayerInfo {
		/**
		 * 播放地址id
		 */
		public String mId = null;
		/**
		 * 播放地址名称
		 */
		public String mName = null;

		/**
		 * 播放的URL
		 */
		public String mUrl = null;

		/**
		 * 播放的地址的类型
		 */
		public String mAction = null;

		/**
		 * 播放文件大小
		 */
		public long mFileSize = 0;
	}


}
