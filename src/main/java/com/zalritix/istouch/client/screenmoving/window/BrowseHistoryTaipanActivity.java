/*
 * Shows a user's watch history, fetched from the server and sorted newest first, and lets the
 * owner tick entries and delete them. Each resume opens a loading dialog and asks for the server
 * time, then, from that reply's callback, for the history. The history callback posts a message to
 * mHandler, and _onMessage binds a fresh adapter from it. Edit mode is held both in isEditor and
 * in the edit button's text. The back key, the back image, the edit button and the delete button
 * each switch edit mode off or on together with the bottom bar.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.WatchedData;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsync;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.window.adapter.BrowseHistoryAdapter;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseHistoryTaipanActivity extends ISTouchWindowAdapter {
	private static final String TAG = "BrowseHistoryTaipanActivity";
	private Button btn_edit = null;
	private ImageView backButton = null;
	/**
	 * Taken from the "uid" extra and set to -1 when the extra is absent; -1 makes the history
	 * request use the stored "nmuid" preference instead.
	 */
	private Long FromUid;
	/**
	 * Defaults to true when the extra is absent, which keeps the edit button hidden; only an
	 * explicit false lets this screen delete.
	 */
	private boolean isOther;
	/**
	 * The "serverTime" text of the time reply. It stays null on a first load whose time request
	 * fails, and otherwise keeps its previous value; it is passed to the adapter as it is.
	 */
	private String timeToday = null;

	private ListView lv_BrowseHistory = null;

	private RelativeLayout historyBottom;
	private Button deleteButton;
	private BrowseHistoryAdapter watchedAdapter;
	private CheckBox allCheckbox; // 全选
	private RelativeLayout allCheckLayout;
	/**
	 * True while the row checkboxes and bottom bar are shown; a list tap then toggles a check
	 * instead of opening the item.
	 */
	private Boolean isEditor = false;

	/**
	 * Replaced as a whole by each history reply. The adapter is built on this field and item
	 * clicks index it by position, so both must refer to the same list.
	 */
	private ArrayList<WatchedData> watchedDatas = new ArrayList<WatchedData>();

	/**
	 * Values carried in msg.what from the network callbacks to _onMessage.
	 */
	private class WindowMessageID {
		private static final int BROWSE_HISTORY_SUCCESS = 1;
		public static final int ERROR = 3;
	}

	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);
		isScrollShowMenu = false;
		MainApplication app = (MainApplication) getApplication();
		Intent intent = getIntent();
		FromUid = intent.getLongExtra("uid", -1);
		isOther = intent.getBooleanExtra("isOther", true);
		initView();
	}

	@Override
	protected void _resume() {
		super._resume();
		Log.d(TAG, "_resume");
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);

		MobclickAgent.onEvent(this, TAG);
		MobclickAgent.onEventBegin(this, TAG);

		// Runs on every resume, so the list is reloaded whenever the screen returns, for example
		// from a detail screen.
		initDate();
	}

	@Override
	protected void _pause() {
		super._pause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void _finish() {
		super._finish();
		MobclickAgent.onEventEnd(this, TAG);
	}

	private void initView() {
		setContentView(R.layout.activity_browse_history);
		findViewById();
		setListener();
	}

	protected boolean _onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// In edit mode Back only leaves edit mode. In both branches the key is reported as
			// handled.
			if (isEditor) {
				isEditor = false;
				watchedAdapter.setCheckBox((isEditor));
				watchedAdapter.notifyDataSetChanged();
				historyBottom.setVisibility(View.INVISIBLE);
				lv_BrowseHistory.requestFocusFromTouch();
				btn_edit.setText("");
				btn_edit.setBackgroundResource(R.drawable.personal_image_delete);
			} else {
				_closeWindow(R.anim.sm_mainmenu_window_show_in,
						R.anim.sm_mainmenu_window_show_out);
			}

			result = true;
			break;
		default:
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return result;
	}

	protected void _onMessage(Message msg) {
		if (null != msg) {
			switch (msg.what) {
			case WindowMessageID.BROWSE_HISTORY_SUCCESS:
				watchedDatas = (ArrayList<WatchedData>) msg.obj;

				// An empty result is rebound too, so the list view is cleared and the edit button
				// hidden.
				setBrowseListData(watchedDatas);
				_stopLoadingDialog();
				break;
			case WindowMessageID.ERROR:
				Toast.makeText(this,
						this.getString(R.string.str_data_loading_error),
						Toast.LENGTH_SHORT).show();
				// After a failed load the edit button is disabled, so edit mode, which needs
				// watchedAdapter, cannot be entered.
				btn_edit.setVisibility(View.INVISIBLE);
				btn_edit.setEnabled(false);
				_stopLoadingDialog();
				break;
			default:
				break;
			}
		}
	}

	private void initDate() {
		_startLoadingDialog(getString(R.string.str_data_loading));
		// The history is asked for once the time reply has come (or failed), so the adapter gets
		// timeToday.
		getTimeFromServer();
	}

	/**
	 * 获取服务器时间
	 */
	private void getTimeFromServer() {
		String url = ConstantValues.getInstance(this).getServerTime();
		HttpGetAsync http = new HttpGetAsync();
		http.start(new HttpGetAsyncCallback() {
			@Override
			public void onError(Exception e) {
				// A failed time request still goes on to the history request, leaving timeToday
				// unchanged.
				getBrowseDataFromServer();
			}

			@Override
			public void onData(String result) {
				if (!TextUtils.isEmpty(result)) {
					JSONArray jsonArray;
					try {
						jsonArray = new JSONArray(result);
						// The reply must be a JSON array whose first object holds "serverTime". A
						// non-array reply or an empty array throws JSONException, which is only
						// printed.
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						timeToday = jsonObject.optString("serverTime");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				getBrowseDataFromServer();
			}
		}, url, null);

	}

	private void getBrowseDataFromServer() {
		String url = ConstantValues.getInstance(this).getQueryWatched();
		HttpGetAsync http = new HttpGetAsync();
		Map<String, String> params = new HashMap<String, String>();
		// FromUid is unboxed for this comparison. A stored uid is trimmed, and a missing
		// preference is put into the map as null.
		if (FromUid != -1) {
			params.put("pid", FromUid + "");
		} else {
			BasePreferences basePreferences = new BasePreferences(this);
			String uid = basePreferences.getStringData("nmuid");
			if (uid != null) {
				uid = uid.trim();
			}
			params.put("pid", uid);
		}
		// Only pid and type carry values; the other filters are sent empty.
		params.put("sid", "");
		params.put("type", "all");
		params.put("startDate", "");
		params.put("endDate", "");
		params.put("pageNo", "");
		params.put("pageSize", "");
		params.put("flag", "");
		http.start(new HttpGetAsyncCallback() {
			@Override
			public void onError(Exception e) {
				Log.i(TAG, String.valueOf(e.getMessage()));
				Message msg = new Message();
				msg.what = WindowMessageID.ERROR;
				// On failure the current list and adapter stay as they are; only the error toast
				// and button state change.
				mHandler.sendMessage(msg);
			}

			@Override
			public void onData(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						// Starts a new list so the reply replaces earlier data. If a JSONException
						// is thrown partway, the items parsed before it are kept and still sent.
						watchedDatas = new ArrayList<WatchedData>();
						JSONObject object = new JSONObject(result);
						// pHistory holds JSON text whose "data" array lists the entries. Missing,
						// empty or literal "null" text skips this part.
						String pStr = object.optString("pHistory");
						if (pStr == null || pStr.equalsIgnoreCase("null")
								|| pStr.equals("")) {

						} else {
							JSONObject pObject = new JSONObject(pStr);
							JSONArray pDatas = pObject.optJSONArray("data");
							if (pDatas != null) {
								for (int i = 0; i < pDatas.length(); i++) {
									// objectid fills both mEpgId and mObjectId. dateline becomes
									// mCollectionTime, the key SortByTime orders by.
									WatchedData WatchedData = new WatchedData();
									JSONObject itemData = pDatas
											.optJSONObject(i);
									WatchedData.mVedioType = itemData
											.optString("type");
									WatchedData.mEpgId = itemData
											.optString("objectid");
									WatchedData.mObjectId = itemData
											.optString("objectid");
									WatchedData.mDatePoint = itemData
											.optString("datePoint");
									WatchedData.mUserId = itemData
											.optString("uid");
									WatchedData.mDetailsId = itemData
											.optInt("detailsid");
									WatchedData.mCollectionTime = itemData
											.optLong("dateline");

									// "watchtv" entries carry channel data: catgName as title,
									// catgId as object id, plus assortId and lastProgramId, which
									// the item click passes on. Their datePoint stays raw text.
									if (WatchedData.mVedioType
											.equalsIgnoreCase("watchtv")) {
										String str = itemData
												.optString("titleData");
										// titleData is itself JSON text. If it does not parse, the
										// JSONException ends parsing of all later entries.
										JSONObject objectTv = new JSONObject(
												str);

										WatchedData.mTitleData.assortId = objectTv
												.optInt("assortId");
										WatchedData.mTitleData.mPicurl = objectTv
												.optString("img");
										WatchedData.mTitleData.mTitle = objectTv
												.optString("catgName");
										WatchedData.mTitleData.mObjectId = objectTv
												.optString("catgId");
										WatchedData.mTitleData.lastProgramId = objectTv
												.optLong("lastProgramId");
									} else {
										String str = itemData
												.optString("titleData");
										JSONObject objectTitle = new JSONObject(
												str);
										WatchedData.mTitleData.mType = objectTitle
												.optString("type");
										WatchedData.mTitleData.mPicurl = objectTitle
												.optString("picurl");
										WatchedData.mTitleData.mTitle = objectTitle
												.optString("title");
										WatchedData.mTitleData.mActor = objectTitle
												.optString("actor");
										WatchedData.mTitleData.mDirectors = objectTitle
												.optString("director");
										// 时间
										Long time = Long.valueOf(0);
										try {
											String strTemp = WatchedData.mDatePoint;
											// Any fractional part is cut before parsing, for
											// example "125.5" becomes "125" (seconds, as the
											// players write it). Unparseable text becomes "0".
											if (strTemp.contains(".")) {
												strTemp = strTemp.substring(0,
														strTemp.indexOf("."));
											}
											time = Long.valueOf(strTemp);
										} catch (Exception e) {
											time = Long.valueOf(0);
										}
										WatchedData.mDatePoint = String
												.valueOf(time);
									}

									watchedDatas.add(WatchedData);
								}
							}
						}

						// sHistory entries are read like the program entries above, but with no
						// type split, no dateline and no datePoint cleanup.
						String sStr = object.optString("sHistory");
						if (sStr == null || sStr.equalsIgnoreCase("null")
								|| sStr.equals("")) {
						} else {
							JSONObject sObject = new JSONObject(sStr);
							JSONArray sDatas = sObject.optJSONArray("data");
							if (sDatas != null) {
								for (int i = 0; i < sDatas.length(); i++) {
									WatchedData WatchedData = new WatchedData();
									JSONObject itemData = sDatas
											.optJSONObject(i);
									WatchedData.mVedioType = itemData
											.optString("type");
									WatchedData.mEpgId = itemData
											.optString("objectid");
									WatchedData.mObjectId = itemData
											.optString("objectid");
									WatchedData.mDatePoint = itemData
											.optString("datePoint");
									WatchedData.mUserId = itemData
											.optString("uid");
									WatchedData.mDetailsId = itemData
											.optInt("detailsid");

									String str = itemData
											.optString("titleData");
									JSONObject objectTitle = new JSONObject(str);
									WatchedData.mTitleData.mType = objectTitle
											.optString("type");
									WatchedData.mTitleData.mPicurl = objectTitle
											.optString("picurl");
									WatchedData.mTitleData.mTitle = objectTitle
											.optString("title");
									WatchedData.mTitleData.mActor = objectTitle
											.optString("actor");
									WatchedData.mTitleData.mDirectors = objectTitle
											.optString("director");
									watchedDatas.add(WatchedData);
								}
							}
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.i(TAG, "data is empty");
				}
				Message msg = new Message();
				// The list is sorted and sent even when the reply was empty or failed to parse, so
				// the screen always leaves the loading state.
				Collections.sort(watchedDatas, new SortByTime());
				msg.obj = watchedDatas;
				msg.what = WindowMessageID.BROWSE_HISTORY_SUCCESS;
				mHandler.sendMessage(msg);
			}
		}, url, params);
	}

	/**
	 * Builds a new adapter with all checks off on each reply. Example: 3 items with isOther false
	 * shows the edit button; 3 items with isOther true, or 0 items, hides it.
	 */
	private void setBrowseListData(List<WatchedData> BrowseList) {
		watchedAdapter = new BrowseHistoryAdapter(this, watchedDatas, false);
		watchedAdapter.setTodayTime(timeToday);
		lv_BrowseHistory.setAdapter(watchedAdapter);
		if (watchedDatas.size() <= 0) {
			btn_edit.setVisibility(View.GONE);
			btn_edit.setEnabled(false);
		} else {
			if (!isOther) {
				btn_edit.setVisibility(View.VISIBLE);
				btn_edit.setEnabled(true);
			} else {
				btn_edit.setVisibility(View.GONE);
				btn_edit.setEnabled(false);
			}
		}
	}

	private void findViewById() {
		lv_BrowseHistory = (ListView) findViewById(R.id.listHistory);

		TextView tv = (TextView) findViewById(R.id.text_title);
		tv.setText(getString(R.string.str_history));
		btn_edit = (Button) findViewById(R.id.btn_right);

		// The screen starts outside edit mode, with the edit button and bottom bar hidden until
		// data arrives.
		btn_edit.setVisibility(View.GONE);
		btn_edit.setBackgroundResource(R.drawable.personal_image_delete);
		backButton = (ImageView) findViewById(R.id.img_back);
		historyBottom = (RelativeLayout) findViewById(R.id.rl_layout_bottom_all);
		historyBottom.setVisibility(View.GONE);
		deleteButton = (Button) findViewById(R.id.btn_layout_bottom_delete);
		allCheckbox = (CheckBox) findViewById(R.id.cb_layout_bottom);
		allCheckLayout = (RelativeLayout) findViewById(R.id.rl_layout_bottom_check);
		findViewById(R.id.v_layout_top_line).setVisibility(View.VISIBLE);
	}

	private void setListener() {
		allCheckLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				// Tapping the row flips the checkbox; unticking clears all item checks, as a direct
				// tap on the box does.
				if (allCheckbox.isChecked()) {
					Log.i(TAG, "has check all");
					allCheckbox.setChecked(false);
					watchedAdapter.allChoiceNot();
					watchedAdapter.notifyDataSetChanged();
				} else {
					Log.i(TAG, "has check all not");
					allCheckbox.setChecked(true);

				}
			}
		});
		// This listener acts only on a change to true. Unticking is handled by the click
		// listeners, so setChecked(false) from an item tap does not clear the other items.
		allCheckbox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() { // 全选按钮事件

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							Log.i(TAG, "check all");
							watchedAdapter.allChoiceChekeds();
							watchedAdapter.notifyDataSetChanged();
						}
					}
				});

		// A direct tap that leaves the box unticked clears every item check in the adapter.
		allCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!allCheckbox.isChecked()) {
					Log.i(TAG, "check all not");
					watchedAdapter.allChoiceNot();
					watchedAdapter.notifyDataSetChanged();
				}
			}
		});
		lv_BrowseHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// In edit mode a tap flips that row's checkbox and its adapter flag, then the
				// select-all box is recomputed. Example: ticking the last of 3 unticked rows turns
				// select-all on.
				if (isEditor) {

					CheckBox cb = (CheckBox) view
							.findViewById((R.id.cb_selected));

					if (cb.isChecked()) {
						cb.setChecked(false);
						watchedAdapter.setItemIsChecks(position, false);
					} else {
						cb.setChecked(true);
						watchedAdapter.setItemIsChecks(position, true);
					}
					Boolean isAllCheck = true;
					for (int i = 0; i < watchedDatas.size(); i++) { // 判断是否全选
						if (watchedAdapter.getIsCheckeds().get(i) == false) {
							isAllCheck = false;
							break;
						}
					}
					if (isAllCheck) {
						allCheckbox.setChecked(true);
					} else {
						allCheckbox.setChecked(false);
					}
					return;
				}
				// Outside edit mode the tap opens the entry. "watchtv" entries go to the channel
				// screen with their stored position data; all others go to the detail window.
				WatchedData wd = watchedDatas.get(position);
				if (wd.mVedioType.equalsIgnoreCase("watchtv")) {
					Intent intent = new Intent(BrowseHistoryTaipanActivity.this,
							KandianSecondaryMenuActivity.class);

					Bundle b = new Bundle();
					b.putBoolean("history", true);
					b.putString("epgId", wd.mEpgId);
					b.putInt("assortId", wd.mTitleData.assortId);
					b.putLong("lastProgramId", wd.mTitleData.lastProgramId);
					b.putString("datePoint", wd.mDatePoint);
					intent.putExtras(b);

					startActivity(intent);

				} else {

					Intent intent = new Intent(BrowseHistoryTaipanActivity.this,
							TeleplayDetailWindow.class);
					intent.putExtra("ISHISTORY", true);
					// The detail URL is the base detail address, then the entry's epgId, then the
					// template id.
					String url = ConstantValues.getInstance(
							BrowseHistoryTaipanActivity.this).getTODETAILS_URL()
							+ wd.mEpgId
							+ ConstantValues.getInstance(
									BrowseHistoryTaipanActivity.this)
									.getTEMPLATE_ID();
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});

		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode is recognised by the button showing the cancel text. A second tap
				// restores the delete icon and hides the checkboxes.
				if (btn_edit.getText().equals(
						BrowseHistoryTaipanActivity.this
								.getString(R.string.str_delete_cancel))) {
					isEditor = false;
					watchedAdapter.setCheckBox((isEditor));
					historyBottom.setVisibility(View.INVISIBLE);
					btn_edit.setText("");
					btn_edit.setBackgroundResource(R.drawable.personal_image_delete);
				} else {
					btn_edit.setBackgroundResource(R.color.transparent);
					btn_edit.setText(R.string.str_delete_cancel);
					// Unticking select-all here clears no item checks, because the change listener
					// ignores false.
					allCheckbox.setChecked(false);
					isEditor = true;
					watchedAdapter.setCheckBox(isEditor);
					historyBottom.setVisibility(View.VISIBLE);
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does the same as the Back key: it leaves edit mode if active, otherwise closes
				// the window.
				if (btn_edit.getText().equals(
						BrowseHistoryTaipanActivity.this
								.getString(R.string.str_delete_cancel))) {
					isEditor = false;
					watchedAdapter.setCheckBox((isEditor));
					watchedAdapter.notifyDataSetChanged();
					lv_BrowseHistory.requestFocusFromTouch();
					historyBottom.setVisibility(View.INVISIBLE);
					btn_edit.setText("");
					btn_edit.setBackgroundResource(R.drawable.personal_image_delete);
				} else {
					_closeWindow(R.anim.sm_mainmenu_window_show_in,
							R.anim.sm_mainmenu_window_show_out);
				}

			}
		});
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.d(TAG, "delete");
				// The adapter supplies the ticked entries. Each one is sent as its own request,
				// and a null list sends nothing.
				ArrayList<WatchedData> deleteList = watchedAdapter
						.getDeleteListFromBack();
				if (null != deleteList) {
					for (int i = 0; i < deleteList.size(); i++) {
						deleteWacted(deleteList.get(i));
					}
				}
				// Edit mode is left right after the requests start, without waiting for their
				// replies.
				isEditor = false;
				watchedAdapter.setCheckBox((isEditor));
				historyBottom.setVisibility(View.INVISIBLE);
				btn_edit.setText("");
				btn_edit.setBackgroundResource(R.drawable.personal_image_delete);

			}
		});
	}

	/**
	 * 删除服务器上面的浏览记录
	 */
	private void deleteWacted(WatchedData watchedData) {
		// Each delete is identified by the entry's uid, type and objectid. The reply is only
		// logged.
		String url = ConstantValues.getInstance(this).getDeleteWatched();
		HttpGetAsync http = new HttpGetAsync();
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", watchedData.mUserId);
		params.put("type", watchedData.mVedioType);
		params.put("objectid", watchedData.mObjectId);

		http.start(new HttpGetAsyncCallback() {
			@Override
			public void onError(Exception e) {
				Log.i(TAG, String.valueOf(e.getMessage()));
			}

			@Override
			public void onData(String result) {
				if (!TextUtils.isEmpty(result)) {
					Log.i(TAG, "data is " + result);
				} else {
					Log.i(TAG, "data is empty");
				}
			}
		}, url, params);
	}

	/**
	 * Orders entries by mCollectionTime, largest first. Example: times 200 and 100 compare to -1,
	 * so 200 comes first; equal times give 0 and keep their relative order under Collections.sort.
	 */
	class SortByTime implements Comparator {
		public int compare(Object o1, Object o2) {
			WatchedData i1 = (WatchedData) o1;
			WatchedData i2 = (WatchedData) o2;

			// 按收藏时间倒序
			return i1.mCollectionTime > i2.mCollectionTime ? -1
					: (i1.mCollectionTime == i2.mCollectionTime ? 0 : 1);
		}
	}

	/**
	 * 设置加载对话框
	 */
	private void _startLoadingDialog(String hint) {
		Loading.show(this, "", hint);
	}

	/**
	 * 关闭加载对话框
	 */
	private void _stopLoadingDialog() {
		Loading.close();
	}
}
