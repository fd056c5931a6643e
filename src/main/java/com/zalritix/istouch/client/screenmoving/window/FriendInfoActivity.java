/*
 * Shows a friend's profile screen: avatar, display name, what they are watching now, and two
 * horizontal strips for their viewing history and their collections. Each onResume reads the
 * "friend" extra from the current intent, fills the header views and clears both lists. Unless the
 * friend's author type is 1, it then posts a request with the user's uid and sk. The network
 * callback parses the JSON reply into two fresh lists and sends them to mHandler as a message, and
 * _onMessage uses them to fill or hide the strips. Item clicks index the same lists, so list order
 * must match adapter positions.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.CollectionData;
import com.zalritix.istouch.client.screenmoving.data.WatchedData;
import com.zalritix.istouch.client.screenmoving.entity.FriendLiebiao;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.image.ImageTools;
import com.zalritix.istouch.client.screenmoving.window.adapter.HorizontalListViewAdapter;
import com.zalritix.istouch.client.screenmoving.window.view.HorizontalListView;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The window base class calls _init for setup and delivers messages sent through the inherited
 * mHandler to _onMessage, which is how the network callback reaches the views here.
 */
public class FriendInfoActivity extends ISTouchWindowAdapter {

	private static final String TAG = FriendInfoActivity.class.getSimpleName();

	private ImageView back, headIcon;
	private TextView movieName, name;
	private HorizontalListView mBrowseList, mCollectList;
	private HorizontalListViewAdapter browseListViewAdapter;
	private HorizontalListViewAdapter collListViewAdapter;
	private TextView mBrowseText, mCollectText;

	private LinearLayout isWatchingLayout;

	/**
	 * Null until the first onResume runs setViewData; the click listeners and functionLayout read
	 * it and assume it is set.
	 */
	private FriendLiebiao friend;

	/**
	 * Both lists are replaced wholesale by _onMessage, not filled in place; click handlers use the
	 * adapter position as an index into them, so they must stay in the same order as the arrays
	 * given to the adapters.
	 */
	private ArrayList<WatchedData> watchedDatas = new ArrayList<WatchedData>();
	private ArrayList<CollectionData> collectionDatas = new ArrayList<CollectionData>();

