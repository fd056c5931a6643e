/*
 * Shows how many photos, audio files and videos MediaStore holds on external storage, and opens
 * the matching list screen when one of the three entries is tapped. _init lays out the views
 * first, then readResource queries each collection once and stores each count both on screen and
 * in a field. showLocalMultimedia reads those fields to decide between starting the next activity
 * and showing a toast. runnableInit switches the icons and text colours between two looks
 * depending on whether MainApplication holds a non-empty server address.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.utils.StringUtil;
import com.zalritix.videoplus.client.R;

public class LocalCastScreenWindow extends ISTouchWindowAdapter {

    private TextView txtPhotoCount;
    private TextView txtAudioCount;
    private TextView txtVideoCount;
    /**
     * Set only by readResource; a value of zero blocks opening that collection.
     */
    private int photoCount;
    private int audioCount;
    private int videoCount;
    
    private TextView tpPhontoText;
    private TextView wzPhontoText;
    private TextView tpAudioText;
    private TextView wzAudioText;
    private TextView tpVideoText;
    private TextView wzVideoText;

    private ImageView imagePhoto = null;
    private ImageView imageMusic = null;
    private ImageView imageVideo = null;
    private ImageView backButton = null;
    private Button btnRight;

    /**
     * With a non-empty server address the normal icons and the media_normal colour are applied.
     * Otherwise the no-connection icons and the media colour are used, and both branches cover all
     * nine text views.
     */
    Runnable runnableInit = new Runnable(){

      @Override
      public void run() {
          MainApplication application = (MainApplication) LocalCastScreenWindow.this.getApplication();
          if (!StringUtil.isEmpty(MainApplication.getmServerAddr())) {
              imagePhoto.setBackgroundResource(R.drawable.local_features_photo);
              imageMusic.setBackgroundResource(R.drawable.local_features_music);
              imageVideo.setBackgroundResource(R.drawable.local_features_video);

              txtPhotoCount.setTextColor(getResources().getColor(R.color.media_normal));
              txtAudioCount.setTextColor(getResources().getColor(R.color.media_normal));
              txtVideoCount.setTextColor(getResources().getColor(R.color.media_normal));
              
              tpPhontoText.setTextColor(getResources().getColor(R.color.media_normal));
              wzPhontoText.setTextColor(getResources().getColor(R.color.media_normal));
              tpAudioText.setTextColor(getResources().getColor(R.color.media_normal));
              wzAudioText.setTextColor(getResources().getColor(R.color.media_normal));
              tpVideoText.setTextColor(getResources().getColor(R.color.media_normal));
              wzVideoText.setTextColor(getResources().getColor(R.color.media_normal));
          } else {
              imagePhoto.setBackgroundResource(R.drawable.picture_noconnection);
              imageMusic.setBackgroundResource(R.drawable.music_noconnection);
              imageVideo.setBackgroundResource(R.drawable.video_noconnection);

              txtPhotoCount.setTextColor(getResources().getColor(R.color.media));
              txtAudioCount.setTextColor(getResources().getColor(R.color.media));
              txtVideoCount.setTextColor(getResources().getColor(R.color.media));
              
              tpPhontoText.setTextColor(getResources().getColor(R.color.media));
              wzPhontoText.setTextColor(getResources().getColor(R.color.media));
              tpAudioText.setTextColor(getResources().getColor(R.color.media));
              wzAudioText.setTextColor(getResources().getColor(R.color.media));
              tpVideoText.setTextColor(getResources().getColor(R.color.media));
              wzVideoText.setTextColor(getResources().getColor(R.color.media));
          }
        
      }
    };

    @Override
    protected void _init(Bundle savedInstanceState) {
        super._init(savedInstanceState);
        // _initView must run first because readResource writes straight into the count text views.
        _initView();
        readResource();
    }
    /** 统计本地的音乐、图片、视频数量*/
    private void readResource() {
        // Only the _id column is requested, since nothing but the row count is used.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" },
                null, null, null);
        // A null cursor from the resolver counts as zero items, which later makes a tap show a
        // toast instead of opening a list.
        if (cursor == null) {
            audioCount = 0;
        } else {
            audioCount = cursor.getCount();
        }
        txtAudioCount.setText(String.valueOf(audioCount));
        // Each cursor is closed before the variable is reused for the next query, so none of the
        // three stays open.
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, null,
                null, null);
        if (cursor == null) {
            photoCount = 0;
        } else {
            photoCount = cursor.getCount();
        }
        txtPhotoCount.setText(String.valueOf(photoCount));
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[] { "_id" }, null,
                null, null);
        if (cursor == null) {
            videoCount = 0;
        } else {
            videoCount = cursor.getCount();
        }
        txtVideoCount.setText(String.valueOf(videoCount));
        if (null != cursor && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void _resume() {
        // Only delegates to the base class. Counts are read solely in _init, so media added while
        // the window is paused is not reflected here.
        super._resume();
    }

    // ------------------------------内部方法------------------------------------------------------------
    private void _initView() {
        setContentView(R.layout.sm_local_features_window);

        imagePhoto = (ImageView) findViewById(R.id.imagePhoto);
        imageMusic = (ImageView) findViewById(R.id.imageMusic);
        imageVideo = (ImageView) findViewById(R.id.imageVideo);

        txtPhotoCount = (TextView) findViewById(R.id.photo_count);
        txtAudioCount = (TextView) findViewById(R.id.audio_count);
        txtVideoCount = (TextView) findViewById(R.id.video_count);
        
        tpPhontoText = (TextView) findViewById(R.id.photo_tp);
        wzPhontoText = (TextView) findViewById(R.id.photo_wz);
        tpAudioText = (TextView) findViewById(R.id.music_tp);
        wzAudioText = (TextView) findViewById(R.id.audio_wz);
        tpVideoText = (TextView) findViewById(R.id.video_tp);
        wzVideoText = (TextView) findViewById(R.id.video_wz);

        TextView tv=(TextView)findViewById(R.id.text_title);
        tv.setText(getString(R.string.title_castscreen));
        backButton=((ImageView)findViewById(R.id.img_back));
        backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing passes explicit enter and exit animations, unlike the album screen's
				// _closeWindow(false).
				_closeWindow(R.anim.sm_mainmenu_window_show_in, R.anim.sm_mainmenu_window_show_out);
			}
		});
        
        btnRight = (Button)findViewById(R.id.btn_right);
        btnRight.setVisibility(View.GONE);
        // This screen keeps the top divider line visible, whereas the album screen hides it.
        findViewById(R.id.v_layout_top_line).setVisibility(View.VISIBLE);
    }

    /**
     * Dispatches on the id of the tapped view, and ids other than the three handled ones do
     * nothing. The intent is built before the count check but is started only when the matching
     * count is positive.
     */
    public void showLocalMultimedia(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {
        case R.id.local_photo:
            intent.setClass(LocalCastScreenWindow.this, LocalAblumActivity.class);
            if (photoCount > 0) {
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.str_no_picture, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.local_music:
            intent.setClass(LocalCastScreenWindow.this, AudioListActivity.class);
            if (audioCount > 0) {
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.str_no_music, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.local_video:
            intent.setClass(LocalCastScreenWindow.this, VideoList2Activity.class);
            if (videoCount > 0) {
                // Only the video path calls reomveVideoWindow on the application before starting
                // its activity.
                MainApplication.getInstance().reomveVideoWindow();
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.str_no_video, Toast.LENGTH_LONG).show();
            }
            break;
        }
    }
    
    /**
     * Converts pixels to density-independent pixels by dividing by the display density and adding
     * 0.5 before truncating, which rounds to the nearest value for positive input. For example, 75
     * px at density 2.0 gives 37.5 + 0.5 = 38.0, so the result is 38.
     */
    public  static int px2dip(Context context, float pxValue) {   
        final float scale = context.getResources().getDisplayMetrics().density;    
        int intValue = (int) (pxValue / scale + 0.5f);
        Log.d("devtag", "intValue = " + intValue);
        return intValue;    
    } 
}
