/*
 * Shows a second-level content menu: a row of category tabs above a grid of content items that are
 * fetched page by page over HTTP. When started with the "history" flag it shows no UI, fetches one
 * category and launches the video player at the saved program and time. The network callbacks
 * parse the JSON into KandianContent objects and post each one to mHandler as an ADD_DATA message,
 * then post one PARSER_END message. A failed request posts PARSER_ERROR instead. _onMessage
 * appends the items to contentList on the main thread, then refreshes the grid or, in history
 * mode, calls boFang. Tab clicks and reaching the bottom of the grid call _initData again with the
 * current catID, type and mLoadPageNumber.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.EpgDetailData;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.istouch.client.screenmoving.entity.AssortSecond;
import com.zalritix.istouch.client.screenmoving.entity.KandianContent;
import com.zalritix.istouch.client.screenmoving.entity.Program;
import com.zalritix.istouch.client.screenmoving.entity.Root;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.TelePhoneUtils;
import com.zalritix.istouch.client.screenmoving.utils.image.CommonUtil;
import com.zalritix.istouch.client.screenmoving.window.adapter.EpgKandianInfoAdapter;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @describe 二级菜单
 */
public final class KandianSecondaryMenuActivity extends ISTouchWindowAdapter {
	private static final String TAG = KandianSecondaryMenuActivity.class
			.getSimpleName();
	/**
	 * Menu passed in the "menu" extra; its assort list supplies the tabs and the category of each
	 * tab. It stays null in history mode, so the tab and grid code must not run then.
	 */
	private Root rootMenu = null;
	private List<KandianContent> contentList = new ArrayList<KandianContent>();
	/**
	 * Category id sent in the catgId query of the second endpoint; a tab click replaces it, and it
	 * is stamped on each parsed item as its assort id.
	 */
	private int catID;
	/**
	 * type is the action type of the selected tab, sent as actionType to the new endpoint;
	 * rootType decides which endpoint is used, and "OpenNew" (ignoring case) selects the new one.
	 */
	private String type,rootType;
	/**
	 * History mode, read from the "history" extra: fetch, then play at once via boFang and finish
	 * without showing the menu.
	 */
	private boolean jiLu=false;
	private String epgId;
	/**
	 * Playback start position handed to the player as "startTime"; any fractional part of the
	 * string extra is cut off before parsing.
	 */
	private long datePoint;
	/**
	 * Program id to resume at; boFang searches the built list for it to choose "startIndex".
	 */
	private long lastProgramId;
	/**
	 * Set in history mode when epgId is not all digits; the request then goes to the new endpoint
	 * with epgId as the uuid parameter.
	 */
	private boolean isChannel=false;
	/**
	 * 消息处理器
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created on the main thread with the activity, so the messages posted
			// by the network callbacks are handled there in the order they were sent.
			super.handleMessage(msg);
			_onMessage(msg);
		}
	};
	private ProgressDialog proDialog;
	// 背景图片
	Drawable backDrawable;
	// 提示图片
	Drawable tiShiDrawable;
	// 影片类型名
	private String mPageName = null;
	private String mUrl = null;

	// 每次加载影片的数量
	private int mLoadNumber = 40;
	/**
	 * One-based page requested from the server; it is reset to 1 on a tab click and advanced when
	 * the grid is scrolled to its end.
	 */
	private int mLoadPageNumber = 1;

	private boolean mIsClose = false;

	// 影片类型 名称控件
	private TextView mTextPageName = null;
	// 影片列表显示控件
	private GridView mMovieGridView = null;
	// 影片列表适配器
	private EpgKandianInfoAdapter mMovieAdapter = null;

	// 第一个选项
	private LinearLayout layoutFirst = null;
	/**
	 * Page count from the last response, catgTotalLength / 40 + 1, so 85 items give 3 and 80 items
	 * also give 3; no more pages are requested once mLoadPageNumber goes past it.
	 */
	private int total = 0;
	// tab布局位置
	private int mTabInitPos = 0;
	/**
	 * Tab selected last time; the strip is scrolled only when a different tab is chosen.
	 */
	private int mLastTabPos = 0;

