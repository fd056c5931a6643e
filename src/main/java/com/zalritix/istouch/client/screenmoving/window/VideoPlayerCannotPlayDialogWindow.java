/*
 * Dialog-style window shown when a video cannot be played, pointing the user to connection
 * settings. _init replaces the window flags with only FLAG_KEEP_SCREEN_ON, sets 0.95 opacity and
 * builds the view. Each _resume shows the not-supported toast and reveals the cast button. The
 * button fires the CONNECT_SETTING action and closes the window.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalritix.videoplus.client.R;

public class VideoPlayerCannotPlayDialogWindow extends ISTouchWindowAdapter{
    private ImageButton mImageCastscreenBtn;
    private String mVideoInfoListData = null;
    private int mVideoStartIndex = 0;
    private static String toastMessage;
    /**
     * 功 能： 初始化入口函数
     * 参 数： 无
     * 返 回： 无
     **********************/
    @Override
    protected void _init(Bundle savedInstanceState) {
        super._init(savedInstanceState);
        isScrollShowMenu = false;
        
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        // This is a plain assignment, so any flags already on the window are dropped rather than
        // kept.
        lp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        lp.alpha = 0.95f; // 透明度 
        dialogWindow.setAttributes(lp);
        
        Intent intent = getIntent();
        mVideoInfoListData = intent.getStringExtra("VideoInfoList");
        mVideoStartIndex = intent.getIntExtra("startIndex", 0);
        _initView();
    }
    
    @Override
    protected void _finish() {
        super._finish();
    }
    
    @Override
    protected void _resume() {
        super._resume();
        toastMessage = getResources().getString(R.string.sm_str_videoplayer_not_support);
        // The layout is shared with VideoPlayerConnectTvDialogWindow, and each window makes only
        // its own button visible.
        mImageCastscreenBtn.setVisibility(View.VISIBLE);
        Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
    }
    
    @Override
    protected void _pause() {
        super._pause();
        // toastMessage is static and so shared by every instance of the class. It is filled again
        // on each resume.
        toastMessage = null;
    }
    
    @Override
    protected void _stop() {
        super._stop();
    } 
    
    
    private void _initView(){
        setContentView(R.layout.connect_dialog_window);
        mImageCastscreenBtn = (ImageButton) findViewById(R.id.imageBtnCastscreen);
        mImageCastscreenBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                // Opens connection settings by action string with the isShowTop extra, then closes
                // without setting a result.
                Intent it = new Intent("android.intent.action.CONNECT_SETTING");
                it.putExtra("isShowTop", true);
                startActivity(it);
                _closeWindow(false);
            }
        });
    }
}
