/*
 * Resolves one watchlist entry to playable content, starts KanDianVideoPlayerWindow with it and
 * finishes itself, so it never sets a layout. _init copies template, category, channel, program
 * name, time and play flag from the launching intent, then getCurrentProgrem sends one of two GET
 * requests. With play set it asks for the program on a channel at a start time; otherwise it asks
 * for the category's program list. Results return through mHandler: ADD_DATA starts playback,
 * PARSER_NULL_END clears play and reruns the category lookup, and PARSER_ERROR shows a toast and
 * finishes.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.istouch.client.screenmoving.entity.KandianContent;
import com.zalritix.istouch.client.screenmoving.entity.Program;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 追剧
 *
 */
public class WatchlistToPlay extends ISTouchWindowAdapter{

	private static final String TAG = WatchlistToPlay.class.getSimpleName();
	/**
	 * templateId, catgId, uuid, proName and startTime are copied from the intent in _init and used
	 * to build the request URLs.
	 */
	private String templateId;
	private String catgId;
	private String uuid;
	private String proName;
	private long startTime;
	private long endTime;
	/**
	 * Picks the request branch; cleared on PARSER_NULL_END so the rerun takes the category branch.
	 */
	private boolean play=false;
	/**
	 * Last content handed to _tryToPlay; it goes into the player intent as the "content" extra.
	 */
	private KandianContent content;
    /**
     * InsideMessageID.
     */
    public class InsideMessageID {
        /**
         * msg arg2, 0.parser error.1.parser end.2.parser menu end.3.add data.
         */
        public static final int PARSER_ERROR = 0;
        public static final int PARSER_END = 1;
        public static final int PARSER_MENU_END = 2;
        public static final int ADD_DATA = 3;
        /**
         * 4 means the channel lookup gave nothing usable here; WatchlistRecommendActivity uses 4
         * for a different message, so ids only make sense within their own class.
         */
        public static final int PARSER_NULL_END = 4;
    }
    /**
     * message process class.
     */
    protected Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Routes every posted message to _onMessage, so dialog, retry and finish decisions all
            // run on this handler's thread.
            WatchlistToPlay.this._onMessage(msg);
        }
    };
    /**
     * _init.
     * @param savedinstancestate Bundle
     */
    protected void _init(Bundle savedinstancestate) {
        super._init(savedinstancestate);
        Intent intent = getIntent();
        templateId = intent.getStringExtra("templateId");
    	catgId = intent.getStringExtra("catgId");
    	uuid = intent.getStringExtra("uuid");
    	proName = intent.getStringExtra("proName");
    	// The times and play come from the extras bundle; Bundle.getLong yields 0 when the key is
    	// absent, and play defaults to false.
    	startTime = intent.getExtras().getLong("startTime");
    	endTime = intent.getExtras().getLong("endTime");
    	play = intent.getExtras().getBoolean("play", false);
        // The lookup starts immediately; nothing else happens in this window until a message
        // arrives.
        getCurrentProgrem();
    }
    public void getCurrentProgrem(){
    	// Opened once before either branch; the PARSER_NULL_END retry calls this method again and
    	// shows it again.
    	_startLoadingDialog(getString(R.string.str_data_loading));
    	String url;
    	if(play){
    		// Example: templateId T, uuid U, proName "A B" and startTime 123 give
    		// ...?templateId=T&channelUuid=U&programName=A%20B&startTime=123, with Uri.encode
    		// escaping the name.
    		url = ConstantValues.getInstance(this).getKanDianUrl()+
    				"/zalritix-lvoms-epg/epg/personal/getPersonalPrograms.shtml?templateId="+templateId+
    				"&channelUuid="+uuid+"&programName="+Uri.encode(proName)+"&startTime="+startTime;
    	    
    		HttpJsonGetAsync async = new HttpJsonGetAsync();
    		async.start(new HttpGetAsyncCallback() {
    			
    			@Override
    			public void onData(String data) {
    				if (!TextUtils.isEmpty(data)) {
    					try {
    						JSONObject json = new JSONObject(data);
    						// The channel reply is a flat object, so one KandianContent with a
    						// single Program is built by hand. playUrl becomes programMobileUrl,
    						// and type 0 marks this path.
    						KandianContent con = new KandianContent();
							// catgId must be a decimal integer string for this conversion.
							con.setCatgId(new Integer(catgId));
							con.setType(0);
							Program pro = new Program();
							// optString gives "" for absent keys, so any valid JSON object reaches
							// ADD_DATA, possibly with empty fields.
							pro.setEndTime(json.optString("endTime"));
							pro.setStartTime(json.optString("startTime"));
							pro.setUuid(json.optString("uuid"));
							pro.setProgramId(json.optString("programId"));
							pro.setProgramName(json.optString("programName"));
							pro.setProgramMobileUrl(json.optString("playUrl"));
							List<Program> programes = new ArrayList<Program>();
							programes.add(pro);
							con.setProgrames(programes);
							Message msg = new Message();
		                    msg.arg1 = InsideMessageID.PARSER_END;
		                    msg.arg2 = InsideMessageID.ADD_DATA;
		                    msg.obj = con;
		                    mHandler.sendMessage(msg);
    					} catch (JSONException e) {
    						e.printStackTrace();
        					Message msg = new Message();
    	                    msg.arg1 = InsideMessageID.PARSER_END;
    	                    // In this branch an unparsable or empty reply falls back to the
    	                    // category lookup; a network error in onError goes straight to
    	                    // PARSER_ERROR.
    	                    msg.arg2 = InsideMessageID.PARSER_NULL_END;
    	                    mHandler.sendMessage(msg);
    					}
    				}else{
    					Log.i(TAG, "data is empty");
    					Message msg = new Message();
	                    msg.arg1 = InsideMessageID.PARSER_END;
	                    msg.arg2 = InsideMessageID.PARSER_NULL_END;
	                    mHandler.sendMessage(msg);
    				}
    			}
    			
    			@Override
    			public void onError(Exception error) {
    				Message msg = new Message();
                    msg.arg1 = InsideMessageID.PARSER_END;
                    msg.arg2 = InsideMessageID.PARSER_ERROR;
                    mHandler.sendMessage(msg);
    			}
    		}, url, "");;
    		
    	}else{
    		url = ConstantValues.getInstance(this).getKanDianUrl()+
    				"/zalritix-lvoms-epg/epg/personal/getPersonalPrograms.shtml?templateId="+templateId+"&catgId="+catgId;
    	    
    		HttpJsonGetAsync async = new HttpJsonGetAsync();
    		async.start(new HttpGetAsyncCallback() {
    			
    			@Override
    			public void onData(String data) {
    				if (!TextUtils.isEmpty(data)) {
    					try {
    						JSONObject json = new JSONObject(data);
    						KandianContent con = new KandianContent(json);
    						// Type 1 marks category content, which _tryToPlay sends as
    						// "kandian_dianbo".
    						con.setType(1);
    						Message msg = new Message();
    	                    msg.arg1 = InsideMessageID.PARSER_END;
    	                    msg.arg2 = InsideMessageID.ADD_DATA;
    	                    msg.obj = con;
    	                    mHandler.sendMessage(msg);
    					} catch (JSONException e) {
    						e.printStackTrace();
        					Message msg = new Message();
    	                    msg.arg1 = InsideMessageID.PARSER_END;
    	                    // In the category branch, parse failures and empty replies both end
    	                    // the window through PARSER_ERROR.
    	                    msg.arg2 = InsideMessageID.PARSER_ERROR;
    	                    mHandler.sendMessage(msg);
    					}
    				}else{
    					Log.i(TAG, "data is empty");
    					Message msg = new Message();
	                    msg.arg1 = InsideMessageID.PARSER_END;
	                    msg.arg2 = InsideMessageID.PARSER_ERROR;
	                    mHandler.sendMessage(msg);
    				}
    			}
    			
    			@Override
    			public void onError(Exception error) {
    				Message msg = new Message();
                    msg.arg1 = InsideMessageID.PARSER_END;
                    msg.arg2 = InsideMessageID.PARSER_ERROR;
                    mHandler.sendMessage(msg);
    			}
    		}, url, "");
    		
    	}
    }
    /**
     * _onMessage.
     * @param msg Message.
     */
    protected void _onMessage(Message msg) {
        Log.d(TAG, "_onMessage() start");
        if (msg != null) {
            switch (msg.arg1) {
            case InsideMessageID.PARSER_ERROR:
                break;
            case InsideMessageID.PARSER_END:
                switch (msg.arg2) {
                case InsideMessageID.PARSER_ERROR:
                    _stopLoadingDialog();
                    _psrserXmlError();
                    // Shows the play-URL toast and finishes, since this window has nothing else to
                    // show.
                    finish();
                    break;
                case InsideMessageID.PARSER_END:
                	Log.i(TAG, "add end");
                    break;
                case InsideMessageID.ADD_DATA:
                	// Closes the dialog before handing off to the player.
                	_stopLoadingDialog();
                	KandianContent kandianInfo = (KandianContent) msg.obj;
					_tryToPlay(kandianInfo, false);
                	break;
                case InsideMessageID.PARSER_NULL_END:
                	// no playable program found: retry the lookup by category
                	play = false;
                	getCurrentProgrem();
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
     * Converts each Program to a VideoInfo, preferring programUrl and falling back to the mobile
     * URL when it is empty, the reverse of WatchlistRecommendActivity. The channel branch only
     * fills programMobileUrl.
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
  			if(TextUtils.isEmpty(prom.getProgramUrl())){
  				vInfo.setPath(prom.getProgramMobileUrl());
  			}else{
  				vInfo.setPath(prom.getProgramUrl());
  			}
  			list.add(vInfo);
  		}
  		MainApplication.getInstance().reomveVideoWindow();
  		String strVideoInfoList = gson.toJson(list, new TypeToken<List<VideoInfo>>(){}.getType());
  		Intent intent = new Intent(WatchlistToPlay.this,
  				KanDianVideoPlayerWindow.class);
  		intent.putExtra("VideoInfoList", strVideoInfoList);
  		// Type 0, set by the channel lookup, selects "kandian_zuixin"; any other type, including 1
  		// from the category lookup, selects "kandian_dianbo".
  		if(content.getType() == 0){
  			intent.putExtra("type","kandian_zuixin");
  		}else{
  			intent.putExtra("type","kandian_dianbo");
  		}
  		Bundle b = new Bundle();
  		b.putSerializable("content", content);
  		b.putLong("startTime", 0);
  		// The player starts at the first entry from offset 0.
  		b.putInt("startIndex", 0);
  		intent.putExtras(b);
  		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
  		startActivity(intent);
  		Log.d(TAG, "_addMovieData() end");
  		// Finishing after startActivity keeps this window out of the back stack, so back from the
  		// player skips it.
  		finish();
  		
  	}
    private void _psrserXmlError() {
        Log.e(TAG, "_psrserXmlError() start");
        // Uses the play-URL error text, unlike the load-failed text in WatchlistRecommendActivity.
        Toast.makeText(this, getString(R.string.play_url_error),
                Toast.LENGTH_SHORT).show();
        Log.e(TAG, "_psrserXmlError() end");
    }
    
    private void _startLoadingDialog(String hint) {
    	// Loading is shown and closed through static calls, so one close here ends the current
    	// dialog.
    	Loading.show(this, "", hint);
    }
    private void _stopLoadingDialog() {
    	Loading.close();
    }

	
}
