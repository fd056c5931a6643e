package com.zalritix.istouch.client.screenmoving.window;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.zalritix.android.mtpi.adapter.description.DeviceInfo;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 主界面: slides between the tab screens, whose windows it hosts as child activities (so their
 * getParent() is this group), and a watchlist page. It keeps the LAN box lists the cast and remote
 * screens share, and the data-change listeners of the tab screens.
 */
@SuppressWarnings("deprecation")
public class MainSlideTabActivity extends ActivityGroup {

	private static final String TAG = "MainSlideTabActivity";

	/** requestCodes of MPersonalActivity's getParent().startActivityForResult (login, head icon) */
	private static final int USER_LOGIN = 200;
	private static final int USER_INFO = 202;

	public static MainSlideTabActivity mMainSlideTabActivity = null;
	/** 发现的盒子: tagList "名称:ip后两段" and ipList are parallel by index; hashMap ip → tag "名称(…)" */
	public static ArrayList<String> tagList = new ArrayList<String>();
	public static ArrayList<String> ipList = new ArrayList<String>();
	public static HashMap<String, String> hashMap = new HashMap<String, String>();

	private static IDataChange mDataChange = null;
	private static IDataKanDianChange mDataKanDianChange = null;
	private static IDataPersonalChange mDataPersonalChange = null;
	private static IDataChannelChange mDataChannelChange = null;

	/** 页面, in the order of the tab buttons; null is the watchlist page, a plain view */
	private static final Class<?>[] PAGE_CLASSES = {null, HomePageActivity.class, ChannelListWindow.class,
			KandianActivity.class, MPersonalActivity.class};
	private static final int[] TAB_IDS = {R.id.main_watchlist, R.id.main_homepage, R.id.main_channel,
			R.id.main_kandian, R.id.main_set};
	private static final int PAGE_HOMEPAGE = 1;
	private static final int PAGE_CHANNEL = 2;
	private static final int PAGE_KANDIAN = 3;

	private final List<View> mPages = new ArrayList<View>();
	private ViewPager mViewPager = null;
	private RadioGroup mRadioGroup = null;
	private int mCurrentPage = -1;

	public interface IDataChange {
		void _dataChange();
	}

	public interface IDataKanDianChange {
		void _dataKanDianChange();
	}

	public interface IDataPersonalChange {
		void _dataPersonalChange();
	}

	public interface IDataChannelChange {
		void _dataChannelChange();

		void _dataChannelStop();
	}

	public static void setOnDataChangeListener(IDataChange listener) {
		mDataChange = listener;
	}

	public static void setOnDataKanDianChangeListener(IDataKanDianChange listener) {
		mDataKanDianChange = listener;
	}

	public static void setOnDataPersonalChangeListener(IDataPersonalChange listener) {
		mDataPersonalChange = listener;
	}

