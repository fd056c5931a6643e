/*
 * Screen for adding friends. On start it posts the user's id to a recommendation endpoint and
 * fills a list of suggested contacts, which the user can then filter by phone number, name or name
 * pinyin as they type. Network callbacks do not update views themselves; they build Messages whose
 * arg1 is PARSER_END and whose arg2 picks the outcome, and _onMessage acts on them. A type 1 row
 * sends an add-friend request, while a type 2 row opens an SMS invite and sends an invite request.
 * The search button looks up a typed phone number on the server, and a scan from the capture
 * screen is parsed for a user id and added directly.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.entity.ContactLiebiao;
import com.zalritix.istouch.client.screenmoving.entity.FriendLiebiao;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.network.HttpPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.UserInfo;
import com.zalritix.istouch.client.screenmoving.window.adapter.FriendAddListViewAdapter;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's Callback so that buttons inside list rows reach Click, with the row
 * position carried in the view's tag.
 */
public class AddFriendActivity extends ISTouchWindowAdapter implements
		FriendAddListViewAdapter.Callback {
	private static final String TAG = AddFriendActivity.class.getSimpleName();
	private ListView friendListView;
	/**
	 * Rows backing the adapter while the search box is empty. They are filled by initData, and the
	 * list is replaced by a copy of datas2 each time the filter text becomes empty.
	 */
	private List<ContactLiebiao> datas;
	/**
	 * Receives the same rows in the same order as datas, so that datas can be rebuilt after
	 * filtering.
	 */
	private List<ContactLiebiao> datas2 = new ArrayList<ContactLiebiao>();
	private TextView notResult;
	private LinearLayout listViewLayout;
	private TextView titleText;
	private ImageButton search;
	private ImageView number_delete;
	private ImageView imageBack;
	private FriendAddListViewAdapter adapter;
	private EditText edit;
	private Button saoMiao;
	/**
	 * Request code for the scanner screen; onActivityResult acts only on results carrying this
	 * code.
	 */
	private static final int SCANNIN_GREQUEST_CODE = 1;
	private String phone;
	/**
	 * Current friends, taken from the intent extra friendList. The search button checks the typed
	 * number against this list before asking the server.
	 */
	private ArrayList<FriendLiebiao> friendList;
	private boolean friendIsExist = false;

	/**
	 * Codes for Message.arg1 and arg2. Every message built in this class sets arg1 to PARSER_END,
	 * so arg2 alone picks the branch in _onMessage.
	 */
	public class WindowMessageID {
		public static final int PARSER_ERROR = 0x00;
		public static final int PARSER_END = 0x01;
		public static final int ADD_END = 0x02;
		public static final int ADD_ERROR = 0x03;
		public static final int PLEASE_END = 0x04;
		public static final int PLEASE_ERROR = 0x05;
		public static final int FRIEND_IS_EXIST = 0x06;
		public static final int FRIEND_NOT_EXIST = 0x07;
	}

	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
		
		// initView must run before initData. initData's callback adds rows to datas, which is
		// created during findViewById, and its messages refresh views that must already be looked
		// up.
		initView();

		initData();
		
		Log.d(TAG, "_init() end");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes getIntent return the newest intent, which matters because initData reads
		// friendList from getIntent and runs again after each successful add.
		setIntent(intent);
	}

	private void initView() {
		Log.d(TAG, "initView() start");
		// The layout must be set before findViewById can resolve any of the views below.
		setContentView(R.layout.friend_add_layout);
		findViewById();

		setListener();

		Log.d(TAG, "initView() end");
	}

	private void initData() {
		Log.d(TAG, "initData start");
		
		// This is read again on every call of initData, so a newer intent from onNewIntent is
		// picked up there.
		friendList = (ArrayList<FriendLiebiao>) getIntent().getSerializableExtra("friendList");
		
		BasePreferences pre = new BasePreferences(this);
		long uid = pre.getLongData("uid");
		String sk = pre.getStringData("sk");
		// The auth key is the uid and the session key joined by a caret; for example, uid 42 with
		// sk abc gives 42^abc. The add and invite requests build the same key.
		String authkey = uid + "^" + sk;

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", uid + ""));

		HttpHeaderPostAsync async = new HttpHeaderPostAsync();
		async.start(new HttpGetAsyncCallback() {

			@Override
			public void onError(Exception error) {
			Log.i(TAG, String.valueOf(error.getMessage()));
			Message msg = new Message();
			msg.arg1 = WindowMessageID.PARSER_END;
			msg.arg2 = WindowMessageID.PARSER_ERROR;
			mHandler.sendMessage(msg);
			}

			@Override
			public void onData(String data) {
				// Keeps rows whose type is not 3 and whose phone differs from the user's own. Type
				// 1 rows are inserted at the front, so if the server sends A (type 2), B (type 1),
				// C (type 1), the list ends up as C, B, A.
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject json = new JSONObject(data);
						if (json.optInt("code") == 0) {
							JSONArray array = json.optJSONArray("result");
							for (int i = 0; i < array.length(); i++) {
								ContactLiebiao liebiao = new ContactLiebiao(
										array.getJSONObject(i));
								if (liebiao.getType() != 3) {
									// 去除推荐列表中的自己
									String myPhone = UserInfo.getInstance().getUser().getPhoneNo();
									if (!liebiao.getPhoneNo().equals(myPhone)) {
										if (liebiao.getType() == 1) {
											datas.add(0, liebiao);
											datas2.add(0, liebiao);
										} else {
											datas.add(liebiao);
											datas2.add(liebiao);
										}
									}
								}
							}
						} else {
							// A non-zero code sends PARSER_ERROR with the server's message. The
							// PARSER_END sent after this block still follows, so the list is
							// redrawn as well.
							Message msg = new Message();
							msg.arg1 = WindowMessageID.PARSER_END;
							msg.arg2 = WindowMessageID.PARSER_ERROR;
							Bundle b = new Bundle();
							b.putString("msg", json.optString("message"));
							msg.setData(b);
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Log.i(TAG, "data is empty");
				}
				// Sent on every path through onData, including empty data and a JSON parse error,
				// so the list is redrawn with whatever rows were added before the stop.
				Message msg = new Message();
				msg.arg1 = WindowMessageID.PARSER_END;
				msg.arg2 = WindowMessageID.PARSER_END;
				mHandler.sendMessage(msg);
			}

		}, ConstantValues.getInstance(AddFriendActivity.this)
				.getTUI_JIAN_FRIENDS(), params, authkey);
		Log.d(TAG, "initData end");
	}

	@Override
	protected void _onMessage(Message msg) {
		super._onMessage(msg);
		Log.d(TAG, "_onMessage() start");
		if (msg != null) {
			// Only arg1 PARSER_END is acted on; the inner switch on arg2 chooses the reaction, and
			// arg2 values without a case do nothing.
			switch (msg.arg1) {
			case WindowMessageID.PARSER_END:
				switch (msg.arg2) {
				case WindowMessageID.PARSER_END:
					updateView();
					break;
				case WindowMessageID.ADD_END:
					Toast.makeText(getApplicationContext(),
							msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
					// After a successful add, both lists are emptied and the recommendation
					// request is sent again, so the added contact's new state comes from the
					// server instead of being edited here.
					datas.clear();
					datas2.clear();
					initData();
					break;
				case WindowMessageID.ADD_ERROR:
					// 给提示
					if (TextUtils.isEmpty(msg.getData().getString("msg"))) {
						Toast.makeText(getApplicationContext(), "添加失败",
								Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getApplicationContext(),
								msg.getData().getString("msg"),
								Toast.LENGTH_LONG).show();
					}
					break;
				case WindowMessageID.PARSER_ERROR:
					Toast.makeText(getApplicationContext(),
							msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
					break;
				case WindowMessageID.FRIEND_IS_EXIST: {
					// msg.obj holds the raw userInfo JSON string from searchFriend. The user found
					// becomes a type 1 contact, is handed to AddFriendResultActivity, and this
					// screen finishes. If that string fails to parse, the screen stays open with
					// no feedback.
					String userInfo = (String) msg.obj;
					Intent intent = new Intent(this, AddFriendResultActivity.class);
					try {
						JSONObject json = new JSONObject(userInfo);
						ContactLiebiao contact = new ContactLiebiao();
						contact.setName(json.optString("nickName"));
						contact.setPhoneNo(json.optString("phoneNo"));
						contact.setType(1);
						contact.setUserId(json.optLong("uid"));
						contact.setFaceImg(json.optString("faceImg"));
						
						Bundle bundle = new Bundle();
						bundle.putSerializable("contact", contact);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				}
				case WindowMessageID.FRIEND_NOT_EXIST:
					// A failed lookup changes the title and shows the no-result text in place of
					// the list.
					titleText.setText(R.string.search_friend_title);
					notResult.setVisibility(View.VISIBLE);
					listViewLayout.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}// inner switch;
				break;
			default:
				break;
			}
		}
	}

	private void findViewById() {
		Log.d(TAG, "findViewById() start");
		imageBack = (ImageView) findViewById(R.id.img_back);
		listViewLayout = (LinearLayout) findViewById(R.id.friend_add_list_layout);
		notResult = (TextView) findViewById(R.id.friend_add_not_result_text);
		titleText = (TextView) findViewById(R.id.text_title);
		// This title is replaced when a phone search finds no user.
		titleText.setText(getString(R.string.add_friend_title));
		search = (ImageButton) findViewById(R.id.friend_add_search_image);
		saoMiao = (Button) findViewById(R.id.btn_right);
		saoMiao.setBackgroundResource(R.drawable.saomiao);
		friendListView = (ListView) findViewById(R.id.friend_add_tuijian_list);
		number_delete = (ImageView) findViewById(R.id.number_delete);
		edit = (EditText) findViewById(R.id.friend_add_search_edit);
		// Every edit runs the filter again and shows the clear icon only while the box holds text.
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d(TAG, "s=" + edit.getText().toString());
				filterResult(edit.getText().toString());
				if (!TextUtils.isEmpty(edit.getText().toString())) {
					number_delete.setVisibility(View.VISIBLE);
				} else {
					number_delete.setVisibility(View.GONE);
				}
			}
		});
		// The adapter is handed datas here, before initData runs. Rows added later to that same
		// list appear once updateView notifies the adapter.
		adapter = new FriendAddListViewAdapter(this, this);
		datas = new ArrayList<ContactLiebiao>();
		adapter.setDataList(datas);
		friendListView.setAdapter(adapter);
		Log.d(TAG, "findViewById() end");
	}

	/**
	 * Matching is a case-sensitive substring test on the phone, the name, and the name's lowercase
	 * toneless pinyin with no separator; a name whose pinyin is zhangsan matches the input ang.
	 * The matches form a new list for the adapter, while datas itself stays whole, so each
	 * keystroke filters from the full set.
	 */
	public void filterResult(String con) {
		if (!con.equals("")) {
			List<ContactLiebiao> filterResult = new ArrayList<ContactLiebiao>();
			for (int i = 0; i < datas.size(); i++) {
				String namePinyin = hanziToPinyin(datas.get(i).getName(), "");
				Log.e(TAG, "namePinyin = " + namePinyin);
				if (datas.get(i).getPhoneNo().contains(con)
						|| datas.get(i).getName().contains(con)
						|| namePinyin.contains(con)) {
					filterResult.add(datas.get(i));
				}
			}
			// With zero matches the list is hidden and the no-result text is shown in its place.
			if (filterResult.size() == 0) {
				listViewLayout.setVisibility(View.INVISIBLE);
				notResult.setVisibility(View.VISIBLE);
			} else {
				listViewLayout.setVisibility(View.VISIBLE);
				notResult.setVisibility(View.INVISIBLE);
			}
			adapter.setDataList(filterResult);
		} else {
			listViewLayout.setVisibility(View.VISIBLE);
			notResult.setVisibility(View.INVISIBLE);
			// From here on, datas is a separate copy of datas2.
			datas = new ArrayList<ContactLiebiao>(datas2);
			adapter.setDataList(datas);
		}
		// Both branches swap the adapter's list, so the adapter is notified in either case.
		adapter.notifyDataSetChanged();
	}

	private void updateView() {
		// adapter is null only if findViewById has not run. Since _init calls initView before any
		// request is sent, the notify branch is the usual one.
		if (adapter == null) {
			adapter = new FriendAddListViewAdapter(this, this);
			adapter.setDataList(datas);
			friendListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void setListener() {
		Log.d(TAG, "setListener() start");
		imageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_closeWindow(false);
			}
		});
		saoMiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the scanner for a result. The returned data is handled in onActivityResult
				// under SCANNIN_GREQUEST_CODE.
				Intent intent = new Intent();
				intent.setClass(AddFriendActivity.this,
						MipcaActivityCapture.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
			}
		});
		// Tapping a row does nothing here; row actions arrive through Click instead.
		friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});

		number_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// setText("") fires afterTextChanged, which also restores the full list and hides
				// the clear icon.
				edit.setText("");
				listViewLayout.setVisibility(View.VISIBLE);
				notResult.setVisibility(View.INVISIBLE);
			}
		});

		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty entry shows a toast. A number that fails MRegisterActivity.isMobile
				// shows a toast and clears the box. A number matching a friend, or the user's own
				// number, shows a toast and stops. Only in the remaining case is the server
				// queried.
				phone = edit.getText().toString();
				Log.d(TAG, "phone = " + phone);
				if (TextUtils.isEmpty(phone)) {
					Toast.makeText(AddFriendActivity.this,
							R.string.m_empty_phonenum_tip, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (MRegisterActivity.isMobile(phone)) {
						boolean isFriend = false;
						String myPhone = UserInfo.getInstance().getUser().getPhoneNo();
						// isSelf is set before the loop, so the self check holds even when
						// friendList is empty. For each entry a friend match is tested first, and
						// the checks below test isFriend before isSelf.
						boolean isSelf = phone.equals(myPhone);
						for (FriendLiebiao friend : friendList) {
							if (phone.equals(friend.getPhoneNumber())) {
								isFriend = true;
								break;
							} else if (phone.equals(myPhone)) {
								isSelf = true;
								break;
							}
						}
						if (isFriend) {
							Toast.makeText(AddFriendActivity.this, "你们已经是好友了!", Toast.LENGTH_SHORT).show();
							return;
						} else if (isSelf) {
							Toast.makeText(AddFriendActivity.this, "无法操作自己!", Toast.LENGTH_SHORT).show();
							return;
						} else {
							searchFriend(phone);
						}
					} else {
						Toast.makeText(AddFriendActivity.this,
								R.string.m_wrong_phonenum_tip,
								Toast.LENGTH_SHORT).show();
						edit.setText("");
					}
				}
			}
		});
		Log.d(TAG, "setListener() end");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		boolean result = false;
		// The back key finishes the screen and returns true, so the default back handling is
		// skipped; any other key returns false.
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
	}

	@Override
	public void Click(View v) {
		// The row position is parsed as an int from the clicked view's tag and used to fetch the
		// contact from the adapter.
		int postion = Integer.parseInt(v.getTag().toString());
		ContactLiebiao lieb = (ContactLiebiao) adapter.getItem(postion);
		// Type 1 sends an add request, type 2 opens an SMS invite and also sends an invite
		// request, and any other type does nothing.
		if (lieb.getType() == 1) {
			addFriendFunction(lieb);
		} else if (lieb.getType() == 2) {
			// Builds an smsto URI from the phone; for example, phone 123 gives smsto:123. The body
			// is the share title and the app address joined by a space.
			Uri smsToUri = Uri.parse(new StringBuilder("smsto:")
			.append(lieb.getPhoneNo())
			.toString());  
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
			String shareInfo = getResources().getString(R.string.share_title) + " " + getResources().getString(R.string.share_appurl);
			intent.putExtra("sms_body", shareInfo);
			startActivity(intent);
			// The invite request is sent right after the SMS screen is started, without waiting to
			// see whether a message is actually sent.
			pleaseFriendFunction(lieb);
		}
	}

	/**
	 * 添加好友接口
	 * 
	 * @param liebiao
	 */
	private void addFriendFunction(ContactLiebiao liebiao) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasePreferences pre = new BasePreferences(this);
		long uid = pre.getLongData("uid");
		String sk = pre.getStringData("sk");
		String authkey = uid + "^" + sk;
		// The request sends uid and friendUid. When it is called from a scan, only the user id of
		// the contact is set.
		params.add(new BasicNameValuePair("uid", "" + uid));
		params.add(new BasicNameValuePair("friendUid", liebiao.getUserId() + ""));
		HttpHeaderPostAsync async = new HttpHeaderPostAsync();
		async.start(new HttpGetAsyncCallback() {

			@Override
			public void onError(Exception error) {
				Log.i(TAG, String.valueOf(error.getMessage()));
				Message msg = new Message();
				msg.arg1 = WindowMessageID.PARSER_END;
				msg.arg2 = WindowMessageID.ADD_ERROR;
				Bundle b = new Bundle();
				// An empty message makes _onMessage show its fixed failure text.
				b.putString("msg", "");
				msg.setData(b);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onData(String data) {
				if (!TextUtils.isEmpty(data)) {
					try {
						JSONObject json = new JSONObject(data);
						// The code is compared as a string, so both a numeric 0 and a string "0"
						// count as success, because optString turns the number 0 into "0".
						if (!json.optString("code").equals("0")) {
							Message msg = new Message();
							msg.arg1 = WindowMessageID.PARSER_END;
							msg.arg2 = WindowMessageID.ADD_ERROR;
							Bundle b = new Bundle();
							b.putString("msg", json.optString("message"));
							msg.setData(b);
							mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.arg1 = WindowMessageID.PARSER_END;
							msg.arg2 = WindowMessageID.ADD_END;
							Bundle b = new Bundle();
							b.putString("msg", json.optString("message"));
							msg.setData(b);
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.arg1 = WindowMessageID.PARSER_END;
						msg.arg2 = WindowMessageID.ADD_ERROR;
						Bundle b = new Bundle();
						b.putString("msg", "");
						msg.setData(b);
						mHandler.sendMessage(msg);
					}

				} else {
					Log.i(TAG, "data is empty");
					Message msg = new Message();
					msg.arg1 = WindowMessageID.PARSER_END;
					msg.arg2 = WindowMessageID.ADD_ERROR;
					Bundle b = new Bundle();
					b.putString("msg", "");
					msg.setData(b);
					mHandler.sendMessage(msg);
				}
			}

		}, ConstantValues.getInstance(AddFriendActivity.this).getADD_FRIEND(),
				params, authkey);
	}

	/**
	 * 邀请好友接口
	 * 
	 * @param liebiao
	 */
	private void pleaseFriendFunction(ContactLiebiao liebiao) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasePreferences pre = new BasePreferences(this);
		long uid = pre.getLongData("uid");
		String sk = pre.getStringData("sk");
		String authkey = uid + "^" + sk;
		params.add(new BasicNameValuePair("uid", "" + uid));
		params.add(new BasicNameValuePair("phoneNo", liebiao.getPhoneNo()));
		HttpHeaderPostAsync async = new HttpHeaderPostAsync();
		// The invite address is the social base URL with a fixed path appended. Its PLEASE_END and
		// PLEASE_ERROR results have no case in _onMessage, so they change nothing on screen.
		async.start(
				new HttpGetAsyncCallback() {

					@Override
					public void onError(Exception error) {
						Log.i(TAG, String.valueOf(error.getMessage()));
						Message msg = new Message();
						msg.arg1 = WindowMessageID.PARSER_END;
						msg.arg2 = WindowMessageID.PLEASE_ERROR;
						mHandler.sendMessage(msg);
					}

					@Override
					public void onData(String data) {
						if (!TextUtils.isEmpty(data)) {
							try {
								JSONObject json = new JSONObject(data);
								if (!json.optString("code").equals("0")) {
									Message msg = new Message();
									msg.arg1 = WindowMessageID.PARSER_END;
									msg.arg2 = WindowMessageID.PLEASE_ERROR;
									Bundle b = new Bundle();
									b.putString("msg", json.optString("message"));
									msg.setData(b);
									mHandler.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.arg1 = WindowMessageID.PARSER_END;
									msg.arg2 = WindowMessageID.PLEASE_END;
									Bundle b = new Bundle();
									b.putString("msg", json.optString("message"));
									msg.setData(b);
									mHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Message msg = new Message();
								msg.arg1 = WindowMessageID.PARSER_END;
								msg.arg2 = WindowMessageID.PLEASE_ERROR;
								Bundle b = new Bundle();
								b.putString("msg", "");
								msg.setData(b);
								mHandler.sendMessage(msg);
							}

						} else {
							Message msg = new Message();
							msg.arg1 = WindowMessageID.PARSER_END;
							msg.arg2 = WindowMessageID.PLEASE_ERROR;
							Bundle b = new Bundle();
							b.putString("msg", "");
							msg.setData(b);
							mHandler.sendMessage(msg);
							Log.i(TAG, "data is empty");
						}
					}

				},
				ConstantValues.getInstance(AddFriendActivity.this)
						.getSocialUrl() + "/socialservice/taipan/inviteFriend",
				params, authkey);
	}

	/**
	 * Sends only phoneNo, with no auth key, through HttpPostAsync. It returns whatever start
	 * returns at once; the answer arrives later through haveMessage as FRIEND_IS_EXIST, with the
	 * userInfo string in obj, or as FRIEND_NOT_EXIST. Empty data, bad JSON and network errors send
	 * no message at all.
	 */
	protected boolean searchFriend(String phoneNo) {
		Log.d(TAG, "searchFriend() start");
		String url = ConstantValues.getInstance(this)
				.getMINE_FIND_USER_BY_PHONE();
		HttpPostAsync searchFriend = new HttpPostAsync();
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("phoneNo", phoneNo));
		boolean result = searchFriend.start(new HttpGetAsyncCallback() {

			@Override
			public void onData(String data) {
				if (!TextUtils.isEmpty(data)) {
					Log.d(TAG, "searchFriend():data===" + data);
					try {
						JSONObject json = new JSONObject(data);
						int code = json.optInt("code");
						Message msg = Message.obtain();
						msg.arg1 = WindowMessageID.PARSER_END;
						if (code == 0) {
							String userInfo = json.optString("userInfo");
							friendIsExist = true;
							msg.arg2 = WindowMessageID.FRIEND_IS_EXIST;
							msg.obj = userInfo;
						} else {
							friendIsExist = false;
							msg.arg2 = WindowMessageID.FRIEND_NOT_EXIST;
						}
						haveMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onError(Exception e) {
				e.printStackTrace();
			}
		}, url, param);
		Log.d(TAG, "searchFriend() end");
		return result;
	}

	/**
	 * Converts text with pinyin4j into lowercase toneless pinyin joined by the separator. If the
	 * format is rejected, the result is an empty string, and filtering then depends on phone and
	 * name alone.
	 */
	public static String hanziToPinyin(String hanzi, String separator) {
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		String pinyingStr = "";
		try {
			pinyingStr = PinyinHelper.toHanyuPinyinString(hanzi, defaultFormat,
					separator);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return pinyingStr;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the scanner is handled. Its result extra must be JSON with a
		// userid field, and a contact holding just that id goes straight to addFriendFunction,
		// without the friend and self checks the search button makes. Bad JSON is logged and
		// otherwise ignored.
		switch (requestCode) {
			case SCANNIN_GREQUEST_CODE:
				if (resultCode == RESULT_OK) {
					String result = data.getExtras().getString("result");
					try {
						JSONObject json = new JSONObject(result);
						ContactLiebiao ct = new ContactLiebiao();
						ct.setUserId(json.optLong("userid"));
						addFriendFunction(ct);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
		}
	}
}
