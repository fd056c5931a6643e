/*
 * Shows four help images from the app's assets in a scrolling layout. When the start button or the
 * back key is pressed, it leaves according to SRC_ACTIVITY_ID from the launching intent. With the
 * default 0 it opens AuthesActivity, records both first-run flags in BasePreferences and finishes.
 * With 1 it only closes itself, and any other value leaves the screen open.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.window.view.MyScrollLayout;
import com.zalritix.istouch.client.screenmoving.window.view.OnViewChangeListener;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.elvatro.framework.udp.utility.NetUtility;
import com.zalritix.videoplus.client.R;

public class GuideActivity extends ISTouchWindowAdapter implements OnViewChangeListener {

    protected static final String TAG = "GuideActivity";
    private ImageView image1;
    private ImageView image2;
    private ImageView image3;
    private ImageView image4;

    private ImageLoader imageLoader = null;

    private MyScrollLayout mScrollLayout;

    protected final String KEY_IS_FIRST_EXECUTE = "IS_FIRST_EXECUTE";
    protected final String AUTHES_IS_FIRST = "AUTHES_IS_FIRST";

    protected BasePreferences mPref = null;

    /**
     * Read from the launching intent's SRC_ACTIVITY_ID extra. Bundle.getInt returns 0 when the key
     * is absent, so an intent without it takes the first-run path.
     */
    protected int mSrcActivityID = 0;

    @Override
    protected void _init(Bundle savedInstanceState) {
        Log.d(TAG, "_init() start");
        super._init(savedInstanceState);
        // 窗口初始化
        setContentView(R.layout.welcome);
        isScrollShowMenu = false;
        mPref = new BasePreferences(this);
        imageLoader = ((MainApplication) getApplication()).ImageLoaderGetInstance();
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                mSrcActivityID = bundle.getInt("SRC_ACTIVITY_ID");
            }
        }
        // 初始化控件
        _initView();

        Log.d(TAG, "_init() end");
    }

    private void _initView() {
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        image4 = (ImageView) findViewById(R.id.image4);

        imageLoader.displayImage("assets://help1.png", image1);
        imageLoader.displayImage("assets://help2.png", image2);
        imageLoader.displayImage("assets://help3.png", image3);
        imageLoader.displayImage("assets://help4.png", image4);

        mScrollLayout = (MyScrollLayout) findViewById(R.id.ScrollLayout);
        findViewById(R.id.start_app).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                _startActivity();
            }
        });
        mScrollLayout.SetOnViewChangeListener(this);
    }

    @Override
    protected boolean _onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "_onKeyDown() start");
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed and handled like the start button, so it cannot bypass
                // _startActivity.
                result = true;
                _startActivity();
                break;
            default:
                break;
        }
        Log.d(TAG, "_onKeyDown() end");
        return result;
    }

    @Override
    public void OnViewChange(int view) {
    }

    protected void _startActivity() {
        Log.d(TAG, "_startActivity() start");
        Intent intent = null;
        switch (mSrcActivityID) {
            case 0:// 进入授权界面，并记录已执行过引导
                // Both branches open AuthesActivity and set AUTHES_IS_FIRST; being offline only
                // adds a toast.
                if (NetUtility.getConnectivityState(getApplicationContext())) {
                    intent = new Intent();
                    intent.setClass(GuideActivity.this, AuthesActivity.class);
                    mPref.setBooleanData(AUTHES_IS_FIRST, true);
                } else {
                    intent = new Intent();
                    intent.setClass(GuideActivity.this, AuthesActivity.class);
                    mPref.setBooleanData(AUTHES_IS_FIRST, true);
                    Toast.makeText(GuideActivity.this.getApplicationContext(),
                            GuideActivity.this.getString(R.string.sm_no_network),
                            Toast.LENGTH_SHORT).show();
                }
                // Recorded on every pass through case 0, so the guide counts as seen whether or
                // not the network is up.
                mPref.setBooleanData(KEY_IS_FIRST_EXECUTE, true);
                break;
            case 1:// 直接关闭引导界面
                // intent stays null here, so the start-and-finish step below is skipped.
                _closeWindow(false);
                break;
            default:
                break;
        }
        if (intent != null) {
            startActivity(intent);
            // Finishing removes the guide from the back stack, so pressing back from
            // AuthesActivity does not return to it.
            finish();
        }
        Log.d(TAG, "_startActivity() end");
    }

}
