/*
 * Builds one homepage row inside a parent LinearLayout: a title, a "more" button and three poster
 * slots. The constructor inflates the row, then starts one JSON request for the given album id.
 * The network callback turns each entry into a Message for mHandler, so onMessage and the view
 * updates run on the handler's looper. Entries fill the slots in arrival order, counted by mText,
 * and clicks start other windows through the BaseWindow.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.EpgHomepageData;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.istouch.framework.window.BaseWindow;
import com.zalritix.istouch.framework.xml.PullXmlParserThread;
import com.zalritix.videoplus.client.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomepageLayout {

	private static final String TAG = HomepageLayout.class.getSimpleName();
	PullXmlParserThread parser = null;
	/**
	 * Bound to the looper of the thread that builds this object; messages posted from the network
	 * callback are delivered there and handed to onMessage.
	 */
	protected Handler mHandler = new Handler(Looper.myLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onMessage(msg);
		}
	};
	/** 页面名字 */
	private String mPageName = null;

	private String mUrl = null;

	private boolean mIsMicVideo = false;
	/** 请求数据的大小 */
	private int mLoadNumber = 3;

	/**
	 * Page to request next; it starts at 1 and _loadDataFromXml raises it after building each URL.
	 */
	private int mLoadPageNumber = 1;
	/** 是否关闭窗口 */
	private boolean mIsClose = false;
	/** 外层布局，用于添加本布局 */
	private LinearLayout linearLayout = null;
	/** 窗口类 */
	private BaseWindow mWindow = null;

	private View mViewEpg = null;

	private TextView textView = null;
	private TextView textFirstTextView = null;
	private TextView textSecondTextView = null;
	private TextView textThirdTextView = null;

	private ImageView moreImage = null;
	private ImageView firstImage = null;
	private ImageView secondImage = null;
	private ImageView thirdImage = null;

	/**
	 * Counts ADD_DATA messages received; it is never reset, so the Nth entry goes to slot N and
	 * entries from the fourth on are dropped.
	 */
	private int mText = 0;

	private  EpgHomepageData mPosterInfo= null;
	/** 图片异步加载类 */
	protected ImageLoader imageLoader = null;
	private ImageView imageFirstTop = null;
	private ImageView imageSecondTop = null;
	private ImageView imageThirdTop = null;
	private String itemID;
	/***
	 * 消息ID
	 */
	public class InsideMessageID {
		/** 解析数据错误 */
		public static final int PARSER_ERROR = 0;
		/** 解析数据结束 */
		public static final int PARSER_END = 1;
		/** 数据更新 */
		public static final int UPDATE_DATA = 2;
		/** 添加数据 */
		public static final int ADD_DATA = 3;
		/** 添加图片数据 */
		public static final int ADD_PICTURE_DATA = 4;
		/** 解析推荐数据结束 */
		public static final int PARSER_END_RECONNMEND = 5;
		/** 更新第一个菜单数据 */
		public static final int UPDATE_FIRST_MENU = 6;
		/** 添加推荐数据 */
		public static final int ADD_DATA_RECOMMEND = 7;
		/** 解析数据结束 */
		public static final int PARSER_MENU_END = 8;
		/** 更多加载 */
		public static final int LOAD_MORE = 9;

	}
	
	public HomepageLayout(BaseWindow window, LinearLayout parentItem,
			String albumId, String itemName) {
		mWindow = window;
		linearLayout = parentItem;
		mPageName = itemName;
		itemID = albumId;
		// Runs before the request starts so the poster and text views exist before any data
		// message reaches _addMovieData.
		_initView();
		//初始化异步加载图片库
		imageLoader = ((MainApplication) mWindow.getApplication())
				.ImageLoaderGetInstance();
		// 赋值
		String url = ConstantValues.getInstance(mWindow).getMOVIEPOSTERPAGE();
		// The album id is appended to the poster page address; paging parameters are added later
		// in _loadDataFromXml.
		url += itemID;
		Log.d("HomepageDebug", "HomepageLayout2   itemID2 ==" + itemID);
		mUrl = url;
		// 下载数据
		_loadDataFromXml(mUrl);

	}

	/***
	 * 处理消息
	 * 
	 * @param msg
	 */
	public void onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		if (msg == null) {
			return;
		}
		// Every message this class sends has arg1 = PARSER_END (1), so only that group is handled
		// and arg2 carries the actual event.
		switch (msg.arg1) {
		case 1:
			switch (msg.arg2) {
			case InsideMessageID.ADD_DATA:
				EpgHomepageData mPosterInfo = (EpgHomepageData) msg.obj;
				// Incremented before the call so the first entry sees 1 and goes to the first
				// slot.
				mText++;
				_addMovieData(mPosterInfo, false);
				break;
			case InsideMessageID.PARSER_ERROR:
				_stopLoadingDialog();
				// Reached from onError; closes the loading dialog and shows the load-failed toast.
				_psrserXmlError();
				break;
			case InsideMessageID.PARSER_END:
				_stopLoadingDialog();
				break;
			case InsideMessageID.ADD_PICTURE_DATA:
				// Expects msg.obj to be an ImageView holding a Bitmap as a tag under the key
				// passed in msg.what.
				ImageView t = (ImageView) msg.obj;
				int value = msg.what;
				Bitmap bitmap = (Bitmap) t.getTag(value);
				t.setImageBitmap(bitmap);
				bitmap.recycle();
				
				break;
			default:
				break;
			}
			break;		
		default:
			break;
		}
		Log.d(TAG, "_onMessage() end");
	}
	/**
	 * 初始化控件
	 */
	public void _initView() {
		Log.d(TAG, "_initView() start");
		// Inflated without a parent and then added to linearLayout, so each HomepageLayout appends
		// one row.
		mViewEpg = mWindow.getLayoutInflater().inflate(
				R.layout.activity_homepage_program_item, null);

		linearLayout.addView(mViewEpg);

		textView = (TextView) mViewEpg.findViewById(R.id.textItem);
		textView.setText(mPageName);
		
		moreImage = (ImageView) mViewEpg.findViewById(R.id.imageMore);
		// Opens the secondary menu for this whole category, passing the row's name and album id
		// with MICVIDEO false.
		moreImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mWindow,
						SecondaryMenuActivity.class);
				intent.putExtra("PAGENAME",mPageName);
				intent.putExtra("ITEMID", itemID);
				intent.putExtra("MICVIDEO", false);

				_startWindow(intent, false);
			}
		});
		imageFirstTop = (ImageView) mViewEpg.findViewById(R.id.imageFirstTop);
		imageSecondTop = (ImageView) mViewEpg.findViewById(R.id.imageSecondTop);
		imageThirdTop = (ImageView) mViewEpg.findViewById(R.id.imageThirdTop);
		
		firstImage = (ImageView) mViewEpg.findViewById(R.id.imageFirst);
		// Shows the pressed overlay while the finger is down or moving and hides it on up or
		// cancel; returning false leaves the event to the click listener set in _addMovieData.
		firstImage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imageFirstTop.setVisibility(android.view.View.VISIBLE);
					break;
				case MotionEvent.ACTION_CANCEL:
					imageFirstTop.setVisibility(android.view.View.INVISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					imageFirstTop.setVisibility(android.view.View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					imageFirstTop.setVisibility(android.view.View.INVISIBLE);
					break;

				default:
					break;
				}
				return false;
			}
		} );
		secondImage = (ImageView) mViewEpg.findViewById(R.id.imageSecond);
		// Same pressed-overlay handling as the first poster, for the second slot.
		secondImage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imageSecondTop.setVisibility(android.view.View.VISIBLE);
					break;
				case MotionEvent.ACTION_CANCEL:
					imageSecondTop.setVisibility(android.view.View.INVISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					imageSecondTop.setVisibility(android.view.View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					imageSecondTop.setVisibility(android.view.View.INVISIBLE);
					break;

				default:
					break;
				}
				
				return false;
			}
		} );
		thirdImage = (ImageView) mViewEpg.findViewById(R.id.imageThird);
		// Same pressed-overlay handling, for the third slot.
		thirdImage.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imageThirdTop.setVisibility(android.view.View.VISIBLE);
					break;
				case MotionEvent.ACTION_CANCEL:
					imageThirdTop.setVisibility(android.view.View.INVISIBLE);
					break;
				case MotionEvent.ACTION_MOVE:
					imageThirdTop.setVisibility(android.view.View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					imageThirdTop.setVisibility(android.view.View.INVISIBLE);
					break;

				default:
					break;
				}
				
				return false;
			}
		} );
		
		textFirstTextView = (TextView) mViewEpg.findViewById(R.id.textFirst);
		textSecondTextView = (TextView) mViewEpg.findViewById(R.id.textSecond);
		textThirdTextView = (TextView) mViewEpg.findViewById(R.id.textThird);
		
		Log.d(TAG, "_initView() end");
	}

	/**
	 * 从xml中加载数据
	 * @param url 需要解析的链接
	 */
	private void _loadDataFromXml(String url) {
		Log.d(TAG, "_loadDataFromXml() start");

		// 添加下载页数，和数量
		if (!mIsMicVideo) {
			url += "&pageNumber=" + String.valueOf(mLoadPageNumber);
			url += "&pageSize=" + String.valueOf(mLoadNumber)
					+ ConstantValues.getInstance(mWindow).getTEMPLATE_ID();
		} else {
			if (mLoadPageNumber >= 2) {
				return;
			}
		}
		mLoadPageNumber++;
		Log.i(TAG, "URL = " + url);
		// 开始解析
		HttpJsonGetAsync async = new HttpJsonGetAsync();
		async.start(new HttpGetAsyncCallback() {
			@Override
			public void onError(Exception error) {
				// String.valueOf keeps a null exception message from failing the log call; the
				// PARSER_ERROR message then closes the dialog and shows a toast.
				Log.i(TAG, String.valueOf(error.getMessage()));
				Message msg = new Message();
				msg.arg1 = InsideMessageID.PARSER_END;
				msg.arg2 = InsideMessageID.PARSER_ERROR;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onData(String data) {
				// Empty data posts no entries, but PARSER_END is still sent below so the loading
				// dialog closes.
				if (TextUtils.isEmpty(data)) {
					Log.i(TAG, "data is empty");
				} else {
					try {
						JSONObject json = new JSONObject(data);
						// If "programSeries" is missing, optString gives "" and this throws
						// JSONException, which is caught below; any entries posted before a
						// failure stay posted.
						JSONArray array = new JSONArray(
								json.optString("programSeries"));
						for (int i = 0; i < array.length(); i++) {
							JSONObject movieObject = array.getJSONObject(i);
							// Entries whose id is "1" are skipped and never take a slot.
							if (!movieObject.optString("id").equals("1")) {
								EpgHomepageData mPosterInfo = new EpgHomepageData();
								mPosterInfo.mId = movieObject.optString("id");
								mPosterInfo.mMovieName = movieObject
										.optString("name");
								// Every entry gets the detail action, so clicking its poster opens
								// the detail window.
								mPosterInfo.mAction = "GetMoiveDetail";
								mPosterInfo.mIsLoad = false;
								// The network and thumbnail paths both come from the small image
								// URL.
								mPosterInfo.mNetworkPath = movieObject
										.optString("imgUrl_s");
								mPosterInfo.mThumPath = movieObject
										.optString("imgUrl_s");

								// One message per entry; the handler queue keeps them in array
								// order, which decides the slot.
								Message msg = new Message();
								msg.arg1 = InsideMessageID.PARSER_END;
								msg.arg2 = InsideMessageID.ADD_DATA;
								msg.obj = mPosterInfo;
								mHandler.sendMessage(msg);
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Posted after every outcome of onData and queued behind the ADD_DATA messages, so
				// the dialog closes only after the entries are applied.
				Message msg = new Message();
				msg.arg1 = InsideMessageID.PARSER_END;
				msg.arg2 = InsideMessageID.PARSER_END;
				mHandler.sendMessage(msg);
			}
		}, url, "");
		Log.d(TAG, "_loadDataFromXml() end");
	}


	/**
	 * 开启窗口
	 */
	void _startWindow(Intent intent, boolean isDestory) {
		// Does nothing without a window; the flag is passed on unchanged to startWindow.
		if (mWindow == null) {
			return;
		}
		mWindow.startWindow(intent, isDestory);
	}

	private void _addMovieData(EpgHomepageData posterInfo,
			boolean startDownLoadThumPrePices) {
		// mText has already been raised for this entry, so a skipped entry still uses up its slot:
		// if the first entry has no name and the second does, the second lands in slot 2 and slot
		// 1 stays empty.
		if (posterInfo == null || TextUtils.isEmpty(posterInfo.mMovieName)) {
			return;
		}
		// Only three slots exist, so a count of 4 or more is ignored.
		if(mText>=4){
			return;
		}
		// 点击图片事件
		String actionUrl = ConstantValues.getInstance(mWindow).getTODETAILS_URL() + posterInfo.mId
				+ ConstantValues.getInstance(mWindow).getTEMPLATE_ID();
		
		// The running count picks the slot; each slot gets its image, title and a click listener
		// bound to this entry's detail URL.
		if(mText==1){
			imageLoader.displayImage(posterInfo.mNetworkPath , firstImage);
			textFirstTextView.setText(posterInfo.mMovieName);
			firstImage.setOnClickListener(new MyOnClickListener(actionUrl,
					posterInfo.mAction, posterInfo.mMovieName));
		} else if(mText==2){
			imageLoader.displayImage(posterInfo.mNetworkPath , secondImage);
			textSecondTextView.setText(posterInfo.mMovieName);
			secondImage.setOnClickListener(new MyOnClickListener(actionUrl,
					posterInfo.mAction, posterInfo.mMovieName));
		}else if(mText==3){
			imageLoader.displayImage(posterInfo.mNetworkPath , thirdImage);
			textThirdTextView.setText(posterInfo.mMovieName);
			thirdImage.setOnClickListener(new MyOnClickListener(actionUrl,
					posterInfo.mAction, posterInfo.mMovieName));
		}

	}

	/**
	 * 停止加载对话框
	 */
	private void _stopLoadingDialog() {
		Log.d(TAG, "_stopLoadingDialog() start");
		Loading.close();
		Log.d(TAG, "_stopLoadingDialog() end");
	}

	/**
	 * 加载错误
	 */
	private void _psrserXmlError() {
		Log.e(TAG, "_psrserXmlError() start");
		Toast.makeText(mWindow, mWindow.getString(R.string.sm_str_data_load_failed),
				Toast.LENGTH_SHORT).show();
		Log.e(TAG, "_psrserXmlError() end");
	}

	/**
	 * Holds the target URL, action and name for one poster. A click on "GetMoiveDetail" opens
	 * TeleplayDetailWindow with the URL, and "GetMicVideosList" opens the secondary menu in
	 * MICVIDEO mode. Any other action starts nothing.
	 */
	class MyOnClickListener implements View.OnClickListener {
		private final String url;
		private final String mAction;
		private final String mName;

		public MyOnClickListener(String url, String action, String programName) {
			this.url = url;
			this.mAction = action;
			this.mName = programName;
		}

		@Override
		public void onClick(View v) {
			if (mAction.equals("GetMoiveDetail")) {
				Intent intent = new Intent(mWindow,
						TeleplayDetailWindow.class);
				intent.putExtra("url", url);

				_startWindow(intent, false);

			} else if (mAction.equals("GetMicVideosList")) {

				Intent intent = new Intent(mWindow,
						SecondaryMenuActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("MICVIDEO", true);
				intent.putExtra("PAGENAME", mName);
				_startWindow(intent, false);
			}
		}
	}

}
