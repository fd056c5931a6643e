package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.FriendLiebiao;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.network.HttpXmppPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.window.adapter.FriendGridAdapter;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shares a programme (extras mId, mName, shareProgramType "dianbo"/"kandian") with the chosen
 * friends as a type 6 message through the message gateway, whose receivers open its detail; or
 * with phone contacts through MovieShare2Contact.
 */
public class MovieShareActivity extends ISTouchWindowAdapter {
	private final static String TAG = MovieShareActivity.class.getSimpleName();

	private String mId, mName, mShareProgramType;
	private List<FriendLiebiao> lieBiao = new ArrayList<FriendLiebiao>();
	private FriendGridAdapter adapter;
	private TextView txt;

	private class WindowMessageID {
		private static final int FRIENDS_LOADED = 1;
		private static final int ERROR = 2;
		private static final int SHARE_SENT = 3;
	}

	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
		Intent intent = getIntent();
		mId = intent.getStringExtra("mId");
		mName = intent.getStringExtra("mName");
		mShareProgramType = intent.getStringExtra("shareProgramType");
		_initView();
		_loadFriends();
		Log.d(TAG, "_init() end");
	}

	private void _initView() {
		setContentView(R.layout.movie_share_layout);
		((TextView) findViewById(R.id.text_title)).setText(R.string.sm_share_two);
		findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_closeWindow(false);
			}
		});
		txt = (TextView) findViewById(R.id.tv_friend_num);
		txt.setText("好友列表（共0人）");
		adapter = new FriendGridAdapter(this);
		adapter.setDataList(lieBiao);
		GridView gridView = (GridView) findViewById(R.id.share_liebiao_gridView);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FriendLiebiao info = lieBiao.get(position);
				info.setIscheckOrNot(!info.isIscheckOrNot());
				adapter.notifyDataSetChanged();
			}
		});
		((CheckBox) findViewById(R.id.haoyou_select)).setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						for (FriendLiebiao info : lieBiao) {
							info.setIscheckOrNot(isChecked);
						}
						adapter.notifyDataSetChanged();
					}
				});
		findViewById(R.id.share_tongxunlu_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MovieShareActivity.this, MovieShare2Contact.class));
			}
		});
		findViewById(R.id.share_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_share();
			}
		});
	}

	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		switch (msg.what) {
		case WindowMessageID.FRIENDS_LOADED:
			adapter.notifyDataSetChanged();
			txt.setText("好友列表（共" + lieBiao.size() + "人）");
			break;
		case WindowMessageID.ERROR:
			Toast.makeText(this, TextUtils.isEmpty((String) msg.obj) ? getString(R.string.str_data_loading_error)
					: (String) msg.obj, Toast.LENGTH_LONG).show();
			break;
		case WindowMessageID.SHARE_SENT:
			Toast.makeText(this, R.string.share_success, Toast.LENGTH_LONG).show();
			_closeWindow(false);
			break;
		default:
			break;
		}
		Log.d(TAG, "_onMessage() end");
	}

	private String _authkey() {
		BasePreferences pre = new BasePreferences(this);
		return pre.getLongData("uid") + "^" + pre.getStringData("sk");
	}

	/** 好友列表, as InviteFriendActivity loads it */
	private void _loadFriends() {
		final long uid = new BasePreferences(this).getLongData("uid");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		new HttpHeaderPostAsync().start(new HttpGetAsyncCallback() {
			@Override
			public void onError(Exception e) {
				e.printStackTrace();
				haveMessage(Message.obtain(mHandler, WindowMessageID.ERROR, e.getMessage()));
			}

			@Override
			public void onData(String data) {
				try {
					JSONObject json = new JSONObject(data);
					if (!json.optString("code").equals("0")) {
						haveMessage(Message.obtain(mHandler, WindowMessageID.ERROR, json.optString("message")));
						return;
					}
					JSONArray array = json.optJSONArray("users");
					final List<FriendLiebiao> list = new ArrayList<FriendLiebiao>();
					for (int i = 0; array != null && i < array.length(); i++) {
						FriendLiebiao info = new FriendLiebiao(array.optJSONObject(i), uid);
						info.setIscheckOrNot(false);
						list.add(info);
					}
					// the list is handed over on the UI thread, where the grid reads it
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							lieBiao.clear();
							lieBiao.addAll(list);
						}
					});
					haveMessage(Message.obtain(mHandler, WindowMessageID.FRIENDS_LOADED));
				} catch (Exception e) {
					onError(e);
				}
			}
		}, ConstantValues.getInstance(this).getGET_FRIENDS(), params, _authkey());
	}

	/**
	 * Sends one type 6 message to the checked friends: content {content, pId, type} is what
	 * MessageReceiver and MessageDetailActivity read to open the programme.
	 */
	private void _share() {
		Log.d(TAG, "_share() start");
		JSONArray to = new JSONArray();
		try {
			for (FriendLiebiao info : lieBiao) {
				if (info.isIscheckOrNot()) {
					JSONObject item = new JSONObject();
					item.put("uid", String.valueOf(info.getUserId()));
					item.put("nickname", info.getName());
					item.put("jid", info.getJid());
					to.put(item);
				}
			}
			if (to.length() == 0) {
				Toast.makeText(this, R.string.share_some, Toast.LENGTH_SHORT).show();
				return;
			}
			User user = ((MainApplication) getApplication()).getmUser();
			String nick = user == null ? "" : String.valueOf(user.getNickName());
			String text = getString(R.string.share_message, nick, mName);
			JSONObject from = new JSONObject();
			from.put("uid", String.valueOf(new BasePreferences(this).getLongData("uid")));
			from.put("nickname", nick);
			from.put("jid", "");
			JSONObject content = new JSONObject();
			content.put("content", text);
			content.put("pId", mId);
			content.put("type", mShareProgramType);
			JSONObject json = new JSONObject();
			json.put("from", from);
			json.put("to", to);
			json.put("type", "6");
			json.put("title", text);
			json.put("summary", text);
			json.put("content", content.toString());
			json.put("ext", "1");
			json.put("expired", "");
			new HttpXmppPostAsync().start(new HttpGetAsyncCallback() {
				@Override
				public void onError(Exception e) {
					e.printStackTrace();
					haveMessage(Message.obtain(mHandler, WindowMessageID.ERROR, e.getMessage()));
				}

				@Override
				public void onData(String data) {
					haveMessage(Message.obtain(mHandler,
							TextUtils.isEmpty(data) ? WindowMessageID.ERROR : WindowMessageID.SHARE_SENT));
				}
			}, ConstantValues.XMPP + "/sendMessage", json, _authkey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.d(TAG, "_share() end");
	}
}
