/*
 * Runs a search screen where a keyword comes from typing, the search button, a speech dialog, or a
 * "key" intent extra, and typed or spoken keywords are also saved to a SearchRecord history shown
 * as a tappable list. _startSearch builds the request URL and starts a PullXmlParserThread, whose
 * callback turns each Result element into a SearchResultInfo and posts messages to mHandler tagged
 * with InsideMessageID codes. _onMessage switches on those same codes to append results to
 * mSearchResultInfoList, refresh the result adapter, show toasts and close the loading dialog.
 * mSearchResultInfoList is shared by the parser messages, the adapter, the item click handler and
 * the picture loader, and each new search clears it before the request starts.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;
import com.iflytek.cloud.ui.RecognizerDialog;
import com.iflytek.cloud.ui.RecognizerDialogListener;
import com.umeng.analytics.MobclickAgent;
import com.zalritix.istouch.client.screenmoving.data.SearchResultInfo;
import com.zalritix.istouch.client.screenmoving.database.SearchRecord;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.JsonParser;
import com.zalritix.istouch.client.screenmoving.window.adapter.SearchRecordAdapter;
import com.zalritix.istouch.client.screenmoving.window.adapter.SearchResultAdapter;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.istouch.framework.thread.BaseAsynGetData;
import com.zalritix.istouch.framework.xml.PullXmlParserCallback;
import com.zalritix.istouch.framework.xml.PullXmlParserError;
import com.zalritix.istouch.framework.xml.PullXmlParserThread;
import com.zalritix.videoplus.client.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 搜索功能界面
 */
public class MSearchActivity extends ISTouchWindowAdapter {
	private static final String TAG = MSearchActivity.class.getSimpleName();
	// 引入讯飞语音
	private static boolean isSpeeched = false;
	
	/**
	 * Created by _initSpeech, which _init calls, and created again each time the voice icon is
	 * tapped after a failed init; onDestroy cancels and destroys whichever instance was created
	 * last.
	 */
	private SpeechRecognizer mIat;// 语音识别对象
	private RecognizerDialog mIatDialog;// 语音识别Dialog
	
	/**
	 * The same listener is passed to both the recognizer and the dialog, so the most recent
	 * callback from either decides isSpeeched. The flag is static, so its value carries over to
	 * later instances of this screen.
	 */
	private InitListener mInitListener = new InitListener() {// 初始化监听。
		@Override
		public void onInit(int code) {
			Log.d(TAG, "SpeechRecognizer init() code = " + code);
			if (code != ErrorCode.SUCCESS) {
				isSpeeched = false;
				Toast.makeText(MSearchActivity.this, "语音初始化失败：" + code, Toast.LENGTH_SHORT).show();
			} else {
				isSpeeched = true;
			}
		}
	};
	
	/**
	 * Collects partial dictation results and starts a search only once the final piece arrives.
	 */
	private RecognizerDialogListener mRecognizerDialogListener = new RecognizerDialogListener() {
		// 修改UI
		private final StringBuilder mIatText = new StringBuilder();

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			Log.d(TAG, "Speech RecognizerResult: SpeechSuccess");
			// Each piece is JSON and is converted to plain text by JsonParser before it is
			// appended, so the search box gets the joined text of every piece in the session.
			mIatText.append(JsonParser.parseIatResult(results.getResultString()));
			if (!isLast) {
				return;
			}
			// The dialog closes on the last result, and the text of all results fills the search
			// box.
			if (mIatDialog != null && mIatDialog.isShowing()) {
				mIatDialog.dismiss();
			}
			String text = mIatText.toString();
			// Cleared so that the next dictation session starts from empty text.
			mIatText.setLength(0);
			if (editText != null) {
				String keywords;
				Log.d(TAG, "Speech RecognizerResult: " + text);
				editText.setText(text);
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				keywords = editText.getText().toString().trim();
				voiceImage.setVisibility(View.GONE);
				clearImage.setVisibility(View.VISIBLE);
				// Speech that yields only whitespace ends with a toast, and no search or history
				// entry is made.
				if ("".equals(keywords)) {
					Toast.makeText(MSearchActivity.this, R.string.str_no_input, Toast.LENGTH_SHORT).show();
				} else {
					// The record store is opened before the search and closed after the insert.
					// The editor action and the search button use the same open, search, insert,
					// close order.
					record.open(MSearchActivity.this);
					searchListView.setVisibility(View.GONE);
					searchResultListView.setVisibility(View.VISIBLE);
					_startSearch(keywords);
					// insert record
					record.insertRecord(keywords);
					record.close();
				}
			}
		}

