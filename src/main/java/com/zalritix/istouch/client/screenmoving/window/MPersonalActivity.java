package com.zalritix.istouch.client.screenmoving.window;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.CollectionData;
import com.zalritix.istouch.client.screenmoving.data.WatchedData;
import com.zalritix.istouch.client.screenmoving.entity.AnonymousUser;
import com.zalritix.istouch.client.screenmoving.entity.MessageItem;
import com.zalritix.istouch.client.screenmoving.entity.ServiceAddress;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.UserInfo;
import com.zalritix.istouch.client.screenmoving.utils.image.ImageTools;
import com.zalritix.istouch.client.screenmoving.window.view.RefreshScrollView;
import com.zalritix.istouch.client.screenmoving.xmpp.XmppConnection;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ResourceAsColor") 
public class MPersonalActivity extends ISTouchWindowAdapter{
	
	private static final String TAG = MPersonalActivity.class.getSimpleName();
	
	//页面布局
	private RefreshScrollView mScrollViewTop;
	private RelativeLayout mPersonalDetail,
	topview , mPersonalInfo ;
	private TextView mLogin, mNickname, mRegister;
	private TextView collect_list_null,browse_list_null;   //浏览， 收藏的条目为空
	private TextView phoneNoTextView;
	private TextView nickNameView;
	private ImageView mImageIcon, mMessageIcon, mArrowBottom,topcircle;
	private HorizontalScrollView horizontalScrollBrowses, horizontalScrollCollects;
	private LinearLayout layoutBrowses, layoutCollects;
	//我的应用列表
	private LinearLayout mFriend, mBrowse, mCollect, 
		mTouping, mMessage, mSetting,nickLayout,
		sheBei,erWeiMa;
	private Button mExitApp;
	private float scale;
	private int mScrollY;
	private ImageLoader imageLoader;
	
	//浏览， 收藏标记
	private static final int BROWSE_TYPE = 1;
	private static final int COLLECT_TYPE = 2;
	private BasePreferences bf = new BasePreferences(this);
	private boolean isLogin;
	private User mUser;
	private int USER_LOGIN = 200;// 登陆返回值
	private int USER_INFO = 202; //头像、昵称返回值
	
	//最近浏览数据
	private List<WatchedData> watchedDatas = new ArrayList<WatchedData>();
	//我的收藏
	private List<CollectionData> collectionDatas = new ArrayList<CollectionData>();
	public static MPersonalActivity mp = null;
	private int rawTopHeight; //记录原始topview的高度
	private TextView mNewMessage;
	private FrameLayout mMessageIconLayout;
	private int newMessageNum = 0;
	
	//消息id
	private class WindowMessageID {
		private static final int GET_USER_INFO = 1;
		private static final int GET_DOING_SUCCESS = 2;
		private static final int GET_MESSAGE_SUCCESS = 3;
		private static final int ERROR = 4;
	}
	
    @Override
    protected void _init(Bundle savedInstanceState) {
    	Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
        scale = this.getResources().getDisplayMetrics().density;
        isLogin = bf.getBooleanData("isLogin");
        initView();
        initData();
        MainSlideTabActivity.IDataPersonalChange iDpc = new MainSlideTabActivity.IDataPersonalChange() {
			@Override
			public void _dataPersonalChange() {
				MPersonalActivity.this.refresh();
			}
		};
		MainSlideTabActivity.setOnDataPersonalChangeListener(iDpc);
		mp = MPersonalActivity.this;
		Log.d(TAG, "_init() end");
	}
    
