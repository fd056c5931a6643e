/*
 * Lists the device's music from the media store, plays the picked track locally with MediaPlayer,
 * and can hand playback to a TV that is found on the network or bound to the user. _initView
 * queries the media store and posts runnableAudio to fill mAudioInfoList, while a worker thread
 * blurs the background and reports back through haveMessage and _onMessage. A list tap sets
 * mCurVideoPosition, and the play, previous, next, seek and cast controls all index into it.
 * Casting either points apiManager at a URL served by the local HttpService and polls the TV
 * through eventCallbackAdapter and mGetStateRunnable, or uploads the file and sends a chat message
 * carrying the returned URL. isCastScreenState decides in each handler whether a command goes to
 * the local player or to the remote one.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio;
import android.provider.MediaStore.Audio.Media;
import android.provider.MediaStore.Video.Thumbnails;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.elvatro.framework.MsManager;
import com.elvatro.framework.thread.HttpAsyncCallback;
import com.umeng.analytics.MobclickAgent;
import com.zalritix.android.mtpi.adapter.description.DeviceInfo;
import com.zalritix.istouch.client.screenmoving.api.ApiManager;
import com.zalritix.istouch.client.screenmoving.api.EventCallbackAdapter;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.AudioInfo;
import com.zalritix.istouch.client.screenmoving.entity.ConnectedInfo;
import com.zalritix.istouch.client.screenmoving.entity.Devices;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.remotescreen.RemoteMutilScreenSender;
import com.zalritix.istouch.client.screenmoving.service.HttpService;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.CustomThread;
import com.zalritix.istouch.client.screenmoving.utils.StringUtil;
import com.zalritix.istouch.client.screenmoving.utils.UiUtil;
import com.zalritix.istouch.client.screenmoving.window.adapter.AudioInfoAdapter;
import com.zalritix.istouch.client.screenmoving.window.localmultimedia.MultimediaUtil;
import com.zalritix.istouch.client.screenmoving.window.view.RoundImageView;
import com.zalritix.istouch.client.screenmoving.xmpp.XmppConnection;
import com.elvatro.framework.udp.utility.NetUtility;
import com.zalritix.istouch.framework.thread.BaseThread;
import com.zalritix.msg.xmpp.ComNode;
import com.zalritix.videoplus.client.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public final class AudioListActivity extends ISTouchWindowAdapter {

	// ***************************************************************
	// ---------------------------Fields------------------------------
	// ***************************************************************
	protected static final String TAG = "AudioListActivity";

	/**
	 * update time
	 */
	protected static final int SEEK_UPDATE_TIME = 1000;

	/**
	 * load select command timeout
	 */
	protected static final int LOAD_AUDIOLIST_TIMEOUT = 10;

	/**
	 * third play cast screen btn
	 */
	private ImageButton mImageBtnCastscreen = null;

	/**
	 * Ext
	 */
	private Object ext;

	/**
	 * server Controller Protocol
	 */
	private int protocol;

	/**
	 * audio list listView
	 */
	protected ListView mListAudioList = null;

	/**
	 * audio info list
	 */
	protected List<AudioInfo> mAudioInfoList = new ArrayList<AudioInfo>();

	/**
	 * audio info adapter
	 */
	protected AudioInfoAdapter mAudioInfoAdapter = null;

	/**
	 * cursor
	 */
	protected Cursor mCursor = null;

	/**
	 * player
	 */
	protected MediaPlayer mMediaPlayer = null;

	/**
	 * play button
	 */
	protected ImageButton mImagePlayBtn = null;

	/***
	 * before button
	 */
	protected ImageButton mImageBeforeBtn = null;

	/**
	 * stop button
	 */
	protected ImageButton mImageStopBtn = null;

	/**
	 * next button
	 */
	protected ImageButton mImageNextBtn = null;

	/**
	 * video seekbar
	 */
	protected SeekBar mSeekBar = null;

	/**
	 * audio file path
	 */
	protected String mFilePath = null;

	/**
	 * current audio size
	 */
	protected int mVideoSize = 0;

	/**
	 * text view
	 */
	protected TextView mTextViewVideoSize = null;

	/**
	 * text view
	 */
	protected TextView mTextViewVideoCurSize = null;

	/**
	 * image view
	 */
	protected ImageView mImageBg = null;

	/**
	 * bottom layout
	 */
	private RelativeLayout mLayoutBottom = null;

	/**
	 * top layout
	 */
	private RelativeLayout mLayoutTop = null;

	/**
	 * middle layout
	 */
	private LinearLayout mLayoutMiddle = null;

	/**
	 * seek progress change flag
	 */
	protected boolean mChangeFlag = false;

	/**
	 * seek update thread
	 */
	protected CustomThread mSeekUpdateThread = null;

	/**
	 * current prepare play video position
	 */
	protected int mCurVideoPosition = -1;

	/**
	 * load thread
	 */
	protected BaseThread mLoadThread = null;

	/**
	 * is cast screen state
	 */
	private boolean isCastScreenState = false;

	/**
	 * is playing
	 */
	private boolean isPlaying = false;

	/**
	 * current seek position
	 */
	private int seekPosition = -1;

	/**
	 * media player state
	 */
	protected int mMediaPlayerState = -1;

	/**
	 * intCurPosition
	 */
	private int intCurPosition = 0;

	/**
	 * intDuration
	 */
	private int intDuration = 0;

	/**
	 * ApiManager
	 */
	private ApiManager apiManager = null;

	/**
	 * name of the current audio
	 */
	private String strCurName = "";

	/**
	 * list view of the cast screen targets
	 **/
	private ListView tvListView;

	/**
	 * layout of the cast screen popup
	 **/
	private FrameLayout csLayoutview;

	/**
	 * popupwindow
	 **/
	private PopupWindow mTvListPopupWindow;

	private ImageButton mButton;

	private ImageView musicBackground;

	private RollTextView audioTitle;

	private LinearLayout upView, downView;

	private Animation rotateAnimation;

	private ImageView backButton = null;

	/**
	 * Names shown in the cast popup and backing mAdapter: TV names bound to the user, plus
	 * discovery tags (containing ':') that match none of them.
	 */
	private List<String> tplist = new ArrayList<String>();
	/**
	 * TVs bound to the user, from the projection query. A non-empty list is what lets the cast
	 * button open the popup.
	 */
	private List<Devices> devList = Collections.synchronizedList(new ArrayList<Devices>());

	/**
	 * bitmap
	 **/
	private Bitmap showBitmap;

	protected String serverTag = null;

	protected String mServerIp = null;
	/** list **/
	private ArrayList<String> tvNames = null;
	/**
	 * Maps a bound TV name to its Devices entry. The popup click looks names without ':' up here,
	 * and the upload result looks up choicedTvName.
	 */
	private Map<String, Devices> tvMap = new HashMap<String, Devices>();
	private ArrayAdapter<String> mAdapter;
	/** name of the chosen TV **/
	private String choicedTvName;
	protected static final String DEF_ZH_PATTERN = "[\u4e00-\u9fa5]+";

	/** position (in seconds) to seek to once the remote player starts **/
	int startPosition = 0;

	RoundImageView circleImage;

	/**
	 * Set when the user seeks on the TV. While it is set, seek echoes are ignored so the bar does
	 * not jump back; the seek thread clears it after a 2000 ms sleep once the TV reports playing.
	 */
	boolean isSeeked = false;

	/**
	 * Set by _pause so that _resume knows the local player was released and has to be rebuilt.
	 */
	boolean isPaused = false;

	/**
	 * polls the remote player state while casting
	 */
	private Runnable mGetStateRunnable = new Runnable() {
		@Override
		public void run() {
			// Reschedules itself every 3000 ms only while casting. Once isCastScreenState turns
			// false the chain ends at the next run, and removeCallbacks ends it at once.
			if (isCastScreenState) {
				apiManager.getPlayerState();
				apiManager.getSeek();
				mHandler.postDelayed(mGetStateRunnable, 3000);
			}
		}
	};

	protected EventCallbackAdapter eventCallbackAdapter = new EventCallbackAdapter() {
		// Track name from the TV's latest show-video echo, compared against strCurName by the seek
		// echo.
		String name = "";

		@Override
		public boolean onGetSeekEcho(int time) {
			Log.d("lixp", "time = " + time + " , strCurName = " + strCurName
					+ " , name = " + name);
			// An echo for a different or unnamed track counts as position 0, so the bar does not
			// show a stale position left over from the previous track.
			if (!strCurName.equals(name) || name.equals("") || name == null) {
				time = 0;
			}
			// While a user seek is pending the echo is dropped; otherwise its seconds become
			// milliseconds, e.g. 42 becomes 42000.
			if (!isSeeked) {
				intCurPosition = time * 1000;
			}
			return false;
		}

		@Override
		public boolean onGetPlayerStateEcho(int state) {
			if (isCastScreenState) {
				mMediaPlayerState = state;
				// On the first playing echo after a cast starts, the saved local position is sent
				// as a seek and then cleared, so the TV resumes where local play stopped; e.g.
				// local 95000 ms gives startPosition 95 and one playerSeek(95).
				if (state == 1) {
					Log.d("lixp", "startPosition = " + startPosition);
					if (startPosition != 0) {
						apiManager.playerSeek(startPosition);
						startPosition = 0;
					}
					mImagePlayBtn.setBackgroundResource(R.drawable.player_pause);
					if (rotateAnimation != null) {
						circleImage.startAnimation(rotateAnimation);
					} else {
						circleImage.setAnimation(AnimationUtils.loadAnimation(
								AudioListActivity.this, R.anim.rotate_360));
					}
				} else if (state == 2) {
					mImagePlayBtn.setBackgroundResource(R.drawable.player_play);
					circleImage.clearAnimation();
				}
			} else {
				mMediaPlayerState = -1;
			}
			return false;
		}

		@Override
		public boolean onShowVideoEcho(String name, int time) {
			this.name = name;
			Log.d("lixp", "duration = " + time);
			// Only a changed duration updates the total label and the bar's max; e.g. 213000 ms
			// gives max 213 and the label 03:33.
			if (intDuration == 0 || intDuration != time) {
				intDuration = time;
				mTextViewVideoSize.setText(_getVideoTime(time));
				mSeekBar.setMax(time / 1000);
			}
			return false;
		}
	};

	// ***************************************************************
	// -----------------------Override methods------------------------
	// ***************************************************************

	@Override
	protected void _init(Bundle savedInstanceState) {
		// Views must exist before _setNoClickable, which touches the buttons and seek bar created
		// in _initAudioView; the controls stay disabled until a track is chosen.
		super._init(savedInstanceState);
		Log.d(TAG, "_init() start");
		this.isScrollShowMenu = false;
		// Set screen to keep bright
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Init view
		_initView();
		// _initAudioView must run before initDeviceList, because initCastScreenView sets its
		// adapter on the tvListView created there.
		_initAudioView();
		initDeviceList();
		// Set no click
		_setNoClickable();
		Log.d(TAG, "_init() end");
	}

	/**
	 * Inflates the layout, registers this screen's echo handler with the shared ApiManager, wires
	 * the list and starts loading the audio.
	 */
	protected void _initView() {
		Log.d(TAG, "_initView() start");
		setContentView(R.layout.audio_list_window);
		apiManager = ((MainApplication) getApplication()).getApiManager();
		// initDeviceList later installs another callback through the application, so
		// _audioCastScreen and _resume register this one again before it is needed.
		apiManager.setCallback(eventCallbackAdapter);
		upView = (LinearLayout) findViewById(R.id.up_view);
		downView = (LinearLayout) findViewById(R.id.down_view);
		// The scroll shadows start hidden; only the scroll listener shows them.
		upView.setVisibility(View.GONE);
		downView.setVisibility(View.GONE);
		musicBackground = (ImageView) findViewById(R.id.iv_audio_bg);
		audioTitle = (RollTextView) findViewById(R.id.textName);
		TextView tv = (TextView) findViewById(R.id.text_title);
		tv.setText(getString(R.string.sm_str_music));
		backButton = (ImageView) findViewById(R.id.img_back);
		Button btnRight = (Button) findViewById(R.id.btn_right);
		btnRight.setVisibility(View.GONE);
		View view = findViewById(R.id.v_layout_top_line);
		view.setVisibility(View.GONE);

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_closeWindow(R.anim.sm_mainmenu_window_show_in,
						R.anim.sm_mainmenu_window_show_out);
			}
		});

		// Set view
		mLayoutTop = (RelativeLayout) findViewById(R.id.layoutTop);
		mLayoutBottom = (RelativeLayout) findViewById(R.id.layoutBottom);
		mLayoutMiddle = (LinearLayout) findViewById(R.id.layoutMiddle);
		circleImage=(RoundImageView) findViewById(R.id.image_cd_circle);
		mTextViewVideoSize = (TextView) findViewById(R.id.texttotaltime);
		mTextViewVideoCurSize = (TextView) findViewById(R.id.textcurtime);

		// load rotate animation
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_360);

		mAudioInfoAdapter = new AudioInfoAdapter(mAudioInfoList, this);
		mListAudioList = (ListView) findViewById(R.id.listViewAudioList);
		mListAudioList.setAdapter(mAudioInfoAdapter);

		// when list item clicked state this operation
		mListAudioList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped index becomes the current track for every later control.
				mCurVideoPosition = position;
				if (!mLayoutTop.isShown()) {
					mLayoutTop.setVisibility(View.VISIBLE);
				}
				if (!mLayoutBottom.isShown()) {
					mLayoutBottom.setVisibility(View.VISIBLE);
				}
				if (!mLayoutMiddle.isShown()) {
					mLayoutMiddle.setVisibility(View.VISIBLE);
				}
				// When already casting, the tap changes the track on the TV. Otherwise the local
				// player starts from 0, because intCurPosition is reset before _startPlayerWindow
				// and onPrepared seeks only for positive values.
				if (isCastScreenState) {
					_updateMovieName();
					_audioCastScreen(mCurVideoPosition);
					mImagePlayBtn
							.setBackgroundResource(R.drawable.media_player_pause);
					isPlaying = true;
				} else {
					intCurPosition = 0;
					_startPlayerWindow(position);
				}

				AudioInfo audioInfo = mAudioInfoList.get(position);
				audioTitle.setText(audioInfo.getDisplayName() + "-"
						+ audioInfo.getArtist());

				if (rotateAnimation != null) {
					circleImage.startAnimation(rotateAnimation);
				} else {
					circleImage.setAnimation(AnimationUtils.loadAnimation(
							AudioListActivity.this, R.anim.rotate_360));
				}
				// Enables the controls now that mCurVideoPosition is valid, with previous and next
				// gated by the position.
				_setClickable();
			}
		});

		// show or hide the shadow views above and below the list while scrolling
		mListAudioList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Idle at the top hides both shadows, and idle at the last item shows only the
				// upper one; idle anywhere else leaves them as the drag set them.
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					if (view.getFirstVisiblePosition() == 0) {
						upView.setVisibility(View.GONE);
						downView.setVisibility(View.GONE);
					} else if (view.getLastVisiblePosition() == view.getCount() - 1) {
						upView.setVisibility(View.VISIBLE);
						downView.setVisibility(View.GONE);
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					upView.setVisibility(View.VISIBLE);
					downView.setVisibility(View.VISIBLE);

					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Started last, after the adapter and listeners exist, because the list fill it posts uses
		// them.
		_asyncLoadAudioList();
		Log.d(TAG, "_initView() end");
	}

	private void initDeviceList() {
		// Clears the known devices, starts a fresh discovery, and installs a callback that feeds
		// each discovered device into MainSlideTabActivity's lists and rebuilds the cast popup.
		Log.d(TAG, "initDeviceList() start");
		tvNames = new ArrayList<String>();
		MainApplication.clearDevices();
		// search the servers in the local network again
		((MainApplication) getApplication()).getApiManager().deviceDiscovery();
		Log.d(TAG,
				"MainSlideTabActivity == null"
						+ (MainSlideTabActivity.mMainSlideTabActivity == null));
		((MainApplication) getApplication())
				.setApiManagerCallback(new EventCallbackAdapter() {
					@Override
					public void onDeviceDiscoveryEcho(DeviceInfo deviceInfo,
							String tag) {
						MainSlideTabActivity.mMainSlideTabActivity
								._addDataToList(deviceInfo, tag);
						// Only the protocol and extra data of the latest echo are kept.
						protocol = deviceInfo.getProtocol();
						ext = deviceInfo.getExt();
						tvNames = MainSlideTabActivity.tagList;
						Log.d(TAG, "tvNames.size:" + tvNames.size());
						initCastScreenView();
					}

					@Override
					public void onConnectEcho(boolean connect) {
						if (connect) {
							Log.d(TAG, "connect   success +++++++++++++++");

						} else {
							Log.d(TAG, "connect   dissuccess ------------");
						}
					}

					@Override
					public void onDisconnect() {
						Log.d(TAG, "onDisconnect   ------------");
					};
				});

		// Runs initCastScreenView at once when no discovery echo has filled tvNames yet, so the
		// popup gets its adapter and the bound TVs before any device answers.
		if (tvNames.size() == 0) {
			initCastScreenView();
		}
		Log.d(TAG, "initDeviceList() end");
	}

	// init the cast screen target list
	private void initCastScreenView() {
		// Each call queries the TVs bound to the user, merges them with the discovered tags, and
		// sets a new adapter and click handler on the popup's list.
		Log.d(TAG, "initCastScreenView() start");
		MsManager msManager = MainApplication.getmMsManager();
		final User user = ((MainApplication) getApplication()).getmUser();
		msManager
				.getPhoneScreenProjectionAsync(user.getUid() + "",
						new HttpAsyncCallback() {
							@Override
							public void onData(final String str) {
								// called on a pool thread
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
								try {
									// The reply is handled on the UI thread because tplist backs
									// mAdapter. Code 0 means message holds a nested JSON string
									// listing the bound TVs; each one is appended to devList, its
									// name to tplist and the pair to tvMap.
									if (!TextUtils.isEmpty(str)) {
										Log.d(TAG, "devList is not empty:"
												+ str);
										JSONObject jsonObject1 = new JSONObject(
												str);
										if (jsonObject1.optInt("code") == 0) {
											String message = jsonObject1
													.optString("message");
											ConnectedInfo connectedInfo = new ConnectedInfo(
													new JSONObject(message));
											for (int i = 0; i < connectedInfo
													.getList().size(); i++) {
												devList.add(connectedInfo
														.getList().get(i));
												tplist.add(connectedInfo
														.getList().get(i)
														.getTvName());
												tvMap.put(
														connectedInfo
																.getList()
																.get(i)
																.getTvName(),
														connectedInfo.getList()
																.get(i));
											}
										}

										// match the discovered devices with the connected ones
										List<String> tagList = MainSlideTabActivity.tagList;
										List<String> ipList = MainSlideTabActivity.ipList;
										// Discovery tags and ipList are parallel lists. A tag
										// containing a bound TV's name marks that device as
										// reachable here: it gets the tag's IP, its name becomes
										// the tag's text before ':', and its state becomes
										// TOGETHER_SAME_NET, which the popup click reads later.
										// Tags that do not contain a given TV name go into tplist,
										// and with no bound TVs every tag does.
										for (int j = 0; j < tagList.size(); j++) {
											String ip = ipList.get(j);
											String mTvName = tagList.get(j);
											if (devList.size() > 0) {
												for (int i = 0; i < devList
														.size(); i++) {
													String tvName = devList
															.get(i)
															.getTvName();
													if (mTvName
															.contains(tvName)) {
														Log.d(TAG,
																"mTvName = "
																		+ mTvName
																		+ "; tvName = "
																		+ tvName);
														devList.get(i)
																.setIntranetIp(
																		ip);
														devList.get(i)
																.setTvName(
																		mTvName.substring(
																				0,
																				tagList.get(
																						j)
																						.indexOf(
																								":")));
														devList.get(i)
																.setState(
																		"TOGETHER_SAME_NET");
													} else {
														tplist.add(mTvName);
													}
												}
											} else if (devList.size() == 0) {
												tplist.add(tagList.get(j));
											}
										}
										// Copying through a HashSet removes duplicate names; their
										// order is not kept.
										Set<String> set = new HashSet<String>(
												tplist);

										tplist.clear();
										tplist.addAll(set);
										// A tag with ':' is then dropped when it contains another
										// entry, so a tag that matched a bound TV appears only
										// under the TV's name; e.g. with 'Hall' and 'Hall:x' only
										// 'Hall' stays. Stepping i back and breaking rechecks the
										// entry that slid into slot i.
										for (int i = 0; i < tplist.size(); i++) {
											for (int j = 0; j < tplist.size(); j++) {
												String tempi = tplist.get(i);
												String tempj = tplist.get(j);
												if (tempi.contains(":")
														&& !tempi.equals(tempj)
														&& tempi
																.contains(tempj)) {
													tplist.remove(tempi);
													i--;
													break;
												}
											}
										}
										// Makes the popup list redraw from tplist.
										mAdapter.notifyDataSetInvalidated();
									} else {
										Log.d(TAG, "devList is empty");
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Log.i(TAG, "error");
								}
									}
								});
							}

							@Override
							public void onError(Exception e) {
								Log.i(TAG, "on error");
								// called on a pool thread
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(AudioListActivity.this,
												"\u65e0\u53ef\u6295\u5c4f\u7684TV\uff01", Toast.LENGTH_SHORT).show();
									}
								});
							}
						});

		// The adapter wraps tplist itself, so later changes to tplist reach the popup when it is
		// notified.
		mAdapter = new ArrayAdapter<String>(AudioListActivity.this,
				R.layout.tv_textview, R.id.TextId, tplist);

		tvListView.setAdapter(mAdapter);
		tvListView.setCacheColorHint(0);
		tvListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Names with ':' are raw discovery tags. The server IP comes from ipList at the
				// tag's index and the server tag from hashMap; then a login broadcast goes out and
				// the app's server address and tag are set before casting. Other names are bound
				// TVs and are handled by their state.
				List<String> ipList = MainSlideTabActivity.ipList;
				Toast.makeText(AudioListActivity.this, "\u6295\u5c4f\u5230\u7535\u89c6",
						Toast.LENGTH_SHORT).show();
				mTvListPopupWindow.dismiss();
				TextView tv = (TextView) view.findViewById(R.id.TextId);
				String tvName = tv.getText().toString();
				choicedTvName = tvName;

				if (tvName.contains(":")) {
					// The discovered tag has the same index in ipList.
					mServerIp = ipList.get(MainSlideTabActivity.tagList.indexOf(tvName));
					String serverTag = MainSlideTabActivity.hashMap
							.get(mServerIp);
					String serTag = serverTag.substring(0,
							serverTag.indexOf("("));
					Log.d(TAG, "mServerIp=" + mServerIp + ">>serverTag="
							+ serverTag + ">>serTag=" + serTag);
					protocol = 1;
					ext = null;
					MainSlideTabActivity.mMainSlideTabActivity
							._sendLoginServerInfoISTouchBroadcast(mServerIp,
									"", protocol, ext, serverTag);

					((MainApplication) getApplication())
							.setmServerAddr(mServerIp);
					((MainApplication) getApplication()).setTag(serverTag);
					// Casting begins: the local position in ms becomes startPosition in seconds
					// for the first playing echo, the state polling starts, and the local player
					// is released after the stream is requested.
					isCastScreenState = true;
					startPosition = intCurPosition / 1000;
					_audioCastScreen(mCurVideoPosition);
					mHandler.post(mGetStateRunnable);
					mImagePlayBtn
							.setBackgroundResource(R.drawable.media_player_pause);
					_stopAudio();
					isPlaying = true;

				} else {
					// Bound TV: its state, set to TOGETHER_SAME_NET by the matching above, decides
					// between streaming over the local network and uploading the file.
					String state = tvMap.get(tvName).getState();
					Log.d(TAG, "state:" + state);
					if (state.equals("TOGETHER_SAME_NET")) {
						mServerIp = tvMap.get(tvName).getIntranetIp();

						String serverTag = MainSlideTabActivity.hashMap
								.get(mServerIp);
						// Without a discovered tag for the device's IP no login can be sent, so
						// only a notice is shown.
						if (serverTag != null && serverTag.length() > 0) {
							String serTag = serverTag.substring(0,
									serverTag.indexOf("("));
							Log.d(TAG, "mServerIp=" + mServerIp
									+ ">>serverTag=" + serverTag + ">>serTag="
									+ serTag);
							protocol = 1;
							ext = null;
							MainSlideTabActivity.mMainSlideTabActivity
									._sendLoginServerInfoISTouchBroadcast(
											mServerIp, "", protocol, ext,
											serverTag);

							((MainApplication) getApplication())
									.setmServerAddr(mServerIp);
							((MainApplication) getApplication())
									.setTag(serverTag);
							isCastScreenState = true;
							startPosition = intCurPosition / 1000;
							_audioCastScreen(mCurVideoPosition);
							mHandler.post(mGetStateRunnable);
							mImagePlayBtn
									.setBackgroundResource(R.drawable.media_player_pause);
							_stopAudio();
							isPlaying = true;
						} else {
							Toast.makeText(AudioListActivity.this,
									"\u7f51\u7edc\u72b6\u6001\u4e0d\u597d\uff0c\u8bf7\u66f4\u6362\u5176\u4ed6\u7f51\u7edc\u518d\u5c1d\u8bd5\uff01",
									Toast.LENGTH_SHORT).show();
						}
					} else if (state.equals("TOGETHER_DIFF_NET")) {
						// For the other states the file is uploaded off the UI thread; uploadFile
						// reports back through haveMessage, and _onMessage then sends the
						// resulting URL to the TV.
						final String filePath = mAudioInfoList.get(
								mCurVideoPosition).getFilePath();
						Log.e("TAG", "path = " + filePath);
						new Thread(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "\u4e0a\u4f20\u97f3\u4e50");
								uploadFile(user.getUid() + "", "audio",
										filePath);
							}
						}).start();

					} else if (state.equals("UNTOGETHER_ONLINE")) {
						final String filePath = mAudioInfoList.get(
								mCurVideoPosition).getFilePath();
						Log.e("TAG", "path = " + filePath);
						new Thread(new Runnable() {
							@Override
							public void run() {
								uploadFile(user.getUid() + "", "audio",
										filePath);
							}
						}).start();
					}
				}

			}
		});
		Log.d(TAG, "initCastScreenView() end");
	}

	/**
	 * upload a local file so that the TV can play it
	 * 
	 * @param filePath
	 * @return
	 */
	public boolean uploadFile(String phoneUid, String type, String filePath) {
		// Posts the file as the multipart field userfile to the upload endpoint, with the uid and
		// type in the query string, and allows 30000 ms to connect and 30000 ms between reads.
		Log.d(TAG, "uploadFile() start");

		HttpClient httpClient = new DefaultHttpClient();

		httpClient.getParams().setParameter("http.connection.timeout", 30000);
		httpClient.getParams().setParameter("http.socket.timeout", 30000);
		String logpath = ConstantValues.MC
				+ "/yst-ms-facade/ms_selfFile_upload?" + "phoneUid="
				+ phoneUid + "&type=" + type;
		HttpPost httpPost = new HttpPost(logpath);

		Log.d(TAG, "\u4e0a\u4f20\u6587\u4ef6\uff1a" + filePath);

		MultipartEntity entity = new MultipartEntity();

		File file = new File(filePath);
		ContentBody cbFile = new FileBody(file);
		entity.addPart("userfile", cbFile);

		httpPost.setEntity(entity);

		try {
			HttpResponse response = httpClient.execute(httpPost);

			Log.d(TAG,
					"uploadFile() response state code = "
							+ response.getStatusLine().getStatusCode());

			// Only HTTP 200 produces UPLOAD_RESULT. A ClientProtocolException produces ERROR.
			// Other replies and I/O failures also produce ERROR. The return value is always false.
			if (response.getStatusLine().getStatusCode() == 200) {
				InputStream is = response.getEntity().getContent();
				String sb = inStream2String(is);
				Log.e(TAG, "upload result = " + sb);
				Log.d(TAG, "uploadFile() upload result = " + sb);
				Message message = Message.obtain();
				message.obj = sb;
				message.what = InsideMessageID.UPLOAD_RESULT;
				haveMessage(message);

			} else {
				Log.d(TAG, "uploadLog() first failed.");
				Message message = Message.obtain();
				message.what = InsideMessageID.ERROR;
				haveMessage(message);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Message message = Message.obtain();
			message.what = InsideMessageID.ERROR;
			haveMessage(message);
		} catch (IOException e) {
			e.printStackTrace();
			Message message = Message.obtain();
			message.what = InsideMessageID.ERROR;
			haveMessage(message);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The connection manager is shut down on every path, which closes the client's
			// connections.
			httpClient.getConnectionManager().shutdown();
		}

		Log.d(TAG, "uploadFile() end.");
		return false;
	}

	/**
	 * Reads the stream to its end in 1024-byte chunks and decodes it with the platform's default
	 * charset; a null stream returns null, which _onMessage treats as a failed cast.
	 */
	private String inStream2String(InputStream is) throws Exception {
		Log.d(TAG, "inStream2String() start.");

		String sb = null;
		if (is != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = is.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}

			sb = new String(baos.toByteArray());
		} else {
			Log.d(TAG, "inStream2String() inputStream is null");
		}

		Log.d(TAG, "inStream2String() end.");
		return sb;
	}

	// send the cast screen message to the TV after a successful upload
	private void sendCaseScreenMessage(Devices devices, String url) {
		// Builds a chat message from the logged-in user to the one device, whose JSON body tells
		// the TV's music player to play url from time 0, and sends it over the shared
		// XmppConnection.
		com.zalritix.msg.xmpp.Message message = new com.zalritix.msg.xmpp.Message();
		User user = ((MainApplication) getApplication()).getmUser();
		ComNode from = new ComNode();
		from.setJid(user.getJid());
		from.setNickname(user.getNickName());
		from.setUid(String.valueOf(user.getUid()));
		message.setFrom(from);

		ComNode[] tos = new ComNode[1];
		ComNode to = new ComNode();
		to.setJid(devices.getjId());
		to.setNickname(devices.getTvName());
		to.setUid(devices.getTvAnonymousUid());
		tos[0] = to;
		message.setTo(tos);
		message.setType(RemoteMutilScreenSender.MESSAGE_TYPE_TO_TV_SCREEN);
		message.setSubject("send photo castScreen message");

		JSONObject body = null;
		try {
			/* Body */
			body = new JSONObject();
			body.put("stype", 2);
			body.put("faceImg", user.getFaceImg());
			body.put("content", "\u672c\u5730\u6587\u4ef6\u6295\u5c4f\uff08\u97f3\u4e50\u6295\u5c4f\uff09");
			body.put("playerType", "music");
			body.put("action", "play");
			body.put("url", url);
			body.put("startTime", 0);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		message.setBody(body.toString());
		XmppConnection xmppConnection = XmppConnection.getInstance();
		xmppConnection.sendMessage(message);
	}

	/**
	 * Builds the cast popup and wires the transport controls, the seek thread and the seek bar;
	 * the popup's list has to exist before initCastScreenView runs.
	 */
	protected void _initAudioView() {
		Log.d(TAG, "_initView() start");
		LayoutInflater inflater = getLayoutInflater();
		View contentView = inflater.inflate(R.layout.activity_tv_list, null);

		contentView.setAlpha(0.9f);
		mTvListPopupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		csLayoutview = (FrameLayout) contentView
				.findViewById(R.id.castscreen);
		tvListView = (ListView) contentView.findViewById(R.id.tvList);
		mButton =(ImageButton) contentView.findViewById(R.id.dismiss_button);
		mButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				csLayoutview.setVisibility(View.GONE);
				mTvListPopupWindow.dismiss();
			}
		});
		mTvListPopupWindow.setFocusable(true);
		tvListView.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mTvListPopupWindow.setBackgroundDrawable(new ColorDrawable(
				android.graphics.Color.TRANSPARENT));
		// third play cast screen btn
		mImageBtnCastscreen = (ImageButton) this
				.findViewById(R.id.imageBtncastscreen);
		mImageBtnCastscreen.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Turning casting off stops the polling and resumes locally at mCurVideoPosition;
				// _startPlayerWindow also clears isCastScreenState, and onPrepared seeks to
				// intCurPosition, which the TV's echoes last set.
				if (isCastScreenState) {
					// stop third play
					mHandler.removeCallbacks(mGetStateRunnable);
					_startPlayerWindow(mCurVideoPosition);
					isCastScreenState = false;
				} else {
					// Turning casting on needs at least one bound TV. The state flips to casting,
					// the local player stops and the popup opens; the TV is chosen in the popup,
					// whose click handler starts the stream.
					if (devList.size() > 0) {
						isCastScreenState = true;
						startPosition = intCurPosition / 1000;
						mHandler.post(mGetStateRunnable);
						mImagePlayBtn
								.setBackgroundResource(R.drawable.media_player_pause);
						_stopAudio();
						isPlaying = true;
						mTvListPopupWindow.showAtLocation(view, Gravity.TOP
								, 0, 150);
						mTvListPopupWindow.showAsDropDown(view);
					} else {
						Toast.makeText(AudioListActivity.this, "\u6ca1\u6709\u5173\u8054\u8bbe\u5907",
								Toast.LENGTH_LONG).show();
					}
				}
				_setClickable();
			}
		});

		// play button
		mImagePlayBtn = (ImageButton) this.findViewById(R.id.imageBtnplay);
		mImagePlayBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// cast screen
				if (isCastScreenState) {
					if (isPlaying) {
						// pause
						apiManager.playerPause();
						circleImage.clearAnimation();
						mImagePlayBtn
								.setBackgroundResource(R.drawable.media_player_play);
						isPlaying = false;
					} else {
						// start
						apiManager.playerStart();
						if (rotateAnimation != null) {
							circleImage.startAnimation(rotateAnimation);
						} else {
							circleImage.setAnimation(AnimationUtils.loadAnimation(
									AudioListActivity.this, R.anim.rotate_360));
						}
						mImagePlayBtn
								.setBackgroundResource(R.drawable.media_player_pause);
						isPlaying = true;
					}
				} else {// normal operation
					if (mMediaPlayer != null) {
						if (mMediaPlayer.isPlaying()) {
							mMediaPlayer.pause();
							circleImage.clearAnimation();
							mImagePlayBtn
									.setBackgroundResource(R.drawable.media_player_play);
						} else {
							mMediaPlayer.start();
							if (rotateAnimation != null) {
								circleImage.startAnimation(rotateAnimation);
							} else {
								circleImage.setAnimation(AnimationUtils.loadAnimation(
										AudioListActivity.this, R.anim.rotate_360));
							}
							mImagePlayBtn
									.setBackgroundResource(R.drawable.media_player_pause);
						}
					}
				}
			}
		});

		// previous button
		mImageBeforeBtn = (ImageButton) this.findViewById(R.id.imageBtnbefore);
		mImageBeforeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both skip buttons release the local player first; _setClickable disables a
				// button at either end of the list, which keeps the index in range.
				_stopAudio();
				mCurVideoPosition--;
				_updateMovieName();
				if (isCastScreenState) {
					_audioCastScreen(mCurVideoPosition);
					mImagePlayBtn
							.setBackgroundResource(R.drawable.media_player_pause);
					isPlaying = true;
				} else {
					_playAudio();
				}
				_setClickable();
			}
		});

		// next button
		mImageNextBtn = (ImageButton) this.findViewById(R.id.imageBtnNext);
		mImageNextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				_stopAudio();
				mCurVideoPosition++;
				_updateMovieName();
				// Resets the remote timing, so the next duration echo redraws the total and the
				// bar restarts at 0.
				if (isCastScreenState) {
					_audioCastScreen(mCurVideoPosition);
					intDuration = 0;
					intCurPosition = 0;
					startPosition = 0;
					mImagePlayBtn
							.setBackgroundResource(R.drawable.media_player_pause);
					isPlaying = true;
					mTextViewVideoCurSize
							.setText(_getVideoTime(intCurPosition));
					mTextViewVideoSize.setText(_getVideoTime(intDuration));
					mSeekBar.setProgress(intCurPosition / 1000);
				} else {
					_playAudio();
				}
				_setClickable();
			}
		});

		mImageBg = (ImageView) this.findViewById(R.id.imageBg);
		mImageBg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the background brings back the bars that HINT_BOTTOM hid, but only while
				// a local player exists.
				if (mMediaPlayer != null) {
					mLayoutBottom.setVisibility(View.VISIBLE);
					mLayoutTop.setVisibility(View.VISIBLE);
					mLayoutMiddle.setVisibility(View.VISIBLE);
				}
			}
		});

		// audio seek thread
		mSeekUpdateThread = new CustomThread() {

			@Override
			protected void _execute() {
				Log.d("lixp", "isCastScreenState = " + isCastScreenState
						+ " , mMediaPlayerState = " + mMediaPlayerState
						+ " , isSeeked = " + isSeeked);
				// On each tick while casting, a pending user seek holds the thread 2000 ms after
				// the TV reports playing, before echoes may move the position again. In local mode
				// the player's position is read unless the user is dragging.
				if (isCastScreenState) {
					// give the remote player time to apply the seek
					if (mMediaPlayerState == 1 && isSeeked) {
						try {
							Thread.currentThread().sleep(2000);
							isSeeked = false;
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				} else {
					// normal operation
					if (mChangeFlag) {
						if (mMediaPlayer != null) {
							intCurPosition = mMediaPlayer.getCurrentPosition();
							// Positions above 3600000 ms (one hour) are taken as 0.
							if (intCurPosition > 3600000) {
								intCurPosition = 0;
							}
						}
					}
				}
				// The bar is set in seconds, and the label goes to the UI through UPDATE_CURTIME;
				// e.g. 125000 ms gives progress 125 and text 02:05.
				mSeekBar.setProgress(intCurPosition / 1000);
				Message message = new Message();
				message.what = InsideMessageID.UPDATE_CURTIME;
				message.obj = _getVideoTime(intCurPosition);
				haveMessage(message);
			}
		};

		mSeekBar = (SeekBar) this.findViewById(R.id.seekBarBtn);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Each progress change writes intCurPosition back in ms, which rounds it down to
				// whole seconds; e.g. progress 125 stores 125000.
				intCurPosition = progress * 1000;
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// cancel thread
				mChangeFlag = false;
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// On release the seconds go to the TV as playerSeek, or to the local player
				// through _seekVideo; mChangeFlag then lets the thread read the player again.
				int pos = seekBar.getProgress(); // get seekbar current
													// position
				seekPosition = pos;
				if (isCastScreenState) {
					isSeeked = true;
					apiManager.playerSeek(seekPosition);
				} else {
					// seek video
					_seekVideo(pos);
				}
				mChangeFlag = true;
			}
		});
		Log.d(TAG, "_initView() end");
	}

	protected void _startPlayerWindow(int position) {
		// Ignores positions outside the list. Otherwise it leaves casting mode and starts a
		// background load whose _playAudio plays mCurVideoPosition; position itself is only
		// range-checked.
		Log.d(TAG, "_startPlayerWindow() start");
		// determine the position
		if (position >= 0 && position < mAudioInfoList.size()) {
			isCastScreenState = false;
			_asyncLoad();
			_updateMovieName();
		} else {
			Log.e(TAG, "_startPlayerWindow() error position = " + position);
		}
		Log.d(TAG, "_startPlayerWindow() end");
	}

	@Override
	protected void _resume() {
		super._resume();
		// Analytics page and event tracking start here and end in _pause and _finish.
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onPageStart(TAG);
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, TAG);
		MobclickAgent.onEventBegin(this, TAG);
		// _pause released the player. It is rebuilt here when not casting, and onPrepared seeks
		// back to intCurPosition.
		if (isPaused) {
			if (!isCastScreenState) {
				_startPlayerWindow(mCurVideoPosition);
			}
			isPaused = false;
		}
		// set the callback back to this activity while casting; otherwise the discovery callback
		// of initDeviceList keeps it until a cast starts
		if (isCastScreenState) {
			apiManager.setCallback(eventCallbackAdapter);
		}
	}

	@Override
	protected void _pause() {
		super._pause();
		MobclickAgent.onPageEnd(TAG);
		MobclickAgent.onPause(this);
		// Releases the local player whenever the screen leaves the foreground; no command is sent
		// to the remote player.
		isPaused = true;
		_stopAudio();
	}

	@Override
	protected void _onMessage(Message msg) {
		// Applies the UI updates that worker threads hand over with haveMessage. what picks the
		// action, and arg1 with arg2 carry timeout notices.
		Log.d(TAG, "_onMessage() start");
		if (msg != null) {
			switch (msg.what) {
			case InsideMessageID.LOADED:
				// The blurred bitmap comes from the worker started in _asyncLoadAudioList.
				musicBackground.setImageBitmap(showBitmap);
				break;
			case InsideMessageID.UPDATE_TOTALTIME:
				// local
				mTextViewVideoSize.setText(_getVideoTime(mVideoSize));
				break;
			case InsideMessageID.UPDATE_CURTIME:
				String time = (String) msg.obj;
				mTextViewVideoCurSize.setText(time);
				break;
			case InsideMessageID.HINT_BOTTOM:
				mLayoutBottom.setVisibility(View.INVISIBLE);
				mLayoutTop.setVisibility(View.INVISIBLE);
				mLayoutMiddle.setVisibility(View.INVISIBLE);
				break;
			case InsideMessageID.UPLOAD_RESULT: // result of the file upload
				String result = (String) msg.obj;
				Log.e(TAG, "onMessage() result \u4e0a\u4f20\u7ed3\u679c\uff1a: " + result);
				if(result == null){
					Toast.makeText(this, "\u6295\u5c4f\u5931\u8d25", Toast.LENGTH_SHORT).show();
					mTvListPopupWindow.dismiss();
					break;
				}
				try {
					JSONObject json = new JSONObject(result);
					int code = json.optInt("code");
					// Code 0 means message holds the URL of the uploaded file, which is sent to
					// the TV chosen in the popup. Other codes and a null body show the failure
					// toast; unparsable JSON is only logged and leaves the popup open.
					if (code == 0) {
						String musicUrl = json.optString("message");
						sendCaseScreenMessage(tvMap.get(choicedTvName), musicUrl);
						mTvListPopupWindow.dismiss();
					} else {
						Toast.makeText(this, "\u6295\u5c4f\u5931\u8d25", Toast.LENGTH_SHORT).show();
						mTvListPopupWindow.dismiss();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case InsideMessageID.ERROR:
				Toast.makeText(this, "\u6295\u5c4f\u5931\u8d25", Toast.LENGTH_SHORT).show();
				mTvListPopupWindow.dismiss();
				break;
			default:
				break;
			}

			// A TIMEOUT in arg1 with HINT_BOTTOM in arg2 hides the bars just like a direct
			// HINT_BOTTOM.
			switch (msg.arg1) {
			case InsideMessageID.TIMEOUT:
				switch (msg.arg2) {
				case InsideMessageID.HINT_BOTTOM:
					mLayoutBottom.setVisibility(View.INVISIBLE);
					mLayoutTop.setVisibility(View.INVISIBLE);
					mLayoutMiddle.setVisibility(View.INVISIBLE);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
		}
		Log.d(TAG, "_onMessage() end");
	}

	// *****************************************
	// ---------------own methods---------------
	// *****************************************

	/**
	 * cast the audio at the given position to the connected screen
	 */
	protected void _audioCastScreen(int position) {
		Log.d(TAG, "_uploadVideo() start.");
		MainApplication mainApplication = (MainApplication) getApplication();
		// Needs a server address set by the popup's login step; without it only a notice is shown.
		if (!StringUtil.isEmpty(mainApplication.getmServerAddr())) {
			if (position >= 0 && mAudioInfoList.size() > position) {
				AudioInfo audioInfo = mAudioInfoList.get(position);
				String filePath = null;
				String artist = null;
				String name = null;
				String album = null;
				if (audioInfo != null) {
					filePath = audioInfo.getFilePath();
					artist = audioInfo.getArtist();
					name = audioInfo.getDisplayName();
					album = audioInfo.getAlbum();
				}
				if (filePath != null && filePath.length() > 0) {
					// get http root path
					String root = HttpService.getRootPath();
					int port = HttpService.getPort();
					String ip = NetUtility.getWifiIp(this);
					// start http service
					int count = 3;
					Log.d(TAG, "lv  root 1 = " + root);
					while (StringUtil.isEmpty(root)) {
						if (count >= 0) {
							if (!_startHttpService()) {
								Log.e(TAG, "_init(): _startNetworkService() http failed");
								_startHttpService();
							}
							root = HttpService.getRootPath();
							Log.d(TAG, "lv  root 2 =  " + root);
							port = HttpService.getPort();
							count--;
						} else {
							root = Environment.getExternalStorageDirectory().toString()
									+ "/";
							port = HttpService.DEFAULT_PORT;
							break;
						}
					}
					if (filePath.startsWith(root)) {
						root = root.replaceAll(" ", "");
						filePath = filePath.replaceFirst(root, "");
						if (root != null && port != -1 && ip != null
								&& ip.length() > 0) {
							// build the http url
							String uploadUrl = "http://" + ip + ":" + port
									+ "/";
							uploadUrl += filePath;
							try {
								uploadUrl = MultimediaUtil._encode(uploadUrl,
										"UTF-8");
							} catch (UnsupportedEncodingException e) {
							}
							uploadUrl = StringUtil.switch2Unicode(uploadUrl);

							// call api; the echoes of the TV's player come to this activity
							apiManager.setCallback(eventCallbackAdapter);
							if (name == null) {
								name = "";
							}
							if (artist == null) {
								artist = "";
							}
							if (album == null) {
								album = "";
							}
							// Start time 0 is passed; the saved position is applied later through
							// startPosition in the playing echo, and runnableTime sends
							// playerStart after 1000 ms.
							apiManager.showAudio(uploadUrl, name, artist, album,
									0, false);
							mHandler.postDelayed(runnableTime, 1000);
							Toast.makeText(
									this,
									getString(R.string.sm_str_online_play_success),
									Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(this,
									getString(R.string.sm_str_online_play_fail),
									Toast.LENGTH_LONG).show();
						}
					} else {
						Toast.makeText(this,
								getString(R.string.sm_str_online_play_fail),
								Toast.LENGTH_LONG).show();
					}
				}
			}
		} else {
			Toast.makeText(this, R.string.str_noconnect_notice,
					Toast.LENGTH_LONG).show();
		}
		Log.d(TAG, "_uploadVideo() end.");
	}

	
	protected boolean _startHttpService() {
		// Counts as started when startService returns a component name; it does not wait for the
		// service to publish its root.
		Log.d(TAG, "_startHttpService() start");
		boolean result = false;
		Intent intent = new Intent(this, HttpService.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (startService(intent) == null) {
			Log.e(TAG, "_startHttpService() failed!");
		} else {
			result = true;
		}
		Log.d(TAG, "_startHttpService() end");
		return result;
	}

	/**
	 * audio list
	 */
	protected void _updateAudioList() {
		// Runs on the UI thread through runnableAudio. It rebuilds mAudioInfoList from mCursor,
		// one AudioInfo per row with every field read as a string, then closes the cursor; a null
		// or empty cursor leaves the list empty.
		Log.d(TAG, "_updateAudioList() start");
		mAudioInfoList.clear();
		if (mCursor != null && mCursor.getCount() > 0) {
			int idIndex = mCursor.getColumnIndexOrThrow(Media._ID);
			int displayNameIndex = mCursor
					.getColumnIndexOrThrow(Media.DISPLAY_NAME);
			int path = mCursor.getColumnIndexOrThrow(Media.DATA);
			int duration = mCursor.getColumnIndexOrThrow(Media.DURATION);
			int artist = mCursor.getColumnIndexOrThrow(Media.ARTIST);
			int album = mCursor.getColumnIndexOrThrow(Media.ALBUM);
			int album_id = mCursor.getColumnIndexOrThrow(Media.ALBUM_ID);
			int date_added = mCursor.getColumnIndexOrThrow(Media.DATE_ADDED);
			int size = mCursor.getColumnIndexOrThrow(Media.SIZE);

			mCursor.moveToFirst();
			do {
				AudioInfo audioInfo = new AudioInfo();
				audioInfo.setId(mCursor.getString(idIndex));
				audioInfo.setFilePath(mCursor.getString(path));
				audioInfo.setDisplayName(mCursor.getString(displayNameIndex));
				audioInfo.setArtist(mCursor.getString(artist));
				audioInfo.setDuration(mCursor.getString(duration));
				audioInfo.setSize(mCursor.getString(size));
				audioInfo.setAlbum(mCursor.getString(album));
				audioInfo.setAlbumId(mCursor.getString(album_id));
				audioInfo.setDateAdd(mCursor.getString(date_added));

				mAudioInfoList.add(audioInfo);
			} while (mCursor.moveToNext());
			if (mCursor != null && !mCursor.isClosed())
				mCursor.close();
			// update listview
			mListAudioList.setAdapter(mAudioInfoAdapter);
		} else if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
		Log.d(TAG, "_updateAudioList() end");
	}

	protected void _asyncLoadAudioList() {
		// Queries external audio sorted by title key on the calling thread, blurs the background
		// on a worker that reports LOADED, and posts runnableAudio 10 ms later to fill the list.
		Log.d(TAG, "_asyncLoadAudioList() start");
		String[] columns = { Audio.Media.TITLE, Audio.Media.DURATION,
				Audio.Media.ARTIST, Audio.Media._ID, Audio.Media.DISPLAY_NAME,
				Audio.Media.DATA, Audio.Media.ALBUM, Audio.Media.ALBUM_ID,
				Audio.Media.DATE_ADDED, Audio.Media.SIZE };
		mCursor = this.getContentResolver().query(
				Audio.Media.EXTERNAL_CONTENT_URI, columns, null, null,
				MediaStore.Audio.Media.TITLE_KEY);

		new Thread(new Runnable() {
			@Override
			public void run() {
				// blurred background image
				InputStream is = getResources().openRawResource(
						R.drawable.image_music_bg);
				Bitmap bkg = BitmapFactory.decodeStream(is);
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// Uses UiUtil.sysblur above API level 16 and UiUtil.fastblur otherwise, both
				// called with 25.
				if (Build.VERSION.SDK_INT > 16) {
					showBitmap = UiUtil.sysblur(AudioListActivity.this, bkg, 25);
				} else {
					showBitmap = UiUtil.fastblur(AudioListActivity.this, bkg, 25);
				}
				Message message = new Message();
				message.what = InsideMessageID.LOADED;
				haveMessage(message);
			}
		}).start();
		mHandler.postDelayed(runnableAudio, 10);
		Log.d(TAG, "_asyncLoadAudioList() end");
	}

	@Override
	protected void _finish() {
		// Removes every handler callback this screen posts so none runs after closing, then stops
		// the seek thread and releases the player.
		super._finish();
		mHandler.removeCallbacks(runnableAudio);
		mHandler.removeCallbacks(runnableTime);
		mHandler.removeCallbacks(mGetStateRunnable);
		MobclickAgent.onEventEnd(this, TAG);
		Log.d(TAG, "_finish() start");
		// cancel the update thread
		if (mSeekUpdateThread != null) {
			mSeekUpdateThread.stopThread();
		}
		// stop audio
		_stopAudio();

		Log.d(TAG, "_finish() end");
	}

	@Override
	protected boolean _onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		// Back stops the seek thread. While casting it only leaves cast mode, which also ends the
		// polling at its next run, and sends nothing to the TV; otherwise it releases the local
		// player. The window then closes, and the key still goes to the base class.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mSeekUpdateThread != null) {
				mSeekUpdateThread.stopThread();
			}
			if (isCastScreenState) {
				// stop third play
				isCastScreenState = false;
			} else {
				_stopAudio();
			}
			_closeWindow(R.anim.sm_mainmenu_window_show_in,
					R.anim.sm_mainmenu_window_show_out);
			break;
		default:
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return super._onKeyDown(keyCode, event);
	}

	/**
	 * Posted 1000 ms after showAudio to start the TV's player.
	 */
	Runnable runnableTime = new Runnable() {
		@Override
		public void run() {
			apiManager.playerStart();
		}
	};
	/**
	 * Posted by _asyncLoadAudioList so the list is built on the UI thread.
	 */
	Runnable runnableAudio = new Runnable() {
		@Override
		public void run() {
			_updateAudioList();
		}
	};

	/**
	 * message
	 */
	protected class InsideMessageID {

		/**
		 * what codes exchanged between haveMessage and _onMessage; TIMEOUT is read from arg1, and
		 * HINT_BOTTOM is also read from arg2.
		 */
		public static final int TIMEOUT = 1;
		public static final int LOADED = 2;
		public static final int UPDATE = 3;
		public static final int PLAY_START = 4;
		public static final int UPDATE_TOTALTIME = 5;
		public static final int UPDATE_CURTIME = 6;
		public static final int HINT_BOTTOM = 7;
		public static final int UPLOAD_RESULT = 8;
		public static final int ERROR = 9;
	}

	/**
	 * get audio file upload time
	 * 
	 * @param path
	 *            the audio file path
	 * @return upload time
	 */
	protected String _getAudioUploadTime(String path) {
		// Formats the file's last-modified time; File.lastModified gives 0 for a missing file,
		// which formats as the epoch in local time.
		Log.d(TAG, "_getAudioUploadTime() start");
		File f = new File(path);
		Date date = new Date(f.lastModified());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(date);
		Log.d(TAG, "_getAudioUploadTime() end");
		return time;
	}

	/**
	 * update the audio name
	 */
	protected void _updateMovieName() {
		// For a valid index it updates strCurName and the title. In local mode it also resets the
		// bar and both labels to 00:00, while casting leaves them to the TV's echoes.
		Log.d(TAG, "_updataMovieName() start");
		if ((mCurVideoPosition >= 0) && (mCurVideoPosition < mAudioInfoList
				.size())) {
			strCurName = mAudioInfoList.get(mCurVideoPosition).getDisplayName()
					.toString();
			audioTitle.setText(mAudioInfoList.get(mCurVideoPosition)
					.getDisplayName()
					+ "-"
					+ mAudioInfoList.get(mCurVideoPosition).getArtist());
		}
		if (false == isCastScreenState) {
			mSeekBar.setProgress(0);
			mTextViewVideoSize.setText(_getVideoTime(0));
			mTextViewVideoCurSize.setText(_getVideoTime(0));
		}
		Log.d(TAG, "_updataMovieName() end");
	}

	/**
	 * play audio
	 */
	protected void _playAudio() {

		// Reuses or creates the player, resets it, and prepares it synchronously on the calling
		// thread; prepare failures are only logged and leave the controls as they were.
		Log.d(TAG, "_playAudio() start");
		if (mCurVideoPosition >= 0 && mAudioInfoList.size() > mCurVideoPosition) {
			if (mMediaPlayer == null) {
				mMediaPlayer = new MediaPlayer();
			}
			mMediaPlayer.reset();
			mMediaPlayer
					.setOnCompletionListener(new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							mCurVideoPosition++;
							// After the last track the index equals the list size, so both calls
							// see it out of range and nothing plays; the window then closes.
							if (mCurVideoPosition == mAudioInfoList.size()) {
								_updateMovieName();
								_playAudio();
								_closeWindow(false);
							} else {
								_updateMovieName();
								_playAudio();
							}
						}
					});
			mMediaPlayer.setOnPreparedListener(new OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// update play button backgroud
					mImagePlayBtn
							.setBackgroundResource(R.drawable.media_player_pause);
					// set size, update seekbar max
					mVideoSize = mp.getDuration();
					mSeekBar.setMax(mVideoSize / 1000);
					Message msg = new Message();
					msg.what = InsideMessageID.UPDATE_TOTALTIME;
					haveMessage(msg);
					// Resumes from intCurPosition when it is positive, as after _resume or after
					// leaving cast mode.
					if (intCurPosition > 0) {
						mp.seekTo(intCurPosition);
					}
					mp.start();
					// start seekbar thread
					if ((mSeekUpdateThread != null)
							&& !mSeekUpdateThread.getFlag()) {
						mSeekUpdateThread.startThread(SEEK_UPDATE_TIME);
					}
					mChangeFlag = true;
					_setClickable();
				}
			});

			try {
				mMediaPlayer.setDataSource(mAudioInfoList
						.get(mCurVideoPosition).getFilePath());
				mMediaPlayer.prepare();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Log.d(TAG, "_playAudio() end");
	}

	/**
	 * stop audio
	 */
	protected void _stopAudio() {
		Log.d(TAG, "_stopAudio() start");
		// Clears mChangeFlag first so the seek thread stops reading the player before it is
		// released; with no player there is nothing else to do.
		mChangeFlag = false;
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		Log.d(TAG, "_stopAudio() end");
	}

	/**
	 * async load audio file
	 */
	protected void _asyncLoad() {
		Log.d(TAG, "_asyncLoad() start");
		// A one-shot BaseThread: _done plays the current track and stops the thread, and an
		// interruption releases the player.
		mLoadThread = new BaseThread(0) {
			@Override
			protected void _init() {

			}

			@Override
			protected void _finish() {

			}

			@Override
			protected void _done() {
				_playAudio();
				stop();
			}

			@Override
			protected void _interrupted() {
				_stopAudio();
			}
		};
		// MAX_PRIORITY / 2 is 10 / 2 = 5, the same as Thread.NORM_PRIORITY.
		mLoadThread.setPriority(Thread.MAX_PRIORITY / 2);
		mLoadThread.start();
		Log.d(TAG, "_asyncLoad() end");
	}

	protected void _seekVideo(int pos) {
		Log.d(TAG, "_seekVideo() start");
		// pos is in seconds. At or past the last whole second it seeks to one second before the
		// end; e.g. a 213500 ms track with pos 213 seeks to 212500.
		if (pos < (mVideoSize / 1000)) {
			mMediaPlayer.seekTo(pos * 1000);
		} else {
			mMediaPlayer.seekTo(mVideoSize - 1000);
		}
		Log.d(TAG, "_seekVideo() end");
	}

	protected void _setNoClickable() {
		// Shows the play icon and disables play, skip and seek until _setClickable runs after a
		// track is picked.
		Log.d(TAG, "_setNoClickable() start");
		mImagePlayBtn.setBackgroundResource(R.drawable.media_player_play);
		mImageBeforeBtn.setBackgroundResource(R.drawable.media_player_before);
		mImageNextBtn.setBackgroundResource(R.drawable.media_player_next);
		mImagePlayBtn.setClickable(false);
		mImageBeforeBtn.setClickable(false);
		mImageNextBtn.setClickable(false);
		mSeekBar.setEnabled(false);
		Log.d(TAG, "_setNoClickable() end");
	}

	protected void _setClickable() {
		Log.d(TAG, "_setClickable() start");
		// Enables play and seek. The skip buttons follow the index: a single track disables both,
		// the first track disables previous, and the last disables next.
		mImagePlayBtn.setClickable(true);
		mSeekBar.setEnabled(true);
		// before next
		if (mCurVideoPosition == 0 && mAudioInfoList.size() == 1) {
			mImageBeforeBtn.setBackgroundResource(R.drawable.media_player_before);
			mImageNextBtn.setBackgroundResource(R.drawable.media_player_next);
			mImageBeforeBtn.setClickable(false);
			mImageNextBtn.setClickable(false);
		} else if (mCurVideoPosition == 0) {
			mImageBeforeBtn.setBackgroundResource(R.drawable.media_player_before);
			mImageNextBtn.setBackgroundResource(R.drawable.media_player_next);
			mImageBeforeBtn.setClickable(false);
			mImageNextBtn.setClickable(true);
		} else if (mCurVideoPosition == mAudioInfoList.size() - 1) {
			mImageBeforeBtn.setBackgroundResource(R.drawable.media_player_before);
			mImageNextBtn.setBackgroundResource(R.drawable.media_player_next);
			mImageBeforeBtn.setClickable(true);
			mImageNextBtn.setClickable(false);
		} else {
			mImageBeforeBtn.setBackgroundResource(R.drawable.media_player_before);
			mImageNextBtn.setBackgroundResource(R.drawable.media_player_next);
			mImageBeforeBtn.setClickable(true);
			mImageNextBtn.setClickable(true);
		}
		Log.d(TAG, "_setClickable() end");
	}

	protected String _getVideoTime(int position) {
		Log.d(TAG, "_getVideoTime() start position =" + position);
		// Turns milliseconds into minutes:seconds with two-digit padding, and hours stay in the
		// minutes; e.g. 3725000 gives 62:05.
		int i = position / 1000;
		int h = i / 60;
		int l = i % 60;
		Log.d(TAG, "_getVideoTime() end");
		return String.format("%02d:%02d", h, l);
	}

	protected Bitmap _getVideoThum(String path) {
		// Makes a mini-kind video thumbnail for path and scales it to 185 by 154 pixels.
		return ThumbnailUtils.extractThumbnail(
				ThumbnailUtils.createVideoThumbnail(path,
						Thumbnails.MINI_KIND), 185, 154);
	}

}
