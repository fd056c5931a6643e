/*
 * Shows the detail page for one kandian category: it reads catgId from the launching intent,
 * requests that category's content over HTTP, and fills the text views, a blurred poster and a
 * grid of episode numbers from the reply. Every network callback hands a Message tagged with a
 * WindowMessageID code to haveMessage or mHandler, and _onMessage acts on those codes on the
 * window side. The field content stays null until a GET_PROGRAM_DETAIL_SUCCESS message stores it,
 * and the play, collect and share buttons read it. Playing builds a JSON list of VideoInfo entries
 * and opens KanDianVideoPlayerWindow. Collecting takes two requests: a query first, then an add
 * only when the query does not report the item as already collected.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.istouch.client.screenmoving.entity.KandianContent;
import com.zalritix.istouch.client.screenmoving.entity.Program;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsync;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.TelePhoneUtils;
import com.zalritix.istouch.client.screenmoving.utils.image.BlurBitmap;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class KandianDetailWindow extends ISTouchWindowAdapter {

    private final static String TAG = KandianDetailWindow.class.getSimpleName();

    private ImageView mImageBack;
    private ImageView mProgramIcon;
    private TextView mTitle;
    private TextView mProgramName;
    private TextView mIntruductionText;
    private TextView mDirector;
    private TextView mActors;
    private TextView mType;
    private TextView mTime;

    private Button mEpisode;
    private Button mIntruduction;
    private Button mPlay ;
    private Button mCollect ;
    private Button mShare ;

    private GridView mProgramList;
    private ImageLoader mImageLoader;
    /**
     * Category id taken from the "catgId" intent extra, or 0 when the extra is absent; it goes
     * into the detail URL and nowhere else.
     */
    private int catgId;

    /**
     * Null until the detail request succeeds, so the play, collect and share handlers return early
     * on null. The grid gets its adapter in the same step that sets this field, so it has rows
     * only once content is set.
     */
    private KandianContent content;
    /**
     * Always the same list as content.getProgrames(); _onMessage builds one grid row per entry.
     */
    private List<Program> programList ;
    private ImageView mEpisodeTouch;
    private ImageView mIntruductionTouch;

    @Override
    protected void _init(Bundle savedInstanceState) {
        super._init(savedInstanceState);
        Log.d(TAG, "_init() start");
        // The loader is kept for _onMessage, which uses it to fetch the poster once the detail
        // arrives.
        mImageLoader = ((MainApplication) getApplication()).ImageLoaderGetInstance();
        _initView();
        _startLoadingDialog(getString(R.string.str_data_loading));
        initData() ;

        Log.d(TAG, "_init() end");
    }

    private void _initView() {
        Log.d(TAG, "_initView() start");
        // The layout must be set before the lookups that follow, or they find no views.
        setContentView(R.layout.kandian_detail_window);
        findViewById() ;
        setListener() ;
        Log.d(TAG, "_initView() end");
    }

    /**
     * A private overload with no parameters; the calls inside take an int, so they resolve to the
     * Activity lookup and do not recurse.
     */
    private void findViewById(){
         Log.d(TAG, "findViewById() start");
         mImageBack = (ImageView)findViewById(R.id.img_back) ;
         mProgramIcon = (ImageView)findViewById(R.id.program_icon) ;
         mTitle = (TextView)findViewById(R.id.text_title) ;
         mProgramName = (TextView)findViewById(R.id.program_name) ;
         mIntruductionText = (TextView)findViewById(R.id.program_intruduction) ;
         mDirector = (TextView)findViewById(R.id.program_director) ;
         mActors = (TextView)findViewById(R.id.program_actors) ;
         mType = (TextView)findViewById(R.id.program_type) ;
         mTime = (TextView)findViewById(R.id.program_time) ;

         mEpisode = (Button)findViewById(R.id.program_juji) ;
         mIntruduction = (Button)findViewById(R.id.program_jieshao) ;
         mPlay = (Button)findViewById(R.id.program_play) ;
         mCollect = (Button)findViewById(R.id.program_collect) ;
         mShare = (Button)findViewById(R.id.program_share) ;

         mProgramList = (GridView)findViewById(R.id.program_list) ;
         Log.d(TAG, "findViewById() end");
    }

    private void setListener(){
        Log.d(TAG, "setListener() start");
        // The back arrow closes the window with false, just as the back key does in _onKeyDown.
        mImageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _closeWindow(false);
            }
        });
        // The two tab buttons are exclusive: the tapped one gets the select drawable and its panel
        // (grid or introduction text) becomes visible, while the other is set to GONE.
        mEpisode.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   mEpisode.setBackgroundResource(R.drawable.detatil_tvreview_select);
                   mIntruduction.setBackgroundResource(R.drawable.detatil_tvreview_unselect);
                   mProgramList.setVisibility(View.VISIBLE);
                   mIntruductionText.setVisibility(View.GONE);
               }
           });

        mIntruduction.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                  mEpisode.setBackgroundResource(R.drawable.detatil_tvreview_unselect);
                  mIntruduction.setBackgroundResource(R.drawable.detatil_tvreview_select);
                  mProgramList.setVisibility(View.GONE);
                  mIntruductionText.setVisibility(View.VISIBLE);
              }
          });

        mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing can be played before the detail has loaded.
                if(content == null)
                    return ;
                Gson gson= new Gson();
                // When flag is true, or a program has no mobile URL, the full programUrl is used;
                // otherwise the mobile URL is used. For example, with flag false and a non-empty
                // mobile URL, the path is the mobile URL.
                boolean flag = TelePhoneUtils.getInstance().getWiFiOrNot(KandianDetailWindow.this);

                List<VideoInfo> list = new ArrayList<VideoInfo>() ;
                // One VideoInfo per program, in server order. Unlike a grid tap, this list is
                // never reversed, and startIndex is 0, so playback starts at the first program the
                // server returned.
                for (int i = 0; i < content.getProgrames().size() ; i++) {
                    Program prom = content.getProgrames().get(i) ;
                    VideoInfo vInfo = new VideoInfo() ;
                    vInfo.setDisplayName(prom.getProgramName());

                    if(flag||TextUtils.isEmpty(prom.getProgramMobileUrl())){
                        vInfo.setPath(prom.getProgramUrl());
                    }else{
                        vInfo.setPath(prom.getProgramMobileUrl());
                    }

                    // Program ids must be numeric strings; any other value makes Integer.parseInt
                    // throw NumberFormatException.
                    vInfo.setId(Integer.parseInt(prom.getProgramId()));
                    list.add(vInfo) ;
                }
                MainApplication.getInstance().reomveVideoWindow();
                // The anonymous TypeToken subclass captures the full List<VideoInfo> type so that
                // Gson serialises each element as a VideoInfo. The result travels as the JSON
                // string extra "VideoInfoList".
                String strVideoInfoList = gson.toJson(list, new TypeToken<List<VideoInfo>>() {}.getType());

                MainApplication.getInstance().reomveVideoWindow();
                Intent intent=new Intent(KandianDetailWindow.this,KanDianVideoPlayerWindow.class);
                intent.putExtra("VideoInfoList", strVideoInfoList);
                intent.putExtra("type", "kandian_dianbo");
                Bundle b = new Bundle() ;
                // putSerializable accepts only Serializable values, so KandianContent must
                // implement Serializable for this call to compile.
                b.putSerializable("content", content);
                b.putLong("startTime", 0) ;
                b.putInt("startIndex", 0);
                intent.putExtras(b) ;
                // With CLEAR_TOP, if the player is already in the task, the activities above it
                // are cleared and that instance is reused instead of a second one being stacked.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
        mCollect.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // This only starts the query; the add is sent later from the SELECT_COLLECTIN
                   // case, and only when the server does not reply 1.
                   if(content != null)
                       queryCollectionFromCollectList(content) ;
               }
           });

        mShare.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                      if(content == null)
                          return ;
                      // The login flag comes from stored preferences. Only a logged-in user
                      // reaches the share screen; everyone else gets a toast.
                      boolean isLogin = new BasePreferences(KandianDetailWindow.this)
                                        .getBooleanData("isLogin");

                      if(isLogin){
                          Intent intent=new Intent(KandianDetailWindow.this,MovieShareActivity.class);
                         Log.e(TAG, "mId = " + content.getCatgId());
                          // The share targets the whole category, not a single program; its id is
                          // turned into a string by appending an empty string.
                          intent.putExtra("mId", content.getCatgId() + "") ;
                          intent.putExtra("mName", content.getCatgName()) ;
                          intent.putExtra("shareProgramType", "kandian") ;
                          startActivity(intent);
                      }else{
                          Toast.makeText(KandianDetailWindow.this, 
                                         getResources().getString(R.string.no_login_tip), Toast.LENGTH_SHORT).show();
                      }
                   }
        });

        mProgramList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Gson gson= new Gson();
                boolean flag = TelePhoneUtils.getInstance().getWiFiOrNot(KandianDetailWindow.this);

                List<VideoInfo> list = new ArrayList<VideoInfo>() ;
                // The VideoInfo list is built with the same URL choice as the play button.
                for (int i = 0; i < content.getProgrames().size() ; i++) {
                    Program prom = content.getProgrames().get(i);
                    VideoInfo vInfo = new VideoInfo();
                    vInfo.setDisplayName(prom.getProgramName());
                    if(flag||TextUtils.isEmpty(prom.getProgramMobileUrl())){
                        vInfo.setPath(prom.getProgramUrl());
                    }else{
                        vInfo.setPath(prom.getProgramMobileUrl());
                    }
                    vInfo.setId(Integer.parseInt(prom.getProgramId()));
                    list.add(vInfo) ;
                }
                // When programOrder is "1", this reverses the list by the same rule _onMessage
                // uses to reverse the grid rows, so position points at the tapped program. For
                // example, with programs A, B, C, the grid shows C, B, A; tapping position 0 gives
                // the list [C, B, A] and index 0, which is C.
                if(content.getProgramOrder().equals("1")){
                    Collections.reverse(list);
                }
                String strVideoInfoList = gson.toJson(list, new TypeToken<List<VideoInfo>>() {}.getType());

                MainApplication.getInstance().reomveVideoWindow();
                Intent intent=new Intent(KandianDetailWindow.this,KanDianVideoPlayerWindow.class);
                intent.putExtra("VideoInfoList", strVideoInfoList);
                intent.putExtra("type", "kandian_dianbo");
                Bundle b = new Bundle() ;
                b.putSerializable("content", content);
                b.putLong("startTime", 0) ;
                // Playback starts at the tapped row, not at the first entry.
                b.putInt("startIndex", position);
                intent.putExtras(b) ;

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });
        Log.d(TAG, "setListener() end");
    }

    private void initData(){
        Log.d(TAG, "initData() start");
        mTitle.setText(getResources().getString(R.string.str_bottom_kandian_detail));

        // A missing extra yields 0, which is still sent to the server as catgId=0.
        catgId = getIntent().getIntExtra("catgId",0) ;

        getProgramDetail() ;
        Log.d(TAG, "initData() end");
    }

    private void getProgramDetail() {
        Log.d(TAG, "getProgramDetail() start");
        // Only the first page is asked for: start=0 with limit=40.
        String url = ConstantValues.getInstance(this).getKAN_DIAN_DETAIL() + "?templateId="
                + ConstantValues.templateIdKanDian + "&catgId=" + catgId + "&start=0&limit=40";
        HttpJsonGetAsync getProgramDetail = new HttpJsonGetAsync() ;
        getProgramDetail.start(new HttpGetAsyncCallback(){

            @Override
            public void onData(String data) {
                 // An empty reply is reported as a load error.
                 if(!TextUtils.isEmpty(data)){
                     Log.d(TAG, "kandian detail data = " + data);
                     JSONObject json;
                     try {
                         json = new JSONObject(data);
                         // This local variable shadows the field; the field is set only in
                         // _onMessage when the success message arrives.
                         KandianContent content = new KandianContent(json) ;
                         content.setType(1);
                         Message msg = Message.obtain() ;
                         msg.what = WindowMessageID.GET_PROGRAM_DETAIL_SUCCESS ;
                         msg.obj = content ;
                         haveMessage(msg);
                    } catch (JSONException e) {
                        e.printStackTrace();

                        Message msg = Message.obtain() ;
                        msg.what = WindowMessageID.GET_PROGRAM_DETAIL_ERROR ;
                        haveMessage(msg);
                    }

                }else{
                    Message msg = Message.obtain() ;
                    msg.what = WindowMessageID.GET_PROGRAM_DETAIL_ERROR ;
                    haveMessage(msg);
                }

            }

            @Override
            public void onError(Exception error) {
                error.printStackTrace();
                Message msg = Message.obtain() ;
                msg.what = WindowMessageID.GET_PROGRAM_DETAIL_ERROR ;
                haveMessage(msg);
            }
        },url, "");
        Log.d(TAG, "getProgramDetail() end");
    }

    /**
     * Asks the server whether this category is already in the user's collection; the reply drives
     * the SELECT_COLLECTIN case.
     */
    private void queryCollectionFromCollectList(KandianContent content){
        String url = ConstantValues.getInstance(this).getQueryCollectionItem();
        HttpGetAsync async = new HttpGetAsync();
        BasePreferences bp = new BasePreferences(this);

        Map<String, String> map = new HashMap<String, String> ();
        long uid = bp.getLongData("uid");
        String nuid = bp.getStringData("nmuid");

        Log.i(TAG, "uid =" + uid + "; nuid = " + nuid);
        // A stored uid of -1 switches the request to the nmuid string, so exactly one value is
        // ever sent under the "uid" key.
        if(uid != -1){
            map.put("uid", uid + "");
        }else{
            map.put("uid", nuid);
        }

        // The same type and objectid keys are used by addCollectionToCollectList, so the query and
        // the add refer to the same record.
        map.put("type", "watchtv");
        map.put("objectid", content.getCatgId() + "");

        async.start(new HttpGetAsyncCallback() {
            @Override
            public void onError(Exception error) {
                Log.i(TAG, String.valueOf(error.getMessage()));

                Message msg = Message.obtain();
                // A failed query is reported as PARSER_ERROR, which shows the generic load-failed
                // toast and does not add anything.
                msg.what = WindowMessageID.PARSER_ERROR ;
                mHandler.sendMessage(msg);//通知Activity
            }

            @Override
            public void onData(String data) {
                if(!TextUtils.isEmpty(data)){
                    // The reply must be a plain integer; 1 means already collected. A non-numeric
                    // reply makes Integer.parseInt throw here.
                    int flag = Integer.parseInt(data) ;
                    Message msg = Message.obtain();
                    msg.what = WindowMessageID.SELECT_COLLECTIN ;
                    msg.obj = flag;
                    mHandler.sendMessage(msg);//通知Activity
                    Log.i(TAG, "queryCollectionFromBack data is =" + data);
                }else{
                    Message msg = Message.obtain();
                    msg.what = WindowMessageID.SELECT_COLLECTIN ;
                    // An empty reply counts as not collected, so the add request still follows.
                    msg.obj = 0;
                    mHandler.sendMessage(msg);//通知Activity

                    Log.i(TAG, "queryCollectionFromBack data is empty");
                }
            }

        }, url, map);
    }

    private void addCollectionToCollectList(KandianContent content){
        Log.d(TAG, "addCollectionToBack() start.");
        String url = ConstantValues.getInstance(this).getAddKandianCollection() ;
        HttpGetAsync async = new HttpGetAsync();
        Map<String, String> map = new HashMap<String, String> ();
        BasePreferences bp = new BasePreferences(this);

        long uid = bp.getLongData("uid");
        String nuid = bp.getStringData("nmuid");
        if(uid != -1){
            map.put("uid", uid + "");
        }else{
            map.put("uid", nuid);
        }

        map.put("type", "watchtv");
        map.put("objectid", content.getCatgId() + "");

        // titledata carries a snapshot of the category as one JSON string parameter. Fields with
        // no local value are sent as empty strings, and a JSONException is only logged, so
        // whatever was put before it is still sent.
        JSONObject titledata = new JSONObject() ;
        try {
            titledata.put("catgId",content.getCatgId() + "");
            titledata.put("startWatchTime","");
            titledata.put("lastProgramId","");
            titledata.put("img",content.getImg());
            titledata.put("director",content.getDirector());
            titledata.put("programes","");
            titledata.put("catgName",content.getCatgName());
            titledata.put("startTime","");
            titledata.put("isShowSmallLogo","");
            titledata.put("collectTime","");
            titledata.put("times","");
            titledata.put("leading",content.getLeading());
            titledata.put("assortId",content.getAssortId() + "");
            titledata.put("endWatchTime","");
            titledata.put("smallLogo",content.getSmallLogo());
            titledata.put("clickRate",content.getClickRate());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        map.put("titledata", titledata.toString());

        // The same template id as the detail request.
        map.put("templateid", ConstantValues.templateIdKanDian);

        async.start(new HttpGetAsyncCallback() {
            @Override
            public void onError(Exception error) {
                Log.i(TAG, String.valueOf(error.getMessage()));
                Message msg = Message.obtain();
                msg.what = WindowMessageID.COLLECTION_RESULT ;
                // A network error is reported as result 0, which shows the collection-failed
                // toast.
                msg.obj = 0;
                mHandler.sendMessage(msg);//通知Activity
            }

            @Override
            public void onData(String data) {
                if(!TextUtils.isEmpty(data)){
                    Log.i(TAG, "addCollectionToBack data is =" + data);
                }else{
                    Log.i(TAG, "addCollectionToBack data is empty");
                }
                Message msg = Message.obtain();
                msg.what = WindowMessageID.COLLECTION_RESULT ;
                // An empty or non-numeric reply keeps this default of 0, so it is reported as a
                // failed collection.
                int i = 0 ;
                try{
                    i = Integer.parseInt(data) ;
                }catch(Exception e){
                    e.printStackTrace();
                }
                msg.obj = i;
                mHandler.sendMessage(msg);//通知Activity
            }
        }, url, map);
        Log.d(TAG, "addCollectionToBack() end.");
    }

    @Override
    protected void _onMessage(Message msg) {
        Log.d(TAG, "_onMessage() start");
        if(msg == null){
            Log.d(TAG, "_onMessage() end");
            return ;
        }

        switch(msg.what){
        case WindowMessageID.GET_PROGRAM_DETAIL_SUCCESS:
            _stopLoadingDialog();
            // From here on, the buttons and the grid tap work with this content.
            content = (KandianContent)msg.obj ;
            programList = content.getProgrames() ;
            mProgramName.setText(content.getCatgName()) ;
            // An empty description shows a fixed placeholder text instead.
            if(content.getDesc().equals("")){
                mIntruductionText.setText("无");
            }else{
                mIntruductionText.setText(content.getDesc());
            }
            if(content.getDirector().equals(""))
                mDirector.setText("无");
            else
                mDirector.setText(content.getDirector().replace("|", " "));
            if(content.getLeading().equals(""))
               mActors.setText("无");
            else{
                String  actor = content.getLeading() ;
                // Everything from the first marker character onward is dropped before the names
                // are split.
                if(actor.contains("等")){
                    actor = actor.substring(0,actor.indexOf("等")) ;
                }
                Log.d(TAG, "actor = " + actor);
                String[] actors = actor.split("\\|") ;
                // With more than three parts, empty names are skipped; up to four names are
                // gathered and the subList limits the display to three, one per line. For example,
                // "a|b||c|d" splits into five parts, gathers a, b, c, d and shows a, b, c.
                if(actors.length > 3){
                    List<String> actorList = new ArrayList<String>() ;
                    for(int i = 0 ; i < actors.length ; i ++){
                        if(!actors[i].equals("")){
                            if(actorList.size() <= 3)
                                actorList.add(actors[i]) ;
                        }

                    }
                    mActors.setText(TextUtils.join("\n", actorList.subList(0, Math.min(3, actorList.size()))));
                }else{
                    // With three parts or fewer, each separator simply becomes a newline, so empty
                    // parts remain as blank lines. For example, "a||b" shows a, then a blank line,
                    // then b.
                    mActors.setText(actor.replace("|", "\n"));
                }
            }
            if(content.getTag().equals(""))
                mType.setText("无");
            else
                mType.setText(content.getTag().replace("|", " "));
            Log.d(TAG, "year = " + content.getYear());
            // The year is compared with the literal text "null", which shows the placeholder; an
            // empty year is shown as empty text.
            if(content.getYear().equals("null"))
                mTime.setText("无");
            else
                mTime.setText(content.getYear());

            // The placeholder background is shown while the poster loads and when loading fails.
            // On success, the loaded bitmap is centred, blurred and set as the view background.
            mImageLoader.displayImage(content.getImg(), mProgramIcon, new ImageLoadingListener(){

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    mProgramIcon.setBackgroundResource(R.drawable.sm_epg_poster_load_p);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                        FailReason failReason) {
                    mProgramIcon.setBackgroundResource(R.drawable.sm_epg_poster_load_p);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                        Bitmap loadedImage) {

                    mProgramIcon.setBackgroundDrawable(BlurBitmap.BlurImages(
                            BlurBitmap.centerImage(loadedImage, KandianDetailWindow.this),
                            KandianDetailWindow.this));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }

            });

            List<Map<String, Object>> programNames = new ArrayList<Map<String, Object>>() ;
            for (Program program : programList) {
                Map<String, Object> map = new HashMap<String, Object>() ;

                // Episode labels: "null" becomes "0" and 1 to 9 get a leading zero, so "7" becomes
                // "07". Zero, negative numbers and values of 10 or more are kept as they are, and
                // non-numeric text makes Integer.valueOf throw.
                if(program.getSeriesNum().equals("null")){
                    map.put("programSeries", "0");
                }else{
                    int serials = Integer.valueOf(program.getSeriesNum());
                    if(serials < 10 && serials > 0){
                        map.put("programSeries", "0" + program.getSeriesNum());
                    }else{
                        map.put("programSeries", program.getSeriesNum());
                    }
                }

                programNames.add(map);
            }
            // This uses the same reversal rule as the grid tap, which keeps row positions and the
            // VideoInfo list in step.
            if(content.getProgramOrder().equals("1")){
                Collections.reverse(programNames);
            }
            Log.d(TAG, "programList.size() % 3 == " + programList.size() % 3);
            // Each row binds the programSeries map key to the programSeries view in the item
            // layout.
            SimpleAdapter adapter = new SimpleAdapter(this, programNames,
                    R.layout.kandian_detail_window_listitem, new String[]{"programSeries"},
                    new int[]{R.id.programSeries});
            mProgramList.setAdapter(adapter);
            break ;

        case WindowMessageID.GET_PROGRAM_DETAIL_ERROR:
            _stopLoadingDialog();
            Toast.makeText(KandianDetailWindow.this, getResources().getString(R.string.str_data_loading_error), Toast.LENGTH_SHORT).show();
            break ;

        case WindowMessageID.SELECT_COLLECTIN :
            // A reply of 1 ends the flow with a notice; any other value, including the 0 sent for
            // an empty reply, sends the add request.
            if(((Integer) msg.obj).intValue() == 1){
                _stopLoadingDialog();
                Toast.makeText(KandianDetailWindow.this, "该节目已经收藏！", Toast.LENGTH_SHORT).show();
            }else{
                if(content != null)
                    addCollectionToCollectList(content) ;
            }
            break ;
        // PARSER_ERROR is sent only by a failed collection query.
        case WindowMessageID.PARSER_ERROR :
            _stopLoadingDialog();
            _parserXmlError();
            break ;

        case WindowMessageID.COLLECTION_RESULT:
            _stopLoadingDialog();
            // Only 1 counts as success; 0, any other number, or an unparseable reply gives the
            // failure toast.
            int result = (Integer) msg.obj;
            String hint = getString(R.string.str_collection_failed);
            if(result == 1){
                hint = getString(R.string.str_collection_ok);
            }
            Toast.makeText(KandianDetailWindow.this, hint, Toast.LENGTH_SHORT).show();
            break ;
        default:
            break ;
        }
        Log.d(TAG, "_onMessage() end");
    }

    private void _parserXmlError() {
        Log.d(TAG, "_psrserXmlError() start");
        Toast.makeText(this, getString(R.string.sm_str_data_load_failed), Toast.LENGTH_LONG).show();
        Log.d(TAG, "_psrserXmlError() end");
    }

    /**
     * Does nothing once the activity is finishing; the close in _stopLoadingDialog has the same
     * guard.
     */
    protected void _startLoadingDialog(String hint) {
        Log.d(TAG, "_startLoadingDialog() start");
        if (!isFinishing()) {
            Loading.show(this, "", hint);
        }
        Log.d(TAG, "_startLoadingDialog() end");
    }

    protected void _stopLoadingDialog() {
        Log.d(TAG, "_stopLoadingDialog() start");
        if (!isFinishing()) {
            Loading.close();
        }
        Log.d(TAG, "_stopLoadingDialog() end");
    }

    @Override
    protected void onResume(){
        super.onResume();
        getProgramDetail();
    }

    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                _closeWindow(false);
                result = true;
                break;

            default:
                break;
        }
        Log.d(TAG, "_onKeyDown() end");
        return result;
    }

    /**
     * The what codes shared by the network callbacks and _onMessage; they must stay distinct
     * because _onMessage switches on them.
     */
    private class WindowMessageID {
        public static final int GET_PROGRAM_DETAIL_SUCCESS = 1 ;
        public static final int GET_PROGRAM_DETAIL_ERROR = 2;
        public static final int SELECT_COLLECTIN = 3;
        public static final int PARSER_ERROR = 4;
        public static final int COLLECTION_RESULT = 5;
    }
}
