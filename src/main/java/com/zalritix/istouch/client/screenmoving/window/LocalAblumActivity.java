/*
 * Lists the device's JPEG and PNG images grouped by the name of their containing folder, and shows
 * one grid cell per folder. _init builds the views and listeners, then getImages shows a progress
 * dialog and scans MediaStore on a worker thread, filling mGroupMap. When the scan ends, the
 * worker posts SCAN_OK to mHandler. The handler dismisses the dialog, turns the map into album
 * beans with subGroupOfImage and binds them to the grid. Tapping a cell saves that folder's name
 * under the preference key "ablumName" and opens PhotoListWindow.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.data.AblumImageBean;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.window.adapter.LocalAblumAdapter;
import com.zalritix.istouch.client.screenmoving.window.adapter.ThumbnailImageAdapter;
import com.zalritix.videoplus.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalAblumActivity extends ISTouchWindowAdapter{
    private static final String TAG = LocalAblumActivity.class.getSimpleName();
	private ImageView imageBack;
	private Button btnRight;
	protected ThumbnailImageAdapter mPhotoListAdapter = null;
    protected Cursor cursor;
    private GridView gridView;
    /**
     * Holds the beans shown in the grid and is replaced when the scan completes. The click
     * listener indexes it by grid position, so it must stay the same list the adapter was built
     * from.
     */
    private List<AblumImageBean> list = new ArrayList<AblumImageBean>();
    private LocalAblumAdapter adapter;
    /**
     * Maps a parent directory name to its image paths in cursor order. The scan thread writes it,
     * and the handler reads it only after SCAN_OK arrives.
     */
    private HashMap<String, List<String>> mGroupMap = new HashMap<String, List<String>>();// 每个相册集合
    private ProgressDialog mProgressDialog;
    private static final int SCAN_OK = 1;
    
	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);
		// Views and listeners are set up before getImages so that the grid exists by the time the
		// handler binds the adapter.
		initView();
		initData();
	}

	private void initView() {
	    Log.d(TAG, "initView() start");
		// Keeps the status bar shown and makes it translucent so the layout can draw under it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.ablum_choice_local);
		findViewById();
		setListener();
		Log.d(TAG, "initView() end");
	}

	private void initData() {
	    Log.d(TAG, "initData() start");
	    getImages();
	    Log.d(TAG, "initData() end");
	}

	private void findViewById() {
	    Log.d(TAG, "findViewById() start");
		imageBack=(ImageView)this.findViewById(R.id.img_back);
		TextView tv=(TextView)findViewById(R.id.text_title);
		tv.setText(getString(R.string.local_ablum));
		findViewById(R.id.v_layout_top_line).setVisibility(View.GONE);
		gridView = (GridView) this.findViewById(R.id.photoList);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));// 按住后屏幕不改变颜色
		btnRight = (Button) this.findViewById(R.id.btn_right);
		btnRight.setVisibility(View.GONE);
		Log.d(TAG, "findViewById() end");
		
	}

	private void setListener() {
	    Log.d(TAG, "setListener() start");
		imageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				_closeWindow(false);
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long rowid) {
                // position indexes list directly because the adapter was built from that same
                // list.
                String ablumName = list.get(position).getFolderName();
                // The chosen folder reaches the next window through shared preferences rather than
                // as an intent extra.
                new BasePreferences(LocalAblumActivity.this).setStringData("ablumName", ablumName);
                Intent intent = new Intent();
                intent.setClass(LocalAblumActivity.this, PhotoListWindow.class);
                startActivity(intent);
            }
		});
		Log.d(TAG, "setListener() end");
	}
	
    private void getImages() {  
        Log.d(TAG, "getImages() start");
        // Without mounted external storage only a toast is shown: no dialog appears, no scan runs
        // and the grid never gets an adapter.
        if (!Environment.getExternalStorageState().equals(  
                Environment.MEDIA_MOUNTED)) {  
            Toast.makeText(this, "外部存储空间没有图片", Toast.LENGTH_SHORT).show();  
            return;  
        }  
        // 显示进度条  
        mProgressDialog = ProgressDialog.show(this, null, "正在加载...");  
      
        // The query runs off the UI thread and getImages returns at once, so the "end" log is
        // written before the scan finishes.
        new Thread(new Runnable() {  
            @Override  
            public void run() {  
      
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;  
                ContentResolver mContentResolver = LocalAblumActivity.this.getContentResolver();  
      
                // 只查询jpeg和png的图片  
                Cursor mCursor = mContentResolver.query(mImageUri, null,  
                        MediaStore.Images.Media.MIME_TYPE + "=? or "  
                                + MediaStore.Images.Media.MIME_TYPE + "=?",  
                        new String[] { "image/jpeg", "image/png" },  
                        MediaStore.Images.Media.DATE_MODIFIED);  
      
                // Rows come sorted by DATE_MODIFIED ascending, so each folder's list starts with
                // its least recently modified image, which later becomes the cover.
                while (mCursor.moveToNext()) {  
                    // 获取图片的路径  
                    String path = mCursor.getString(mCursor  
                            .getColumnIndex(MediaStore.Images.Media.DATA));  
                    // Grouping uses only the parent directory's name, so /a/Camera/x.jpg and
                    // /b/Camera/y.jpg both land in the group "Camera".
                    String parentName = new File(path).getParentFile().getName();
                    if (!mGroupMap.containsKey(parentName)) {  
                        List<String> chileList = new ArrayList<String>();  
                        chileList.add(path);  
                        mGroupMap.put(parentName, chileList);  
                    } else {  
                        mGroupMap.get(parentName).add(path);  
                    }
                }  
  
                mCursor.close();  
                  
                //通知Handler扫描图片完成  
                mHandler.sendEmptyMessage(SCAN_OK);
  
            }  
        }).start();
        Log.d(TAG, "getImages() end");
    }
    
    /**
     * Built with the no-argument Handler constructor during field initialisation, so it is bound
     * to the looper of the thread that creates the activity, and handleMessage runs there.
     */
    private Handler mHandler = new Handler() {  
        @Override
        public void handleMessage(Message msg) {  
            super.handleMessage(msg);  
            switch (msg.what) {  
            case SCAN_OK:  
                mProgressDialog.dismiss();  
                //为View绑定数据  
                adapter = new LocalAblumAdapter(LocalAblumActivity.this, 
                        list = subGroupOfImage(mGroupMap), gridView);  
                gridView.setAdapter(adapter);

                break;  
  
            }  
        }
    };
    
    /**
     *  最终List< AblumImageBean>的组成： {相册名字，图片个数，封面图路径，相册中的前4张图片路径（不足4张用" "补齐）}
     * @param initData 按相册分组的图片路径
     * @return 相册列表，没有图片时返回null
     */
    private List<AblumImageBean> subGroupOfImage(HashMap<String, List<String>> initData){  
        Log.d(TAG, "subGroupOfImage() start");
        // An empty map yields null rather than an empty list, and the caller passes that result
        // straight to the adapter.
        if(initData.size() == 0){  
            Log.d("devlog", "mGroupMap is null");
            return null;  
        }  
        List<AblumImageBean> mList = new ArrayList<AblumImageBean>();  
  
        // HashMap iteration order decides the grid order, so albums are not sorted by name or
        // date.
        Iterator<Map.Entry<String, List<String>>> it = initData.entrySet().iterator();  
        while(it.hasNext()){  
  
            Map.Entry<String, List<String>> entry = it.next();  
            AblumImageBean mImageBean = new AblumImageBean();  
            String key = entry.getKey();  
            List<String> value = entry.getValue();
            List<String> imageFour = new ArrayList<String>();
            // A folder with 2 paths gives [p0, p1, " ", " "], and one with 6 paths gives [p0, p1,
            // p2, p3]. Exactly 4 paths take this branch and get no padding.
            if (value.size() <= 4) {
                for (String s : value) {
                    imageFour.add(s);
                }
                for (int i = 0; i < (4 - value.size()); i ++) {
                    imageFour.add(" ");
                }
            } else {
                imageFour.add(value.get(0));
                imageFour.add(value.get(1));
                imageFour.add(value.get(2));
                imageFour.add(value.get(3));
            }
  
            mImageBean.setFolderName(key);  
            mImageBean.setImageCounts(value.size());  
            // value is never empty here because a group is only created together with its first
            // path, so get(0) always exists.
            mImageBean.setTopImagePath(value.get(0));//获取该组的第一张图片 
            mImageBean.setImageFour(imageFour);
            mList.add(mImageBean);
        }  
        Log.d("devlog", "list的长度：" + mList.size());
        Log.d(TAG, "subGroupOfImage() end");
        return mList;  
    }
}
