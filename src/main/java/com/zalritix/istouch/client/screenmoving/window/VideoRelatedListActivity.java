/*
 * Side panel listing videos related to the current one. _init decodes the "VideoInfoList" extra
 * from JSON into videoList with Gson. initView then sizes the window to the full screen height and
 * half its width, pins it to the right and fills a ListView through RelatedAdapter. Tapping an
 * item opens TeleplayDetailWindow with a detail URL built from the id of the tapped video.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalritix.istouch.client.screenmoving.data.VideoInfo;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.window.adapter.RelatedAdapter;
import com.zalritix.videoplus.client.R;

import java.util.List;

/**
 * 视频相关节目单Activity
 * 
 */
public class VideoRelatedListActivity extends ISTouchWindowAdapter{
    private static final String TAG = VideoRelatedListActivity.class.getSimpleName();
    private ListView listview;
    private RelatedAdapter relatedAdapter;
    private List<VideoInfo> videoList;
    
    @Override
    protected void _init(Bundle savedInstanceState) {
        super._init(savedInstanceState);
        Log.d(TAG, "_init() start");
        isScrollShowMenu = false;
        Intent intent=getIntent();
        Gson gson=new Gson();
        String strVideoInfoList=intent.getStringExtra("VideoInfoList");
        // A missing extra gives a null string, which Gson turns into a null list.
        videoList = gson.fromJson(strVideoInfoList, new TypeToken<List<VideoInfo>>(){}.getType());
        
        initView();
        Log.d(TAG, "_init() end");
    }
    
    private void initView() {
        setContentView(R.layout.video_related_list_window); 
       
        WindowManager m = this.getWindowManager();
        Display d = m.getDefaultDisplay(); //为获取屏幕宽、高  

        // getAttributes returns WindowManager.LayoutParams, and the changes only take effect after
        // setAttributes below.
        ViewGroup.LayoutParams p = getWindow().getAttributes(); //获取对话框当前的参数值  

        p.height = (int) (d.getHeight() * 1.0); //高度设置为屏幕的高度  
        // Example: a display 1080 px wide gives a width of 540, while the height stays at the full
        // display height.
        p.width = (int) (d.getWidth() * 0.5); //宽度设置为屏幕的0.5 

        // Removes the window background, so only the layout's own drawing shows.
        getWindow().setBackgroundDrawable(null);
        getWindow().setAttributes((android.view.WindowManager.LayoutParams) p);
        getWindow().setGravity(Gravity.RIGHT); 

       
        listview = (ListView)findViewById(R.id.relatedlistview);
        //设置适配器
        relatedAdapter=new RelatedAdapter(videoList, this);
        listview.setAdapter(relatedAdapter);
        
        // A zero cache color hint makes the list draw without an opaque cache color while
        // scrolling.
        listview.setCacheColorHint(0);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View view, int position,
					long id) {
				Intent intent=new Intent(VideoRelatedListActivity.this,TeleplayDetailWindow.class);
				//传递uri
				int videoId = videoList.get(position).getId();
				// Example: an id of 42 appends "42" to the detail base URL.
				String videoUrl = ConstantValues.getInstance(VideoRelatedListActivity.this).getTODETAILS_URL() + videoId;
				intent.putExtra("url", videoUrl);
				//启动activity
				startActivity(intent); 
			}
        });
    }
    
    @Override
    protected void _resume() {
        super._resume();
    }
    
    @Override
    protected void _pause() {
        super._pause();
       
    }
}
