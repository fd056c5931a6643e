/*
 * Turns the phone into a remote control for a chosen TV. _init builds the key pad, a drop-down
 * list of TV addresses and a press sound, then takes the user and MsManager from app-wide holders.
 * Picking a TV from the popup logs in to it, stores its address in MainApplication and points
 * RemoteVAF at it. Holding the voice button records speech through RemoteVAF. This class is the
 * recognizer's listener, and its callbacks update the wave images and the isRec/isError flags. A
 * delayed timer task reads those flags to decide whether to commit the recording. Key taps play a
 * sound and send a numeric key code through the application's API manager.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.vaf.mobie.RemoteVAF;
import com.elvatro.framework.MsManager;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.ConnectedInfo;
import com.zalritix.istouch.client.screenmoving.entity.Devices;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.utils.UserInfo;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MYKQConnectSuccessActivity extends ISTouchWindowAdapter implements RemoteVAF.IVAFRecListener  {
	private static final String TAG = MYKQConnectSuccessActivity.class.getSimpleName();
	private Vibrator vibrator = null;
	private int downMusic;
	private SoundPool downSoundPool = null;
	protected String serverTag = null;
	protected String mServerIp = null;
	private ImageView mImageBack;
	private TextView mTvConnected;
	private ListView mTvList;
	private LinearLayout mChoiceTv;
	private PopupWindow mTvListPopupWindow;
	/**
	 * Filled only by getDevList's worker thread; onResume empties it. The list adapter does not
	 * read it.
	 */
	private List<Devices> devList = new ArrayList<Devices>();
	private RelativeLayout topView;
	private ArrayList<String> tvNames = new ArrayList<String>();
	/**
	 * Replaced on every initData call by the "ipList" intent extra. The adapter, the popup click
	 * handler and the choice-TV check all read this list.
	 */
	private ArrayList<String> ipList = new ArrayList<String>();
	/**
	 * Written by the touch handler and the RemoteVAF callbacks, and read on the commit timer's
	 * thread. Together they decide whether a scheduled commit goes ahead.
	 */
	boolean isRec = false;
	boolean isError = false;
	private int protocol;
	private Object ext;

	private ImageView mVoiceMinusKey;
	private ImageView mVoiceAddKey;
	private ImageView mVoiceKey;
	private ImageView mBackKey;
	private ImageView mGameKey;
	private ImageView mMenuKey;
	private ImageView mHomeKey;
	private ImageView mSettingKey;
	private ImageView mOkKey;
	private ImageView mTopKey;
	private ImageView mBottomKey;
	private ImageView mLeftKey;
	private ImageView mRightKey;
	private ImageView mArrowBottom;
	private ImageView mWaveLeft;
	private ImageView mWaveRight;
	private ImageView mVoiceBtn;
	private MsManager mMsManager;
	private User mUser;

	private static final int mVibratorFrequency = -1;
	private static final int mVibratorTime = 100;

	private BaseAdapter devListAdapter = null;

	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
		// initView must run first: it creates mTvList, and initData passes the adapter to it.
		initView();
		initData();
		initMsManager();

		Log.d(TAG, "_init() end");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// devList is emptied, and initData reloads the address list from the intent and builds a
		// new adapter.
		devList.clear();
		initData();
	}

	private void initMsManager() {
		mUser = UserInfo.getInstance().getUser();

		mMsManager = MainApplication.getmMsManager();
	}

	private void initData() {
		Log.d(TAG, "initData() start");
		// Every address in this extra needs an entry in MainSlideTabActivity.hashMap whose value
		// contains "(". getView and the item click handler both look the address up there and cut
		// the value at that character.
		ipList = this.getIntent().getStringArrayListExtra("ipList");
		devListAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return ipList.size();
			}

			@Override
			public Object getItem(int position) {
				return ipList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				String ip = ipList.get(position);
				HashMap<String, String> map = MainSlideTabActivity.hashMap;
				String tvName = map.get(ip);
				// Keeps only the text before the first "(": for example, a stored value "Room(1)"
				// shows "Room". A value with no "(" makes indexOf return -1, and substring(0, -1)
				// throws.
				tvName = tvName.substring(0, tvName.indexOf("("));
				
				ViewHolder holder;
				// A recycled row already carries its ViewHolder as its tag, so the name view is
				// found only once per inflated row.
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getLayoutInflater().inflate(
							R.layout.mine_tv_item, null);
					
					holder.tvName = (TextView) convertView
							.findViewById(R.id.mTvName);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.tvName.setText(tvName);

				return convertView;
			}

		};
		mTvList.setAdapter(devListAdapter);
		Log.d(TAG, "initData() end");
	}

	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		if (null != msg) {
			switch (msg.what) {
			case WindowMessageID.GET_DEVICE_LIST_RESULT:
				// The adapter is backed by ipList, so this redraws the rows from ipList. Messages
				// of this type come from getDevList's worker thread.
				devListAdapter.notifyDataSetChanged();
				break;
			case WindowMessageID.ERROR:
				Toast.makeText(this, R.string.str_data_error,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		Log.d(TAG, "_onMessage() end");
	}

	private void initView() {
		Log.d(TAG, "initView() start");
		setContentView(R.layout.mine_ykq_connect_success);

		findViewById();
		setListener();
		View popView = getLayoutInflater().inflate(
				R.layout.mine_tv_popmenu, null);
		// The whole popup content is drawn at half opacity.
		popView.setAlpha(0.5f);
		mTvListPopupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mTvList = (ListView) popView.findViewById(R.id.listView);
		mTvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View convertView,
					int position, long id) {

				// The check mark is looked up in the tapped row, not in a holder. It is toggled
				// here and then hidden again further down after the popup closes.
				ImageView mTvChecked = (ImageView) convertView.findViewById(R.id.mTvChecked);
				if (mTvChecked.getVisibility() == View.INVISIBLE) {
					mTvChecked.setVisibility(View.VISIBLE);
				} else {
					mTvChecked.setVisibility(View.INVISIBLE);
				}
				mServerIp = ipList.get(position);
				// This local variable hides the serverTag field, which this handler leaves
				// unchanged. The full stored value goes to the broadcast and the application, and
				// only the part before "(" is shown on screen.
				String serverTag =  MainSlideTabActivity.hashMap.get(mServerIp);
				String serTag = serverTag.substring(0, serverTag.indexOf("("));
				Log.d(TAG, "mServerIp=" +mServerIp+ ">>serverTag=" +serverTag +">>serTag=" + serTag);
				protocol = 1;
				ext = null;
				mTvConnected.setText(serTag);
				// Sends the login request with an empty second argument, protocol 1 and a null
				// ext. The same address is then stored in MainApplication and saved through
				// MainSlideTabActivity.
				MainSlideTabActivity.mMainSlideTabActivity._sendLoginServerInfoISTouchBroadcast(mServerIp, "", protocol, ext, serverTag);
				((MainApplication) getApplication()).setmServerAddr(mServerIp);
				((MainApplication) getApplication()).setTag(serverTag);
				MainSlideTabActivity.mMainSlideTabActivity.saveIpInfo(mServerIp);
				mTvListPopupWindow.dismiss();

				mTvChecked.setVisibility(View.INVISIBLE);
				
				// The recognizer is bound to the chosen TV address only here, after a TV has been
				// picked.
				RemoteVAF.init(MYKQConnectSuccessActivity.this, mServerIp);
				
			}
		});
		// A focusable popup with a background drawable can be dismissed by touching outside it or
		// by pressing Back. The fully transparent colour keeps the list's own look.
		mTvListPopupWindow.setFocusable(true);
		mTvListPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
		// Allows up to 10 simultaneous streams on the system stream. The id returned by load is
		// what keyFunction plays.
		downSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		downMusic = downSoundPool.load(this, R.raw.down, 1);
		Log.d(TAG, "initView() end");
	}

	@Override
	protected void onDestroy() {
		if (downSoundPool != null) {
			// Releases the native sound resources. The field is then set to null, so keyFunction
			// must not run after destruction.
			downSoundPool.release();
			downSoundPool = null;
		}
		super.onDestroy();
	}

	private void findViewById() {
		Log.d(TAG, "findViewById() start");
		topView = (RelativeLayout) findViewById(R.id.layout_top);
		mImageBack = (ImageView) findViewById(R.id.imageBack);
		mVoiceBtn = (ImageView) findViewById(R.id.mVoiceBtn);
		mWaveLeft = (ImageView) findViewById(R.id.mWaveLeft);
		mWaveRight = (ImageView) findViewById(R.id.mWaveRight);
		mArrowBottom = (ImageView) findViewById(R.id.mArrowBottom);
		mTvConnected = (TextView) findViewById(R.id.mTVConnected);

		mVoiceMinusKey = (ImageView) findViewById(R.id.mVoiceMinusKey);
		mVoiceAddKey = (ImageView) findViewById(R.id.mVoiceAddKey);
		mVoiceKey = (ImageView) findViewById(R.id.mVoiceKey);
		mBackKey = (ImageView) findViewById(R.id.mBackKey);
		mGameKey = (ImageView) findViewById(R.id.mGameKey);
		mMenuKey = (ImageView) findViewById(R.id.mMenuKey);
		mHomeKey = (ImageView) findViewById(R.id.mHomeKey);
		mSettingKey = (ImageView) findViewById(R.id.mSettingKey);
		mOkKey = (ImageView) findViewById(R.id.mOKKey);
		mTopKey = (ImageView) findViewById(R.id.mTopKey);
		mBottomKey = (ImageView) findViewById(R.id.mBottomKey);
		mLeftKey = (ImageView) findViewById(R.id.mLeftKey);
		mRightKey = (ImageView) findViewById(R.id.mRightKey);

		mChoiceTv = (LinearLayout) findViewById(R.id.choiceTv);
		Log.d(TAG, "findViewById() end");

	}

	private void setListener() {
		Log.d(TAG, "setListener() start");
		mImageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				_closeWindow(false);
			}
		});

		// ACTION_DOWN starts recording with this activity as the listener. ACTION_UP schedules the
		// commit, starts the wave images and clears isRec. Other actions only return true.
		mVoiceBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {

				switch (arg1.getAction()) {
				case MotionEvent.ACTION_DOWN:
					RemoteVAF.start(MYKQConnectSuccessActivity.this);
					isRec = true;
					break;
				case MotionEvent.ACTION_UP:
					commitRec();
					startAnimation();
					isRec = false;
					break;
				}
				// Returning true claims the whole gesture, so the button also receives the
				// ACTION_UP that ends the recording.
				return true;
			}
		});
		mChoiceTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The drop-down appears under the top bar only when at least one address was
				// passed in; otherwise a short toast appears instead.
				if(ipList.size()>0){
					mTvListPopupWindow.showAsDropDown(topView);	
				}else {
					Toast.makeText(MYKQConnectSuccessActivity.this, "没有可投屏的TV", Toast.LENGTH_SHORT).show();
				}
			}
		});

		Log.d(TAG, "setListener() end");
	}

	private void commitRec() {
		Log.d(TAG, "ny commitRec()");
		
		// Commit the recording after a short delay unless it already ended or failed
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				// The flags are read when the task fires 300 ms later, not when it is scheduled.
				// The touch handler clears isRec right after scheduling, so the commit happens
				// only if onRec, onRecognizing or onVolume sets isRec again in the meantime and
				// onError has not set isError.
				if (isRec && !isError) {
					Log.d(TAG, "RemoteVAF.commitRec();");
					RemoteVAF.commitRec();
				}
			}
		};
		// Timer(true) runs its task on a daemon thread, which does not keep the process alive. A
		// new timer is created for each commit.
		Timer timer = new Timer(true);
		timer.schedule(task, 300);
	}

	private void resetButton() {
	}

	/**
	 * Recognizer callback for a finished session: both flags are cleared so the next press starts
	 * fresh.
	 */
	public void onDone() {
		Log.d(TAG, "onDone()");
		isRec = false;
		isError = false;
		resetButton();
	}

	/**
	 * Recognizer callback when recording ends: the wave images are hidden and both flags are
	 * cleared, so a pending commit task will not fire.
	 */
	public void onEnd() {
		Log.d(TAG, "onEnd()");
		mWaveLeft.setVisibility(View.INVISIBLE);
		mWaveRight.setVisibility(View.INVISIBLE);
		resetButton();
		isRec = false;
		isError = false;
	}

	/**
	 * Every call hides the waves and clears isRec. Codes 1 to 5 also set isError, which blocks a
	 * pending commit; code 5 additionally shows a long toast. Any other code leaves isError as it
	 * was.
	 */
	public void onError(int errcode, String rawtext) {
		Log.e("lixp", "errcode ===" + errcode + ">>>rawtext=" + rawtext);
		mWaveLeft.setVisibility(View.INVISIBLE);
		mWaveRight.setVisibility(View.INVISIBLE);
		isRec = false;
		if (errcode == 1) {
			isError = true;
		} else if (errcode == 2) {
			isError = true;
		} else if (errcode == 3) {
			isError = true;
		} else if (errcode == 4) {
			isError = true;
		} else if (errcode == 5) {
			Toast.makeText(MYKQConnectSuccessActivity.this, R.string.str_noconnect_tv, 
					Toast.LENGTH_LONG).show();
			isError = true;
		} 

	}

	public void onRec() {	// 开始录音
		Log.e("lixp", "1214   onRec()=====");
		isRec = true;
		isError = false;

		// Showing both wave views gives the user visual feedback that recording is live.
		mWaveLeft.setVisibility(View.VISIBLE);
		mWaveRight.setVisibility(View.VISIBLE);
	}

	public void onRecognizing() {
		Log.e("lixp", "1228   onRecognizing()=====");
		isRec = true;
		isError = false;
		startAnimation();
	}

	/**
	 * Maps the reported level to a pair of wave images: for example, 5 selects the "two" images, 7
	 * the "three" images, and anything above 7 or below 0 the "all" images. It also sets isRec and
	 * clears isError, which lets a pending commit go ahead.
	 */
	public void onVolume(int vol) {
		Log.e("lixp", "1250   onVolume()=====");
		switch (vol) {
		case 0:
			mWaveLeft.setBackgroundResource(R.drawable.voice_left_n);
			mWaveRight.setBackgroundResource(R.drawable.voice_left_n);
		case 1:
			mWaveLeft.setBackgroundResource(R.drawable.voice_left_zero);
			mWaveRight.setBackgroundResource(R.drawable.voice_right_zero);
			break;
		case 2:
		case 3:
			mWaveLeft.setBackgroundResource(R.drawable.voice_left_one);
			mWaveRight.setBackgroundResource(R.drawable.voice_right_one);
			break;
		case 4:
		case 5:
			mWaveLeft.setBackgroundResource(R.drawable.voice_left_two);
			mWaveRight.setBackgroundResource(R.drawable.voice_right_two);
			break;
		case 6:
		case 7:
			mWaveLeft.setBackgroundResource(R.drawable.voice_left_three);
			mWaveRight.setBackgroundResource(R .drawable.voice_right_three);
			break;
		default:
			mWaveLeft.setBackgroundResource(R.drawable.voice_left_all);
			mWaveRight.setBackgroundResource(R.drawable.voice_left_all);
			break;
		}
		isRec = true; // 开始录音
		isError = false;
	}
	
	/**
	 * Shows both wave views, clears their foreground images to transparent, and sets the left and
	 * right animation resources as their backgrounds.
	 */
	@SuppressWarnings("deprecation")
	private void startAnimation() {
		mWaveLeft.setVisibility(View.VISIBLE);
		mWaveRight.setVisibility(View.VISIBLE);
		mWaveLeft.setImageResource(R.color.transparent);
		mWaveRight.setImageResource(R.color.transparent);

		mWaveLeft.setBackgroundResource(R.anim.ykq_voice_left_anim);
		mWaveRight.setBackgroundResource(R.anim.ykq_voice_right_anim);

	}

	/**
	 * Plays the press sound for every view passed in, then maps the view's id to a numeric key
	 * code. An id not listed here plays the sound but sends nothing.
	 */
	public void keyFunction(View view) {
		int id = view.getId();
		// Left and right volume are 1, priority is 0, the loop count is 0 so the sound plays once,
		// and the playback rate is normal.
		downSoundPool.play(downMusic, 1, 1, 0, 0, 1);
		switch (id) {
		case R.id.mSettingKey:
			_sendKeyEvent(32);
			break;
		case R.id.mOKKey:
			_sendKeyEvent(6);
			break;
		case R.id.mTopKey:
			_sendKeyEvent(0);
			break;
		case R.id.mBottomKey:
			_sendKeyEvent(1);
			break;
		case R.id.mLeftKey:
			_sendKeyEvent(2);
			break;
		case R.id.mRightKey:
			_sendKeyEvent(3);
			break;
		case R.id.mHomeKey:
			_sendKeyEvent(33);
			break;
		case R.id.mMenuKey:
			_sendKeyEvent(10);
			break;
		case R.id.mBackKey:
			_sendKeyEvent(4);
			break;
		case R.id.mVoiceMinusKey:
			_sendKeyEvent(8);
			break;
		case R.id.mVoiceAddKey:
			_sendKeyEvent(7);
			break;
		case R.id.mVoiceKey:
			_sendKeyEvent(34);
			break;
		default:
			break;
		}
	}

	/**
	 * The key code is passed unchanged to the API manager held by MainApplication.
	 */
	private void _sendKeyEvent(int key) {
		Log.d(TAG, "_sendKeyEvent() start");
		((MainApplication) getApplication()).getApiManager().sendkey(key);
		Log.d(TAG, "_sendKeyEvent() end");
	}

	@Override
	protected void _stop() {
		// Any recognition still in progress is cancelled after the base stop, so it does not
		// continue once the window stops.
		Log.d(TAG, "_stop() start");
		super._stop();
		RemoteVAF.cancel();
		Log.d(TAG, "_stop() end");
	}

	/**
	 * Runs only when an MsManager exists and its start() returns true. The request runs on a new
	 * thread, and the result comes back through haveMessage as a success or an ERROR message.
	 */
	private void getDevList() {
		Log.d(TAG, "getDevList() start");
		if (mMsManager != null) {
			if (mMsManager.start()) {
				new Thread(new Runnable() {

					@Override
					public void run() {

						String result = mMsManager
								.getPhoneScreenProjection(String.valueOf(mUser
										.getUid()));
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject json = new JSONObject(result);
								Log.d(TAG, "get DevList data = " + result);
								// optInt returns 0 when "code" is missing, so a response without
								// that field takes the success branch.
								int code = json.optInt("code");
								if (code == 0) {
									// On success, the "message" field is itself a JSON text. It is
									// parsed again into a ConnectedInfo, and each of its devices
									// is appended to devList.
									result = json.optString("message");
									JSONObject dev = new JSONObject(result);
									ConnectedInfo info = new ConnectedInfo(dev);
									for (int i = 0; i < info.getList().size(); i++) {
										devList.add(info.getList().get(i));
									}
									Message msg = Message.obtain();
									msg.what = WindowMessageID.GET_DEVICE_LIST_RESULT;
									haveMessage(msg);
								} else {
									Message msg = Message.obtain();
									msg.what = WindowMessageID.ERROR;
									haveMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Message msg = Message.obtain();
								msg.what = WindowMessageID.ERROR;
								haveMessage(msg);
							}
						} else {
							Message msg = Message.obtain();
							msg.what = WindowMessageID.ERROR;
							haveMessage(msg);
						}

					}
				}).start();
			}
		}
		Log.d(TAG, "getDevList() end");
	}

	@Override
	protected boolean _onKeyDown(int KeyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		// result stays false on every path, including after Back closes the window.
		boolean result = false;
		switch (KeyCode) {
		case KeyEvent.KEYCODE_BACK:
			_closeWindow(false);
			break;
		default:
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return result;
	}

	/**
	 * The what values that getDevList sends and _onMessage switches on.
	 */
	private class WindowMessageID {
		private static final int GET_DEVICE_LIST_RESULT = 1;
		private static final int ERROR = 2;
	}

	/**
	 * Caches the name TextView on each inflated row through setTag, so recycled rows skip the
	 * lookup.
	 */
	class ViewHolder {
		private TextView tvName;
	}
	
}