	public static void setOnDataChannelChangeListener(IDataChannelChange listener) {
		mDataChannelChange = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate() start");
		mMainSlideTabActivity = this;
		setContentView(R.layout.main_slide_tab_layout);
		View watchlist = getLayoutInflater().inflate(R.layout.activity_watchlist_window, null);
		int[] clickIds = {R.id.ll_watchlist_myself_click, R.id.ll_watchlist_friend_click,
				R.id.ll_watchlist_recommend_click};
		for (int id : clickIds) {
			watchlist.findViewById(id).setOnClickListener(mClickListener);
		}
		for (Class<?> page : PAGE_CLASSES) {
			mPages.add(page == null ? watchlist : getLocalActivityManager().startActivity(page.getName(),
					new Intent(this, page)).getDecorView());
		}
		mViewPager = (ViewPager) findViewById(R.id.main_viewpager);
		mViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mPages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				container.addView(mPages.get(position));
				return mPages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				_showPage(position);
			}
		});
		mRadioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				for (int i = 0; i < TAB_IDS.length; i++) {
					if (TAB_IDS[i] == checkedId) {
						mViewPager.setCurrentItem(i, false);
					}
				}
			}
		});
		int[] topIds = {R.id.select_connection_top, R.id.device_add_saomiao, R.id.search_icon, R.id.ykq_icon};
		for (int id : topIds) {
			findViewById(id).setOnClickListener(mClickListener);
		}
		_onIntent(getIntent());
		Log.d(TAG, "onCreate() end");
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		_onIntent(intent);
	}

	/**
	 * Extra index is the page (0 watchlist, 1 home, 2 channels, 3 kandian, 4 mine); without it the
	 * page stays. push_type "kanDianTiXing" opens the reminded kandian programme.
	 */
	private void _onIntent(Intent intent) {
		Log.d(TAG, "_onIntent() start");
		int index = intent.getIntExtra("index", mCurrentPage < 0 ? 0 : mCurrentPage);
		mViewPager.setCurrentItem(index, false);
		_showPage(index);
		if ("kanDianTiXing".equals(intent.getStringExtra("push_type"))) {
			Intent kandian = new Intent(this, KandianSecondaryMenuActivity.class);
			kandian.putExtras(intent.getExtras());
			kandian.putExtra("history", true);
			startActivity(kandian);
		}
		Log.d(TAG, "_onIntent() end");
	}

	/**
	 * The shown page's screen becomes the resumed child. Leaving the channels stops their timed
	 * refresh; a screen shown again reloads its data.
	 */
	private void _showPage(int position) {
		if (position == mCurrentPage) {
			return;
		}
		mRadioGroup.check(TAB_IDS[position]);
		if (PAGE_CLASSES[position] != null) {
			getLocalActivityManager().startActivity(PAGE_CLASSES[position].getName(),
					new Intent(this, PAGE_CLASSES[position]));
		}
		if (mCurrentPage == PAGE_CHANNEL && mDataChannelChange != null) {
			mDataChannelChange._dataChannelStop();
		}
		if (mCurrentPage >= 0) {
			if (position == PAGE_HOMEPAGE && mDataChange != null) {
				mDataChange._dataChange();
			} else if (position == PAGE_CHANNEL && mDataChannelChange != null) {
				mDataChannelChange._dataChannelChange();
			} else if (position == PAGE_KANDIAN && mDataKanDianChange != null) {
				mDataKanDianChange._dataKanDianChange();
			}
		}
		mCurrentPage = position;
	}

	private final View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Class<?> target = null;
			switch (v.getId()) {
			case R.id.select_connection_top:
				target = ConnectionSetActivity.class;
				break;
			case R.id.device_add_saomiao:
				target = MipcaActivityCapture.class;
				break;
			case R.id.search_icon:
				target = MSearchActivity.class;
				break;
			case R.id.ykq_icon:
				target = MYKQConnectingActivity.class;
				break;
			case R.id.ll_watchlist_myself_click:
				target = WatchlistMyselfActivity.class;
				break;
			case R.id.ll_watchlist_friend_click:
				target = WatchlistFriendsActivity.class;
				break;
			case R.id.ll_watchlist_recommend_click:
				target = WatchlistRecommendActivity.class;
				break;
			default:
				break;
			}
			if (target != null) {
				startActivity(new Intent(MainSlideTabActivity.this, target));
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult() start");
		if ((requestCode == USER_LOGIN || requestCode == USER_INFO) && mDataPersonalChange != null) {
			mDataPersonalChange._dataPersonalChange();
		}
		Log.d(TAG, "onActivityResult() end");
	}

	/**
	 * Adds a discovered box: only tags "名称(…)" and IPs containing '1', each IP once.
	 */
	public void _addDataToList(DeviceInfo message, String tag) {
		Log.d(TAG, "_addDataToList() start");
		if (message != null && tag != null && tag.contains("(") && tag.contains(")")) {
			String ip = message.getIp();
			MainApplication.addDevice(message);
			if (ip.contains("1") && !ipList.contains(ip)) {
				int second = ip.indexOf('.', ip.indexOf('.') + 1);
				ipList.add(ip);
				tagList.add(tag.substring(0, tag.indexOf("(")) + ":" + ip.substring(second + 1));
				hashMap.put(ip, tag);
			}
		}
		Log.d(TAG, "_addDataToList() end");
	}

	public void _sendLoginServerInfoISTouchBroadcast(String ip, String password, int protocol, Object ext, String tag) {
		Log.d(TAG, "_sendLoginServerInfoISTouchBroadcast() start");
		String name = getString(R.string.sm_str_app_name);
		((MainApplication) getApplication()).getApiManager().connect(name, password, ip, protocol, ext, tag);
		Log.d(TAG, "_sendLoginServerInfoISTouchBroadcast() end");
	}

	/**
	 * 保存所选盒子的IP
	 */
	public void saveIpInfo(String ip) {
		new BasePreferences(this).setStringData("serverIp", ip);
	}
}
