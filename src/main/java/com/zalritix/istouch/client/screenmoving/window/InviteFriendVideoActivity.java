/*
 * Shows the user's friends in a selectable grid and starts video recording with the chosen friends
 * as recipients. _init builds the views and then calls _initData. _initData posts the signed-in
 * user's uid to the friends endpoint. The callback fills lieBiao and posts a message to mHandler,
 * and _onMessage then refreshes the adapter and the count label. Three parts share lieBiao's
 * per-friend check flag: the grid, the select-all CheckBox and the record button's JSON builder.
 * The cancelAll field arbitrates between the grid and the CheckBox so that unticking the box from
 * a grid click does not clear every friend.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.FriendLiebiao;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpHeaderPostAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.ToastUtil;
import com.zalritix.istouch.client.screenmoving.window.adapter.FriendGridAdapter;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteFriendVideoActivity extends ISTouchWindowAdapter{
	
	private final String TAG = "InviteFriendActivity";
	
	/**
	 * 消息ID
	 */
	public class InsideMessageID{
		/**
		 * Every message this class posts uses PARSER_END_FRIEND as arg1, and one of these values
		 * as arg2 selects the outcome handled in _onMessage.
		 */
		public static final int PARSER_END_FRIEND = 1;
		public static final int PARSER_END_WATCHING = 2;
		public static final int PARSER_ERROR = 3;
		public static final int SEND_INVITE = 4;
		
	}
	private String friendCountText  = null;
	private Button button;
	CheckBox check;
	TextView txt;
 private GridView gridView;

 FriendGridAdapter adapter;
	
	/**
	 * The adapter is given this same list object, so friends appended by the network callback
	 * appear after notifyDataSetChanged. Each item's check flag is the only record of whether that
	 * friend is selected.
	 */
	List<FriendLiebiao> lieBiao = new ArrayList<FriendLiebiao>();
	
	

	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);
		
		Log.d(TAG, "_init() start");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		getIntent();
		
		_initView();
		_initData();
		
		Log.d(TAG, "_init() end");
		
	}
	
	@Override
	protected void _finish() {
		Log.d(TAG, "_finish() start");
		Log.d(TAG, "_finish() end");
	}

	@Override
	protected void _resume() {
		Log.d(TAG, "_resume() start");
		Log.d(TAG, "_resume() end");
	}

	@Override
	protected void _pause() {
		Log.d(TAG, "_pause() start");
		Log.d(TAG, "_pause() end");
	}

	@Override
	protected void _stop() {
		Log.d(TAG, "_stop() start");
		Log.d(TAG, "_stop() end");
	}
	
	/**
	 * A first BACK press closes the window only when no Loading dialog is showing. Held-key
	 * repeats are ignored. The result always comes from the superclass, whether or not the window
	 * was closed.
	 */
	@Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if(event.getRepeatCount() == 0){
                    if(!Loading.isShowing()){
                        _closeWindow(false);
                    }
                }
                break;
        }
        Log.d(TAG, "_onKeyDown() end");
        return super._onKeyDown(keyCode, event);
    }
	
	/**
	 * Only arg1 PARSER_END_FRIEND is handled. arg2 then picks one of three actions: rebinding the
	 * list and updating the count, a long toast with the bundled error text, or the invite-success
	 * toast.
	 */
	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		if(msg != null){
			switch (msg.arg1) {
			case InsideMessageID.PARSER_END_FRIEND:
				switch (msg.arg2) {
				case InsideMessageID.PARSER_END_FRIEND:
					adapter.setDataList(lieBiao);
					adapter.notifyDataSetChanged();
					
					// For example, three loaded friends give "好友列表（共3人）".
					friendCountText = "好友列表（共"+lieBiao.size()+"人）";
					txt.setText(friendCountText);
					break;
				case InsideMessageID.PARSER_ERROR:
			    	  Toast.makeText(getApplicationContext(), msg.getData().getString("msg"), Toast.LENGTH_LONG).show();
			      break;
				case InsideMessageID.SEND_INVITE:
					ToastUtil.showMessage(InviteFriendVideoActivity.this, R.string.send_invite_success);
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
	 * setContentView must run before any findViewById. The adapter is bound to lieBiao while it is
	 * still empty, because _initData runs only after this method returns.
	 */
	private void _initView() {
		setContentView(R.layout.friend_invite_layout);
		TextView title = (TextView) findViewById(R.id.text_title);
		title.setText(getString(R.string.send_small_video));
		
		txt = (TextView) findViewById(R.id.tv_friend_num);
		
			
		// The fetch has not finished yet, so this first shows a count of 0.
		friendCountText = "好友列表（共"+lieBiao.size()+"人）";
		txt.setText(friendCountText);
		
		// 最右边的图标初始化
		Button iconRight = (Button) findViewById(R.id.btn_right);
		iconRight.setVisibility(View.GONE);
		
		
		
		gridView = (GridView)findViewById(R.id.share_liebiao_gridView);

	adapter = new FriendGridAdapter(this);
	adapter.setDataList(lieBiao);
	gridView.setAdapter(adapter);
	// Tapping a cell flips that friend's flag. The select-all box is then synced: it is ticked
	// only if every friend is now checked.
	gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			
			if(lieBiao.get(position).isIscheckOrNot()){
				lieBiao.get(position).setIscheckOrNot(false);
				
			}else{lieBiao.get(position).setIscheckOrNot(true);}
		
			boolean isAllCheck = true;
			
			
			for(int i=0; i<lieBiao.size(); i++){
				FriendLiebiao friend = lieBiao.get(i);
				
				if(!friend.isIscheckOrNot()){
					isAllCheck = false;
					break;
				}
			}
			
			if(isAllCheck){
				check.setChecked(true);
				check.setBackgroundResource(R.drawable.selected);
			}else{
				// CompoundButton fires its listener only when the state actually changes. Setting
				// cancelAll to false first makes the resulting setCheckes(false) repaint the box
				// without clearing the other friends' flags.
				cancelAll = false;
				check.setChecked(false);
				check.setBackgroundResource(R.drawable.not_selected);
			}
			
			
			
			
			
		adapter.notifyDataSetChanged();
		// Restored so that a later direct untick of the box clears every friend again.
		cancelAll = true;
		}
	});
	
	 button = (Button) findViewById(R.id.send_invitation);
	 button.setText("录像");
	 // The JSON of checked friends is passed as the "json" extra to MediaRecorderActivity, and
	 // this window then closes without going back to it.
	 button.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				
				
				Intent intent = new Intent(InviteFriendVideoActivity.this,MediaRecorderActivity.class);
				intent.putExtra("json", initJsonData());

	                startActivity(intent);
				
				_closeWindow(false);
				
			}
		// Builds the recording payload. "from" holds the current uid and nickname with an empty
		// jid. "to" holds only the checked friends. The remaining fields are fixed strings plus a
		// title built from the user's nickname.
		private String initJsonData() {
			   BasePreferences pre = new BasePreferences(InviteFriendVideoActivity.this);
               long uid = pre.getLongData("uid");
               String sk = pre.getStringData("sk");
               String authkey = uid+"^"+sk;
	        MainApplication myapplication = (MainApplication)getApplication();
	        User user = myapplication.getmUser();
	        JSONObject json = new JSONObject();
	        JSONObject jsonFrom = new JSONObject();
	        try {
	            jsonFrom.put("uid", uid + "");
	            jsonFrom.put("nickname", user.getNickName() + "");
	            jsonFrom.put("jid", "");
	            json.put("from", jsonFrom);
	            JSONArray toJson = new JSONArray();
	            // With three friends of whom the first and third are checked, "to" holds two
	            // objects, in list order.
	            for(int i=0; i<lieBiao.size(); i++){
	            	if(lieBiao.get(i).isIscheckOrNot()){
	            		JSONObject jsonItem = new JSONObject();
	            		jsonItem.put("uid",lieBiao.get(i).getUserId()+ "");
	            		jsonItem.put("nickname", lieBiao.get(i).getName());
	            		jsonItem.put("jid", lieBiao.get(i).getJid());
	            		toJson.put(jsonItem);
	            	}
	            	
	            }
	            json.put("to", toJson);
				
				json.put("type","11");
				String title = user.getNickName() + "发给你一条视频消息,要不要马上去看看呢\t?";
				json.put("title", title);
				json.put("summary", title);
				json.put("ext","1");
				json.put("expired", "");
	            
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        return json.toString();
			
		}
			
		});
	 

	 
	
	 
	 
	 
	 // The listener is attached before the setChecked(false) below. If that call changes the
	 // state, setCheckes runs and clears all flags.
	 check = (CheckBox) findViewById(R.id.haoyou_select);
	 check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			setCheckes(isChecked);
			
			
		}
	});
	    check.setChecked(false);
		
	 /*按钮返回上级界面*/
		ImageView leftback = (ImageView) findViewById(R.id.img_back);
		leftback.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		
	}
	private boolean cancelAll = true; 
	/**
	 * Ticking marks every friend. Unticking clears every friend only when cancelAll is true, and
	 * otherwise just swaps the drawable. cancelAll is always reset to true afterwards, and the
	 * grid is redrawn.
	 */
	private void setCheckes(boolean isChecked){
		if(isChecked){
			for(int i=0; i<lieBiao.size();i++){
				lieBiao.get(i).setIscheckOrNot(true);
			}
			check.setBackgroundResource(R.drawable.selected);
		}else{
			if(cancelAll){
				for(int i=0; i<lieBiao.size();i++){
					lieBiao.get(i).setIscheckOrNot(false);
				}
			}
			check.setBackgroundResource(R.drawable.not_selected);
		}
		cancelAll = true;
		adapter.notifyDataSetChanged();
	}


	/**
	 * Reads uid and sk from preferences and posts uid to the friends endpoint. The joined uid^sk
	 * string goes to the request as its last argument: uid 42 with sk "abc" gives "42^abc".
	 * lieBiao is appended to and never cleared here, so it relies on being called once per window.
	 */
	private void _initData(){
		Log.d(TAG, "_initData() end");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		BasePreferences pre = new BasePreferences(this);
		long uid = pre.getLongData("uid");
		String sk = pre.getStringData("sk");
		String authkey = uid+"^"+sk;
		params.add(new BasicNameValuePair("uid", uid + ""));
		
		HttpHeaderPostAsync async = new HttpHeaderPostAsync();
		async.start(new HttpGetAsyncCallback() {
			
			@Override
			public void onError(Exception e) {
				Log.i(TAG, String.valueOf(e.getMessage()));
				Message msg = new Message();
				msg.arg1 = InsideMessageID.PARSER_END_FRIEND;
				msg.arg2 = InsideMessageID.PARSER_ERROR;
				Bundle b = new Bundle();
				b.putString("msg", e.getMessage());
				msg.setData(b);
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onData(String data) {
				// Empty data, a non-"0" code and a JSON parse failure all post PARSER_ERROR. Only
				// the non-"0" code path attaches the server's "message" text.
				if(!TextUtils.isEmpty(data)){
					try {
						JSONObject json = new JSONObject(data);
						String code = json.optString("code");
						if (code.equals("0")) {

						JSONArray array = json.optJSONArray("users");
						// A missing "users" array leaves the list unchanged but still posts
						// success, so the count shows 0.
						for(int i=0; array != null && i<array.length(); i++){
						     // Each friend is built from its JSON object and the current uid, and
						     // starts unchecked regardless of the previous selection.
						     FriendLiebiao friendLiebiao = new FriendLiebiao(array.optJSONObject(i), uid);
						    friendLiebiao.setIscheckOrNot(false);
						    lieBiao.add(friendLiebiao);
						}
						
						Message msg = new Message();
						msg.arg1 = InsideMessageID.PARSER_END_FRIEND;
						msg.arg2 = InsideMessageID.PARSER_END_FRIEND;
						mHandler.sendMessage(msg);
						} else {
							Message msg = new Message();
							msg.arg1 = InsideMessageID.PARSER_END_FRIEND;
							msg.arg2 = InsideMessageID.PARSER_ERROR;
							Bundle b = new Bundle();
							b.putString("msg", json.optString("message"));
							msg.setData(b);
							mHandler.sendMessage(msg);

						}
					} catch (JSONException e) {
						e.printStackTrace();
						Message msg = new Message();
						msg.arg1 = InsideMessageID.PARSER_END_FRIEND;
						msg.arg2 = InsideMessageID.PARSER_ERROR;
						mHandler.sendMessage(msg);
					}
				}else{
					Message msg = new Message();
					msg.arg1 = InsideMessageID.PARSER_END_FRIEND;
					msg.arg2 = InsideMessageID.PARSER_ERROR;
					mHandler.sendMessage(msg);
					Log.i(TAG, "data is empty");
				}
			}
		}, ConstantValues.getInstance(this).getGET_FRIENDS(), params, authkey);
	}

	/**
	 * The Loading dialog has an empty title. While it is showing, _onKeyDown will not close the
	 * window on BACK.
	 */
	private void _startLoadingDialog(String message){
		Log.d(TAG, "_startLoadingDialog() start");
		Loading.show(this, "", message);
		Log.d(TAG, "_startLoadingDialog() end");
	}

}
