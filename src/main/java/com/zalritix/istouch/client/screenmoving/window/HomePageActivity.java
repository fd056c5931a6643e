/*
 * Builds the home screen: a banner gallery of up to six recommended items with dot indicators,
 * plus a column of category sections that come from a JSON menu list. The menu is fetched by
 * HttpJsonGetAsync and the banner by PullXmlParserThread. Neither callback touches views directly:
 * each posts a Message with arg1 1 and an arg2 code to mHandler, and _onMessage switches on that
 * code to change the lists and views. refreshData resets the shared lists and starts both loads.
 * Pull-down reloads only the menu, and pull-up builds the sections beyond the tenth. A Timer
 * advances the banner every five seconds.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.update.UmengUpdateAgent;
import com.zalritix.istouch.client.screenmoving.data.EpgDetailData;
import com.zalritix.istouch.client.screenmoving.data.RecommendData;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.window.adapter.EpgMovieInfoAdapter;
import com.zalritix.istouch.client.screenmoving.window.adapter.HomepageGalleryAdapter;
import com.zalritix.istouch.client.screenmoving.window.localmultimedia.MultimediaUtil;
import com.zalritix.istouch.client.screenmoving.window.view.HomePageGallery;
import com.zalritix.istouch.client.screenmoving.window.view.PullToRefreshView;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.istouch.framework.xml.PullXmlParserCallback;
import com.zalritix.istouch.framework.xml.PullXmlParserError;
import com.zalritix.istouch.framework.xml.PullXmlParserThread;
import com.zalritix.videoplus.client.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageActivity extends ISTouchWindowAdapter {

	private static final String TAG = "HomePageActivity";// 关联类的名字
	/**
	 * arg2 code for a timer tick. It shares the arg2 space with the load codes 0 to 9 in
	 * _onMessage, so it must not reuse any of them.
	 */
	private static final int timerAnimation = 100;
	public static final int FRIST_MENU = 1;
	private PullToRefreshView mPullToRefreshView;// 下拉刷新，上拉加载VIEW
	private String itemId = null;// 菜单ID
	private EpgMovieInfoAdapter mMovieAdapter = null;// 首页推荐电影列表adapter
	protected ArrayList<MenuItemInfo> mFirstMenuList = new ArrayList<MenuItemInfo>();
	private int mLoadPageNumber = 1;// 电影推荐列表请求页码

	public ArrayList<String> mEpgIdList = new ArrayList<String>();

	private LinearLayout slidePictureContainer = null;// 轮播图指示器容器
	private HomePageGallery gallery = null;// Gallery 单击滑动事件控件
	private int preSelImgIndex = 0;// 滚动时指示器当前指示条目

	private ScrollView scrollView = null;// 遮罩层问题
	private LinearLayout layoutItem = null;// 主页内容面板
	@SuppressWarnings("unused")
	private LinearLayout layoutBottomMore = null; // 主页更多面板
	private int mMenuIndex = 0;// 一级菜单索引
	private boolean mIsClose = false;// 窗口关闭标识
	protected RecommendData mPosterInfo = null;// 推荐详细信息实体

	private ArrayList<RecommendData> mRecommendInfoList = new ArrayList<RecommendData>();// 电影推荐详细信息数据集合
	private long firstTime = 0;// 返回键第一次点击时间
	private LinearLayout upView = null;// 遮罩上层view
	private LinearLayout downView = null;// 遮罩下层view
	private HomepageLayout homepageLayout = null;// 自定义菜单布局类
	private HomepageGalleryAdapter imageAdapter = null;// 轮播Gallery适配器
	/**
	 * Sets how many indicator dots exist and the modulus that maps a gallery position onto a dot.
	 */
	private int mReconmendPageNumber = 6;// 轮播图张数
	private LayoutInflater inflater = null;// 内容布局填充器
	// 下拉刷新数据
	private boolean isLoadMore = false;// 是否已经拉取数据
	private int mLoadPage = 1;// 请求页码
	private int totalPage = 0;// 总页数
	/**
	 * Written by the timer thread and read by the handler when it sets the gallery selection.
	 */
	private int index = 0;// 轮播图自动切换的目标位置

	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		Log.d(TAG, "_init()  start ");
		// initView must run before refreshData, because refreshData clears layoutItem and notifies
		// imageAdapter, and both are created in initView.
		initView();

		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);

		PushAgent mPushAgent = PushAgent.getInstance(HomePageActivity.this);
		mPushAgent.enable();

		refreshData();

		// When MainSlideTabActivity reports a data change, the whole home page reloads, including
		// the host and template settings read from preferences.
		MainSlideTabActivity.IDataChange callback = new MainSlideTabActivity.IDataChange() {

			@Override
			public void _dataChange() {
				refreshData();
			}
		};
		MainSlideTabActivity.setOnDataChangeListener(callback);
		Log.d(TAG, "_init()  end");
	}

	@Override
	protected void _resume() {
		// 友盟
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, TAG);
		MobclickAgent.onEventBegin(this, TAG);
	}

	@Override
	protected void _pause() {
		// 友盟
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void _finish() {
		super._finish();
		// 友盟
		MobclickAgent.onEventEnd(this, TAG);
	}

	/**
	 * 重新加载首页信息
	 */
	protected void refreshData() {
		Log.d(TAG, "refreshData start  ");
		mFirstMenuList = null;
		mMenuIndex = 0;
		isLoadMore = false;
		// The old section views and banner items are dropped before the two loads start, so late
		// messages from the new loads fill an empty screen.
		layoutItem.removeAllViews();
		mFirstMenuList = new ArrayList<MenuItemInfo>();
		mRecommendInfoList.clear();
		imageAdapter.notifyDataSetChanged();
		BasePreferences pre = new BasePreferences(this);
		// An empty "epg" preference keeps the existing host name, but the recommend URL and
		// template id are overwritten even when empty.
		if (!TextUtils.isEmpty(pre.getStringData("epg"))) {
			ConstantValues.getInstance(HomePageActivity.this).setBASIC_HOSTNAME(
					pre.getStringData("epg"));
		}

		ConstantValues.RECOMMENDPAG = pre.getStringData("recommend");
		ConstantValues.getInstance(HomePageActivity.this).setTEMPLATE_ID(
				pre.getStringData("epgId"));
		// The dialog is closed by _stopLoadingDialog on arg2 codes 0, 1 or 8, so only the menu
		// load ends it normally. The banner load sends 0 only on failure.
		_startLoadingDialog(getString(R.string.str_data_loading));
		Log.i(TAG,
				"ConstantValues.FIRSTMENU="
						+ ConstantValues.getInstance(HomePageActivity.this).getROOTMENU());
		// 获取一级分类信息
		_loadMenuDataFromXml(ConstantValues.getInstance(HomePageActivity.this).getROOTMENU(),
				FRIST_MENU);
		// 获取广告主题信息
		_loadRecommendDataFromXml();
		Log.d(TAG, "refreshData end  ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, TAG);
		MobclickAgent.onEventBegin(this, TAG);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// 友盟
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 友盟
		MobclickAgent.onEventEnd(this, TAG);
		gallery.destroy();
		// Stops the periodic task so that it no longer posts selection messages after the window
		// is gone.
		timer.cancel();
	}

	/**
	 * 加载推荐数据源
	 */
	private void _loadRecommendDataFromXml() {
		Log.d(TAG, "_loadRecommendDataFromXml() start");
		String url = ConstantValues.RECOMMENDPAG;
		mLoadPageNumber++;
		// The parser tracks its position with flags that are -1 before an element is first seen, 1
		// while inside it and 0 after it closes.
		PullXmlParserThread parser = new PullXmlParserThread(0,
				new PullXmlParserCallback() {
					protected int mService = -1;// 服务
					protected int mMenus = -1;// 菜单数
					protected int mMenu = -1;// 菜单节点
					protected int mId = -1;// 影片ID
					protected int mAction = -1;// 动作节点
					protected int mActionUrl = -1;// 动作链接
					protected int mName = -1;// 影片名字
					protected int mImage = -1;// 影片海报
					protected RecommendData mItem = null;// 当前解析的推荐项

					@Override
					public void startDocument() {
					}

					@Override
					public void startFlag(String localName,
							Map<String, String> attributes) {
						if (localName.equals("Service")) {
							mService = 1;
						} else if (localName.equals("Menus")) {
							mMenus = 1;
						} else if (localName.equals("menu")) {
							mMenu = 1;
							// Every menu element starts a fresh RecommendData, so fields from a
							// previous item are never carried over.
							mItem = new RecommendData();
							mItem.mIsLoad = false;
						} else if (localName.equals("id")) {
							mId = 1;
						} else if (localName.equals("action")) {
							mAction = 1;
						} else if (localName.equals("actionURL")) {
							mActionUrl = 1;
						} else if (localName.equals("name")) {
							mName = 1;
						} else if (localName.equals("image")) {
							mImage = 1;
						}
					}

					@Override
					public void endFlag(String localName) {
						if (localName.equals("Service")) {
							mService = 0;
						} else if (localName.equals("Menus")) {
							mMenus = 0;
						} else if (localName.equals("menu")) {
							mMenu = 0;
							// Each finished menu element is posted as arg2 7 so the list is only
							// changed on the handler thread. The parser's item is then set to
							// null, and the handler assigns mPosterInfo when the message arrives.
							Message msg = new Message();
							msg.arg1 = 1;
							msg.arg2 = 7;
							msg.obj = mItem;
							mHandler.sendMessage(msg);
							mItem = null;
						} else if (localName.equals("id")) {
							mId = 0;
						} else if (localName.equals("action")) {
							mAction = 0;
						} else if (localName.equals("actionURL")) {
							mActionUrl = 0;
						} else if (localName.equals("name")) {
							mName = 0;
						} else if (localName.equals("image")) {
							mImage = 0;
						}
					}

					@Override
					public void text(String s) {
						// Text is kept only inside Service, Menus and menu. Among the field flags,
						// the first one that is set wins, in the order id, name, action,
						// actionURL, image.
						if ((mService == 1) && (mMenus == 1) && (mMenu == 1)) {
							if (mId == 1) {
								mItem.mId = s;
							} else if (mName == 1) {
								mItem.mMovieName = s;
							} else if (mAction == 1) {
								mItem.mAction = s;
							} else if (mActionUrl == 1) {
								mItem.mActionUrl = s;
							} else if (mImage == 1) {
								mItem.mThumPath = s;
							}
						}
					}

					@Override
					public void endDocument() {
						Message msg = new Message();
						msg.arg1 = 1;
						// Code 5 attaches imageAdapter to the gallery only after the whole
						// document is parsed. The list was already filled by the earlier code 7
						// messages.
						msg.arg2 = 5;
						mHandler.sendMessage(msg);
					}

					@Override
					public void haveError(PullXmlParserError e) {
						// After the window is closed, a parse error is only logged, so no failure
						// toast is shown.
						if (!mIsClose) {
							Message msg = new Message();
							msg.arg1 = 1;
							msg.arg2 = 0;
							mHandler.sendMessage(msg);
						} else {
							Log.e(TAG, "this window is close.");
						}
					}
				}, url);
		parser.start();
		Log.d(TAG, "_loadRecommendDataFromXml() end");
	}

	/**
	 * 控件初始化
	 */
	private void initView() {
		inflater = getLayoutInflater();
		upView = (LinearLayout) findViewById(R.id.up_view);
		downView = (LinearLayout) findViewById(R.id.down_view);
		// Both mask views start hidden. The scroll listener below shows them during a touch.
		upView.setVisibility(View.GONE);
		downView.setVisibility(View.GONE);
		// 下拉刷新、加载（自定义下拉刷新）
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.refreshView);
		// 下拉刷新监听
		mPullToRefreshView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// A pull-down reloads only the menu sections. The banner list and
						// mRecommendInfoList keep their current items.
						_startLoadingDialog(getString(R.string.str_data_loading));
						mMenuIndex = 0;
						isLoadMore = false;
						layoutItem.removeAllViews();
						mFirstMenuList = null;
						mFirstMenuList = new ArrayList<MenuItemInfo>();
						_loadMenuDataFromXml(
								ConstantValues.getInstance(HomePageActivity.this)
										.getROOTMENU(), FRIST_MENU);
					}
				});
		// 上拉加载监听
		mPullToRefreshView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						if (!isLoadMore) {
							Message msg = new Message();
							msg.arg1 = 1;
							msg.arg2 = 9;
							// The 500 ms delay lets the footer animation show before code 9
							// completes it and builds the remaining sections.
							mHandler.sendMessageDelayed(msg, 500);
						} else {
							mPullToRefreshView.onFooterRefreshComplete();
						}
					}
				});
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The mask visibility follows the scroll position. A touch shows both views,
				// releasing at the top hides the upper one, and moving to the bottom hides the
				// lower one. Returning false lets the ScrollView still scroll.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					upView.setVisibility(View.VISIBLE);
					downView.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					if (scrollView.getScrollY() == 0) {
						upView.setVisibility(View.GONE);
						downView.setVisibility(View.VISIBLE);
					}
					break;
				case MotionEvent.ACTION_MOVE:
					View contentView = ((ScrollView) v).getChildAt(0);
					// The content has reached the bottom when its measured height is no more than
					// the scroll offset plus the visible height, for example 1200 <= 700 + 500.
					if (contentView.getMeasuredHeight() <= v.getScrollY()
							+ v.getHeight()) {
						upView.setVisibility(View.VISIBLE);
						downView.setVisibility(View.GONE);
					} else {
						upView.setVisibility(View.VISIBLE);
						downView.setVisibility(View.VISIBLE);
					}
					break;
				}
				return false;
			}
		});
		slidePictureContainer = (LinearLayout) findViewById(R.id.slide_picture_container);
		// The dots must exist before any selection event, since the listener looks them up by ids
		// 0 to 5.
		InitFocusIndicatorContainer();
		imageAdapter = new HomepageGalleryAdapter(HomePageActivity.this, mRecommendInfoList);
		gallery = (HomePageGallery) findViewById(R.id.banner_gallery);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int selIndex, long id) {
				// Gallery positions can exceed the item count, so the position is folded onto a
				// dot. For example, position 13 gives 13 % 6 = 1, which selects the second dot.
				selIndex = selIndex % mReconmendPageNumber;
				((ImageView) slidePictureContainer
						.findViewById(preSelImgIndex))
						.setImageResource(R.drawable.dot_noselect);
				((ImageView) slidePictureContainer.findViewById(selIndex))
						.setImageResource(R.drawable.dot_select);
				preSelImgIndex = selIndex;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.start();
		// The first tick comes after 10 seconds, then one every 5 seconds. Each tick asks the
		// handler to move the banner one position forward.
		timer.schedule(timerTask, 10000, 5000);
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int page,
					long id) {
				Gson gson = new Gson();
				EpgDetailData videoinfo = new EpgDetailData();
				EpgDetailData.PlayerInfo info = new EpgDetailData.PlayerInfo();
				String s = "GetMoiveDetail";
				// A detail window opens only when the clicked page's action is "GetMoiveDetail".
				if (mPosterInfo != null) {
					// When no banner item has arrived yet, s stays "GetMoiveDetail" by default.
					s = mRecommendInfoList.get(page % mRecommendInfoList.size()).mAction;
				}
				Log.d(TAG, "page " + page + " mRecommendInfoList.size()="
						+ mRecommendInfoList.size());

				String url = null;
				if (page < mRecommendInfoList.size()) {
					info.mId = mRecommendInfoList.get(page).mId;
					info.mName = mRecommendInfoList.get(page).mMovieName;
					url = mRecommendInfoList.get(page).mActionUrl;
					info.mUrl = url;
				} else {
					// The position wraps onto the list. With 6 items, page 8 maps to index 2.
					// Pages below the size use the same index as the modulo would give.
					int p = page % mRecommendInfoList.size();
					info.mId = mRecommendInfoList.get(p).mId;
					info.mName = mRecommendInfoList.get(p).mMovieName;
					url = mRecommendInfoList.get(p).mActionUrl;
					info.mUrl = url;
				}
				Log.d(TAG, "recommendData " + info.mId + " " + info.mName
						+ " url=" + url);
				videoinfo.mPlayerList.add(info);
				// The single chosen item is serialized to JSON in the "VideoInfoList" extra, and
				// startIndex 0 points at it.
				String strVideoInfoList = gson.toJson(videoinfo);
				if(s.equals("GetMoiveDetail")) {
					Intent intent = new Intent(HomePageActivity.this,
							TeleplayDetailWindow.class);
					intent.putExtra("url", url);
					intent.putExtra("startIndex", 0);
					intent.putExtra("VideoInfoList", strVideoInfoList);
					intent.putExtra("type", "network");
					intent.putExtra("gallery", "gallery");
					_startWindow(intent, false);
				}
			}
		});
		layoutItem = (LinearLayout) findViewById(R.id.layoutItem);
		layoutBottomMore = (LinearLayout) findViewById(R.id.layoutBottomMore);
	}

	/**
	 * 自定义菜单名对象信息
	 */
	public class MenuItemInfo {
		public String mId = null;
		public String mMenuName = null;
		public String mAction = null;
	}

	/**
	 * 加载菜单分类项数据
	 */
	protected void _loadMenuDataFromXml(String url, final int menuType) {
		Log.d(TAG, "_loadMenuDataFromXml() start");

		try {
			MultimediaUtil._encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpJsonGetAsync async = new HttpJsonGetAsync();
		async.start(new HttpGetAsyncCallback() {

			@Override
			public void onError(Exception e) {
				Log.i(TAG, String.valueOf(e.getMessage()));
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 0;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onData(String data) {
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject object = new JSONObject(data);
						int pageSize = object.getInt("pageSize");
						// The page count is a whole-number quotient plus one. Count 25 with
						// pageSize 10 gives 3, and count 20 also gives 3.
						totalPage = object.optInt("count") / pageSize + 1;
						JSONArray array = new JSONArray(object.optString("catgItems"));
						for (int i = 0; i < array.length(); i++) {
							JSONObject jsonObject = array.getJSONObject(i);
							// A category with id "1" is skipped and never becomes a section.
							if (!jsonObject.optString("id").equals("1")) {
								MenuItemInfo menuInfo = new MenuItemInfo();
								menuInfo.mId = jsonObject.optString("id");
								menuInfo.mMenuName = jsonObject.optString("name");
								menuInfo.mAction = jsonObject.optString("title");
								Message msg = new Message();
								msg.arg1 = 1;
								msg.arg2 = 6;
								msg.obj = menuInfo;
								// Each kept category goes out as its own code 6 message, so
								// sections are built one by one in JSON order.
								mHandler.sendMessage(msg);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.i(TAG, "data is empty");
				}
				// Code 8 is sent whether the data was empty, was parsed, or failed to parse. This
				// closes the dialog and the header refresh in each case.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 8;
				Bundle bundle = new Bundle();
				bundle.putInt("menuLevel", menuType);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}, url, "");
		Log.d(TAG, "_loadMenuDataFromXml() end");
	}

	/**
	 * 按键接受事件
	 */
	@Override
	protected boolean _onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			long secondTime = System.currentTimeMillis();
			// The first back press, or any press more than 2000 ms after the last one, only shows
			// a toast and consumes the key. A second press within 2000 ms finishes the window and
			// kills the process.
			if (secondTime - firstTime > 2000) {// 如果两次按键时间间隔大于2000毫秒，则不退出
				Toast.makeText(this, R.string.sm_twotime_back, Toast.LENGTH_SHORT)
						.show();
				firstTime = secondTime;// 更新firstTime
				result = true;
			} else {// 两次按键小于2秒时，退出应用
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
			}
			break;
		case KeyEvent.KEYCODE_MENU: {
			// Keys other than back and menu fall through, and result stays false, so they are not
			// consumed.
			result = super._onKeyDown(keyCode, event);
		}
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return result;
	}

	/**
	 * handler 消息体
	 */
	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		if (null != msg) {
			switch (msg.arg1) {
			case 1: {
				switch (msg.arg2) {
				case 6: {// 一级菜单项
					MenuItemInfo menuInfo = (MenuItemInfo) msg.obj;
					_updateMenuData(menuInfo, FRIST_MENU);
				}
					break;
				case 0: {// 加载失败
					_stopLoadingDialog();
					_psrserXmlError();
				}
					break;
				case 1: {
					_stopLoadingDialog();
				}
					break;
				case 8: {// 菜单加载完成
					int menuLevel = msg.getData().getInt("menuLevel");
					if (menuLevel == FRIST_MENU) {
						if (mFirstMenuList.size() > 0) {
							// itemId ends up as the first category's id. It is overwritten while
							// sections are being built, so this resets it after the menu finishes.
							itemId = mFirstMenuList.get(0).mId;
						}
					}
					_stopLoadingDialog();
				}
					break;
				case 5: {// 推荐数据加载完成
					gallery.setAdapter(imageAdapter);
				}
					break;
				case 7: {// 推荐项
					mPosterInfo = (RecommendData) msg.obj;
					// Only the first six items are kept, matching the six indicator dots. Any
					// later items are ignored.
					if (mRecommendInfoList != null
							&& mRecommendInfoList.size() < 6)
						mRecommendInfoList.add(mPosterInfo);
				}
					break;
				case 2: {
					mMovieAdapter.notifyDataSetChanged();
				}
					break;
				case 9: {// 上拉加载更多
					mPullToRefreshView.onFooterRefreshComplete();
					// MyRun is posted as a separate runnable rather than run inline, so the footer
					// completes before the extra sections are inflated.
					mHandler.post(new MyRun());
				}
					break;
				case timerAnimation:
					// index was computed on the timer thread as the selected position plus one.
					gallery.setSelection(index);
					break;
				}
			}
				break;
			}
		}
		Log.d(TAG, "_onMessage() end");
	}

	class MyRun implements Runnable {
		@Override
		public void run() {
			// Starts at 10 because _updateMenuData already built sections 0 to 9 as they arrived.
			// With 14 categories, this builds sections 10 to 13.
			for (int i = 10; i < mFirstMenuList.size(); i++) {
				itemId = mFirstMenuList.get(i).mId;
				Log.d("lixp", "HomePageActivity i ==" + i
						+ ">>>mFirstMenuList.size() =" + mFirstMenuList.size());
				String mPageName = mFirstMenuList.get(i).mMenuName;
				homepageLayout = new HomepageLayout(HomePageActivity.this,
						layoutItem, itemId, mPageName);
			}
			isLoadMore = true;
		}
	}

	/**
	 * 更新首页信息数据
	 */
	protected void _updateMenuData(MenuItemInfo menuInfo, int menuType) {
		Log.d(TAG, "_updateMenuData() start");
		if (null != menuInfo) {
			switch (menuType) {
			case FRIST_MENU: {
				// Categories with no name are dropped entirely, so they neither take a list slot
				// nor count toward the first ten.
				if (!TextUtils.isEmpty(menuInfo.mMenuName)) {
					mFirstMenuList.add(menuInfo);
					// Only the first ten named categories get a section right away. Later ones are
					// still added to mFirstMenuList for MyRun to build on pull-up, but they return
					// here before the end log.
					if (mMenuIndex < 10) {
						itemId = mFirstMenuList.get(mMenuIndex++).mId;
						homepageLayout = new HomepageLayout(HomePageActivity.this,layoutItem, itemId, menuInfo.mMenuName);
					} else {
						return;
					}
				}
			}
				break;
			}
		}
		Log.d(TAG, "_updateMenuData() end");
	}

	/**
	 * xml解析失败提示
	 */
	private void _psrserXmlError() {
		Log.e(TAG, "_psrserXmlError() start");
		Toast.makeText(HomePageActivity.this,
				getString(R.string.sm_str_data_load_failed), Toast.LENGTH_SHORT).show();
		Log.e(TAG, "_psrserXmlError() end");
	}

	private void _startLoadingDialog(String s) {
		Log.d(TAG, "_startLoadingDialog() start");
		Loading.show(HomePageActivity.this, "", s);
		Log.d(TAG, "_startLoadingDialog() end");
	}

	private void _stopLoadingDialog() {
		Log.d(TAG, "_stopLoadingDialog() start");
		Loading.close();
		// Closing the dialog also ends any pull-down refresh animation, because both are tied to
		// the same load.
		mPullToRefreshView.onHeaderRefreshComplete();
		Log.d(TAG, "_stopLoadingDialog() end");
	}

	
	private Timer timer=new Timer();
	 
    private TimerTask timerTask=new TimerTask() {
        
        @Override
        public void run() {
            // Runs on the Timer thread. It only computes the next position and leaves the
            // selection change to the handler.
            index=gallery.getSelectedItemPosition();
            index++;
            Message msg=Message.obtain();
        	msg.arg1= 1;
			msg.arg2= timerAnimation;
			mHandler.sendMessage(msg);
	    }
	};
	
	/**
	 * 初始化轮播图控件
	 */
	private void InitFocusIndicatorContainer() {
		// Each dot's view id equals its index, 0 to 5, which is how the selection listener finds
		// the dots. Each one is a 24 by 24 pixel view with 5 pixel padding and starts unselected.
		for (int i = 0; i < mReconmendPageNumber; ++i) {
			ImageView localImageView = new ImageView(this);
			localImageView.setId(i);
			ImageView.ScaleType localScaleType = ImageView.ScaleType.FIT_XY;
			localImageView.setScaleType(localScaleType);
			LinearLayout.LayoutParams localLayoutParams = new LinearLayout.LayoutParams(
					24, 24);
			localImageView.setLayoutParams(localLayoutParams);
			localImageView.setPadding(5, 5, 5, 5);
			localImageView.setImageResource(R.drawable.dot_noselect);
			slidePictureContainer.addView(localImageView);
		}
	}
}
