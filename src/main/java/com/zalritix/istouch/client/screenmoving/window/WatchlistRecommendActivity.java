/*
 * Shows a grid of recommended watchlist entries for the stored user and sends a tapped entry
 * either to a detail window or to WatchlistToPlay. On init the layout is set, views and listeners
 * are wired, and an HTTP GET is started. Its callback parses the JSON "recommendList" array and
 * posts each entry to mHandler as an ADD_DATA message, then posts one final PARSER_END message.
 * _onMessage appends entries to recommendList, which the adapter shares by reference, and
 * refreshes the grid when the end message arrives. Analytics page and event timing start in
 * _resume and end in _pause and _finish.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.istouch.client.screenmoving.entity.KandianContent;
import com.zalritix.istouch.client.screenmoving.entity.Program;
import com.zalritix.istouch.client.screenmoving.entity.WatchlistItem;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.window.adapter.WatchlistRecommendAdapter;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 追剧推荐
 *
 */
public class WatchlistRecommendActivity extends ISTouchWindowAdapter{

	private static final String TAG = WatchlistRecommendActivity.class.getSimpleName();
	/**
     * 数据显示容器GridView
     */
    private GridView gv;

    /**
     * 数据适配器
     */
    private WatchlistRecommendAdapter adapter;
    /**
     * Last content handed to _tryToPlay; it goes into the player intent as the serializable
     * "content" extra.
     */
    private KandianContent content;
    private ImageView backButton = null;
    /**
     * Backing list shared by reference with the adapter through setDataList, so grid positions are
     * indices into this list; it is only appended to in _addRecommendData.
     */
    private List<WatchlistItem> recommendList = new ArrayList<WatchlistItem>();
    /**
     * InsideMessageID.
     */
    public class InsideMessageID {
        /**
         * msg arg2, 0.parser error.1.parser end.2.parser menu end.3.add data.
         */
        public static final int PARSER_ERROR = 0;
        /**
         * Values are compared against both msg.arg1 and msg.arg2. Every message this class sends
         * has arg1 PARSER_END, and the action is chosen by arg2.
         */
        public static final int PARSER_END = 1;
        public static final int PARSER_MENU_END = 2;
        public static final int ADD_DATA = 3;
        /**
         * ADD_PROGRAM_DATA carries a KandianContent in msg.obj and starts playback;
         * PARSER_PROGRAM_END only closes the loading dialog.
         */
        public static final int ADD_PROGRAM_DATA = 4;
        public static final int PARSER_PROGRAM_END = 5;
    }
    /**
     * message process class.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Routes every posted message to _onMessage, so list changes and dialog handling from
            // the network callbacks all run on this handler's thread.
            WatchlistRecommendActivity.this._onMessage(msg);
        }
    };
    /**
     * _init.
     * @param savedinstancestate Bundle
     */
    protected void _init(Bundle savedinstancestate) {
        super._init(savedinstancestate);
        // Runs after the base _init so the window is set up before the layout and the request.
        _initView();
    }
    

    private void _initView() {
        this.setContentView(R.layout.activity_watchlist_recommend);
        
        initView();
        // The stored uid is concatenated as a decimal string into the userId query parameter.
        long uid = new  BasePreferences(this).getLongData("uid");
        JSONObject json = new JSONObject();
		try {
			// templateId is itself a JSON object string holding both template ids, sent as one
			// query value; if put throws, the exception is only printed and the request still goes
			// out.
			json.put("tvTemplateId", ConstantValues.templateIdKanDian);
			json.put("vodTemplateId", "4");
		} catch (JSONException e) {
			e.printStackTrace();
		}
        String templateId = json.toString();
        initData(uid+"", templateId);
    }
    
    @Override
    protected void _resume() {
        super._resume();
        MobclickAgent.updateOnlineConfig( this );
        // Page timing started here is closed by onPageEnd in _pause. The event timing from
        // onEventBegin is closed only in _finish.
        MobclickAgent.onPageStart("WatchlistRecommendActivity");
        MobclickAgent.onResume(this);
        MobclickAgent.onEvent(this,"WatchlistRecommendActivity");
        //开始Event事件计时
        MobclickAgent.onEventBegin(this,"WatchlistRecommendActivity");

    }
    
