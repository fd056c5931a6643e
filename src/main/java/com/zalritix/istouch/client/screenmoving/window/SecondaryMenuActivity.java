/*
 * Shows one category of video programs as a poster grid, either as a single list fetched from a
 * given URL (micro-video mode, the default when the MICVIDEO extra is missing) or as a row of
 * first-level menu tabs whose selected tab drives a paged poster list. Network replies from
 * HttpJsonGetAsync are parsed in the callbacks and turned into Messages posted to mHandler, so
 * list and tab changes happen in _onMessage, one at a time and in the order they were posted. In
 * tab mode the menu load posts one UPDATE_FIRST_MENU message per item and then a PARSER_MENU_END
 * message, which starts the poster load for the first named tab; tab clicks and reaching the
 * bottom of the grid start further loads. mRequestSeq tags each poster request so that replies for
 * a category the user has left are dropped. Tapping a poster opens a detail window, a nested
 * micro-video list of this same activity, or the video player, depending on its action.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.data.EpgDetailData;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.image.CommonUtil;
import com.zalritix.istouch.client.screenmoving.window.adapter.EpgMovieInfoAdapter;
import com.zalritix.istouch.client.screenmoving.window.localmultimedia.MultimediaUtil;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SecondaryMenuActivity extends ISTouchWindowAdapter {

    /**
     * Also used as the Umeng page name and event id in _resume, _pause and _finish.
     */
    private static final String TAG = "SecondaryMenuActivity";
    
    /** 标题名称 */
    private TextView mTextPageName = null;
    
    /** 首次进入时显示的帮助层 */
    private LinearLayout mSecondHelpLayout = null;
    
    /** 电影列表 */
    private GridView mMovieGridView = null;
    
    /** 电影列表Adapter */
    private EpgMovieInfoAdapter mMovieAdapter = null;
    
    /** 电影信息列表 */
    private ArrayList<MoviePosterInfo> mMovieInfoList = new ArrayList<MoviePosterInfo>();

    /** 界面列表数据 */
    private ArrayList<HashMap<String, Object>> mMovieListItem = new ArrayList<HashMap<String, Object>>();
    
    /**一级菜单Layout*/
    private RelativeLayout mRelativeLayoutFirst = null;
    /**一级菜单项容器*/
    private LinearLayout layoutFirst = null;
    
    /**一级菜单*/
    protected ArrayList<MenuItemInfo> mFirstMenuList = new ArrayList<MenuItemInfo>();
    
    /** 数据加载单页加载数据条数 */
    private int mLoadNumber = 30;
    
    /** 当前加载的页码 */
    private int mLoadPageNumber = 1;
    
    /**
     * 初始化显示位置
     * 
     */
    private int mTabInitPos = 0;
    /**
     * 上次位置
     * 
     */
    private int mLastTabPos = 0;
    /**
     * 定义一个数组集合，用来存放标题的编号，便于标题的拉动
     * 
     */
    private ArrayList<Integer> mTabNumList = new ArrayList<Integer>();
    /**
     * List URL taken from the "url" extra; only read in micro-video mode.
     */
    private String microVideoUrl=null;
    /**
     * Page count from the latest poster reply, computed as count/30+1; for example count 65 gives
     * 2+1 = 3. It is written directly in the network callback, not through the handler.
     */
    private int total=0;
    /** Incremented on each category change; replies from older loads are ignored. */
    private int mRequestSeq = 0;
    /**
     * Created with no looper argument while the activity is constructed, so it is bound to that
     * thread; every network callback posts here instead of touching views itself.
     */
    protected Handler mHandler =  new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            _onMessage(msg);
        }
    };
    private boolean mIsClose = false;
    private String mPageName = null;
    /**
     * Only used to remember whether the help layer has been shown.
     */
    protected BasePreferences mPref = null;
    /**
     * Starts as the menu URL; _startLoadMovieData replaces it with the poster URL of the selected
     * tab, which paging then reuses.
     */
    private String mUrl = null;
    private EpgDetailData mDetailData = null;
    
    /**
     * Scroll indicators: hidden at the top of the grid, shown while the user drags it.
     */
    private LinearLayout upView = null;
    private LinearLayout downView = null;
    /**
     * Scrolled by MyViewClickListener so the clicked tab comes into view.
     */
    private HorizontalScrollView mScrollView=null;
    /**
     * 点击菜单时横向滚动的步长
     */
    private int TAB_DISTANCE = 0;
    private int INIT_TAB_DISTANCE = 0;
    /**
     * One third of the screen width; each tab gets this width, so three tabs fill the row.
     * TAB_DISTANCE is half of it and is restored to that after every tab click.
     */
    private int TAB_PER_DISTANCE = 0;
    private boolean mIsMicVideo = false;
 
    @Override
    protected void _init(Bundle savedInstanceState)
    {
        super._init(savedInstanceState);
        isScrollShowMenu = false;
        Intent intent = getIntent();
        // A missing extra counts as true, so only callers that pass false get the tab row.
        mIsMicVideo = intent.getBooleanExtra("MICVIDEO", true);
        mPageName = intent.getStringExtra("PAGENAME");
        String id = intent.getStringExtra("ITEMID");
        if (mIsMicVideo) {
            microVideoUrl = intent.getStringExtra("url");
        }
        // Built in both modes, but only requested in tab mode.
        mUrl = ConstantValues.getInstance(this).getSECONDMENUDATA() + id;
        _initView();
        // Closed by the first PARSER_END or PARSER_ERROR message that passes the sequence check;
        // in tab mode it stays up through the menu load and the first poster page.
        _startLoadingDialog(getString(R.string.str_data_loading));
        if (mIsMicVideo) {
            _loadDataFromXml(microVideoUrl);
            // Micro-video lists have no menu, so the tab row is hidden.
            mRelativeLayoutFirst.setVisibility(View.GONE);
        }else {
            _loadMenuDataFromXml(mUrl, MenuType.FRIST_MENU);
        }
        Log.d(TAG, "_init() end");
    }

    protected void _initView()
    {
        Log.d(TAG, "_initView() start");
        setContentView(R.layout.dianbo_activity_secondary_menu);
        mPref = new BasePreferences(this);
        String isFirst = mPref.getStringData("IS_FIRST_START_SECOND");
        mSecondHelpLayout = (LinearLayout) this.findViewById(R.id.remoteSecondLayout);
        mSecondHelpLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                mSecondHelpLayout.setVisibility(View.GONE);
            }
        });
        
        // An unset or empty flag means first start; the flag is written right after, so the help
        // layer appears only on the first entry.
        if (isFirst == null || "".equals(isFirst)) {
            mSecondHelpLayout.setVisibility(View.VISIBLE);
        }else {
            mSecondHelpLayout.setVisibility(View.GONE);
        }
        mPref.setStringData("IS_FIRST_START_SECOND", "NOT_FIRST");
        upView = (LinearLayout)findViewById(R.id.up_view);
        downView = (LinearLayout)findViewById(R.id.down_view);
        upView.setVisibility(View.GONE);
        downView.setVisibility(View.GONE);
        mScrollView = (HorizontalScrollView)findViewById(R.id.scrollFrist);
        mRelativeLayoutFirst = (RelativeLayout) findViewById(R.id.relativeLayoutFrist);
        layoutFirst = (LinearLayout) findViewById(R.id.layoutFrist);
        
        mTextPageName = (TextView) findViewById(R.id.textTatilName);
        mTextPageName.setText(mPageName);
        mMovieAdapter = new EpgMovieInfoAdapter(this);
        mMovieGridView = (GridView) findViewById(R.id.gridViewMovieList);
        mMovieAdapter.setDataList(mMovieInfoList);
        mMovieGridView.setAdapter(mMovieAdapter);
        // A ColorDrawable of 0 is fully transparent, so tapping a poster shows no highlight.
        mMovieGridView.setSelector(new ColorDrawable(0));
        
        // Example for a 1080-pixel screen: TAB_PER_DISTANCE = 360 and TAB_DISTANCE = 180.
        INIT_TAB_DISTANCE = (CommonUtil.getScreenWidth(getApplicationContext())/4)-20;
        TAB_PER_DISTANCE = CommonUtil.getScreenWidth(getApplicationContext())/3;
        TAB_DISTANCE = TAB_PER_DISTANCE/2;
        mMovieGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if(position >= 0 && position < mMovieInfoList.size())
                {
                    String action = mMovieInfoList.get(position).mAction;
                    // The action picks the target; posters parsed in _loadDataFromXml always carry
                    // "GetMoiveDetail".
                    if(action.equals("GetMoiveDetail")) {
                        String url = ConstantValues.getInstance(SecondaryMenuActivity.this).getTODETAILS_URL();
                        // Detail URL is the base URL, then the poster id, then the template
                        // suffix.
                        url += (mMovieInfoList.get(position).mId + ConstantValues.getInstance(SecondaryMenuActivity.this).getTEMPLATE_ID());
                        Intent intent = new Intent(SecondaryMenuActivity.this, TeleplayDetailWindow.class);
                        intent.putExtra("url", url);
                        _startWindow(intent,false);
                    }else if (action.equals("GetMicVideosList")) {
                        String url = ConstantValues.getInstance(SecondaryMenuActivity.this).getTOMICROVIDEOAPI();
                        url += mMovieInfoList.get(position).mId;
                        url += ("&sortType=desc&templateId=4&catgId=691");
                        // Opens another instance of this activity in micro-video mode, titled with
                        // the tapped item's name.
                        Intent intent = new Intent(SecondaryMenuActivity.this, SecondaryMenuActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("MICVIDEO", true);
                        intent.putExtra("PAGENAME", mMovieInfoList.get(position).mMovieName);
                        _startWindow(intent,false);                
                    }else if(action.equals("openMedia"))
                    {
                        _startVideoPlayerWindow(position);
                    }
                    
                }
            }
        });
        mMovieGridView.setOnScrollListener(new AbsListView.OnScrollListener(){

            public void onScrollStateChanged(AbsListView view, int scrollState) {
                 // 0, 1 and 2 are the AbsListView states idle, touch scroll and fling.
                 switch (scrollState) {
                 case 0:        // 停止滚动
                     // When every item fits on screen the first visible position is 0, so this
                     // branch wins and no next page is requested.
                     if(view.getFirstVisiblePosition()==0) {
                         upView.setVisibility(View.GONE);
                         downView.setVisibility(View.GONE);
                     }else if(view.getLastVisiblePosition() == (view.getCount()-1)) {
                      // 滚动到底部
                         upView.setVisibility(View.VISIBLE);
                         downView.setVisibility(View.GONE);
                         // 加载下一页
                         mLoadPageNumber++;
                         // The page number grows before this check even when nothing loads. With
                         // total 3, reaching the bottom moves it to 2 and then 3, loading each,
                         // and later bottoms move it to 4 and beyond without a request.
                         // Micro-video lists never page.
                         if (mLoadPageNumber<=total && !mIsMicVideo) {
                             _startLoadingDialog(getString(R.string.str_data_loading));
                             // mUrl holds the base URL of the current tab; _loadDataFromXml adds
                             // the page parameters.
                             _loadDataFromXml(mUrl);
                         }
                     }
                         break;
                 case 1:        // 手指触摸滚动
                     upView.setVisibility(View.VISIBLE);
                     downView.setVisibility(View.VISIBLE);
                         break;
                 case 2:        // 用户在抛的状态下 
                         break;
                 }
            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }});
        
        ImageView leftback =(ImageView)findViewById(R.id.dianbo_leftback_img);
        leftback.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
                finish();
            }
        });
        Log.d(TAG, "_initView() end");
    }

    @Override
    protected void _resume()
    {
        // Umeng analytics: the page start and resume here pair with the page end and pause in
        // _pause; the timed event begun here ends only in _finish.
        super._resume();
        // 统计页面
        MobclickAgent.updateOnlineConfig(this);
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
        // umeng 统计页面时长功能
        MobclickAgent.onEvent(this, TAG);
        MobclickAgent.onEventBegin(this, TAG);
    }

    @Override
    protected void _pause()
    {
        super._pause();
        // 统计页面
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void _finish()
    {
        super._finish();
        // umeng 统计页面时长功能
        MobclickAgent.onEventEnd(this, TAG);
        mIsClose = true;
    }
    
    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // The window is closed and the key is still passed on to the superclass.
                _closeWindow(false);
                break;

            default:
                break;
        }

        return super._onKeyDown(keyCode, event);
    }

    @Override
    protected void _onMessage(Message msg)
    {
        Log.d(TAG, "_onMessage() start");
        if (msg != null)
        {
            // arg1 is the message category and arg2 the subtype; PARSER_END is used at both
            // levels.
            switch (msg.arg1)
            {
                // Menu-load messages never set what, so it stays 0; they pass the sequence check
                // only while mRequestSeq is still 0, which holds until the first poster load
                // starts.
                case  InsideMessageID.PARSER_END:
                    // Replies that belong to an earlier category are dropped.
                    if (msg.what != mRequestSeq) {
                        break;
                    }
                    switch (msg.arg2) {
                        case InsideMessageID.PARSER_ERROR:
                            _stopLoadingDialog();
                            _psrserXmlError();
                            break;
                        case InsideMessageID.PARSER_END:
                            // A reply posts all its ADD_DATA messages before its final PARSER_END,
                            // so by now every parsed poster is in the list and one notify
                            // refreshes the grid.
                            mMovieAdapter.notifyDataSetChanged();
                            _stopLoadingDialog();
                            break;
                        case InsideMessageID.PARSER_MENU_END:
                            int menuLevel = msg.getData().getInt("menuLevel");
                            switch (menuLevel) {
                                case MenuType.FRIST_MENU:
                                    TextView itemName = null;
                                    // All UPDATE_FIRST_MENU messages were posted ahead of this
                                    // one, so every tab already exists and child 0 is tab 0. With
                                    // no named item there is no tab and no poster load starts.
                                    if(layoutFirst != null && layoutFirst.getChildCount() > 0){
                                        LinearLayout firstLayout = (LinearLayout)layoutFirst.getChildAt(0);
                                        if(firstLayout != null){
                                            View view = firstLayout.getChildAt(0);
                                         if(view != null && view instanceof TextView){
                                             itemName = (TextView) view;
                                             itemName.setTextColor(Color.WHITE);
                                         }
                                         // mFirstMenuList also holds items with an empty name,
                                         // which get no tab, so the first named item is used,
                                         // matching the first visible tab. "-1" is
                                         // used when there is none.
                                         String menuId = "-1";
                                         if (mFirstMenuList != null && mFirstMenuList.size()>0) {
                                             for (MenuItemInfo item : mFirstMenuList) {
                                                 if (!TextUtils.isEmpty(item.mMenuName)) {
                                                     menuId = item.mId;
                                                     break;
                                                 }
                                             }
                                         }
                                         _startLoadMovieData(menuId);
                                        }
                                    }
                                    break;
                                default:
                                    break;
                            }
                               
                            break;

                        case InsideMessageID.ADD_DATA:
                            MoviePosterInfo info = (MoviePosterInfo) msg.obj;
                            _addMovieData(info, false);
                            break;
                        default:
                            break;
                    }
                    
                    break;
                case  InsideMessageID.UPDATE_FIRST_MENU:
                    MenuItemInfo menuInfo = (MenuItemInfo)msg.obj;
                    // arg2 is the item's index in catgItems, not its tab index.
                    _updateMenuData(menuInfo,MenuType.FRIST_MENU,msg.arg2);
                    break;      
                default:
                    break;
            }
        }
        Log.d(TAG, "_onMessage() end");
    }
 
    private void _loadDataFromXml(String url) {
        Log.d(TAG, "_loadDataFromXml() start");
        if (!mIsMicVideo){
         // Example for page 2: base URL + "&pageNumber=2&pageSize=30" + template suffix.
         url += ( "&pageNumber=" + String.valueOf(mLoadPageNumber));
         url += ( "&pageSize=" + String.valueOf(mLoadNumber) + ConstantValues.getInstance(this).getTEMPLATE_ID());
        }else {
            // Micro-video mode loads only the first page.
            if (mLoadPageNumber >= 2) {
                return;
            }
        }
        Log.i(TAG, "_loadDataFromXml = " + url);
        // Captured now, so the reply carries the sequence that was current when the request
        // started, even if the user switches tabs meanwhile.
        final int requestSeq = mRequestSeq;
        HttpJsonGetAsync async = new HttpJsonGetAsync();
        async.start(new HttpGetAsyncCallback() {

            public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        JSONObject mainObject = new JSONObject(data);
                        // count is the total number of items; the divisor 30 matches mLoadNumber.
                        total= mainObject.optInt("count")/30+1;
                        Log.i(TAG, "total="+total);
                        JSONArray array = new JSONArray(mainObject.optString("programSeries"));
                        for(int i = 0; i < array.length(); i ++){
                            JSONObject object = array.getJSONObject(i);
                            // Entries whose id is "1" are skipped.
                            if(!object.optString("id").equals("1")){
                                MoviePosterInfo mPosterInfo = new MoviePosterInfo();
                                mPosterInfo.mId = object.optString("id");
                                mPosterInfo.mMovieName = object.optString("name");
                                mPosterInfo.mAction = "GetMoiveDetail";
                                mPosterInfo.mIsLoad = false;
                                mPosterInfo.mNetworkPath = object.optString("imgUrl_s");
                                mPosterInfo.mThumPath = object.optString("imgUrl_s");
                                // One message per poster, so the list is only changed on the
                                // handler's thread.
                                Message msg = new Message();
                                msg.arg1 = InsideMessageID.PARSER_END;
                                msg.arg2 = InsideMessageID.ADD_DATA;
                                msg.what = requestSeq;
                                msg.obj = mPosterInfo;
                                mHandler.sendMessage(msg);
                            }
                        }
                        
                    } catch (JSONException e) {
                        // Posters already posted stay in the list; the end message below is still
                        // sent.
                        e.printStackTrace();
                    }
                } else {
                    Log.i(TAG, "data is empty");
                }
                // Sent after a good, empty or unparsable reply alike, so the loading dialog closes
                // in every onData case.
                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_END;
                msg.what = requestSeq;
                mHandler.sendMessage(msg);    
            }

            public void onError(Exception e) {
                Log.i(TAG, String.valueOf(e.getMessage()));
                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                // Leads to the load-failed toast in _onMessage.
                msg.arg2 = InsideMessageID.PARSER_ERROR;
                msg.what = requestSeq;
                mHandler.sendMessage(msg);
            }
        }, url, "");
        Log.d(TAG, "_loadDataFromXml() end");
    }
    
    protected void _loadMenuDataFromXml(String url, final int menuType) {
        Log.d(TAG, "_loadMenuDataFromXml() start");
        String encodeUrl = null;
        try {
            // If the encoding is unsupported, the raw URL is requested.
            encodeUrl = MultimediaUtil._encode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            encodeUrl = url;
        }
        
        // Logs the URL before encoding.
        Log.i(TAG, "secondarymenu url = " + url);
        HttpJsonGetAsync async = new HttpJsonGetAsync();
        async.start(new HttpGetAsyncCallback() {
            
            public void onData(String data) {
                if (!TextUtils.isEmpty(data)) {
                    try {
                        
                        JSONObject main = new JSONObject(data);
                        JSONArray mainArray = new JSONArray(main.optString("catgItems"));
                        for(int i = 0; i < mainArray.length(); i ++){
                            JSONObject object = mainArray.getJSONObject(i);
                            if(!object.optString("id").equals("1")) {
                                MenuItemInfo menuItemInfo = new MenuItemInfo();
                                menuItemInfo.mId = object.optString("id");
                                menuItemInfo.mMenuName = object.optString("name");
                                menuItemInfo.mAction = "GetMoiveDetail";
                                Message msg = new Message();
                                msg.arg1 = InsideMessageID.UPDATE_FIRST_MENU;
                                // Carries the array index, which still counts entries skipped for
                                // id "1".
                                msg.arg2 = i;
                                msg.obj = menuItemInfo;
                                mHandler.sendMessage(msg);
                            }
                        }
                        // Posted after every item message, so the handler adds all tabs before it
                        // starts the first poster load.
                        Message msg = new Message();
                        msg.arg1 = InsideMessageID.PARSER_END;
                        msg.arg2 = InsideMessageID.PARSER_MENU_END;
                        Bundle bundle = new Bundle();
                        bundle.putInt("menuLevel", menuType);
                        msg.setData(bundle);
                        mHandler.sendMessage(msg);
                        
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Message msg = new Message();
                        msg.arg1 = InsideMessageID.PARSER_END;
                        msg.arg2 = InsideMessageID.PARSER_ERROR;
                        // Like every menu message, what stays 0 here.
                        mHandler.sendMessage(msg);
                    }
                } else {
                    // An empty reply posts no message at all.
                    Log.i(TAG, "data is empty");
                }
            }
            
            public void onError(Exception e) {
                Log.i(TAG, String.valueOf(e.getMessage()));
                Message msg = new Message();
                msg.arg1 = InsideMessageID.PARSER_END;
                msg.arg2 = InsideMessageID.PARSER_ERROR;
                mHandler.sendMessage(msg);
            }
        }, encodeUrl, "");
        Log.d(TAG, "_loadMenuDataFromXml() end");
    }
    
    /**
     *  更新菜单的数据
     * 
     * @param menuInfo 需要更新的菜单信息
     * @param menuType 菜单类型
     * @param position 菜单的位置
     */
    protected void _updateMenuData(final MenuItemInfo menuInfo,int menuType,int position) {
        Log.d(TAG, "_updateMenuData() start");
        if (menuInfo != null) {   
            switch (menuType) {
                case MenuType.FRIST_MENU:
                    // Every item is kept, named or not; mTabNumList gets the index the next tab
                    // would have.
                    mFirstMenuList.add(menuInfo);
                    mTabNumList.add(mTabInitPos);
                    
                    // Only named items get a tab, and mTabInitPos advances only for them, so tab
                    // positions run 0, 1, 2… and match the child index in layoutFirst.
                    if (!TextUtils.isEmpty(menuInfo.mMenuName)) {
                        final View mView = LinearLayout.inflate(this, R.layout.activity_secondary_sanjiao, null);
                        final TextView textView = ((TextView) mView.findViewById(R.id.tv_name));
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(TAB_PER_DISTANCE, LinearLayout.LayoutParams.WRAP_CONTENT);
                        mView.setLayoutParams(params);
                        layoutFirst.addView(mView);
                        textView.setText(menuInfo.mMenuName);
                        
                        // Highlighted only when the item came from catgItems index 0.
                        if (position == 0) {
                            textView.setBackgroundResource(R.drawable.dianji_beij);
                        }
                        
                        // The listener keeps the tab index from before the increment, so the first
                        // tab gets 0.
                        mView.setOnClickListener(new MyViewClickListener(textView,menuInfo,mTabInitPos));
                        mTabInitPos++;
                    }
                    
                    break;
                default:
                    break;
            }
        }
        Log.d(TAG, "_updateMenuData() end");
    }
    
    /**
     * Handles a click on one tab: resets the look of every tab, highlights this one, scrolls the
     * tab row and reloads the grid for this tab's menu id.
     */
    public class MyViewClickListener implements View.OnClickListener{
        private final TextView textView;
        private final MenuItemInfo menuInfo;
        private int mCurrentTabPos;
        public MyViewClickListener(TextView textView,MenuItemInfo menuInfo,int currentTabPos){
            this.textView = textView;
            this.menuInfo = menuInfo;
            this.mCurrentTabPos = currentTabPos;
        }

        public void onClick(View v) {
            if(layoutFirst != null && layoutFirst.getChildCount() > 0){
                int size = layoutFirst.getChildCount();
                for (int i = 0; i < size;i++) {
                    View vParent =  layoutFirst.getChildAt(i);
                    // Skips any child that is not a tab layout; the text view is assumed to be the
                    // first child of each tab.
                    if (vParent == null || !(vParent instanceof LinearLayout)) {
                        continue;
                    }
                    LinearLayout secondFirstLayout = (LinearLayout)vParent;
                    View view = secondFirstLayout.getChildAt(0);
                    if(view != null && view instanceof TextView){
                         TextView itemName = (TextView) view;
                         itemName.setTextColor(getResources().getColor(R.color.kandian_title));
                         itemName.setBackgroundResource(0);
                     }
                }
            }
            textView.setTextColor(getResources().getColor(R.color.prom_name));
            textView.setBackgroundResource(R.drawable.dianji_beij);
            
            // Example with TAB_DISTANCE 180, six menu items and tab 2: 180 + 2 × (180 / 6) = 240,
            // so the row scrolls to 2 × 240 = 480. mFirstMenuList is never empty here because a
            // tab exists only after an item was added.
            TAB_DISTANCE = (TAB_DISTANCE+(mCurrentTabPos*(TAB_DISTANCE/mFirstMenuList.size())));
            if(mCurrentTabPos == 0){
                mScrollView.scrollTo(0, 0);
            }else if(mLastTabPos != mCurrentTabPos &&mFirstMenuList.size()>3){
                mScrollView.scrollTo(mCurrentTabPos*TAB_DISTANCE, 0);
            }
            mLastTabPos = mCurrentTabPos;
            // Restores the base step so the next click starts from the same value.
            TAB_DISTANCE =TAB_PER_DISTANCE/2;

            _startLoadMovieData(menuInfo.mId);
        }
    }
    
    /**
     * startLoadMovieData
     * @param menuId String
     */
    protected void _startLoadMovieData(String menuId){
        // Bumping the sequence before the new request means replies still on the way for the
        // previous tab no longer match and are dropped. Example: tab A loads with sequence 1, the
        // user taps tab B (sequence 2), and A's late reply with what 1 is ignored.
        _startLoadingDialog(getString(R.string.str_data_loading));
        // Each tab starts again from page 1.
        mLoadPageNumber = 1;
        mRequestSeq++;
        // Empties the grid before the new category arrives.
        _refreshMovieData();
        String url = ConstantValues.getInstance(this).getMOVIEPOSTERPAGE();
        // menuId is appended as is, including "-1".
        url += (menuId);
        mUrl = url;
        _loadDataFromXml(mUrl);
    }
    
    protected void _refreshMovieData() {
        if(mMovieInfoList != null){
            mMovieInfoList.clear();
        }
        if (mMovieListItem != null) {
            mMovieListItem.clear();
        }
        // Tells the grid its data was cleared, so old posters vanish at once.
        mMovieAdapter.notifyDataSetChanged();
    }
    private void _startVideoPlayerWindow(int position)
    {
        Log.d(TAG, "_startVideoPlayerWindow() start");
        
        if(position >= 0 && position < mMovieInfoList.size())
        {
            ArrayList<HashMap<String, Object>> micvideoItem = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> map = null;
            String allUrl = null;
            String url = null;
            String name = null;
            String suffix = null;//后缀
            String common = null;//前缀
            String[] playList = null;
            String[] tmpList = null;
            String tmp = null;
            name = mMovieInfoList.get(position).mMovieName ;
            url=  mMovieInfoList.get(position).mActionUrl;
            playList =url.split("&");
            if (playList.length > 0) {
                allUrl = playList[0];
                tmpList = allUrl.split("\\.");
                if (tmpList.length > 1) {
                    suffix = tmpList[tmpList.length-1];
                }
                tmp = allUrl.substring(0, allUrl.length() - suffix.length() - 1);
                tmpList = tmp.split("-");
                if (tmpList.length > 1) {
                    common = tmp.substring(0, tmp.length() - tmpList[tmpList.length - 1].length() - 1);
                }
                if (suffix != null && common != null) {
                    for (int i = 0; i <playList.length; i++) {
                        map = new HashMap<String, Object>();
                        map.put("ItemName",name + "-" + String.valueOf(i+1));
                        String videourl=null;
                        if (i == 0) {
                            videourl=allUrl;
                        }else {
                            videourl=common + "-" + playList[i]+"."+suffix;
                        }
                        map.put("ItemPath", videourl);
                        micvideoItem.add(map);
                    }
                }else if (playList.length == 1){
                    map = new HashMap<String, Object>();
                    map.put("ItemName",name + "-" + String.valueOf(1));
                    map.put("ItemPath", allUrl);
                    micvideoItem.add(map);
                }
            } else {
                Log.e(TAG, "_startVideoPlayerWindow() url is error");
            }
            // The player gets a single entry built from the tapped poster.
            List<EpgDetailData.PlayerInfo> playerList = new ArrayList<EpgDetailData.PlayerInfo>();
            mDetailData = new EpgDetailData();
            EpgDetailData.PlayerInfo playerinfo = new EpgDetailData.PlayerInfo();
            playerinfo.mName = mMovieInfoList.get(position).mMovieName ;
            String mUrl= mMovieInfoList.get(position).mActionUrl;
            playerinfo.mUrl = mUrl.substring(0, mUrl.lastIndexOf(".mp4")+4);
            playerinfo.mId = mMovieInfoList.get(position).mId ;
            playerList.add(playerinfo);
            mDetailData.mPlayerList= playerList;
            
            // Called on the application before the player window starts.
            MainApplication.getInstance().reomveVideoWindow();     
            Gson gson = new Gson();
            // The detail data goes to the player as a JSON string, with a network type and start
            // time and index 0.
            String strVideoInfoList = gson.toJson(mDetailData);
            Intent intent = new Intent(this, VideoPlayerWindow.class);
            intent.putExtra("VideoInfoList", strVideoInfoList);
            intent.putExtra("type", "network");
            intent.putExtra("startTime", 0);
            intent.putExtra("startIndex",0);
            _startWindow(intent, false);
        } else {
            Log.e(TAG, "_startVideoPlayerWindow() error position = " + position);
        }
        Log.d(TAG, "_startVideoPlayerWindow() end");
    }
    
    private void _addMovieData(MoviePosterInfo info, boolean isTop)
    {
        Log.d(TAG, "_addMovieData() start");
        // Only appends; the grid is notified once the reply's PARSER_END message arrives.
        mMovieInfoList.add(info);
        Log.d(TAG, "_addMovieData() end");
    }
    /**
     * _startLoadingDialog
     * @param hint String
     */
    private void _startLoadingDialog(String hint)
    {
        // Shown with an empty title.
        Loading.show(this, "", hint);
    }
    private void _stopLoadingDialog()
    {
        Loading.close();
    }
    private void _psrserXmlError()
    {
        Log.e(TAG, "_psrserXmlError() start");
        // Shown for any failed menu or poster load.
        Toast.makeText(this, getString(R.string.sm_str_data_load_failed), Toast.LENGTH_SHORT).show();
        Log.e(TAG, "_psrserXmlError() end");
    }
    /*********************类型申明*****************************************/
    public class MenuType{
            /**
             * Passed as "menuLevel" in the PARSER_MENU_END bundle and as the menu type to
             * _updateMenuData.
             */
            public static final int FRIST_MENU =1;
    }
    
    /**
     * One grid entry; mAction decides what a tap opens, and mActionUrl is the media URL read by
     * _startVideoPlayerWindow.
     */
    public class MoviePosterInfo
    {
        public String mId = null;
        public String mNetworkPath = null;
        public String mThumPath = null;
        public String mMovieName = null;
        public boolean mIsLoad = false;
        public String mAction = null;
        public String mActionUrl =null;
    }
    
    /**
     * One first-level menu item; mId is appended to the poster URL when its tab is selected.
     */
    public class MenuItemInfo
    {
        public String mId = null;
        public String mMenuName = null;
        public String mAction = null;
    }
    
    /**
     * Message codes for mHandler: PARSER_END and UPDATE_FIRST_MENU go in arg1, the others together
     * with PARSER_END go in arg2.
     */
    public class InsideMessageID
    {
        public static final int PARSER_ERROR       = 0; // 解析出错
        public static final int PARSER_END       = 1; // 解析结束
        public static final int PARSER_MENU_END       = 2; // 菜单解析结束
        public static final int ADD_DATA         = 3;
        public static final int UPDATE_FIRST_MENU = 4;
        
    }
}