		/**
		 * 语音识别出错
		 */
		@Override
		public void onError(SpeechError error) {
			Log.d(TAG, "Speech RecognizerResult: SpeechError");
			// Partial text from a failed session is dropped here, so it is not prefixed to the
			// next session's result.
			mIatText.setLength(0);
			if (mIatDialog != null && mIatDialog.isShowing()) {
				mIatDialog.dismiss();
			}
		}

	};
	
	/**
	 * History store for keywords. Each use here opens it, does its work and closes it again.
	 */
	private SearchRecord record;
	private ListView searchListView;
	private ListView searchResultListView;
	/**
	 * Bound to mSearchResultInfoList itself, so clearing or adding to that list followed by
	 * notifyDataSetChanged updates what is shown.
	 */
	protected SearchResultAdapter mResultAdapter;

	/**
	 * imm must be set before any listener fires, and the views must exist before searchResult uses
	 * the list views. A "key" extra starts a search at once, but that keyword is not put in the
	 * box or saved to history.
	 */
	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		_initView();
		_initSpeech();
		Intent intent = getIntent();
		if (intent != null) {
			String detailKey = intent.getStringExtra("key");
			if (detailKey != null) {
				searchResult(detailKey);
			}
		}
	}

	@Override
	protected void _resume() {
		super._resume();
		// Analytics page tracking: the page and event begin here, the page ends in _pause, and the
		// event ends in _finish.
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onPageStart("SearchActivity");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "SearchActivity");
		MobclickAgent.onEventBegin(this, "SearchActivity");
	}

	@Override
	protected void _pause() {
		super._pause();
		MobclickAgent.onPageEnd("SearchActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void _finish() {
		super._finish();
		MobclickAgent.onEventEnd(this, "SearchActivity");
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        // Relies on _initSpeech having run in _init; mIat is never null after that.
        mIat.cancel();
        mIat.destroy();
    }
	
	/** 界面控件 */
	private ImageView backImage = null;
	/**
	 * Holds the current keyword; the history list and speech results write into it, and the search
	 * actions read and trim it.
	 */
	private EditText editText = null;
	private ImageView searchImage = null;
	private ImageView clearImage = null;
	private ImageView voiceImage = null;

	/**
	 * 外部调用，根据key搜索
	 * @param key
	 *            搜索key
	 */
	private void searchResult(String key) {
		// An empty key only shows a toast. _init passes any non-null extra, so this is the only
		// check for an empty key.
		if ("".equals(key)) {
			Toast.makeText(MSearchActivity.this, R.string.str_search_no_input, Toast.LENGTH_SHORT).show();
		} else {
			searchListView.setVisibility(View.GONE);
			searchResultListView.setVisibility(View.VISIBLE);
			_startSearch(key);
		}
	}

	/**
	 * 初始化界面
	 */
	private void _initView() {
		// Several listeners set up here refer to views that are looked up later in this method;
		// that works because the listeners run only after the method has returned.
		setContentView(R.layout.mine_search);

		TextView mTitle = (TextView) findViewById(R.id.text_title);
		mTitle.setText(getString(R.string.sm_search_two));

		voiceImage = (ImageView) findViewById(R.id.m_voice);
		voiceImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the last init succeeded, the dictation dialog opens. Otherwise a new
				// recognizer and dialog are created, and the user has to tap again once the init
				// callback reports success.
				if (isSpeeched) {
					if (mIatDialog != null && !mIatDialog.isShowing()) {
						// 显示听写对话框
						mIatDialog.setListener(mRecognizerDialogListener);
						mIatDialog.show();
					}
				} else
					_initSpeech();
			}
		});
		
		// Must exist before getAllRecord is called further down, since that method opens this
		// store.
		record = new SearchRecord();
		backImage = (ImageView) findViewById(R.id.img_back);
		backImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_closeWindow(false);
			}
		});

		editText = (EditText) findViewById(R.id.m_search_text);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Runs for any editor action id and for a null event. It returns false so the
				// editor's default handling still runs, and unlike the search button it leaves the
				// voice and clear icons as they are.
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				String keywords = editText.getText().toString().trim();
				if ("".equals(keywords)) {
					Toast.makeText(MSearchActivity.this, R.string.str_no_input, Toast.LENGTH_SHORT).show();
				} else {
					record.open(MSearchActivity.this);
					searchListView.setVisibility(View.GONE);
					searchResultListView.setVisibility(View.VISIBLE);
					_startSearch(keywords);
					// insert record
					record.insertRecord(keywords);
					record.close();
				}
				return false;
			}
		});

		searchImage = (ImageView) findViewById(R.id.m_search);
		searchImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
				String keywords = editText.getText().toString().trim();
				// The voice icon is swapped for the clear icon even when the keyword turns out to
				// be empty.
				voiceImage.setVisibility(View.GONE);
				clearImage.setVisibility(View.VISIBLE);
				if ("".equals(keywords)) {
					Toast.makeText(MSearchActivity.this, R.string.str_no_input, Toast.LENGTH_SHORT).show();
				} else {
					record.open(MSearchActivity.this);
					searchListView.setVisibility(View.GONE);
					searchResultListView.setVisibility(View.VISIBLE);
					_startSearch(keywords);
					// insert record
					record.insertRecord(keywords);
					record.close();
				}
			}
		});

		clearImage = (ImageView) findViewById(R.id.m_delete_keyword);
		clearImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the voice icon and empties the box; the result list already shown stays
				// on screen.
				voiceImage.setVisibility(View.VISIBLE);
				clearImage.setVisibility(View.GONE);
				editText.setText("");
			}
		});

		searchListView = (ListView) findViewById(R.id.searchKeywordList);
		// A transparent selector, so tapped rows get no highlight.
		searchListView.setSelector(new ColorDrawable(0));
		// History is read once, when the view is built. Searches made later on this screen do not
		// appear in the list, and tapping an entry only fills the box without searching.
		final List<String> keywords = getAllRecord();
		searchListView.setAdapter(new SearchRecordAdapter(MSearchActivity.this, keywords));
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String keyword = keywords.get(position);
				editText.setText(keyword);
			}
		});

		searchResultListView = (ListView) findViewById(R.id.searchList);
		searchResultListView.setSelector(new ColorDrawable(0));
		mResultAdapter = new SearchResultAdapter(MSearchActivity.this, mSearchResultInfoList);
		searchResultListView.setAdapter(mResultAdapter);
		searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Intent intent = new Intent(MSearchActivity.this, TeleplayDetailWindow.class);
				// The position indexes mSearchResultInfoList. The detail URL is TODETAILS_URL,
				// then the seriesId, then TEMPLATE_ID, joined with no separator.
				String id = mSearchResultInfoList.get(position).seriesId;
				String detailUrl = ConstantValues.getInstance(MSearchActivity.this).getTODETAILS_URL() + id + ConstantValues.getInstance(MSearchActivity.this).getTEMPLATE_ID();
				Log.d(TAG, "detailUrl = " + detailUrl);
				intent.putExtra("url", detailUrl);
				startActivity(intent);
			}
		});
	}

	/**
	 * 初始化讯飞语音
	 */
	private void _initSpeech() {
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		mIat = SpeechRecognizer.createRecognizer(MSearchActivity.this, mInitListener);
		// 设置参数
		mIat.setParameter(SpeechConstant.PARAMS, null);
		// 引擎类型
		String mEngineType = SpeechConstant.TYPE_CLOUD;
		// Fixed to "mandarin", so only the else branch below runs: the language is zh_cn and the
		// accent is mandarin.
		String mLanguage = "mandarin"; // 语言区域

		mIat.setParameter(SpeechConstant.ENGINE_TYPE, mEngineType);
		// 设置返回结果格式
		mIat.setParameter(SpeechConstant.RESULT_TYPE, "json");

		if (mLanguage.equals("en_us")) {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "en_us");
		} else {
			// 设置语言
			mIat.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
			// 设置语言区域
			mIat.setParameter(SpeechConstant.ACCENT, mLanguage);
		}

		// 设置语音前端点:4秒
		mIat.setParameter(SpeechConstant.VAD_BOS, "4000");
		// 设置语音后端点:1秒
		mIat.setParameter(SpeechConstant.VAD_EOS, "1000"); // 单位: ms
		// 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
		mIat.setParameter(SpeechConstant.ASR_PTT, "0");
		// 设置音频保存格式和路径
		mIat.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
		// The recognizer is told to save the recorded audio as a wav file under the external
		// storage root.
		mIat.setParameter(SpeechConstant.ASR_AUDIO_PATH, Environment.getExternalStorageDirectory() + "/msc/iat.wav");

		// 初始化识别Dialog
		mIatDialog = new RecognizerDialog(MSearchActivity.this, mInitListener);
	}

	/**
	 * 获得搜索记录
	 * 
	 * @return list 搜索关键字的list
	 */
	private List<String> getAllRecord() {

		// Opens the store, reads every saved keyword and closes the store before returning the
		// list.
		record.open(MSearchActivity.this);
		List<String> recordList = record.getRecordList();
		record.close();
		return recordList;

	}

	/**
	 * 点击了搜索后开始搜索，显示load界面
	 */
	private void _startSearch(String keywords) {
		Log.d(TAG, "_startSearch() start..");
		// Results from the previous search are dropped before the new request is started.
		mSearchResultInfoList.clear();
		String url = ConstantValues.DETAILSAPI;
		try {
			// The keyword is URL-encoded with UTF-8, so "a b" becomes "a+b"; if that encoding is
			// reported unsupported, the raw keyword is appended instead.
			url += URLEncoder.encode(keywords, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			url += keywords;
		}
		Log.d("zhangsan", "228 search  url=="+url);
		// The parser thread starts before the loading dialog is shown, and parser messages are
		// what close the dialog again.
		_loadDataFromXml(url);
		_startLoadingDialog(getString(R.string.str_data_loading));
		Log.d(TAG, "_startSearch() end..");
	}

	// 解析
	protected int mLoadPageNumber = 0;
	/**
	 * Every request asks for one page starting at mLoadPageNumber with up to this many items, and
	 * the thumbnail pass uses the same number as its upper limit.
	 */
	protected int mLoadNumber = 10000;

	/** 窗口是否已关闭 */
	protected boolean mIsClose = false;

	/**
	 * 获取url的xml文件，并将解析的结果通过message返回主线程
	 * 
	 * @param url
	 */
	protected void _loadDataFromXml(String url) {
		// With page 0, the final URL is DETAILSAPI + encodedKeyword +
		// "&type=-1&classtype=-1&startnum=0&size=10000".
		Log.d(TAG, "_loadDataFromXml() start");
		// These parameters are joined with '&' onto whatever _startSearch built. The keyword in
		// that URL is already encoded there.
		url += "&type=-1";
		url += "&classtype=-1";
		url += "&startnum=" + String.valueOf(mLoadPageNumber);
		url += "&size=" + String.valueOf(mLoadNumber);
		String encodeUrl = url;
		try {
			// _encode additionally percent-encodes any CJK runs still present. If it throws,
			// encodeUrl keeps the unencoded URL.
			encodeUrl = _encode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		Log.d(TAG, "encodeUrl=" + encodeUrl);
		// Each int flag tracks one element: -1 means the element has not been seen yet, 1 means
		// the parser is inside it, and 0 means it has been closed. text() uses these flags to
		// decide where the character data goes.
		PullXmlParserThread parser = new PullXmlParserThread(0, new PullXmlParserCallback() {
			protected int mService = -1;
			protected int mTotal = -1;
			protected int mResultList = -1;
			protected int mResult = -1;
			protected int mSeriesId = -1;
			protected int mAction = -1;
			protected int mName = -1;
			protected int mPicurl = -1;
			protected int mType = -1;
			protected int mClassType = -1;
			protected int mCreateDate = -1;
			protected int mActionUrl = -1;
			protected int mDirector = -1;
			protected int mLeadingrole = -1;
			protected int mDesc = -1;
			protected int mDefinition = -1;

			protected String mResultTotal = null;
			protected SearchResultInfo mPosterInfo = null;

			@Override
			public void startDocument() {
			}

			@Override
			public void startFlag(String nodeName, Map<String, String> attribute) {
				// Element names are matched exactly and are case sensitive; any other element
				// leaves the flags unchanged.
				if (nodeName.equals("Service")) {
					mService = 1;
				} else if (nodeName.equals("Total")) {
					mTotal = 1;
				} else if (nodeName.equals("ResultList")) {
					mResultList = 1;
				} else if (nodeName.equals("Result")) {
					mResult = 1;
					// A new result object is made for each Result element; fields are filled in by
					// text() until the element ends.
					mPosterInfo = new SearchResultInfo();
				} else if (nodeName.equals("seriesId")) {
					mSeriesId = 1;
				} else if (nodeName.equals("type")) {
					mType = 1;
				} else if (nodeName.equals("classType")) {
					mClassType = 1;
				} else if (nodeName.equals("createDate")) {
					mCreateDate = 1;
				} else if (nodeName.equals("actionUrl")) {
					mActionUrl = 1;
				} else if (nodeName.equals("director")) {
					mDirector = 1;
				} else if (nodeName.equals("leadingrole")) {
					mLeadingrole = 1;
				} else if (nodeName.equals("desc")) {
					mDesc = 1;
				} else if (nodeName.equals("definition")) {
					mDefinition = 1;
				} else if (nodeName.equals("action")) {
					mAction = 1;
				} else if (nodeName.equals("name")) {
					mName = 1;
				} else if (nodeName.equals("picurl")) {
					mPicurl = 1;
				}
			}

			@Override
			public void endFlag(String nodeName) {
				if (nodeName.equals("Service")) {
					mService = 0;
				} else if (nodeName.equals("Total")) {
					mTotal = 0;
					// Reports the text seen inside Total, which is still null if Total had no
					// text.
					Message msg = Message.obtain();
					msg.arg1 = InsideMessageID.PARSER_END;
					msg.arg2 = InsideMessageID.UPDATE_TOTAL;
					msg.obj = mResultTotal;
					mHandler.sendMessage(msg);
				} else if (nodeName.equals("ResultList")) {
					mResultList = 0;
				} else if (nodeName.equals("Result")) {
					mResult = 0;
					Message msg = Message.obtain();
					msg.arg1 = InsideMessageID.PARSER_END;
					msg.arg2 = InsideMessageID.ADD_DATA;
					// The object is handed to the handler, and this reference is then dropped so
					// the next Result cannot write into an object that has already been sent.
					msg.obj = mPosterInfo;
					mHandler.sendMessage(msg);
					mPosterInfo = null;
				} else if (nodeName.equals("seriesId")) {
					mSeriesId = 0;
				} else if (nodeName.equals("type")) {
					mType = 0;
				} else if (nodeName.equals("classType")) {
					mClassType = 0;
				} else if (nodeName.equals("createDate")) {
					mCreateDate = 0;
				} else if (nodeName.equals("actionUrl")) {
					mActionUrl = 0;
				} else if (nodeName.equals("director")) {
					mDirector = 0;
				} else if (nodeName.equals("leadingrole")) {
					mLeadingrole = 0;
				} else if (nodeName.equals("desc")) {
					mDesc = 0;
				} else if (nodeName.equals("definition")) {
					mDefinition = 0;
				} else if (nodeName.equals("action")) {
					mAction = 0;
				} else if (nodeName.equals("name")) {
					mName = 0;
				} else if (nodeName.equals("picurl")) {
					mPicurl = 0;
				}
			}

			@Override
			public void text(String text) {
				// Total text counts only inside Service. Field text counts only inside Service,
				// ResultList and Result, and goes to the first open field flag in this fixed
				// order.
				if (mService == 1 && mTotal == 1) {
					mResultTotal = text;
				} else if (mService == 1 && mResultList == 1 && mResult == 1) {
					if (mSeriesId == 1) {
						mPosterInfo.seriesId = text;
					} else if (mName == 1) {
						mPosterInfo.name = text;
					} else if (mType == 1) {
						mPosterInfo.type = text;
					} else if (mClassType == 1) {
						mPosterInfo.classType = text;
					} else if (mCreateDate == 1) {
						// Date(String) parses the text with Date.parse rules and throws
						// IllegalArgumentException for text it cannot read.
						mPosterInfo.createDate = new Date(text);
					} else if (mAction == 1) {
						mPosterInfo.action = text;
					} else if (mActionUrl == 1) {
						mPosterInfo.actionUrl = text;
					} else if (mPicurl == 1) {
						mPosterInfo.picurl = text;
					} else if (mDirector == 1) {
						mPosterInfo.director = text;
					} else if (mLeadingrole == 1) {
						mPosterInfo.leadingrole = text;
					} else if (mDesc == 1) {
						mPosterInfo.desc = text;
					} else if (mDefinition == 1) {
						mPosterInfo.definition = text;
					}
				}
			}

			@Override
			public void endDocument() {
				// Completion uses PARSER_END in both arg1 and arg2, which _onMessage treats as a
				// successful load.
				Message msg = new Message();
				msg.arg1 = InsideMessageID.PARSER_END;
				msg.arg2 = InsideMessageID.PARSER_END;
				mHandler.sendMessage(msg);
			}

			@Override
			public void haveError(PullXmlParserError error) {
				// The failure message is sent only while mIsClose is false.
				if (!mIsClose) {
					Message msg = new Message();
					msg.arg1 = InsideMessageID.PARSER_END;
					msg.arg2 = InsideMessageID.PARSER_ERROR;
					mHandler.sendMessage(msg);
				} else {
					Log.e(TAG, "this window is close.");
				}
			}
		}, encodeUrl);
		parser.start();
		Log.d(TAG, "_loadDataFromXml() end");
	}

	/**
	 * 开始显示load dialog
	 * 
	 * @param msg
	 *            界面提示信息
	 */
	protected void _startLoadingDialog(String msg) {
		Log.d(TAG, "_startLoadingDialog() start");
		// Shows the loading dialog with an empty title and the given message.
		Loading.show(this, "", msg);
		Log.d(TAG, "_startLoadingDialog() end");
	}

	/**
	 * 中文编码
	 * 
	 * @param str
	 * @param charset
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	protected static final String DEF_ZH_PATTERN = "[\u4e00-\u9fa5]+";

	/**
	 * Replaces each run of characters in the range U+4E00 to U+9FA5 with its URLEncoder form and
	 * copies everything else unchanged, including existing percent escapes. URLEncoder output
	 * never contains '$' or '\', so appendReplacement takes it literally. Returns null when str or
	 * charset is null.
	 */
	protected static String _encode(String str, String charset) throws UnsupportedEncodingException {
		Log.d(TAG, "_encode() start");
		String result = null;
		if (str != null && charset != null) {
			try {
				Pattern p = Pattern.compile(DEF_ZH_PATTERN, 0);
				Matcher m = p.matcher(str);
				StringBuffer b = new StringBuffer();
				while (m.find()) {
					m.appendReplacement(b, URLEncoder.encode(m.group(0), charset));
				}

				m.appendTail(b);
				result = b.toString();
			} catch (PatternSyntaxException e) {
				e.printStackTrace();
			}
		} else {
			if (str == null) {
				Log.e(TAG, "_encode(): str is null");
			}
			if (charset == null) {
				Log.e(TAG, "_encode(): charset is null");
			}
		}
		Log.d(TAG, "_encode() end");
		return result;
	}

	@Override
	protected void _onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	protected void _onWindowResult(int request, int result, Intent data) {
	}

	@Override
	protected boolean _onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this window with the main menu animations and is still passed on to the
		// superclass; Home does nothing here.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			_closeWindow(R.anim.sm_mainmenu_window_show_in, R.anim.sm_mainmenu_window_show_out);
			break;
		case KeyEvent.KEYCODE_HOME:
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return super._onKeyDown(keyCode, event);
	}

	@Override
	protected boolean _onTouchEvent(MotionEvent event) {
		// This and the menu hooks below return false, so this screen adds no touch handling and no
		// options menu of its own.
		return false;
	};

	@Override
	protected boolean _onCreateOptionsMenu(Menu menu) {
		return false;
	};

	@Override
	protected boolean _onPrepareOptionsMenu(Menu menu) {
		return false;
	};

	@Override
	protected void _onOptionsMenuClosed(Menu menu) {
	};

	@Override
	protected boolean _onOptionsItemSelected(MenuItem item) {
		return false;
	};

	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		if (msg != null) {
			// Every message sent from this class has arg1 set to PARSER_END; arg2 selects the
			// action.
			switch (msg.arg1) {
			case InsideMessageID.PARSER_END: {
				switch (msg.arg2) {
				case InsideMessageID.PARSER_ERROR: {// 解析XML失败，显示失败页面
					Loading.close();
					Toast.makeText(this, getString(R.string.sm_str_data_load_failed), Toast.LENGTH_SHORT).show();
				}
					break;
				case InsideMessageID.PARSER_END: {// 请求XML成功
					Loading.close();
					// Runs the thumbnail pass on a new thread over indexes 0 to min(mLoadNumber,
					// list size); with 25 results that is 0 to 25.
					new Thread() {
						public void run() {
							int count = mLoadNumber;
							if (mSearchResultInfoList.size() < count) {
								count = mSearchResultInfoList.size();
							}
							_loadMovieThumImage(0, count);
						}
					}.start();
				}
					break;
				case InsideMessageID.UPDATE_DATA: {// 加载完一项图片，更新数据
					mResultAdapter.notifyDataSetChanged();
				}
					break;
				case InsideMessageID.ADD_DATA: {
					SearchResultInfo info = (SearchResultInfo) msg.obj;
					// The isTop argument is not used by _addMovieData; each result is appended at
					// the end.
					_addMovieData(info, false);
				}
					break;
				case InsideMessageID.UPDATE_TOTAL: {
					String num = (String) msg.obj;
					// The number is shown exactly as text from the server; if Total had no text,
					// the toast contains "null".
					Toast.makeText(this, "一共搜索到" + num + "个记录", Toast.LENGTH_SHORT).show();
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
	 * 遍历需要加载图片的数据项，目前不启动任何加载
	 */

	protected void _loadMovieThumImage(int startIndex, int endIndex) {
		Log.d(TAG, "_loadMovieThumImage() start, startIndex。");
		Log.d(TAG, "_loadMovieThumImage(): startIndex: " + startIndex + ",endIndex: " + endIndex);
		// The loop only checks each index against the list bounds and starts no loading, as its
		// doc comment says.
		for (int i = startIndex; i < endIndex; ++i) {
			if (i >= 0 && i < mSearchResultInfoList.size()) {
			}
		}
		Log.d(TAG, "_loadMovieThumImage() end");
	}

	/**
	 * Downloads one result's picture, stores it in the cache directory, points picurl at the local
	 * copy, stores a thumbnail and sends UPDATE_DATA.
	 */
	public class RecommendAsynGetData extends BaseAsynGetData {
		protected String mFileName = null;
		protected int mIndex = -1;
		public RecommendAsynGetData(String url, int index) {
			super(url);
			if (!TextUtils.isEmpty(url)) {
				// The file name is the text after the last '/', so ".../p/a.jpg" gives "a.jpg"; a
				// URL with no '/' gives lastIndexOf -1 and so uses the whole string.
				mFileName = url.substring(url.lastIndexOf("/") + 1, url.length());
			}
			mIndex = index;
		}

		@Override
		protected void _onLoadBefore() {
		}

		@Override
		protected void _onLoadAfter(InputStream result) {
		}

		@Override
		protected void _doInBackground(InputStream result) {
			System.out.println("_________________________________");
			// The index is checked against the current list because a new search may have cleared
			// the list since this loader was created.
			if (result != null && mIndex >= 0 && mIndex < mSearchResultInfoList.size()) {
				_saveTmpPicture(result, mFileName);
				mSearchResultInfoList.get(mIndex).picurl = CACHEPHOTO_PATH + mFileName;
				Bitmap bitmap = _getThumbil(CACHEPHOTO_PATH + mFileName);
				mSearchResultInfoList.get(mIndex).showImage = bitmap;
				Message msg = new Message();
				msg.arg1 = InsideMessageID.PARSER_END;
				msg.arg2 = InsideMessageID.UPDATE_DATA;
				mHandler.sendMessage(msg);
			} else {
				if (mIndex >= 0 && mIndex < mSearchResultInfoList.size()) {
					// With no data, picurl is set to a cache path built from the index, such as
					// "BaseAsynGetData3.jpg" for index 3; no file is written to that path here.
					mFileName = "BaseAsynGetData" + String.valueOf(mIndex) + ".jpg";
					mSearchResultInfoList.get(mIndex).picurl = CACHEPHOTO_PATH + mFileName;
					Log.e("BaseAsynGetData", "_doInBackground() result is null");
				}
			}
		}
	}

	protected void _addMovieData(final SearchResultInfo info, boolean isTop) {
		Log.d(TAG, "_addMovieData() start");
		mSearchResultInfoList.add(info);
		// The loader's index is the size of mAsyGetDateList before the add, which matches the
		// result's position only while both lists have grown together.
		mAsyGetDateList.add(new RecommendAsynGetData(info.picurl, mAsyGetDateList.size()));
		mResultAdapter.notifyDataSetChanged();
		Log.d(TAG, "_addMovieData() end");
	}
	
	@Override
	protected void _sendMessage(Message message) {
	}

	/**
	 * Copies the stream into CACHEPHOTO_PATH in 1024-byte chunks. mkdir creates only the last
	 * directory level. It returns false on a missing directory, a null input or any caught error,
	 * and closes both the file and the input stream in finally.
	 */
	protected boolean _saveTmpPicture(InputStream input, String tmpPictureName) {
		Log.d(TAG, "_saveTmpPicture() start");
		boolean result = true;
		if (input != null) {
			try {
				File rootFile = new File(CACHEPHOTO_PATH);
				if (rootFile.exists() || rootFile.mkdir()) {
					FileOutputStream fos = new FileOutputStream(CACHEPHOTO_PATH + tmpPictureName);
					try {
						byte[] buffer = new byte[1024];
						int size;
						// 保存到本地
						while ((size = input.read(buffer)) != -1) {
							fos.write(buffer, 0, size);
						}
					} finally {
						try {
							fos.close();
						} finally {
							// This closes the caller's input stream as well as the file.
							input.close();
						}
					}
				} else {
					result = false;
					Log.e(TAG, "_saveTmpPicture(): directory is null");
				}
			} catch (OutOfMemoryError e) {
				result = false;
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				result = false;
				e.printStackTrace();
			} catch (IOException e) {
				result = false;
				e.printStackTrace();
			}
		} else {
			result = false;
			Log.e(TAG, "_saveTmpPicture(): input is null.");
		}
		Log.d(TAG, "_saveTmpPicture() end");
		return result;
	}

	/**
	 * Loads the placeholder poster and uses it when the file is missing. Otherwise the file's
	 * height is read first to choose a sample size, and the image is then cropped and scaled to
	 * the placeholder's size. Any exception returns null.
	 */
	protected Bitmap _getThumbil(String tmpPictureName) {
		Log.d(TAG, "_getThumbil() start");
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			int THUMBNAIL_HEIGHT = 200;
			is = getResources().openRawResource(R.drawable.sm_epg_poster_load);
			BitmapDrawable bitmapDraw = new BitmapDrawable(is);
			Bitmap b = bitmapDraw.getBitmap();
			File file = new File(tmpPictureName);
			if (!file.exists()) {
				// 文件不存在时使用默认图片
				bitmap = b;
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.outHeight = THUMBNAIL_HEIGHT;
				options.inJustDecodeBounds = true;
				Bitmap bm = BitmapFactory.decodeFile(tmpPictureName, options); // 此时返回的bm为空
				options.inJustDecodeBounds = false;
				// These steps work out ceil(height / 200) with a minimum of 1. A height of 900
				// gives 45, then 55, then 5; a height of 1000 gives 50, then 5; a failed bounds
				// read gives -1, then 0, then 1.
				int thunbmailSize = options.outHeight / 20;
				if (thunbmailSize % 10 != 0) {
					thunbmailSize += 10;
				}
				thunbmailSize /= 10;
				if (thunbmailSize <= 0)
					thunbmailSize = 1;
				options.inSampleSize = thunbmailSize;
				bm = BitmapFactory.decodeFile(tmpPictureName, options);
				bitmap = bm;
			}
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, b.getWidth(), b.getHeight());
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d(TAG, "_getThumbil() end .");
		return bitmap;
	}

	/**
	 * Creates only the last directory level and ignores whether mkdir succeeded.
	 */
	protected void _mkCacheDir(String dirName) {
		Log.d(TAG, "_mkdirTmpPicture() start");
		File rootFile = new File(dirName);
		if (!rootFile.exists()) {
			rootFile.mkdir();
		}
		Log.d(TAG, "_mkdirTmpPicture() end");
	}

	/**
	 * Results in display order. The adapter, the click handler, the thumbnail thread and the
	 * picture loaders all index this list.
	 */
	protected ArrayList<SearchResultInfo> mSearchResultInfoList = new ArrayList<SearchResultInfo>();
	/**
	 * One loader per added result. Entries are only added, including across searches, and are not
	 * started in the shown code.
	 */
	protected ArrayList<RecommendAsynGetData> mAsyGetDateList = new ArrayList<RecommendAsynGetData>();

	private InputMethodManager imm = null;
	/**
	 * Worked out once when the class loads, from the external storage root at that moment.
	 */
	private static final String CACHEPHOTO_PATH = Environment.getExternalStorageDirectory() + File.separator + "shoujiyishibao/EpgSearchResult/";

	/**
	 * PARSER_END is used both as the arg1 tag for all these messages and as the arg2 value for
	 * successful completion.
	 */
	public class InsideMessageID {
		public static final int PARSER_ERROR = 0;// 解析XML数据失败
		public static final int PARSER_END = 1;// 解析XML数据成功
		public static final int UPDATE_DATA = 2;// 加载完一项图片，更新数据
		public static final int ADD_DATA = 3;
		public static final int UPDATE_TOTAL = 4;// 更新搜索到的数量

	}

}