    @Override
    protected void _pause() {
        super._pause();
        MobclickAgent.onPageEnd("WatchlistRecommendActivity");
        MobclickAgent.onPause(this);
    }
    @Override
    protected void _finish() {
        super._finish();
        MobclickAgent.onEventEnd(this,"WatchlistRecommendActivity");
    }
    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        boolean ret = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // Back key closes the window with the same animations as the back button and returns
            // true so the key is consumed; other keys return false.
            _closeWindow(R.anim.sm_mainmenu_window_show_in,
                    R.anim.sm_mainmenu_window_show_out);
            ret = true;
            break;
        default:
            break;
        }

        Log.d(TAG, "_onKeyDown() end");
        return ret;
    }
    /**
     * _onMessage.
     * @param msg Message.
     */
    protected void _onMessage(Message msg) {
        Log.d(TAG, "_onMessage() start");
        if (msg != null) {
            // Only arg1 PARSER_END triggers any work; the nested switch on arg2 picks the action.
            switch (msg.arg1) {
            case InsideMessageID.PARSER_ERROR:
                break;
            case InsideMessageID.PARSER_END:
            	//内部消息处理
                switch (msg.arg2) {
                case InsideMessageID.PARSER_ERROR:
                    _stopLoadingDialog();
                    _psrserXmlError();
                    break;
                case InsideMessageID.PARSER_END:
                    // The ADD_DATA messages for every item were queued before this end message
                    // from the same callback, and the handler delivers them in order. All items
                    // are therefore in recommendList before the grid is notified.
                    adapter.notifyDataSetChanged();
                    _stopLoadingDialog();
                    break;
                case InsideMessageID.ADD_DATA:
                	WatchlistItem info = (WatchlistItem) msg.obj;
                    // Items are appended without notifying the adapter; the grid updates once, on
                    // PARSER_END.
                    _addRecommendData(info, false);
                    break;
                case InsideMessageID.ADD_PROGRAM_DATA:
                	KandianContent kandianInfo = (KandianContent) msg.obj;
					// This message only comes from _getCurrentProgrem.
					_tryToPlay(kandianInfo, false);
                    break;
                case InsideMessageID.PARSER_PROGRAM_END:
                	_stopLoadingDialog();;
                	Log.i(TAG, "add end");
                break;
                default:
                    break;
                }
                break;
            case InsideMessageID.PARSER_MENU_END:
                break;
            default:
                break;
            }
        }

        Log.d(TAG, "_onMessage() end");
    }
    /**
     * Turns every Program of info into a VideoInfo named after the program. It uses the mobile URL
     * unless that is empty, then falls back to programUrl, and starts KanDianVideoPlayerWindow at
     * index 0, offset 0, with type "kandian_dianbo".
     */
    private void _tryToPlay(KandianContent info, boolean isTop) {
  		Log.d(TAG, "_addMovieData() start");
  		content = info;
  		Gson gson =new Gson();
  		
  		List<VideoInfo> list = new ArrayList<VideoInfo>();
  		for(int i=0;i<content.getProgrames().size();i++){
  			Program prom = content.getProgrames().get(i);
  			VideoInfo vInfo = new VideoInfo();
  			vInfo.setDisplayName(prom.getProgramName());
  			if(TextUtils.isEmpty(prom.getProgramMobileUrl())){
  				vInfo.setPath(prom.getProgramUrl());
  			}else{
  				vInfo.setPath(prom.getProgramMobileUrl());
  			}
  			list.add(vInfo);
  		}
  		// TypeToken keeps the List<VideoInfo> element type so the player side can read the JSON
  		// back into that type.
  		String strVideoInfoList = gson.toJson(list, new TypeToken<List<VideoInfo>>(){}.getType());
  		MainApplication.getInstance().reomveVideoWindow();
  		Intent intent = new Intent(WatchlistRecommendActivity.this,
  				KanDianVideoPlayerWindow.class);
  		intent.putExtra("VideoInfoList", strVideoInfoList);
  		intent.putExtra("type","kandian_dianbo");
  		Bundle b = new Bundle();
  		b.putSerializable("content", content);
  		b.putLong("startTime", 0);
  		b.putInt("startIndex", 0);
  		intent.putExtras(b);
  		// With CLEAR_TOP, an existing player activity in the task has the activities above it
  		// removed instead of another copy being stacked on top.
  		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		startActivity(intent);
  		Log.d(TAG, "_addMovieData() end");
  		
  	}
    /**
     * _addRecommendData.
     * @param info WatchlistItem.
     * @param b boolean
     */
    private void _addRecommendData(WatchlistItem info, boolean b) {
        Log.d(TAG, "_addPsersonalData() start");
        // Appends in arrival order with no duplicate check, so a repeated item appears twice in
        // the grid.
        recommendList.add(info);
        Log.d(TAG, "_addPsersonalData() end");
    }

    private void initView() {
    	// findViewById must run first because setListener dereferences the gv and backButton
    	// fields it sets.
    	findViewById();
		setListener();
	}
    private void initData(String userId, String templateId){
    	// Example: uid 42 gives getWatchlist() + "?userId=42&type=2&templateId=" followed by the
    	// JSON string built in _initView; type is always 2.
    	String url = ConstantValues.getInstance(this).getWatchlist()+
				"?userId="+userId+"&type="+2+"&templateId="+templateId;
		// Shown before the request; closed by the PARSER_END or PARSER_ERROR message that every
		// callback path sends.
		_startLoadingDialog(getString(R.string.str_data_loading));
		HttpJsonGetAsync async = new HttpJsonGetAsync();
		async.start(new HttpGetAsyncCallback() {
			
			@Override
			public void onData(String data) {
				// Empty or null data skips parsing but still falls through to the final end
				// message, so the dialog closes with an empty grid.
				if (!TextUtils.isEmpty(data)) {
					try {
						Log.d(TAG, "onData");
						JSONObject json = new JSONObject(data);
						JSONArray jsonArray = json.optJSONArray("recommendList");
						// A missing or empty array posts no items; the end message is still sent.
						if(jsonArray != null && jsonArray.length()>0){
							for(int i = 0; i < jsonArray.length(); i++){
								WatchlistItem con = new WatchlistItem(jsonArray.optJSONObject(i));
								Message msg = new Message();
			                    msg.arg1 = InsideMessageID.PARSER_END;
			                    msg.arg2 = InsideMessageID.ADD_DATA;
			                    msg.obj = con;
			                    // Each item goes through mHandler so that recommendList is only
			                    // changed from _onMessage.
			                    mHandler.sendMessage(msg);
							}
						}
				
					} catch (JSONException e) {
						// Items posted before the exception stay queued; the end message below is
						// still sent.
						e.printStackTrace();
					}
				}else{
					Log.i(TAG, "data is empty");
				}
				// Sent on every onData path, after all item messages, so the grid refresh and the
				// dialog close always follow the items.
				Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_END;
                mHandler.sendMessage(msg);
			}
			
			@Override
			public void onError(Exception error) {
				// String.valueOf turns a null exception message into "null" for the log.
				Log.i(TAG, String.valueOf(error.getMessage()));
				Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                // Error path closes the dialog and shows the load-failed toast without touching
                // the list.
                msg.arg2 = InsideMessageID.PARSER_ERROR;
                mHandler.sendMessage(msg);
			}
		}, url, "");;
    }
    /**
     * xml数据解析出错
     */
    private void _psrserXmlError() {
        Log.e(TAG, "_psrserXmlError() start");
        Toast.makeText(this, getString(R.string.sm_str_data_load_failed),
                Toast.LENGTH_SHORT).show();
        Log.e(TAG, "_psrserXmlError() end");
    }
    
    /**
     * find all ui.
     */
    private void findViewById() {
        gv = (GridView) findViewById(R.id.gv_watchlist_recommend);
        adapter = new WatchlistRecommendAdapter(this);
        // The adapter holds this same list instance, so later appends show up once
        // notifyDataSetChanged runs.
        adapter.setDataList(recommendList);
        gv.setAdapter(adapter);
        TextView tv = (TextView)findViewById(R.id.text_title);
        tv.setText(getString(R.string.str_watchlist_recommend));
        // Hides the divider under the title bar in this layout.
        findViewById(R.id.v_layout_top_line).setVisibility(View.GONE);
        backButton = (ImageView)findViewById(R.id.img_back);
    }

    private void setListener() {
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.i(TAG, "positon:"+position);
				// position indexes recommendList directly because it is the adapter's data list.
				WatchlistItem item = recommendList.get(position);
				// "vod" opens TeleplayDetailWindow with a URL of TODETAILS_URL + series id +
				// TEMPLATE_ID, and "watchtv" opens WatchlistToPlay. Matching ignores case, and any
				// other type does nothing.
				if(item.getContentType().equalsIgnoreCase("vod")){
					Intent intent = new Intent(
							WatchlistRecommendActivity.this,
							TeleplayDetailWindow.class);
					String url = ConstantValues.getInstance(WatchlistRecommendActivity.this).getTODETAILS_URL()+item.getProgramSeriesId()+ConstantValues.getInstance(WatchlistRecommendActivity.this).getTEMPLATE_ID();
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            intent.putExtra("url", url);
		            intent.putExtra("xmppShare",true);
		            startActivity(intent);
				}else if(item.getContentType().equalsIgnoreCase("watchtv")){
					Intent intent = new Intent(WatchlistRecommendActivity.this, WatchlistToPlay.class);
					intent.putExtra("templateId", ConstantValues.templateIdKanDian);
					intent.putExtra("catgId", item.getProgramSeriesId());
					intent.putExtra("uuid", item.getChennelUuid());
					intent.putExtra("proName", item.getProgramSeriesName());
					Bundle b = new Bundle();
					b.putLong("startTime", item.getStartTime());
					b.putLong("endTime", item.getEndTime());
					// play false makes WatchlistToPlay look the program up by catgId instead of by
					// channel and start time.
					b.putBoolean("play", false);
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		});
        // Closes the window the same way as the back key.
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_closeWindow(R.anim.sm_mainmenu_window_show_in,
						R.anim.sm_mainmenu_window_show_out);
			}
		});
    }
  /*
   * 获取当前已经播放节目
   */
    private void _getCurrentProgrem(String templateId, String catgId) {
	   	// Requests the personal program list for one category. The callback posts ADD_PROGRAM_DATA
	   	// to start playback, then PARSER_PROGRAM_END to close the dialog.
	   	String url = ConstantValues.getInstance(this).getKanDianUrl()+
				"/zalritix-lvoms-epg/epg/personal/getPersonalPrograms.shtml?templateId="+templateId+"&catgId="+catgId;
		_startLoadingDialog(getString(R.string.str_data_loading));
		HttpJsonGetAsync async = new HttpJsonGetAsync();
		async.start(new HttpGetAsyncCallback() {
			
			@Override
			public void onData(String data) {
				if (!TextUtils.isEmpty(data)) {
					try {
						Log.d(TAG, "onData");
						JSONObject json = new JSONObject(data);
						KandianContent con = new KandianContent(json);
						// Type 1 marks on-demand content; here _tryToPlay sends "kandian_dianbo"
						// whatever the type.
						con.setType(1);
						Message msg = new Message();
	                    msg.arg1 = InsideMessageID.PARSER_END;
	                    msg.arg2 = InsideMessageID.ADD_PROGRAM_DATA;
	                    msg.obj = con;
	                    mHandler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					Log.i(TAG, "data is empty");
				}
				
				Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_PROGRAM_END;
                // Queued after ADD_PROGRAM_DATA, so playback is launched before the dialog is
                // closed; it is also sent when data was empty or unparsable.
                mHandler.sendMessage(msg);
			}
			
			@Override
			public void onError(Exception error) {
				Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_ERROR;
                mHandler.sendMessage(msg);
			}
		}, url, "");;
	}
    
    
    private void _startLoadingDialog(String hint) {
    	// Loading.show and Loading.close are static, so each close here matches the latest show.
    	Loading.show(this, "", hint);
    }
    private void _stopLoadingDialog() {
    	Loading.close();
    }
}
