/*
 * Shows the signed-in user's message history as a paged list with pull-to-refresh, a detail view
 * for each message and a multi-select delete mode. Page requests, face-image requests and delete
 * requests run through asynchronous HTTP callbacks that never touch views directly. Instead they
 * post Message objects to mHandler, with arg1 set to 1 and an InsideMessageID code in arg2, and
 * _onMessage applies them to messageItems, the adapter and the loading dialog. Edit mode is
 * tracked both in isEditor and in btn_edit's text, and each path that enters or leaves it updates
 * the adapter's checkboxes, the bottom bar and the button together. Paging state lives in
 * mLoadPageNumber and isMore, which the footer refresh reads and each page response updates.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.MessageItem;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.window.adapter.MessageNotifyAdapter;
import com.zalritix.istouch.client.screenmoving.window.view.PullToRefreshView;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

public class MessageNotifyActivity extends ISTouchWindowAdapter{
	
	
	private static final String TAG = MessageNotifyActivity.class.getSimpleName();
	/**
	 * Text form of the signed-in user's uid, set once in _initView and sent with every history,
	 * delete and detail request.
	 */
	private String uid;
	MessageNotifyAdapter adapter;
	ListView lv;

	private PullToRefreshView mPullToRefreshView;
	
	/**
	 * Backing list for the list view; it grows through ADD_DATA messages and is cleared only by a
	 * header refresh.
	 */
	private ArrayList<MessageItem> messageItems = new ArrayList<MessageItem>();
	
	private Button btn_edit=null ;
	
	private ImageView backButton = null;
	private Button deleteButton;
	private CheckBox allCheckbox;
	
	private RelativeLayout allCheckLayout;
	
	/**
	 * True while the list shows selection checkboxes; the back key branches on it, while the back
	 * button and btn_edit test btn_edit's text instead.
	 */
	private Boolean isEditor=false;
	
	private LinearLayout upView;
	private LinearLayout downView;
	
	private RelativeLayout messageBottom;
	
	/**
	 * Page counter sent as the start parameter: 1 for the first page, raised by LOAD_MORE and
	 * reset to 1 by a header refresh.
	 */
	private int mLoadPageNumber = 1;
	
	/**
	 * Set by each page response: true only when a non-empty page held at least 10 items; the
	 * footer refresh asks for another page only while this is true.
	 */
	private boolean isMore = false;
	/**
	 * Bound to the looper of the thread that constructs the activity, so messages sent from the
	 * HTTP callbacks are handled there by _onMessage.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			_onMessage(msg);
		}
	};
	
	/**
	 * 
	 * InSideMessageID函数功能简述：
	 * 
	 * inside Handler message id
	 */
	public class InsideMessageID {
		/**
		 * Codes carried in arg2; _onMessage looks at them only when arg1 is 1.
		 */
		public static final int PARSER_ERROR = 0;

		public static final int PARSER_END = 1;

		public static final int PARSER_MENU_END = 2;

		public static final int ADD_DATA = 3;
		
		public static final int PARSER_DELETE_END=4;
		
		public static final int PARSER_DELETE_ERROR=5;
		
		public static final int LOAD_MORE = 6;
	}
	
	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);
		_initView();
	}
	
	
	/**
	 * 
	 * _initView函数功能简述：
	 * 初始化View
	 */
	private void _initView() {
		setContentView(R.layout.activity_message_notify);
		
		MainApplication mainApplication = (MainApplication)getApplication();
		User user = mainApplication.getmUser();
		uid = user.getUid()+"";
		
		// The history request starts here, before initView looks up the views; the handler cases
		// it triggers use adapter, btn_edit and mPullToRefreshView, so they expect initView to
		// have finished by the time a response is handled.
		initData(uid, mLoadPageNumber, 10);
		
		initView();
	}
	
	@Override
	protected void _resume() {
		super._resume();
		// Page start and end pair across _resume and _pause, while the event begun here is ended
		// in _finish.
		MobclickAgent.updateOnlineConfig(this);
		MobclickAgent.onPageStart("MessageNotifyActivity");
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "MessageNotifyActivity");
		MobclickAgent.onEventBegin(this, "MessageNotifyActivity");
	}
	
	@Override
	protected void _pause() {
		super._pause();
		MobclickAgent.onPageEnd("MessageNotifyActivity");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void _finish() {
		super._finish();
		MobclickAgent.onEventEnd(this,"MessageNotifyActivity");
	}
	
	@Override
	protected boolean _onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		Log.d(TAG, "_onKeyDown() start");
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:// 返回键
			// In edit mode the back key only leaves edit mode, restoring the delete icon and
			// hiding the bottom bar; otherwise it closes the window. Either way the key counts as
			// handled, while any other key returns false.
			if(isEditor){
				isEditor = false;
				isEditor = false;
				adapter.setCheckBox(isEditor);
				adapter.notifyDataSetChanged();
				messageBottom.setVisibility(View.INVISIBLE);
				btn_edit.setText("");
				btn_edit.setBackgroundResource(R.drawable.personal_image_delete); 
			}else{
				_closeWindow(R.anim.sm_mainmenu_window_show_in
                        , R.anim.sm_mainmenu_window_show_out);
			}
			flag = true;
			break;
		default:
			break;
		}
		Log.d(TAG, "_onKeyDown() end");		
		return flag;
	}
	
	/**
	 * 
	 * initView函数功能简述：
	 * 初始化视图
	 */
	private void initView() {
		findViewById();
		setListener();
		
	}
	/**
	 * 
	 * initData函数功能简述：
	 * 加载消息列表
	 */
	private void initData(String uid, int start, int num){
		_startLoadingDialog(getString(R.string.str_data_loading));
		// The start parameter carries the page counter, not an item offset; for the second page
		// the query ends with start=2&num=10.
		String url = ConstantValues.getInstance(this).XMPP+"/message/history?" +
				"uid="+uid+"&" +
				"start="+start+"&" +
				"num="+num;
		HttpJsonGetAsync httpJsonGetAsync =new HttpJsonGetAsync();
		httpJsonGetAsync.start(new HttpGetAsyncCallback() {
			
			@Override
			public void onError(Exception e) {
				Log.i(TAG, "on error");
				Message message = new Message();
				message.arg1 = 1;
				message.arg2 = InsideMessageID.PARSER_ERROR;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onData(String data) {
				Log.i(TAG, "data = " + data);
				if(!TextUtils.isEmpty(data)) {
					try {
						Log.d(TAG, "onData");
						JSONArray ja = new JSONArray(data);
						if( null != ja && ja.length() > 0 ) {
							// a full page means more may follow
							isMore = ja.length() >= 10;
							// Each parsed item is posted as its own ADD_DATA message, so a page of
							// 10 gives 10 separate adds and redraws. isMore above compares with
							// the literal 10, which must match the num every caller passes: 10
							// items gives true, 7 gives false.
							for(int i = 0; i < ja.length(); i++) {
								MessageItem messageItem = new MessageItem(ja.optJSONObject(i));
								Message message = new Message();
								message.arg1 = 1;
								message.arg2 = InsideMessageID.ADD_DATA;
								message.obj = messageItem;
								mHandler.sendMessage(message);
							}
						} else {
							// An empty array ends paging and still sends PARSER_END, so the dialog
							// and the header refresh are closed.
							isMore = false;
							Message message = new Message();
							message.arg1 = 1;
							message.arg2 = InsideMessageID.PARSER_END;
							mHandler.sendMessage(message);
						} 
					} catch (JSONException e) {
						// Malformed JSON, like an empty body below, is reported as PARSER_ERROR,
						// which closes the dialog and shows a toast.
						e.printStackTrace();
						Message message = new Message();
						message.arg1 = 1;
						message.arg2 = InsideMessageID.PARSER_ERROR;
						mHandler.sendMessage(message);
					}
				} else {
					Log.i(TAG, "data is empty");
					Message message = new Message();
					message.arg1 = 1;
					message.arg2 = InsideMessageID.PARSER_ERROR;
					mHandler.sendMessage(message);
				}
			}
		}, url, null);
	}
	
	/**
	 * 
	 *  Handler 消息处理函数
	 * 
	 * 
	 */
	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		if (msg != null)
		{
			
			// Only messages with arg1 equal to 1 are handled; any other arg1 is ignored.
			switch (msg.arg1)
			{
			case 1:
				switch (msg.arg2)
				{
				case InsideMessageID.PARSER_ERROR:
					_stopLoadingDialog();
					_psrserXmlError();
					break;
				// Each item stops the dialog, is added to the list and redraws it. The PARSER_END
				// sent when that item's face image request returns data redraws it again.
				case InsideMessageID.ADD_DATA:
					// The stop call runs before the item is added, so its edit-button check counts
					// only earlier items. On the first item of an empty list it hides btn_edit,
					// and the next stop call shows it.
					_stopLoadingDialog();
					MessageItem info = (MessageItem)msg.obj;
					_addMessagelData(info,false);
					adapter.notifyDataSetChanged();
					break;
				case InsideMessageID.PARSER_END:
					adapter.notifyDataSetChanged();
					_stopLoadingDialog();
					break;
				case InsideMessageID.PARSER_DELETE_END:
					_stopLoadingDialog();
					break;
				case InsideMessageID.PARSER_DELETE_ERROR:
					// Leaves the loading dialog as it is; the delete button has already posted
					// PARSER_DELETE_END to close it.
					_psrserDeleteError();
					break;
				case InsideMessageID.LOAD_MORE:
					// Closes the footer spinner, then requests the next page with the raised
					// counter; the new rows arrive later as ADD_DATA messages.
					mPullToRefreshView.onFooterRefreshComplete();
					mLoadPageNumber++;
					initData(uid, mLoadPageNumber, 10);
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
	
	/**
	 * 
	 * _addMessagelData函数功能简述：
	 * 添加消息通知
	 * @param info
	 */
	private void _addMessagelData(MessageItem info,boolean isChecked)
	{
		Log.d(TAG, "_addMessagelData() start");
		
		
		// Starts the face image request and then clears the image at once; the request's callback
		// sets it when a response arrives.
		getFaceImg(info);
		info.setFaceImg("");
		// 将消息内容添加进调价内容
		messageItems.add(info);
		
		Log.d(TAG, "_addMessagelData() end");
	}
	

	/**
	 * Sends the sender's uid as a parameter to the personal-info URL, with an authkey made of the
	 * stored uid and sk joined by '^'. Its callbacks store the response as the face image but send
	 * no handler message, so the list is not redrawn because of them.
	 */
	private void addFaceImg(final MessageItem info) {
		String url = ConstantValues.getInstance(this).getGET_PERSONAL_NATRUL();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasePreferences pre = new BasePreferences(this);
		long uid = pre.getLongData("uid");
		String sk = pre.getStringData("sk");
		// For a stored uid of 42 the key is 42^ followed by the stored sk.
		String authkey = String.valueOf(uid) + "^" + sk;
		
		String fromUid = info.getFrom().uid;
		
		params.add(new BasicNameValuePair("uid", fromUid));
		
		HttpHeaderPostAsync httpPostAsyncPaging = new HttpHeaderPostAsync();
		httpPostAsyncPaging.start(new HttpGetAsyncCallback(){
			@Override
			public void onError(Exception e) {
				Log.i(TAG, String.valueOf(e.getMessage()));
				info.setFaceImg("");
			}

			@Override
			public void onData(String jsonStr) {
				if(!TextUtils.isEmpty(jsonStr)) {
					info.setFaceImg(jsonStr);
				} else {
					Log.i(TAG, "data is empty");
					info.setFaceImg("");
				}
			}
		}, url, params, authkey);
	}
	
	/**
	 * Requests the sender's face image with no parameters and the same uid^sk authkey form as
	 * addFaceImg. A non-empty response body is stored as the face image; an empty body or an error
	 * stores an empty string.
	 */
	private void getFaceImg(final MessageItem info) {
		String url = ConstantValues.getInstance(this).getMINE_GET_USER_FACEIMG();
		BasePreferences pre = new BasePreferences(this);
		long uid = pre.getLongData("uid");
		String sk = pre.getStringData("sk");
		String authkey = String.valueOf(uid) + "^" + sk;
		
		String fromUid = info.getFrom().uid;
		// No separator is added, so the base URL must already end where the uid belongs.
		url = url + fromUid;
		
		HttpHeaderPostAsync httpPostAsyncPaging = new HttpHeaderPostAsync();
		httpPostAsyncPaging.start(new HttpGetAsyncCallback(){
			@Override
			public void onError(Exception e) {
				Log.i(TAG, String.valueOf(e.getMessage()));
				info.setFaceImg("");
			}

			@Override
			public void onData(String jsonStr) {
				if(!TextUtils.isEmpty(jsonStr)) {
					info.setFaceImg(jsonStr);
				} else {
					Log.i(TAG, "data is empty");
					info.setFaceImg("");
				}
				
				// Only a successful response sends PARSER_END, which redraws the list with the
				// fetched face image.
				Message message = new Message();
				message.arg1 = 1;
				message.arg2 = InsideMessageID.PARSER_END;
				mHandler.sendMessage(message);
			}
		}, url, null, authkey);
		
	}
	
	
	/**
	 * 
	 * _psrserXmlError函数功能简述：
	 * 数据加载错误处理
	 */
	private void _psrserXmlError()
	{
		Log.e(TAG, "_psrserXmlError() start");
		// Reached for network errors, malformed JSON and empty bodies alike, so the toast does not
		// say which one happened.
		Toast.makeText(this, getString(R.string.sm_str_data_load_failed),
				Toast.LENGTH_SHORT).show();
		
		Log.e(TAG, "_psrserXmlError() end");
	}
	
	private void _psrserDeleteError(){
		Log.e(TAG, "_psrserXmlError() start");
		Toast.makeText(this, getString(R.string.delete_message_error),
				Toast.LENGTH_SHORT).show();
		
		Log.e(TAG, "_psrserXmlError() end");
	}
	
	/**
	 * 
	 * findViewById函数功能简述：
	 * 获取界面元素
	 */
	private void findViewById() {
		
		
		//上下滑动提示图层
		View top_line =findViewById(R.id.v_layout_top_line);
		// This no-argument method overloads rather than overrides Activity.findViewById(int),
		// which the calls inside still reach. The scroll hint layers start hidden and are shown
		// only by the touch listener below.
		top_line.setVisibility(View.VISIBLE);
		upView = (LinearLayout)findViewById(R.id.xiaoxin_up_view);
		downView = (LinearLayout)findViewById(R.id.xiaoxin_down_view);
		upView.setVisibility(View.GONE);
		downView.setVisibility(View.GONE);
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.xiaoxin_refreshView);
		
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener()
		{
				@Override
				public void onHeaderRefresh(PullToRefreshView view)
				{
					// A pull from the top discards every loaded item and reloads from page 1;
					// redrawing right after clearing empties the list at once instead of waiting
					// for the response.
					messageItems.clear();
					adapter.notifyDataSetChanged();
					mLoadPageNumber = 1;
					initData(uid, mLoadPageNumber, 10);
					
				}
		});
		
	    mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                // With more pages the load is posted as LOAD_MORE after 500 ms, and the footer
                // closes when that message is handled; otherwise the footer is closed at once.
                if(isMore) {
                	Message msg = new Message();
					msg.arg1 = 1;
					msg.arg2 = InsideMessageID.LOAD_MORE;
					mHandler.sendMessageDelayed(msg, 500);
                } else {
                	mPullToRefreshView.onFooterRefreshComplete();
                }
            }
        });
	    
        lv=(ListView)findViewById(R.id.lv_message);
        lv.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only toggles the two hint layers; returning false below leaves scrolling and
				// item clicks to the list itself.
				switch (event.getAction()) {  
                case MotionEvent.ACTION_MOVE: {
                	System.out.println("=========");
                	ListView listview = (ListView) v;  
                    View firstVisiableChildView = listview.getChildAt(0);  
                    // With no rows there is nothing to scroll past, so only the upper hint shows.
                    if(firstVisiableChildView==null){
                    	upView.setVisibility(View.VISIBLE);
                    	downView.setVisibility(View.GONE);
                    	break;
                    }
                    // Shows only the upper hint while the first row's measured height fits within
                    // the scroll offset plus the list height, and both hints otherwise.
                    if (firstVisiableChildView.getMeasuredHeight()<=listview.getScrollY()+listview.getHeight()) {  
	                	upView.setVisibility(View.VISIBLE);
	                	downView.setVisibility(View.GONE);
                    } else { 
                    	upView.setVisibility(View.VISIBLE);
                    	downView.setVisibility(View.VISIBLE);
                    }
                    
                    break;
                }
                
                case MotionEvent.ACTION_DOWN:{
                	upView.setVisibility(View.VISIBLE);
                	downView.setVisibility(View.VISIBLE);
                	break;
                }
                
                case MotionEvent.ACTION_UP: {
                    // Lifting the finger with no scroll offset leaves only the lower hint; any
                    // other offset keeps what MOVE or DOWN set.
                    if(lv.getScrollY()==0){
                    	 upView.setVisibility(View.GONE);
                         downView.setVisibility(View.VISIBLE);
                         break;
                    }
                    
                }  
            } 
				
				
				return false;
			}
		});
        
        
        // The code later adds to and clears messageItems and then only calls notifyDataSetChanged,
        // never passing the list again, so changes show only if the adapter reads this same list
        // object.
        adapter = new MessageNotifyAdapter(this,false);
		adapter.setDataList(messageItems);
		lv.setAdapter(adapter);
		 
		TextView titleText = (TextView) findViewById(R.id.text_title);
		titleText.setText("消息");
		btn_edit=(Button)findViewById(R.id.btn_right);
		// Stays hidden until _stopLoadingDialog sees at least one item.
		btn_edit.setVisibility(View.INVISIBLE);
		btn_edit.setBackgroundResource(R.drawable.personal_image_delete); 
		backButton = (ImageView) findViewById(R.id.img_back);
		
		messageBottom=(RelativeLayout)findViewById(R.id.layout_bottom);
		// The selection bar appears only in edit mode.
		messageBottom.setVisibility(View.GONE);
		deleteButton=(Button)findViewById(R.id.btn_layout_bottom_delete);
		allCheckbox=(CheckBox)findViewById(R.id.cb_layout_bottom);
		allCheckLayout=(RelativeLayout)findViewById(R.id.rl_layout_bottom_check);
		
	}
	
	private void setListener(){
		allCheckLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Tapping the row toggles select-all. Unchecking clears every item's selection
				// here, while checking goes through the change listener below.
				if(allCheckbox.isChecked() ){
					Log.i(TAG, "has check all");
					allCheckbox.setChecked(false);
					adapter.allChoiceNot();
					adapter.notifyDataSetChanged();
				}else{
					Log.i(TAG, "has check all not");
					allCheckbox.setChecked(true);
				}
			}
		});
		
		allCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only the checked case is handled, because setChecked(false) is also called when
				// entering edit mode and when a single item is deselected; clearing all selections
				// there would drop items the user still has checked.
				if(isChecked){
					Log.i(TAG, "check all");
					adapter.allChoiceChekeds();
					adapter.notifyDataSetChanged();
				}
				
			}
		});
		
		allCheckbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Runs after a direct tap has already toggled the box, so a box that is now
				// unchecked means the user cleared select-all.
				if(!allCheckbox.isChecked()){
					Log.i(TAG, "check all not");
					adapter.allChoiceNot();
					adapter.notifyDataSetChanged();
				}
				
			}
		});
		
		
		btn_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's text marks edit mode: it shows the cancel string only while
				// editing, and is blank with the delete icon otherwise.
				if(btn_edit.getText().equals(getString(R.string.str_delete_cancel))){
					isEditor = false;
					adapter.setCheckBox(isEditor);
					messageBottom.setVisibility(View.INVISIBLE);
					btn_edit.setText("");
					btn_edit.setBackgroundResource(R.drawable.personal_image_delete); 
				}else{
					btn_edit.setBackgroundResource(R.color.transparent); 
					btn_edit.setText(R.string.str_delete_cancel);
					allCheckbox.setChecked(false);
					isEditor = true;
					// Selections are reset before the checkboxes are shown, so each edit session
					// starts with nothing selected.
					adapter.initChekeds();
					adapter.setCheckBox(isEditor);
					messageBottom.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the back key, but also redraws the list and moves focus back to it.
				if(btn_edit.getText().equals(getString(R.string.str_delete_cancel))){
					isEditor = false;
					adapter.setCheckBox(isEditor);
					adapter.notifyDataSetChanged();
					lv.requestFocusFromTouch();
					messageBottom.setVisibility(View.INVISIBLE);
					btn_edit.setText("");
					btn_edit.setBackgroundResource(R.drawable.personal_image_delete);
				} else {
					_closeWindow(R.anim.sm_mainmenu_window_show_in
	                        , R.anim.sm_mainmenu_window_show_out);
				}
			}
		});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
						// In edit mode a tap toggles both the row's checkbox and the adapter's
						// flag for that position, then rescans the flags to sync select-all. With
						// 3 items and 2 checked, checking the third makes all 3 true and checks
						// the box, which selects all through the change listener.
						if(isEditor){
							CheckBox cb = (CheckBox)view.findViewById(R.id.cb_notify_selected);
							if(cb.isChecked()){
								cb.setChecked(false);
								adapter.setItemIsChecks(position, false);
							}else{
								cb.setChecked(true);
								adapter.setItemIsChecks(position, true);
							}
							
							Boolean isAllCheck = true;
							// The scan is bounded by messageItems.size(), so getIsChekeds must
							// hold at least that many flags.
							for(int i=0;i<messageItems.size();i++){
								if(!adapter.getIsChekeds().get(i)){
									isAllCheck=false;
									break;
								}
							}
							
							if(isAllCheck){
								Log.e(TAG, "check all");
								allCheckbox.setChecked(true);
							}else{
								Log.e(TAG, " not check all");
								allCheckbox.setChecked(false);
							}
						}else{
							Log.i(TAG, "listview item clicked");
							// Outside edit mode the tapped message opens in MessageDetailActivity,
							// identified by the uid, type and msgId extras.
							Intent messageDetailedIntent = new Intent(MessageNotifyActivity.this, MessageDetailActivity.class);
							messageDetailedIntent.putExtra("uid", uid);
							messageDetailedIntent.putExtra("type", messageItems.get(position).getType());
							messageDetailedIntent.putExtra("msgId", messageItems.get(position).getMsgId());
							startActivity(messageDetailedIntent);
						}
						
					}
		});
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d(TAG, "delete");
				_startLoadingDialog(getString(R.string.str_delete_message));
				
				// One delete request is sent for each item returned by remoteDelete, each with its
				// own callback.
				ArrayList<MessageItem> mii=adapter.remoteDelete();
				
				for(int i=0;i<mii.size();i++){
					MessageItem mi=mii.get(i);
					
					deleteMessage(uid, mi.getMsgId());
					
					
				}
				// PARSER_DELETE_END is posted right after the requests start, without waiting for
				// their results, so the dialog closes as soon as the handler runs; failures arrive
				// later as one toast each.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = InsideMessageID.PARSER_DELETE_END;
				mHandler.sendMessage(msg);
				// Leaves edit mode the same way the cancel button does.
				isEditor = false;
				adapter.setCheckBox(isEditor);
				messageBottom.setVisibility(View.INVISIBLE);
				btn_edit.setText("");
				btn_edit.setBackgroundResource(R.drawable.personal_image_delete); 
				
			}
		});
		
	}
	
	
	/**
	 * 
	 * deleteMessage函数功能简述：
	 * 删除消息
	 */
	private void deleteMessage(String uid,String msgId){
		// Deletes a single message by GET, with uid and msgId in the query. The response body is
		// ignored, and only a request error is reported, as PARSER_DELETE_ERROR.
		String url = ConstantValues.getInstance(this).XMPP+"/message/delete?" +
				"uid="+uid+"&" +
				"msgId="+msgId;
		
		HttpJsonGetAsync httpJsonGetAsync =new HttpJsonGetAsync();
		httpJsonGetAsync.start(new HttpGetAsyncCallback() {
			
			@Override
			public void onError(Exception e) {
				Log.i(TAG, "on error");
				Message message = new Message();
				message.arg1 = 1;
				message.arg2 = InsideMessageID.PARSER_DELETE_ERROR;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onData(String jsonStr) {
			}
		}, url, null);
	}
	
	
	/**
	 * 
	 * _startLoadingDialog函数功能简述：
	 * 加载消息列表loading 开始
	 */
	private void _startLoadingDialog(String dialogStr)
	{
		// Shows the dialog with an empty title and the given text; _stopLoadingDialog closes it.
		Loading.show(this, "", dialogStr);
	}

	/**
	 * 
	 * _stopLoadingDialog函数功能简述：
	 * 加载消息列表loading 结束 
	 */
	private void _stopLoadingDialog()
	{
		// Each history outcome and the delete end pass through here, so besides closing the dialog
		// it updates the edit button from the current item count and ends any header refresh.
		Loading.close();
		// At least one item shows the edit button; an empty list removes it from the layout with
		// GONE.
		if(messageItems != null && messageItems.size() >= 1) {
			btn_edit.setVisibility(View.VISIBLE);
		} else {
			btn_edit.setVisibility(View.GONE);
		}
		
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	
}