	// 小侧边栏距离
	private int TAB_DISTANCE = 0;
	// 初始大侧边栏距离
	private int INIT_TAB_DISTANCE = 0;
	// 大侧边栏每个item距离
	private int TAB_PER_DISTANCE = 0;

	// 详细影片内容
	private EpgDetailData mDetailData = null;
	// 上下翻页图片
	private LinearLayout upView = null;
	private LinearLayout downView = null;

	protected BasePreferences mPref = null;
	// 初始化提示 的标识
	private LinearLayout mSecondHelpLayout = null;

	private HorizontalScrollView mScrollView = null;

	/**
	 * @describe 消息ID
	 */
	public class InsideMessageID {
		// 解析出错
		public static final int PARSER_ERROR = 0;
		// 解析完成
		public static final int PARSER_END = 1;
		// 菜单解析完成
		public static final int PARSER_MENU_END = 2;

		// 添加数据
		public static final int ADD_DATA = 3;
	}

	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);
		Log.d(TAG, "_init() start");

		isScrollShowMenu =false;
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// With no "history" extra the menu path is taken, which reads a Root from the "menu" extra
		// and needs it to be present.
		jiLu=b.getBoolean("history",false);
		if(jiLu){
			catID=b.getInt("assortId", 0);
			epgId=b.getString("epgId");
			lastProgramId=b.getLong("lastProgramId", 0);
			// An empty or missing "datePoint" gives 0; "123.45" is cut to "123" and parsed as 123.
			if(TextUtils.isEmpty(b.getString("datePoint"))){
				datePoint=0;
			}else{
				String str=b.getString("datePoint");
				if(str.contains(".")){
					str=str.substring(0,str.indexOf("."));
				}
				datePoint=Long.valueOf(str);
			}
			// matches() tests the whole string, so "12345" keeps isChannel false, "ab12" sets it
			// true, and an empty id counts as numeric.
			Pattern pattern=Pattern.compile("[0-9]*");
			Matcher isNum=pattern.matcher(epgId);
			if(!isNum.matches()){
				isChannel=true;
			}
		}else{
			rootMenu = (Root) intent.getExtras().getSerializable("menu");
			// The first assort is selected at start, matching the first tab that _initView
			// highlights.
			catID = rootMenu.getAssortList().get(0).getAssortId();
			type = rootMenu.getAssortList().get(0).getActionType();
			rootType=rootMenu.getActionType();
			Log.d(TAG, "catID="+catID+"actionType="+type);
		}
		//加载页面
		View view = LayoutInflater.from(this).inflate(
				R.layout.kandian_activity_secondary_menu, null);
		// In history mode the inflated layout is never shown and _initView is skipped, so
		// mMovieAdapter and the tab views stay null; the PARSER_END handling then goes to boFang
		// instead of the adapter.
		if(!jiLu){
			// 设置逐窗口所在布局
			setContentView(view);
			// 初始化UI
			_initView();
		}

		// 加载影片内容
		_initData(mLoadPageNumber, catID, type);

		Log.d(TAG, "_init() end");
	}

	protected void _initView() {
		Log.d(TAG, "_initView() start");
		backDrawable = getResources().getDrawable(R.drawable.m_background);
		FrameLayout layoutParent = (FrameLayout) findViewById(R.id.layoutParent);
		layoutParent.setBackgroundDrawable(backDrawable);
		mPref = new BasePreferences(this);
		// A missing or empty preference means first launch: the help overlay is shown once and the
		// flag is written straight after, so later launches hide it; tapping the overlay also
		// hides it.
		String isFirst = mPref.getStringData("IS_FIRST_START_SECOND");// 是第一次打开吗
		mSecondHelpLayout = (LinearLayout) findViewById(R.id.kandian_remoteSecondLayout);
		mSecondHelpLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mSecondHelpLayout.setVisibility(View.GONE);
			}
		});
		// 设置遥控器提示
		if (isFirst == null || "".equals(isFirst)) {
			tiShiDrawable = getResources().getDrawable(R.drawable.demand_help);
			mSecondHelpLayout.setBackgroundDrawable(tiShiDrawable);
			mSecondHelpLayout.setVisibility(View.VISIBLE);
		} else {
			mSecondHelpLayout.setVisibility(View.GONE);
		}
		mPref.setStringData("IS_FIRST_START_SECOND", "NOT_FIRST");

		upView = (LinearLayout) findViewById(R.id.up_view);
		downView = (LinearLayout) findViewById(R.id.down_view);
		upView.setVisibility(View.GONE);
		downView.setVisibility(View.GONE);

		mScrollView = (HorizontalScrollView) findViewById(R.id.kandian_scrollFrist);
		// 加载响应数据
		layoutFirst = (LinearLayout) findViewById(R.id.kandian_layoutFrist);

		// Builds one fixed-width tab per assort, each a LinearLayout holding one TextView.
		// MyViewClickListener depends on this structure when it resets the tabs, and it receives
		// the tab's index.
		for (int i = 0; i < rootMenu.getAssortList().size(); i++) {
			AssortSecond assortSecond=rootMenu.getAssortList().get(i);
			// 分类项
			int widthDp = (int) getResources().getDimension(R.dimen.sm_120);
			// 父布局，里面放一个文本框
			LinearLayout layout = new LinearLayout(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					widthDp, LayoutParams.WRAP_CONTENT);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setLayoutParams(params);
			// 文本
			TextView textView = new TextView(this);
			LinearLayout.LayoutParams paramt = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			paramt.gravity = Gravity.CENTER;
			textView.setGravity(Gravity.CENTER);
			textView.setLayoutParams(paramt);
			textView.setText(assortSecond.getAssortName());
			textView.setTextSize(16);

			if (i == 0) {
				textView.setBackgroundResource(R.drawable.dianji_beij);
			}

			layout.addView(textView);

			layoutFirst.addView(layout);
			textView.setOnClickListener(new MyViewClickListener(textView, i));
			mTabInitPos = mTabInitPos + 1;
		}
		// 影片名称
		mTextPageName = (TextView) findViewById(R.id.kandian_textTatilName);
		mTextPageName.setText(rootMenu.getAssortName());

		// 影片列表适配器
		mMovieAdapter = new EpgKandianInfoAdapter(this);
		// 影片网格
		mMovieGridView = (GridView) findViewById(R.id.kandian_gridViewMovieList);
		// 设置适配器
		mMovieAdapter.setDataList(contentList);
		mMovieGridView.setAdapter(mMovieAdapter);

		// Scroll distances are derived from the screen width; for a width of 1080,
		// TAB_PER_DISTANCE is 360 and TAB_DISTANCE is 180.
		INIT_TAB_DISTANCE = CommonUtil.getScreenWidth(getApplicationContext()) / 4 - 20;
		TAB_PER_DISTANCE = CommonUtil.getScreenWidth(getApplicationContext()) / 3;
		TAB_DISTANCE = TAB_PER_DISTANCE / 2;

		// 网格点击响应
		mMovieGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Gson gson = new Gson();
				Adapter adapter = parent.getAdapter();
				KandianContent content = (KandianContent) adapter.getItem(position);
				boolean isWifi=TelePhoneUtils.getInstance().getWiFiOrNot(KandianSecondaryMenuActivity.this);
				List<VideoInfo> list=new ArrayList<VideoInfo>();
				// Each program becomes a VideoInfo. Off Wi-Fi a non-empty mobile URL is used,
				// otherwise the standard URL; a program id that is not numeric makes parseInt
				// throw.
				for(int i=0;i<content.getProgrames().size();i++){
					Program prom=content.getProgrames().get(i);
					VideoInfo in=new VideoInfo();
					in.setDisplayName(prom.getProgramName());
					if (!isWifi && !TextUtils.isEmpty(prom.getProgramMobileUrl())) {//当不是wifi时选择Mbolie
						in.setPath(prom.getProgramMobileUrl());
					} else {
						in.setPath(prom.getProgramUrl());
					}
					in.setId(Integer.parseInt(prom.getProgramId()));
					list.add(in);
				}
				String strVideoInfoList =gson.toJson(list, new TypeToken<List<VideoInfo>>() {}.getType());
				// Type 0 items, from the new endpoint, play straight away from the first program
				// at time 0; type 1 items open the detail window with their category id.
				if(content.getType()==0){
					MainApplication.getInstance().reomveVideoWindow();
					Intent intent = new Intent(KandianSecondaryMenuActivity.this,KanDianVideoPlayerWindow.class);
					intent.putExtra("VideoInfoList",strVideoInfoList);
					intent.putExtra("type","kandian_zuixin");

					Bundle b=new Bundle();
					b.putSerializable("content", content);

					b.putLong("startTime", 0);
					b.putInt("startIndex", 0);

					intent.putExtras(b);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					KandianSecondaryMenuActivity.this.startActivity(intent);
				}else{
					Intent intent = new Intent(KandianSecondaryMenuActivity.this,KandianDetailWindow.class);
					intent.putExtra("catgId", content.getCatgId());
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//加上该属性系统会帮忙实现清空之前的栈顶
					KandianSecondaryMenuActivity.this.startActivity(intent);
				}
			}
		});

		mMovieGridView.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// At rest on the first row both page hints hide. At rest on the last item the
					// next page is requested, but only while it does not exceed total.
					if (view.getFirstVisiblePosition() == 0) {
						upView.setVisibility(View.GONE);
						downView.setVisibility(View.GONE);
					}

					// 滚到最底部
					else if (view.getLastVisiblePosition() == view.getCount() - 1) {
						upView.setVisibility(View.VISIBLE);
						downView.setVisibility(View.GONE);
						mLoadPageNumber = mLoadPageNumber + 1;
						if (mLoadPageNumber <= total) {
							// 加载影片内容
							_initData(mLoadPageNumber, catID, type);
						}
					}

					break;

				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// While the user drags, both page hints are shown.
					upView.setVisibility(View.VISIBLE);
					downView.setVisibility(View.VISIBLE);

					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});

		// 初始化返回按钮
		ImageView leftback = (ImageView) findViewById(R.id.kandian_leftback_img);
		leftback.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				KandianSecondaryMenuActivity.this.finish();

			}
		});

		Log.d(TAG, "_initView() end");
	}

	private void _initData(int pageNumber, int catId, String type) {
		Log.d(TAG, "_initData start catId"+catId);
		// A cancellable progress dialog opens for each request; the PARSER_END and PARSER_ERROR
		// handling dismisses it.
		proDialog = ProgressDialog.show(this, "", getString(R.string.str_data_loading), true, true);
		HttpJsonGetAsync async=new HttpJsonGetAsync();
		//在看点新接口
		if((rootType!=null && rootType.equalsIgnoreCase("OpenNew") )|| isChannel ){
			String url;
			if(isChannel){
				url=ConstantValues.getInstance(this).getKAN_DIAN_NEW()+"?templateId="+ConstantValues.templateIdKanDian+"&start="+pageNumber+"&limit=50&uuid="+epgId;
			}else{
				url=ConstantValues.getInstance(this).getKAN_DIAN_NEW()+"?templateId="+ConstantValues.templateIdKanDian+"&start="+pageNumber+"&limit=50&actionType="+type;
			}
			async.start(new HttpGetAsyncCallback() {
				@Override
				public void onError(Exception ex) {
					Log.i(TAG, String.valueOf(ex.getMessage()));
					Message msg = new Message();
					msg.arg1=InsideMessageID.PARSER_END;
					msg.arg2=InsideMessageID.PARSER_ERROR;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onData(String data) {
					// Empty data or a JSONException still reaches the closing PARSER_END below, so
					// the dialog is dismissed and the grid refreshed without new items.
					if (!TextUtils.isEmpty(data)) {
						try {
							Log.d(TAG,"onData");
							JSONObject json = new JSONObject(data);
							int length = json.optInt("catgTotalLength");
							total = length / 40 + 1;
							JSONArray jsonArray = json.optJSONArray("content");
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									KandianContent con = new KandianContent(
											jsonArray.optJSONObject(i));
									// Type 0 marks items from the new endpoint; the click handler
									// and boFang use it to choose how to open or label the
									// content.
									con.setType(0);
									con.setAssortId(catID);
									Message msg = new Message();
									msg.arg1 = InsideMessageID.PARSER_END;
									msg.arg2 = InsideMessageID.ADD_DATA;
									msg.obj = con;
									mHandler.sendMessage(msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Log.i(TAG, "data is empty");
					}
					Message msg = new Message();
					msg.arg1=InsideMessageID.PARSER_END;
					msg.arg2=InsideMessageID.PARSER_END;
					mHandler.sendMessage(msg);
				}
			}, url, "");
		}else{
			String url;
			if(jiLu){
				url = ConstantValues.getInstance(this)
						.getKAN_DIAN_CAT_JUJI() + "?catgId="
						+ epgId + "&templateId="+ConstantValues.templateIdKanDian+"&start=" + pageNumber
						+ "&limit=" + 40;
			}else{
				url = ConstantValues.getInstance(this)
						.getKAN_DIAN_CAT_JUJI() + "?catgId="
						+ catId + "&templateId="+ConstantValues.templateIdKanDian+"&start=" + pageNumber
						+ "&limit=" + 40;
			}
			async.start(new HttpGetAsyncCallback() {
				@Override
				public void onError(Exception ex) {
					Log.i(TAG, String.valueOf(ex.getMessage()));
					Message msg = new Message();
					msg.arg1=InsideMessageID.PARSER_END;
					msg.arg2=InsideMessageID.PARSER_ERROR;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onData(String data) {
					if (!TextUtils.isEmpty(data)) {
						try {
							Log.d(TAG,"onData");
							JSONObject json = new JSONObject(data);
							int length = json.optInt("catgTotalLength");
							total = length / 40 + 1;
							JSONArray jsonArray = json.optJSONArray("content");
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									KandianContent con = new KandianContent(
											jsonArray.optJSONObject(i));
									// Type 1 marks items from the category endpoint, which open
									// the detail window when clicked and are labelled
									// "kandian_dianbo" when resumed.
									con.setType(1);
									con.setAssortId(catID);
									Message msg = new Message();
									msg.arg1 = InsideMessageID.PARSER_END;
									msg.arg2 = InsideMessageID.ADD_DATA;
									msg.obj = con;
									mHandler.sendMessage(msg);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						Log.i(TAG, "data is empty");
					}
					// Sent after all ADD_DATA messages, so every item is in contentList before the
					// grid is notified or boFang reads it.
					Message msg = new Message();
					msg.arg1=InsideMessageID.PARSER_END;
					msg.arg2=InsideMessageID.PARSER_END;
					mHandler.sendMessage(msg);
				}
			}, url, "");
		}
		Log.d(TAG, "_initData end");

	}

	@Override
	protected void _resume() {
		super._resume();
		// 友盟统计方法
		MobclickAgent.updateOnlineConfig(this);
		// 初始化页面时
		MobclickAgent.onPageStart("SecondaryMenuActivity");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "SecondaryMenuActivity");
		MobclickAgent.onEventBegin(this, "SecondaryMenuActivity");

	}

	@Override
	protected void _pause() {
		super._pause();

		MobclickAgent.onPageEnd("SecondaryMenuActivity");
		MobclickAgent.onPause(this);

	}

	@Override
	protected void _finish() {
		super._finish();

		MobclickAgent.onEventEnd(this, "SecondaryMenuActivity");
		Log.d(TAG, "_finish");
		// Releases the drawable callbacks and dismisses any open progress dialog when the window
		// finishes.
		mIsClose = true;

		view = null;
		if (backDrawable != null) {
			backDrawable.setCallback(null);
			backDrawable = null;
		}
		if (tiShiDrawable != null) {
			tiShiDrawable.setCallback(null);
			tiShiDrawable = null;
		}

		if (proDialog != null) {
			proDialog.dismiss();
			proDialog = null;
		}
	}

	@Override
	protected boolean _onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// The key is still passed to the superclass after _closeWindow, so both handle BACK.
			_closeWindow(false);
		}
			break;
		default:
			break;
		}
		return super._onKeyDown(keyCode, event);
	}

	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");

		if (msg != null) {
			switch (msg.arg1) {
			case InsideMessageID.PARSER_END: {
				switch (msg.arg2) {
				case InsideMessageID.PARSER_ERROR: {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					_psrserXmlError();
				}
					break;

				// Ends a load. History mode hands off to playback; otherwise the adapter is told
				// that contentList has grown.
				case InsideMessageID.PARSER_END: {
					if (proDialog != null) {
						proDialog.dismiss();
						proDialog = null;
					}
					if(jiLu){
						boFang();
					}else{
						mMovieAdapter.notifyDataSetChanged();
					}
				}
					break;
				case InsideMessageID.ADD_DATA: {
					KandianContent info = (KandianContent) msg.obj;
					_addMovieData(info, false);
				}
					break;
				default:
					break;
				}

			}
				break;

			default:
				break;
			}

		}

		Log.d(TAG, "_onMessage() end");
	}

	/**
	 * Plays the first loaded item. On Wi-Fi the standard URL is preferred with the mobile URL as
	 * fallback, and off Wi-Fi the reverse. The activity finishes even when nothing was loaded.
	 */
	private void boFang() {
		Gson gson = new Gson();
		KandianContent content = null;
		if (contentList != null && contentList.size() > 0) {
			content = contentList.get(0);
		}
		boolean isWifi = TelePhoneUtils.getInstance().getWiFiOrNot(this);
		List<VideoInfo> list = new ArrayList<VideoInfo>();
		if (content != null && content.getProgrames() != null) {
			for (int i = 0; i < content.getProgrames().size(); i++) {
				Program prom = content.getProgrames().get(i);
				VideoInfo in = new VideoInfo();
				in.setDisplayName(prom.getProgramName());
				if (isWifi) {// 当为wifi时优先选择远程
					if(TextUtils.isEmpty(prom.getProgramUrl())){
						in.setPath(prom.getProgramMobileUrl());
					}else{
						in.setPath(prom.getProgramUrl());
					}
				} else {
					if(TextUtils.isEmpty(prom.getProgramMobileUrl())){
						in.setPath(prom.getProgramUrl());
					}else{
						in.setPath(prom.getProgramMobileUrl());
					}
				}
				in.setId(Integer.parseInt(prom.getProgramId()));
				list.add(in);
			}
			String strVideoInfoList = gson.toJson(list,
					new TypeToken<List<VideoInfo>>() {
					}.getType());
			MainApplication.getInstance().reomveVideoWindow();
			Intent intent = new Intent(KandianSecondaryMenuActivity.this,KanDianVideoPlayerWindow.class);
			intent.putExtra("VideoInfoList", strVideoInfoList);
			// 表明是哪种类型点播还是最新
			if (content.getType() == 0) {
				intent.putExtra("type", "kandian_zuixin");
			} else if (content.getType() == 1) {
				intent.putExtra("type", "kandian_dianbo");
			}
			int startIndex=0;
			// Resumes at the program whose id equals lastProgramId; with ids [11, 12, 13] and
			// lastProgramId 12 the start index is 1, and with no match it stays 0.
			for(int i=0;i<list.size();i++){
				if(lastProgramId==list.get(i).getId()){
					startIndex=i;
					break;
				}
			}
			Bundle b = new Bundle();
			b.putSerializable("content", content);
			b.putLong("startTime", datePoint);
			b.putInt("startIndex", startIndex);
			intent.putExtras(b);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();
	}
	
	/**
	 * 启动 加载影片数据
	 */
	protected void _startLoadMovieData(int pageNumber, int catId, String type) {

		// 删除显示内容
		this._refreshMovieData();
		// 启动 向窗口提交数据内容
		_initData(pageNumber, catId, type);
	}

	/**
	 * 清除显示列表数据
	 */
	protected void _refreshMovieData() {
		// Emptying the list first makes a tab switch replace the grid contents instead of
		// appending to them.
		if (contentList != null) {
			contentList.clear();
		}

		// 通知修改显示数据
		mMovieAdapter.notifyDataSetChanged();

	}

	/**
	 * 在显示列表添加影片内容
	 *
	 * @param info
	 *            影片信息
	 * @param isTop
	 *            是否添加在顶部
	 */
	private void _addMovieData(KandianContent info, boolean isTop) {
		Log.d(TAG, "_addMovieData() start");

		{
			// isTop is ignored; items are always appended in arrival order.
			contentList.add(info);
		}

		Log.d(TAG, "_addMovieData() end");
	}

	private void _startLoadingDialog(String hint) {
		Loading.show(this, "", hint);
	}

	private void _stopLoadingDialog() {
		Loading.close();
	}

	private void _psrserXmlError() {
		Log.e(TAG, "_psrserXmlError() start");

		// Shown when a request fails, after the progress dialog has been dismissed.
		Toast.makeText(this, getString(R.string.sm_str_data_load_failed),
				Toast.LENGTH_SHORT).show();

		Log.e(TAG, "_psrserXmlError() end");
	}

	/**
	 * @describe tab监听事件
	 */
	public class MyViewClickListener implements OnClickListener {
		private TextView textView;

		private int mCurrentTabPos;

		public MyViewClickListener(TextView textView, int position) {
			this.textView = textView;

			this.mCurrentTabPos = position;
		}

		@Override
		public void onClick(View v) {

			// 遍历所有项

			if (layoutFirst != null && layoutFirst.getChildCount() > 0) {
				// Clears the colour and background of every tab label before highlighting the
				// clicked one, so exactly one tab looks selected.
				int size = layoutFirst.getChildCount();
				for (int i = 0; i < size; ++i) {
					View layout = layoutFirst.getChildAt(i);

					if (layout != null && layout instanceof LinearLayout) {
						LinearLayout linearLayout = (LinearLayout) layout;

						View view = linearLayout.getChildAt(0);

						if (view != null && view instanceof TextView) {

							TextView textView = (TextView) view;

							textView.setTextColor(getResources().getColor(
									R.color.kandian_title));
							textView.setBackgroundResource(0);
						}

					}
				}
			}

			this.textView.setTextColor(getResources().getColor(
					R.color.prom_name));
			this.textView.setBackgroundResource(R.drawable.dianji_beij);

			// Offset for this tab: with TAB_DISTANCE 180, five tabs and position 2, it becomes 180
			// + 2 * (180 / 5) = 252, and the strip scrolls to 504. It is reset to half of
			// TAB_PER_DISTANCE afterwards, so offsets do not build up across clicks.
			TAB_DISTANCE = TAB_DISTANCE
					+ mCurrentTabPos
					* (TAB_DISTANCE / rootMenu
							.getAssortList().size());

			// 移动Left距离
			if (mCurrentTabPos == 0) {
				mScrollView.scrollTo(0, 0);
			} else if (mLastTabPos != mCurrentTabPos) {
				// With three tabs or fewer the strip is not scrolled, except for the reset to 0
				// when the first tab is chosen.
				if (rootMenu.getAssortList().size() > 3) {
					mScrollView.scrollTo(TAB_DISTANCE * mCurrentTabPos, 0);
				}
			}

			mLastTabPos = mCurrentTabPos;
			TAB_DISTANCE = TAB_PER_DISTANCE / 2;

			// Switching tabs starts again from page 1 of the new tab's category and action type.
			mLoadPageNumber=1;
			catID = rootMenu.getAssortList().get(mCurrentTabPos).getAssortId();
			type = rootMenu.getAssortList().get(mCurrentTabPos).getActionType();

			_startLoadMovieData(mLoadPageNumber, catID, type);
		}

	}
}