	/**
	 * Values for msg.what, shared between the network callbacks in initData and the switch in
	 * _onMessage.
	 */
	private class WindowMessageID {
		private static final int GET_DOING_SUCCESS = 1;
		public static final int ERROR = 2;
	}

	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
		initView();
		Log.d(TAG, "_init() end");
	}

	/**
	 * Back finishes this screen directly and reports the key as handled; any other key returns
	 * false.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			result = true;
			break;
		default:
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return result;
	};

	@Override
	protected void onResume() {
		super.onResume();
		Log.i(TAG, "onResume");
		// Must run before the authorType check below, because it is what assigns friend from the
		// intent.
		setViewData();
		// Clearing and hiding both strips means stale items from an earlier friend cannot be shown
		// or clicked while the new request is pending.
		watchedDatas.clear();
		collectionDatas.clear();
		mBrowseList.setVisibility(View.INVISIBLE);
		mCollectList.setVisibility(View.INVISIBLE);
		// For author type 1 no request is sent, so both strips stay hidden and no loading dialog
		// appears.
		if(friend.getAuthorType() != 1){
			initData();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Log.i(TAG, "onNewIntent");
		// Replacing the stored intent lets the following onResume read the new "friend" extra
		// through getIntent; without it the old friend would be shown again.
		setIntent(intent);
	}

	@Override
	protected void _onMessage(Message msg) {
		if (msg != null) {
			switch (msg.what) {
			case WindowMessageID.GET_DOING_SUCCESS: {
				_stopLoadingDialog();
				// The array is built in onData as {watched, collections}; the unchecked casts
				// below depend on exactly that order and length of two.
				Object[] lists = (Object[]) msg.obj;
				watchedDatas = (ArrayList<WatchedData>) lists[0];
				collectionDatas = (ArrayList<CollectionData>) lists[1];
				// An empty list shows its placeholder text and hides the strip; a non-empty list
				// rebuilds the adapter and hides the placeholder.
				if (watchedDatas.size() > 0) {
					setBrowseView();
					mBrowseText.setVisibility(View.GONE);
				} else {
					mBrowseText.setVisibility(View.VISIBLE);
					mBrowseList.setVisibility(View.INVISIBLE);
				}
				if (collectionDatas.size() > 0) {
					setCollectionView();
					mCollectText.setVisibility(View.GONE);
				} else {
					mCollectText.setVisibility(View.VISIBLE);
					mCollectList.setVisibility(View.INVISIBLE);
				}
				break;
			}
			// On failure both strips fall back to their placeholder texts; the lists themselves
			// were already cleared in onResume, so clicks cannot reach old data.
			case WindowMessageID.ERROR: {
				Toast.makeText(this, getString(R.string.str_data_loading_error),
						Toast.LENGTH_LONG).show();
				_stopLoadingDialog();
				mCollectText.setVisibility(View.VISIBLE);
				mCollectList.setVisibility(View.INVISIBLE);
				mBrowseText.setVisibility(View.VISIBLE);
				mBrowseList.setVisibility(View.INVISIBLE);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Builds two parallel arrays, one picture URL and one title per watched item; for 3 items both
	 * arrays have length 3 and adapter position 2 maps to watchedDatas.get(2). For watchtv items
	 * these fields were filled from img and catgName, for others from picurl and title.
	 */
	private void setBrowseView() {
		String[] picPath = new String[watchedDatas.size()];
		String[] texts = new String[watchedDatas.size()];
		for (int i = 0; i < watchedDatas.size(); i++) {
			picPath[i] = watchedDatas.get(i).mTitleData.mPicurl;
			texts[i] = watchedDatas.get(i).mTitleData.mTitle;
		}
		mBrowseList.setVisibility(View.VISIBLE);
		browseListViewAdapter = new HorizontalListViewAdapter(this, texts,
				picPath);
		mBrowseList.setAdapter(browseListViewAdapter);
		browseListViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Collections use objectext as the picture path and objectname as the label, both parsed from
	 * titleData in onData.
	 */
	private void setCollectionView() {
		String[] picPath = new String[collectionDatas.size()];
		String[] texts = new String[collectionDatas.size()];
		for (int i = 0; i < collectionDatas.size(); i++) {
			picPath[i] = collectionDatas.get(i).mTitleData.objectext;
			texts[i] = collectionDatas.get(i).mTitleData.objectname;
		}
		mCollectList.setVisibility(View.VISIBLE);
		collListViewAdapter = new HorizontalListViewAdapter(this, texts,
				picPath);
		mCollectList.setAdapter(collListViewAdapter);
	}

	/**
	 * Shows the loading dialog, then posts uid, friendUid and a count of 10 to the personal-data
	 * URL; results come back only through the callback below.
	 */
	private void initData() {
		Log.d(TAG, "initData() start");
		_startLoadingDialog(this.getString(R.string.str_data_loading));
		String url = ConstantValues.getInstance(this).getGET_PERSONAL_NATRUL();
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		BasePreferences pre = new BasePreferences(this);
		long uid = pre.getLongData("uid");
		String sk = pre
				.getStringData("sk");

		// The auth key joins uid and sk with a caret, so uid 42 gives "42^" followed by sk; it is
		// passed to start separately from the form parameters.
		String authkey = uid + "^" + sk;
		params.add(new BasicNameValuePair("uid", uid + ""));
		params.add(new BasicNameValuePair("friendUid", friend.getUserId() + ""));
		params.add(new BasicNameValuePair("count", "10"));
		HttpHeaderPostAsync async = new HttpHeaderPostAsync();
		// onError closes the dialog itself, and so does the success path of onData. The other
		// error paths in onData only post ERROR and rely on _onMessage to close it.
		async.start(new HttpGetAsyncCallback() {
			@Override
			public void onError(Exception error) {
				Log.i(TAG, String.valueOf(error.getMessage()));
				Message msg = new Message();
				msg.what = WindowMessageID.ERROR;
				mHandler.sendMessage(msg);
				_stopLoadingDialog();
			}

			@Override
			public void onData(String data) {
				ArrayList<WatchedData> newWatched = new ArrayList<WatchedData>();
				ArrayList<CollectionData> newCollections = new ArrayList<CollectionData>();
				/* 解析json */
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject json = new JSONObject(data);
						// Only code "0" counts as success; any other code, or a missing one
						// (optString then returns ""), posts ERROR.
						if (json.optString("code").equals("0")) {
							JSONObject jsonData = json.optJSONObject("data");
							JSONArray arrayHis = jsonData
									.optJSONArray("historysList");
							if (arrayHis != null && arrayHis.length() > 0) {
								for (int i = 0; i < arrayHis.length(); i++) {
									WatchedData item = new WatchedData();
									JSONObject jsonItem = arrayHis
											.optJSONObject(i);
									item.mUserId = jsonItem.optString("uid");
									item.mEpgId = jsonItem.optString("epgId");
									item.mDetailsId = jsonItem
											.optInt("detailsid");
									item.mDatePoint = jsonItem
											.optString("datePoint");
									item.mCollectionTime = jsonItem
											.optLong("dateline");
									item.mVedioType = jsonItem
											.optString("objtype");
									item.mObjectId = jsonItem
											.optString("objectid");
									item.templateId = jsonItem.optLong("templateId");

									// titleData arrives as a string holding JSON and is parsed a
									// second time; if that string is not valid JSON, the
									// JSONException abandons the whole reply and ERROR is posted
									// instead of a partial list. watchtv entries carry catalog
									// fields (assortId, catgName, lastProgramId), other entries
									// carry program fields.
									if (item.mVedioType
											.equalsIgnoreCase("watchtv")) {
										String str = jsonItem
												.optString("titleData");
										JSONObject titleData = new JSONObject(
												str);
										item.mTitleData.assortId = titleData
												.optInt("assortId");
										item.mTitleData.mPicurl = titleData
												.optString("img");
										item.mTitleData.mTitle = titleData
												.optString("catgName");
										item.mTitleData.mObjectId = titleData
												.optString("catgId");
										item.mTitleData.lastProgramId = titleData
												.optLong("lastProgramId");
									} else {
										String str = jsonItem
												.optString("titleData");
										JSONObject titleData = new JSONObject(
												str);
										item.mTitleData.mType = titleData
												.optString("type");
										item.mTitleData.mPicurl = titleData
												.optString("picurl");
										item.mTitleData.mTitle = titleData
												.optString("title");
										item.mTitleData.mActor = titleData
												.optString("actor");
									}
									newWatched.add(item);
								}
							}
							JSONArray arrayColl = jsonData
									.optJSONArray("collectionList");
							if (arrayColl != null && arrayColl.length() > 0) {
								for (int i = 0; i < arrayColl.length(); i++) {
									CollectionData item = new CollectionData();
									JSONObject jsonItem = arrayColl
											.optJSONObject(i);
									item.mUserId = jsonItem.optString("uid");
									item.mEpgId = jsonItem.optString("epgId");
									item.mDateLine = jsonItem
											.optString("dateLine");
									item.mObjectType = jsonItem
											.optString("objtype");
									// Only non-watchtv collection entries are kept, so the strip
									// can show fewer items than the server array holds, and
									// positions refer to this filtered list.
									if (!item.mObjectType
											.equalsIgnoreCase("watchtv")) {
										String str = jsonItem
												.optString("titleData");
										JSONObject titleData = new JSONObject(
												str);
										item.mTitleData.objecttype = titleData
												.optString("objecttype");
										item.mTitleData.objectactionurl = titleData
												.optString("objectactionurl");
										item.mTitleData.objecactor = titleData
												.optString("objecactor");
										item.mTitleData.objectparam = titleData
												.optString("objectparam");
										item.mTitleData.objectext = titleData
												.optString("objectext");
										item.mTitleData.objectname = titleData
												.optString("objectname");
										item.mTitleData.objecdirector = titleData
												.optString("objecdirector");
										item.mTitleData.objectid = titleData
												.optString("objectid");
										item.mTitleData.opertype = titleData
												.optString("opertype");
										item.mTitleData.epgid = titleData
												.optString("epgid");
										item.mTitleData.objectaction = titleData
												.optString("objectaction");
										item.mTitleData.boxuserid = titleData
												.optString("boxuserid");
										newCollections.add(item);
									}
								}
							}
							// The parsed lists travel inside the message instead of being written
							// to the fields here, so watchedDatas and collectionDatas are replaced
							// only in _onMessage.
							Message msg = new Message();
							msg.what = WindowMessageID.GET_DOING_SUCCESS;
							msg.obj = new Object[] { newWatched, newCollections };
							mHandler.sendMessage(msg);
							_stopLoadingDialog();
						} else {
							/* 获取数据异常 */
							Message msg = new Message();
							msg.what = WindowMessageID.ERROR;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = WindowMessageID.ERROR;
						mHandler.sendMessage(msg);
					}

				} else {
					Log.i(TAG, "data is empty");
					Message msg = new Message();
					msg.what = WindowMessageID.ERROR;
					mHandler.sendMessage(msg);
				}
			}
		}, url, params, authkey);
		Log.d(TAG, "initData() end");
	}

	/**
	 * Shows the loading dialog with an empty title and the given hint; _stopLoadingDialog closes
	 * it through Loading.close.
	 */
	private void _startLoadingDialog(String hint) {
		Loading.show(this, "", hint);
	}

	private void _stopLoadingDialog() {
		Loading.close();
	}

	/**
	 * The layout must be set before views are looked up, and views must be found before
	 * setListener attaches handlers to them.
	 */
	private void initView() {
		Log.d(TAG, "initView() start");
		setContentView(R.layout.mine_friend_info_every);
		findViewById();
		setListener();
		Log.d(TAG, "initView() end");
	}

	/**
	 * Overloads the Activity method with no arguments; the calls inside resolve to
	 * Activity.findViewById(int), so this does not recurse.
	 */
	private void findViewById() {
		Log.d(TAG, "findViewById() start");
		back = (ImageView) findViewById(R.id.img_back);
		headIcon = (ImageView) findViewById(R.id.friend_info_headIcon);
		name = (TextView) findViewById(R.id.friend_info_mNickname);
		movieName = (TextView) findViewById(R.id.friend_info_m_isWatching_movie);

		isWatchingLayout = (LinearLayout) findViewById(R.id.friend_info_is_watching_layout);

		mBrowseList = (HorizontalListView) findViewById(R.id.friend_info_browse_list);
		mCollectList = (HorizontalListView) findViewById(R.id.friend_info_collect_list);

		mBrowseText = (TextView) findViewById(R.id.friend_info_browse_list_null);
		mCollectText = (TextView) findViewById(R.id.friend_info_collect_list_null);

		TextView mTitle = (TextView) findViewById(R.id.text_title);
		mTitle.setText(getString(R.string.my_friend_info));
		Log.d(TAG, "findViewById() end");
	}

	/**
	 * Expects the intent extras to hold a serializable "friend"; the resulting object feeds the
	 * header here and the request in initData.
	 */
	private void setViewData() {
		Log.d(TAG, "setViewData() start");
		Intent intent = getIntent();
		friend = (FriendLiebiao) intent.getExtras().getSerializable("friend");
		ImageLoader imageLoader = ((MainApplication) this.getApplicationContext())
				.ImageLoaderGetInstance();
		// The start and failure callbacks both show the bundled default head icon rounded by
		// ImageTools. The completion callback rounds the downloaded bitmap, or the default if it
		// is null, and cancellation leaves the view as it is.
		imageLoader.displayImage(friend.getImg(), headIcon, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				headIcon.setDrawingCacheEnabled(true);
				// 转换得到默认颜色的头像
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.m_head_icon);
				// 调用ImageTools的toRoundBitmap方法转换得到弧角图片
				Bitmap iconBitmap = ImageTools.toRoundBitmap(bitmap);
				headIcon.setImageBitmap(iconBitmap);
				headIcon.setDrawingCacheEnabled(false);
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
				// 当图片为null时可在这里处理
				headIcon.setDrawingCacheEnabled(true);
				// 转换得到默认颜色的头像
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.m_head_icon);
				// 调用ImageTools的toRoundBitmap方法转换得到弧角图片
				Bitmap iconBitmap = ImageTools.toRoundBitmap(bitmap);
				headIcon.setImageBitmap(iconBitmap);
				headIcon.setDrawingCacheEnabled(false);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap bitmap) {
				headIcon.setDrawingCacheEnabled(true);
				// 转换得到默认颜色的头像
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getResources(),
							R.drawable.m_head_icon);
				}
				// 调用ImageTools的toRoundBitmap方法转换得到弧角图片
				Bitmap iconBitmap = ImageTools.toRoundBitmap(bitmap);
				headIcon.setImageBitmap(iconBitmap);
				headIcon.setDrawingCacheEnabled(false);
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}
		});
		
		// The label falls back from nickname to name to phone number; the phone number is used
		// even if it is empty.
		if(!TextUtils.isEmpty(friend.getNickName())){
			name.setText(friend.getNickName());
		}else if(!TextUtils.isEmpty(friend.getName())){
			name.setText(friend.getName());
		}else{
			name.setText(friend.getPhoneNumber());
		}
		
		// INVISIBLE rather than GONE keeps the layout's space, so the rest of the screen does not
		// shift when the friend is watching nothing.
		if (TextUtils.isEmpty(friend.getSeeingSomeThing())) {
			isWatchingLayout.setVisibility(View.INVISIBLE);
		} else {
			isWatchingLayout.setVisibility(View.VISIBLE);
			movieName.setText(friend.getSeeingSomeThing());
		}
		Log.d(TAG, "setViewData() end");
	}

	private void setListener() {
		Log.d(TAG, "setListener() start");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The on-screen back arrow goes through _closeWindow(false), while the hardware
				// back key calls finish() directly in onKeyDown.
				_closeWindow(false);
			}
		});

		// Tapping the avatar opens FriendInfoDetailActivity with the same friend object under the
		// same "friend" key.
		headIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FriendInfoActivity.this,
						FriendInfoDetailActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("friend", friend);
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		mBrowseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				WatchedData data = watchedDatas.get(position);
				// watchtv history opens the secondary menu with the history flag and the channel
				// fields. Other types open the detail window at TODETAILS_URL + epgId +
				// TEMPLATE_ID, so an epgId of "123" sits between the two configured strings.
				if (data.mVedioType.equalsIgnoreCase("watchtv")) {
					Intent intent = new Intent(FriendInfoActivity.this,
							KandianSecondaryMenuActivity.class);
					Bundle b = new Bundle();
					b.putBoolean("history", true);
					b.putString("epgId", data.mEpgId);
					b.putInt("assortId", data.mTitleData.assortId);
					b.putLong("lastProgramId", data.mTitleData.lastProgramId);
					b.putString("datePoint", data.mDatePoint);
					intent.putExtras(b);
					startActivity(intent);
				} else {
					String actionUrl = ConstantValues
							.getInstance(FriendInfoActivity.this)
							.getTODETAILS_URL()
							+ data.mEpgId
							+ ConstantValues.getInstance(
									FriendInfoActivity.this).getTEMPLATE_ID();
					Intent intent = new Intent(FriendInfoActivity.this,
							TeleplayDetailWindow.class);
					intent.putExtra("url", actionUrl);
					intent.putExtra("ISHISTORY", true);
					_startWindow(intent, false);
				}
			}
		});

		// Collection clicks always open the detail window with the same URL scheme as history, but
		// without the ISHISTORY extra.
		mCollectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				CollectionData data = collectionDatas.get(position);
				String actionUrl = ConstantValues
						.getInstance(FriendInfoActivity.this)
						.getTODETAILS_URL()
						+ data.mEpgId
						+ ConstantValues.getInstance(FriendInfoActivity.this)
								.getTEMPLATE_ID();
				Intent intent = new Intent(FriendInfoActivity.this,
						TeleplayDetailWindow.class);
				intent.putExtra("url", actionUrl);
				_startWindow(intent, false);
			}
		});
		Log.d(TAG, "setListener() end");
	}

	/**
	 * Takes the clicked View like a layout click handler and routes by its id to the full history
	 * or collection screen for this friend, passing the friend's user id as "uid". As in onResume,
	 * author type 1 gets no navigation.
	 */
	public void functionLayout(View view) {
		int id = view.getId();
		Intent intent = new Intent();
		switch (id) {
		case R.id.friend_info_m_browse_list:// 浏览记录
			if(friend.getAuthorType() != 1){
				intent.setClass(this, BrowseHistoryTaipanActivity.class);
				intent.putExtra("uid", friend.getUserId());
				startActivity(intent);
			}
			
			break;
		case R.id.friend_info_m_collection_list:// 收藏
			if(friend.getAuthorType() != 1){
				intent.setClass(this, CollectionActivity.class);
				intent.putExtra("uid", friend.getUserId());
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}
	}

}
