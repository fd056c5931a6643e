/*
 * Fully opaque dialog window shown when no TV is connected. Each _resume shows the not-connected
 * toast. The button opens connection settings and closes with no result. A first back press
 * instead sets RESULT_OK through _setResultForIntent and closes with _closeWindow(true).
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.zalritix.videoplus.client.R;

public class VideoPlayerConnectTvDialogWindow extends ISTouchWindowAdapter{
    private ImageButton mImageDialogBtn;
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
        // This assignment replaces every existing window flag with keep-screen-on alone.
        lp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        lp.alpha = 1.0f; // 透明度 
        dialogWindow.setAttributes(lp); 
        _initView();
    }
    
    @Override
    protected void _finish() {
        super._finish();
    }
    
    @Override
    protected void _resume() {
        super._resume();
        toastMessage = getResources().getString(R.string.sm_str_videoplayer_not_connected);
        Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
    }
    
    @Override
    protected void _pause() {
        super._pause();
        toastMessage = null;
    }
    
    @Override
    protected void _stop() {
        super._stop();
    } 
    
    public void _setResultForIntent() {
        Intent mIntentData = new Intent();
        // The result carries an empty intent, so callers learn only RESULT_OK.
        setResult(Activity.RESULT_OK, mIntentData);
        VideoPlayerConnectTvDialogWindow.this._closeWindow(true);
    }
    
    private void _initView(){
        setContentView(R.layout.connect_dialog_window);
        mImageDialogBtn = (ImageButton) findViewById(R.id.imageBtnTvconnect);
        // Shares connect_dialog_window with the cannot-play dialog, and only the TV connect button
        // is made visible here.
        mImageDialogBtn.setVisibility(View.VISIBLE);
        mImageDialogBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v){
                Intent it = new Intent("android.intent.action.CONNECT_SETTING");
                it.putExtra("isShowTop", true);
                // Unlike the back key, this path sets no result and closes with false.
                startActivity(it);
                _closeWindow(false);
            }
        });
    }
    
    /***********************************
     * 功 能： 按键侦听事件
     * 参 数： key 按键值
     * 返 回： boolean  true：事件已处理 false：事件未处理
     *********************************/
    public boolean onKeyDown(int key, KeyEvent event) {
        boolean bRet = false;
        switch (key) {
        case KeyEvent.KEYCODE_BACK:
            // The break sits inside the if, so a repeated back event from a held key falls through
            // to default and goes to the base onKeyDown.
            if (event.getRepeatCount() == 0) {
                _setResultForIntent();            
                bRet = true;
                break;
            }
            default:
                // Keys other than back go to the base class, and its return value is passed on.
                bRet = super.onKeyDown(key, event);
        }
        return bRet;
    }
}