    private void initData() {
    	Log.d(TAG,"initData() start");
    	MainApplication application = (MainApplication) this.getApplicationContext();
		imageLoader = application.ImageLoaderGetInstance();
		if(isLogin) {
			mLogin.setVisibility(View.GONE);
			mRegister.setVisibility(View.GONE);
			mNickname.setVisibility(View.VISIBLE);
			mArrowBottom.setVisibility(View.VISIBLE);
			mUser = User.find(bf.getLongData("userId"));
			Log.d(TAG, "mUser == null" + (mUser == null) );
			if(mUser != null) {
				String nick = mUser.getNickName();
				String iconUrl = mUser.getFaceImg();
				String phoneNo = mUser.getPhoneNo();
				mNickname.setText(nick);
				nickNameView.setText(nick);
				phoneNoTextView.setText(phoneNo);
				imageLoader.displayImage(iconUrl, mImageIcon, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						mImageIcon.setDrawingCacheEnabled(true);
	            		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m_head_icon);
	            		Bitmap bt = ImageTools.toRoundBitmap(bitmap, scale);
	            		mImageIcon.setImageBitmap(bt);
	            		mImageIcon.setDrawingCacheEnabled(false);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						mImageIcon.setDrawingCacheEnabled(true);
	            		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m_head_icon);
	            		Bitmap bt = ImageTools.toRoundBitmap(bitmap, scale);
	            		mImageIcon.setImageBitmap(bt);
	            		mImageIcon.setDrawingCacheEnabled(false);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						mImageIcon.setDrawingCacheEnabled(true);
	            		Bitmap bitmap;
	            		if(loadedImage == null) {
	            			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m_head_icon);
	            		} else {
	            			bitmap = loadedImage;
	            		}
	            		Bitmap bt = ImageTools.toRoundBitmap(bitmap, scale);
	            		mImageIcon.setImageBitmap(bt);
	            		mImageIcon.setDrawingCacheEnabled(false);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
				//获取消息列表
        		getMessageList(mUser.getUid()+"", 1, 10);
			} else {
				Toast.makeText(this, "获取用户信息失败！！", Toast.LENGTH_SHORT).show();
			}
		} else {
			mLogin.setVisibility(View.VISIBLE);
			mRegister.setVisibility(View.VISIBLE);
			mNickname.setVisibility(View.GONE);
			mArrowBottom.setVisibility(View.GONE);
		}
		//获取最近浏览、我的收藏数据
		getPersonalActionRecord();
    	Log.d(TAG,"initData() end");
	}
    
    @Override
	protected void _onMessage(Message msg) {
    	Log.d(TAG, "_onMessage() start");
    	if (msg != null) {
			switch (msg.what) {
			case WindowMessageID.GET_USER_INFO:
				int code = msg.arg1;
				if(code==0){
					UserInfo.getInstance().setUser(mUser);
					UserInfo.getInstance().setUserLogin(true);
					bf.setStringData("userNick", mUser.getNickName());
		            bf.setStringData("userIcon", mUser.getFaceImg());
		            watchedDatas.clear();
		    		collectionDatas.clear();
					initData();
				}else{
					UserInfo.getInstance().setUserLogin(false);
				}
				break;
			case WindowMessageID.GET_DOING_SUCCESS:	
				_stopLoadingDialog();
				watchedDatas = (List<WatchedData>) ((Object[]) msg.obj)[0];
				collectionDatas = (List<CollectionData>) ((Object[]) msg.obj)[1];
				if(watchedDatas.size() > 0) {
					//更新最近浏览动态
					layoutBrowses.removeAllViewsInLayout();
					setBrowseListData(watchedDatas);
					browse_list_null.setVisibility(View.GONE);
				} else {
					layoutBrowses.removeAllViews();
					browse_list_null.setVisibility(View.VISIBLE);
				}
				if(collectionDatas.size() > 0) {
					//更新我的收藏
					layoutCollects.removeAllViewsInLayout();
					setCollectionListData(collectionDatas);
					collect_list_null.setVisibility(View.GONE);
				} else {
					layoutCollects.removeAllViews();
					collect_list_null.setVisibility(View.VISIBLE);
				}
				break;
			case WindowMessageID.GET_MESSAGE_SUCCESS:
				int newMessageNum = (Integer)msg.obj;
				//头像旁边的小红点提示
            	if(newMessageNum > 0 && bf.getBooleanData("isLogin")) {
            		//头像旁边有新消息提示
            		mMessageIcon.setVisibility(View.GONE);
            		mMessageIconLayout.setVisibility(View.VISIBLE);
            		if(newMessageNum > 10) {
            			mNewMessage.setText("10+");
            		} else {
            			mNewMessage.setText(newMessageNum + "");
            		}
            	} else {
            		mMessageIcon.setVisibility(View.VISIBLE);
            		mMessageIconLayout.setVisibility(View.GONE);
            		ImageView messgeImage = (ImageView)findViewById(R.id.messgeImage);
        			FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        			layout.setMargins(0, 0, 0, 0);
        			messgeImage.setLayoutParams(layout);
            	}
				break;
			case WindowMessageID.ERROR:	
				Toast.makeText(this, this.getString(R.string.str_data_loading_error), Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
    	Log.d(TAG, "_onMessage() start");
	}
    
    public void refresh() {
    	isLogin = bf.getBooleanData("isLogin");
    	initView();
		watchedDatas.clear();
		collectionDatas.clear();
		initData();
    }
    
    
    public void refreshWatch() {
    	isLogin = bf.getBooleanData("isLogin");
		watchedDatas.clear();
		collectionDatas.clear();
		getPersonalActionRecord();
		if(isLogin && mUser != null) {
			//获取消息列表
    		getMessageList(mUser.getUid()+"", 1, 10);
		}
    }
    
    private void initView() {
        Log.d(TAG, "initView() start");
        //页面布局
        setContentView(R.layout.mine);
        
        findViewById();
        
        setListener();
        
        mImageIcon.setDrawingCacheEnabled(true);
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.m_head_icon);
		Bitmap bt = ImageTools.toRoundBitmap(bitmap, scale);
		mImageIcon.setImageBitmap(bt);
		mImageIcon.setDrawingCacheEnabled(false);
        
		// 是否显示个人信息
		boolean showPersonDetail = bf.getBooleanData("showPersonDetail");
		if (isLogin) {
			if (showPersonDetail) {
				mPersonalDetail.setVisibility(View.VISIBLE);
				mPersonalInfo.setVisibility(View.GONE);
			} else {
				mPersonalDetail.setVisibility(View.GONE);
				mPersonalInfo.setVisibility(View.VISIBLE);
			}
		} else {
			mPersonalDetail.setVisibility(View.VISIBLE);
			mPersonalInfo.setVisibility(View.GONE);
		}
		
		Log.d(TAG, "initView() end");
    }
    
	// 获取页面控件的实例
	private void findViewById() {
		Log.d(TAG, "findViewById() start");
		mScrollViewTop = (RefreshScrollView) findViewById(R.id.scrollTop);
		topcircle = (ImageView)findViewById(R.id.top_circle);
		mPersonalDetail = (RelativeLayout) findViewById(R.id.mine_detail);
		mPersonalInfo = (RelativeLayout) findViewById(R.id.mine_info);
		topview = (RelativeLayout)findViewById(R.id.top);
		mLogin = (TextView) findViewById(R.id.userLogin);
		mRegister = (TextView) findViewById(R.id.userRegister);
		mNickname = (TextView) findViewById(R.id.m_nickname);
		mImageIcon = (ImageView) findViewById(R.id.headIcon);
		mMessageIcon = (ImageView)findViewById(R.id.messgeIcon);
		mMessageIconLayout = (FrameLayout)findViewById(R.id.messgeIconLayout);
		mArrowBottom = (ImageView) findViewById(R.id.m_arrow_bottom);
		mNewMessage = (TextView)findViewById(R.id.m_new_message);
		collect_list_null = (TextView)findViewById(R.id.collect_list_null);
		browse_list_null = (TextView)findViewById(R.id.browse_list_null);
		//浏览模块
		horizontalScrollBrowses = (HorizontalScrollView) findViewById(R.id.horizontalScrollBrowses);
		layoutBrowses = (LinearLayout) findViewById(R.id.layoutBrowses);
		//收藏模块
		horizontalScrollCollects = (HorizontalScrollView) findViewById(R.id.horizontalScrollCollects);
		layoutCollects = (LinearLayout) findViewById(R.id.layoutCollects);
		// 我的应用
		mFriend = (LinearLayout) findViewById(R.id.m_friend);
		mBrowse = (LinearLayout) findViewById(R.id.m_browse_list);
		mCollect = (LinearLayout) findViewById(R.id.m_collection_list);

		mTouping = (LinearLayout) findViewById(R.id.m_cast_screen);

		mMessage = (LinearLayout) findViewById(R.id.m_message);

		mSetting = (LinearLayout) findViewById(R.id.m_setting);
		//我的信息
		phoneNoTextView = (TextView)findViewById(R.id.mine_info_phone);
		nickNameView = (TextView)findViewById(R.id.mine_info_nick);
		nickLayout = (LinearLayout)findViewById(R.id.info_nickname);
		
		sheBei = (LinearLayout)findViewById(R.id.info_guanlianshebei);
		
		erWeiMa = (LinearLayout)findViewById(R.id.info_erweima);
		
		mExitApp = (Button) findViewById(R.id.exitApp);
		Log.d(TAG, "findViewById() end");
	}
	// 设置点击监听
	private void setListener() {
		Log.d(TAG, "setListener() start");
		mLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MPersonalActivity.this, MLoginActivity.class);
				intent.putExtra("activity", "MPersonalActivity");
				MPersonalActivity.this.getParent().startActivityForResult(intent, USER_LOGIN);
			}
		});

		mRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MPersonalActivity.this, MRegisterActivity.class));
			}
		});

		mImageIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isLogin) {
					Intent intent = new Intent(MPersonalActivity.this, MSetIconActivity.class);
					intent.putExtra("nickName", mNickname.getText());
					String headIconUrl = "";
					if(mUser != null) {
						headIconUrl = mUser.getFaceImg();
					}
					intent.putExtra("headIconUrl", headIconUrl);
					intent.putExtra("activityName", "MPersonInfoActivity");
					MPersonalActivity.this.getParent().startActivityForResult(intent, USER_INFO);
				} else {
					Toast.makeText(MPersonalActivity.this, R.string.no_login_tip, Toast.LENGTH_SHORT).show();
				}
			}
		});

		mScrollViewTop.setOnScrollListener(new RefreshScrollView.OnScrollListener() {

			@Override
			public void onScroll(int scrollY) {
				
				Log.i(TAG,"onScroll() scrollY = " + scrollY);
				mScrollY = scrollY;
				if (scrollY < 0 && bf.getBooleanData("isLogin")) {
					int scrollYdp = (int) (-scrollY / scale + 0.5f);
					Log.d(TAG,"scrollYdp = " + scrollYdp);
					int circleHeight = topcircle.getMeasuredHeight();
					Log.d(TAG,"circleHeight() = " + circleHeight);
					if (scrollYdp > 0 ) {
						topcircle.setVisibility(View.VISIBLE);
						int scrollYpx = (int) (60 * scale + 0.5f);
						RelativeLayout.LayoutParams rparams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rawTopHeight + scrollYpx);
						topview.setLayoutParams(rparams);
					}
				}
			}

			@Override
			public void onScrollEnd() {
				Log.d(TAG,"onScrollEnd()");
				if (mScrollY == 0 && bf.getBooleanData("isLogin")) {
					topcircle.setVisibility(View.GONE);
					RelativeLayout.LayoutParams rparams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, rawTopHeight);
					topview.setLayoutParams(rparams);
					boolean showPersonDetail = false;
					if (mPersonalDetail.getVisibility() == View.VISIBLE) {
						mPersonalDetail.setVisibility(View.GONE);
						mPersonalInfo.setVisibility(View.VISIBLE);
						showPersonDetail = false;
					} else {
						mPersonalDetail.setVisibility(View.VISIBLE);
						mPersonalInfo.setVisibility(View.GONE);
						showPersonDetail = true;
					}
					bf.setBooleanData("showPersonDetail", showPersonDetail);
				}
			}

		});

		mExitApp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Log.d(TAG,"用户退出登录");
				//xml转view对象
		        View customview = getLayoutInflater().inflate(R.layout.dialog_exit_login, null);
			    // 把自定义的View设置dialog里面去        
		        AlertDialog.Builder builder = new AlertDialog.Builder(MPersonalActivity.this);
			    builder.setView(customview);
			    final AlertDialog dialog = builder.create();
			    dialog.show();
			    //走到这你的dialog已经自动帮你show出来 
			    final Button confirm = (Button) customview.findViewById(R.id.confirm_button);
	            confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					    //保存用户退出登陆状态
	            		BasePreferences preferences = new BasePreferences(MPersonalActivity.this);
						preferences.setBooleanData("isLogin", false);
						preferences.setLongData("uid", MainApplication.getaUid());
						preferences.setStringData("sk", UserInfo.getInstance().getaUser().getSk());
						//断开xmpp连接
						XmppConnection.getInstance().disConnect();
						//关闭消息管理
						((MainApplication)getApplication()).stopYsMessage();
						
						AnonymousUser aUser = UserInfo.getInstance().getaUser();
						User user = new User();
						user.setUid(aUser.getUid());
						user.setJid(aUser.getJid());
						user.setSk(aUser.getSk());
						user.setXmppCode(aUser.getXmppCode());
						
						List<ServiceAddress> serviceAddrs=new ArrayList<ServiceAddress>();
						List<AnonymousUser.ServiceAddress> serviceAddress=aUser.getServiceAddrs();
						for (AnonymousUser.ServiceAddress add : serviceAddress) {
							int serviceType=add.serviceType;
							String serviceAddr=add.serviceAddr;
							ServiceAddress address=new ServiceAddress(serviceType, serviceAddr);
							serviceAddrs.add(address);
						}
						user.setServiceAddrs(serviceAddrs);
						UserInfo.getInstance().setUser(user);
					    bf.setBooleanData("showPersonDetail", true); 
						refresh();
					    dialog.dismiss();
					}
				});
	            
	            final Button cancel = (Button) customview.findViewById(R.id.cancel_button);
	            cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				
			}
		});
		Log.d(TAG, "setListener() end");
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
           super.onWindowFocusChanged(hasFocus);
           if(hasFocus)
           {
               //获取组件的高度
        	   int topViewHeight = topview.getMeasuredHeight();
        	   rawTopHeight = topViewHeight;
               Log.v(TAG,"topViewHeight() = " + topViewHeight);
           }
    }
	
	// 设置点击监听
	public void functionLayout(View view) {
		Log.d(TAG, "functionLayout() start");
		int id = view.getId();

		Intent intent = new Intent();
		switch (id) {
		// 我的应用
		case R.id.m_friend:
			if (isLogin) {
				intent.setClass(MPersonalActivity.this, FriendListActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_login_tip, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.m_browse_list:
			intent.setClass(MPersonalActivity.this, BrowseHistoryTaipanActivity.class);
			Long uid1 = bf.getLongData("uid");
			intent.putExtra("isOther", false);
			intent.putExtra("uid", uid1);
			startActivity(intent);
			break;
		case R.id.m_collection_list:
			intent.setClass(MPersonalActivity.this, CollectionActivity.class);
			Long uid = bf.getLongData("uid");
			intent.putExtra("isOther", false);
			intent.putExtra("uid", uid);
			startActivity(intent);
			break;
		case R.id.m_cast_screen:
			if (isLogin) {
				intent.setClass(MPersonalActivity.this, LocalCastScreenWindow.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_login_tip, Toast.LENGTH_SHORT).show();
			}
			break;

		case R.id.m_message:
			if (isLogin) {
				intent.setClass(MPersonalActivity.this, MessageNotifyActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_login_tip, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.m_setting:
			if (isLogin) {
				intent.setClass(MPersonalActivity.this, SetActivity.class);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_login_tip, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.info_nickname:
			intent.setClass(MPersonalActivity.this, UserEditNickActivity.class);
			intent.putExtra("nickname",nickNameView.getText());
			startActivity(intent);
			break;
			
		case R.id.info_guanlianshebei:
			intent.setClass(MPersonalActivity.this, ConnectedDevicesActivity.class);
			startActivity(intent);
			break;
			
		case R.id.info_erweima:
			intent.setClass(MPersonalActivity.this, UserErWeiMaActivity.class);
			startActivity(intent);
			break;
		}
		Log.d(TAG, "functionLayout() end");
	}
	
	// 获得用户最近浏览历史和收藏信息
	private void getPersonalActionRecord() {
		Log.d(TAG, "getPersonalActionRecord() start");
		String url = ConstantValues.getInstance(MPersonalActivity.this).getGET_PERSONAL_NATRUL();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasePreferences pre = new BasePreferences(MPersonalActivity.this);
		long uid = pre.getLongData("uid");
		String sk = pre.getStringData("sk");
		String authkey = uid + "^" + sk;
		params.add(new BasicNameValuePair("uid", uid + ""));
		params.add(new BasicNameValuePair("friendUid", uid + ""));
		params.add(new BasicNameValuePair("count", "10"));
		HttpHeaderPostAsync async = new HttpHeaderPostAsync();
		async.start(new HttpGetAsyncCallback() {
			@Override
			public void onError(Exception error) {
				Log.i(TAG, String.valueOf(error.getMessage()));
				Message msg = new Message();
				msg.what = WindowMessageID.ERROR;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onData(String data) {
				if (!TextUtils.isEmpty(data)) {
					try {
						Log.d(TAG, "person data = " + data);
						JSONObject json = new JSONObject(data);
						String code = json.optString("code");
						if (code.equals("0")) {
							// 每次请求解析到自己的列表, 交给UI线程替换 (同时进行的请求不重复追加)
							List<CollectionData> collectionDatas = new ArrayList<CollectionData>();
							List<WatchedData> watchedDatas = new ArrayList<WatchedData>();
							JSONObject jsonData = json.optJSONObject("data");
							JSONArray arrayColl = jsonData.optJSONArray("collectionList");
							
							if (arrayColl != null && arrayColl.length() != 0) {
								for (int i = 0; i < arrayColl.length(); i++) {
									CollectionData item = new CollectionData();
									JSONObject jsonItem = arrayColl.optJSONObject(i);
									item.mUserId = jsonItem.optString("uid");
									item.mEpgId = jsonItem.optString("epgId");
									item.mDateLine = jsonItem.optString("dateLine");
									item.mObjectType = jsonItem.optString("objtype");
									
									// 处理收藏数据
									String str = jsonItem.optString("titleData");
									JSONObject titleData = new JSONObject(str);
									if(item.mObjectType.equalsIgnoreCase("watchtv")) {
										item.mTitleData.objectname = titleData.optString("catgName");
										item.mTitleData.objectext = titleData.optString("img");
										item.mTitleData.assortId = titleData.optInt("assortId");
										item.mTitleData.lastProgramId = titleData.optLong("lastProgramId");
									} else {
										item.mTitleData.objecttype = titleData.optString("objecttype");
										item.mTitleData.objectactionurl = titleData.optString("objectactionurl");
										item.mTitleData.objecactor = titleData.optString("objecactor");
										item.mTitleData.objectparam = titleData.optString("objectparam");
										item.mTitleData.objectext = titleData.optString("objectext");
										item.mTitleData.objectname = titleData.optString("objectname");
										item.mTitleData.objecdirector = titleData.optString("objecdirector");
										item.mTitleData.objectid = titleData.optString("objectid");
										item.mTitleData.opertype = titleData.optString("opertype");
										item.mTitleData.epgid = titleData.optString("epgid");
										item.mTitleData.objectaction = titleData.optString("objectaction");
										item.mTitleData.boxuserid = titleData.optString("boxuserid");
									}
									collectionDatas.add(item);
								}
							}

							JSONArray arrayHis = jsonData.optJSONArray("historysList");
							if(arrayHis != null && arrayHis.length() != 0) {
								for (int i = 0; i < arrayHis.length(); i++) {
									WatchedData item = new WatchedData();
									JSONObject jsonItem = arrayHis.optJSONObject(i);
									// 处理历史浏览数据
									item.mUserId = jsonItem.optString("uid");
									item.mEpgId = jsonItem.optString("epgId");
									item.mDetailsId = jsonItem.optInt("detailsid");
									item.mDatePoint = jsonItem.optString("datePoint");
									item.mCollectionTime = jsonItem.optLong("dateline");
									item.mVedioType = jsonItem.optString("objtype");
									if(item.mVedioType.equalsIgnoreCase("watchtv")) {
										String str = jsonItem.optString("titleData");
										JSONObject titleData = new JSONObject(str);
										item.mTitleData.assortId = titleData.optInt("assortId");
										item.mTitleData.mPicurl = titleData.optString("img");
										item.mTitleData.mTitle = titleData.optString("catgName");
										item.mTitleData.mObjectId = titleData.optString("catgId");
										item.mTitleData.lastProgramId = titleData.optLong("lastProgramId");
									} else {
										item.templateId = jsonItem.optLong("templateId");
										String str = jsonItem.optString("titleData");
										JSONObject titleData = new JSONObject(str);
										item.mTitleData.mType = titleData.optString("type");
										item.mTitleData.mPicurl = titleData.optString("picurl");
										item.mTitleData.mTitle = titleData.optString("title");
										item.mTitleData.mActor = titleData.optString("actor");
									}
									watchedDatas.add(item);
								}
							}
							Message msg = new Message();
							msg.what = WindowMessageID.GET_DOING_SUCCESS;
							msg.obj = new Object[] { watchedDatas, collectionDatas };
							mHandler.sendMessage(msg);
						} else {
							//错误提示
							Message msg = new Message();
							msg.what = WindowMessageID.ERROR;
							mHandler.sendMessage(msg);
						}						
					} catch (JSONException e) {
						e.printStackTrace();
						//错误提示
						Message msg = new Message();
						msg.what = WindowMessageID.ERROR;
						mHandler.sendMessage(msg);
					}
				} else {
					Log.i(TAG, "data is empty");
					//错误提示
					Message msg = new Message();
					msg.what = WindowMessageID.ERROR;
					mHandler.sendMessage(msg);
				}
			}
		}, url, params, authkey);
		Log.d(TAG, "getPersonalActionRecord() end");
	}
	
	// 设置最近浏览信息。
	private void setBrowseListData(List<WatchedData> BrowseList) {
		Log.d(TAG, "setBrowseListData() start");
		for (int i = 0; i < watchedDatas.size(); i++) {
			String picture = watchedDatas.get(i).mTitleData.mPicurl;
			String title = watchedDatas.get(i).mTitleData.mTitle;
			// 条目缺少图片或标题时不生成视图，子视图下标需单独记录
			int childIndex = layoutBrowses.getChildCount();
			generateBrowseItem(picture, title, BROWSE_TYPE);
			if (layoutBrowses.getChildCount() == childIndex) {
				continue;
			}
			final WatchedData data = watchedDatas.get(i);
			layoutBrowses.getChildAt(childIndex).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(data.mVedioType.equalsIgnoreCase("watchtv")) {
								//历史看电数据
								Intent intent = new Intent(MPersonalActivity.this,KandianSecondaryMenuActivity.class);
								Bundle b = new Bundle();
								b.putBoolean("history", true);
								b.putString("epgId", data.mEpgId);
								b.putInt("assortId", data.mTitleData.assortId);
								b.putLong("lastProgramId", data.mTitleData.lastProgramId);
								b.putString("datePoint", data.mDatePoint);
								intent.putExtras(b);
								MPersonalActivity.this.startActivity(intent);
							} else {
								String actionUrl = ConstantValues.getInstance(MPersonalActivity.this).getTODETAILS_URL() + data.mEpgId
									+ ConstantValues.getInstance(MPersonalActivity.this).getTEMPLATE_ID();
								Intent intent = new Intent(MPersonalActivity.this,TeleplayDetailWindow.class);
								intent.putExtra("url", actionUrl);
								intent.putExtra("ISHISTORY", true);
								_startWindow(intent, false);
							}
						}
					});
		}
		horizontalScrollBrowses.setVisibility(View.VISIBLE);
		Log.d(TAG, "setBrowseListData() end");
	}
	
	// 单个浏览信息布局
	private void generateBrowseItem(String picture, String title, int type) {
		Log.d(TAG, "generateBrowseItem() start");
		if((picture!=null && picture.length() > 0) && (title != null && title.length() > 0)) {
			LinearLayout layout = new LinearLayout(this);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.VERTICAL);
			int paddingRight = (int) (10 * scale + 0.5f);
			layout.setPadding(0, 0, paddingRight, 0);
			layout.setClickable(true);

			final ImageView image = new ImageView(this);
			int imageWidth = (int) (80 * scale + 0.5f);
			ViewGroup.LayoutParams imageParam = new ViewGroup.LayoutParams(
					imageWidth, imageWidth);
			
			image.setLayoutParams(imageParam);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			imageLoader.displayImage(picture, image, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					image.setImageResource(R.drawable.sm_epg_poster_load);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					image.setImageResource(R.drawable.sm_epg_poster_load);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
			
			final TextView text = new TextView(this);
			ViewGroup.LayoutParams textParam = new ViewGroup.LayoutParams(
					imageWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			text.setLayoutParams(textParam);
			text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			text.setSingleLine(true);
			text.setEllipsize(TextUtils.TruncateAt.END);
			int paddingTop = (int) (5 * scale + 0.5f);
			text.setPadding(0, paddingTop, 0, 0);
			text.setTextColor(getResources().getColor(
					R.color.channel_time));
			text.setText(title);

			layout.addView(image);
			layout.addView(text);
			
			if (type == BROWSE_TYPE) {
				layoutBrowses.addView(layout);//每次加一个
				Log.d(TAG, "子视图个数："+ layoutBrowses.getChildCount());
			} else {
				layoutCollects.addView(layout);
			}
		} else {
			Log.e(TAG, "generateBrowseItem(): picture or title is null");
		}
		Log.d(TAG, "generateBrowseItem() end");
	}
	
	// 设置我的收藏信息
	private void setCollectionListData(List<CollectionData> CollectionList) {
		Log.d(TAG, "setCollectionListData() start");
		for (int i = 0; i < collectionDatas.size(); i++) {
			String picture = collectionDatas.get(i).mTitleData.objectext;
			String title = collectionDatas.get(i).mTitleData.objectname;
			// 条目缺少图片或标题时不生成视图，子视图下标需单独记录
			int childIndex = layoutCollects.getChildCount();
			generateBrowseItem(picture, title, COLLECT_TYPE);
			if (layoutCollects.getChildCount() == childIndex) {
				continue;
			}
			final CollectionData data =collectionDatas.get(i);
			layoutCollects.getChildAt(childIndex).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					String programType = data.mObjectType;
					if (programType.equals("vod")) {
						String actionUrl = ConstantValues.getInstance(
								MPersonalActivity.this).getTODETAILS_URL()
								+ data.mEpgId
								+ ConstantValues.getInstance(
										MPersonalActivity.this)
										.getTEMPLATE_ID();
						Intent intent = new Intent(MPersonalActivity.this,
								TeleplayDetailWindow.class);
						intent.putExtra("url", actionUrl);
						_startWindow(intent, false);
					} else if (programType.equals("watchtv")) {
						if(data.mEpgId.matches("[0-9]+")) {
							Intent intent = new Intent(MPersonalActivity.this,KandianDetailWindow.class);
							intent.putExtra("catgId", Integer.parseInt(data.mEpgId));
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    	startActivity(intent);
						} else {
							Intent intent = new Intent(MPersonalActivity.this,KandianSecondaryMenuActivity.class);
					    	Bundle b = new Bundle();
					    	b.putBoolean("history", true);
					    	b.putString("epgId", data.mEpgId);
					    	b.putInt("assortId", data.mTitleData.assortId);
					    	b.putLong("lastProgramId", data.mTitleData.lastProgramId);
					    	b.putString("datePoint", "0");
					    	intent.putExtras(b);
					    	startActivity(intent);
						}
					}
				}
			});
		}
		horizontalScrollCollects.setVisibility(View.VISIBLE);
		Log.d(TAG, "setCollectionListData() end");
	}
	
	@Override
	protected void onResume() {
		Log.d(TAG, "onResume() start");
		super.onResume();	
		watchedDatas.clear();
		collectionDatas.clear();
		initData();
		Log.d(TAG, "onResume() end");
	}

	@SuppressWarnings("rawtypes")
	class SortByTime implements Comparator {
		@Override
		public int compare(Object o1, Object o2) {
			WatchedData data1 = (WatchedData) o1;
			WatchedData data2 = (WatchedData) o2;
			if (data1.mCollectionTime > data2.mCollectionTime) {
				return -1;
			}
			if (data1.mCollectionTime == data2.mCollectionTime) {
				return 0;
			}
			return 1;
		}
	}
	
	public boolean getUserInfo(){
		Log.d(TAG, "getUserInfo() start");
		String url = ConstantValues.getInstance(MPersonalActivity.this).getMINE_GET_USER_INFO();
		HttpHeaderPostAsync getUserInfo = new HttpHeaderPostAsync();
		long uid = bf.getLongData("uid");
		String sk = bf.getStringData("sk");
		String authkey = uid + "^" + sk;
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("uid", String.valueOf(uid)));
		param.add(new BasicNameValuePair("oprUid", String.valueOf(uid)));
		boolean result = getUserInfo.start(new HttpGetAsyncCallback() {

			@Override
			public void onData(String data) {
				if (!TextUtils.isEmpty(data)) {
					try {
						//解析基本信息
						JSONObject json = new JSONObject(data);
						int code = json.optInt("code");
						JSONObject user = json.optJSONObject("userInfo");
						mUser = new User(user);
						Message msg = Message.obtain();
						msg.what = WindowMessageID.GET_USER_INFO;
						msg.arg1 = code;
						haveMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
						UserInfo.getInstance().setUserLogin(false);
					}
				} else {
					UserInfo.getInstance().setUserLogin(false);
				}
			}

			@Override
			public void onError(Exception error) {
				error.printStackTrace();
				UserInfo.getInstance().setUserLogin(false);	
			}

		}, url, param, authkey);
		Log.d(TAG, "getUserInfo() end");
		return result;
	}
	
	private void getMessageList(String uid, int start, int num) {
		ConstantValues.getInstance(this);
		String url = String.valueOf(ConstantValues.XMPP) + "/message/history?uid=" + uid + "&start=" + start + "&num=" + num;
		HttpJsonGetAsync async = new HttpJsonGetAsync();
		async.start(new HttpGetAsyncCallback() {

			@Override
			public void onData(String data) {
				Log.i(TAG, "data = " + data);
				if (!TextUtils.isEmpty(data)) {
					try {
						Log.d(TAG, "onData");
						JSONArray jsonArray = new JSONArray(data);
						int newMessageNum = 0;
						if (jsonArray != null && jsonArray.length() != 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								MessageItem msg = new MessageItem(jsonArray.optJSONObject(i));
								if(!msg.isRead()) {
									newMessageNum++;
								}
							}
					    }
						Message msg = new Message();
						msg.what = WindowMessageID.GET_MESSAGE_SUCCESS;
						msg.obj = newMessageNum;
						mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.i(TAG, "data is empty");
				}
			}

			@Override
			public void onError(Exception error) {
				Log.i(TAG, "on error");
			}
		}, url, null);
	}
	
	//加载进度条启动图片
	private void _startLoadingDialog(String message) {
		Loading.show(this, "", message);
	}

	//加载进度条关闭图片
	private void _stopLoadingDialog() {
		Loading.close();
	}
}
