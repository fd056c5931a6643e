/*
 * Shows the chosen photo in a ClipImageLayout so the user can frame it, then saves the crop and
 * opens MSetIconActivity. On the use button, a worker thread clips the image, stores it through
 * AblumFileCache and passes a SET_HEADICON_RESULT message to haveMessage. _onMessage handles that
 * id: it clips again, encodes the crop as JPEG bytes and starts MSetIconActivity with those bytes,
 * the saved path and the forwarded nickName and activityName extras. An empty saved path instead
 * shows a failure toast.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.utils.image.ImageTools;
import com.zalritix.istouch.client.screenmoving.window.view.ClipImageLayout;
import com.zalritix.videoplus.client.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class MCutPictureActivity extends ISTouchWindowAdapter {

	private static final String TAG = MCutPictureActivity.class
			.getSimpleName();
	private ImageView mImageBack;
	private TextView mTitle;
	private Button mUse;
	private ClipImageLayout mClipImageLayout;
	private ImageLoader mImageLoader;
	private String photoPath;
	private AblumFileCache fileCache;
	private String headIconUrl;
	/**
	 * Message id shared by the worker thread in setListener and the switch in _onMessage.
	 */
	private class WindowMessageID {
		private static final int SET_HEADICON_RESULT = 1;
	}
	
	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
		// initView must run first because initData puts the image into mClipImageLayout.
		initView();
		initData();
		
		//set the action bar title and use
		mTitle.setText("选择照片");
		mUse.setText("使用");

		
		Log.d(TAG, "_init() end");
	}

	private void initData() {
		Log.d(TAG, "initData() start");
		
		Intent intent = getIntent();
		photoPath = intent.getStringExtra("photoPath");
		Log.d("debug", "photoPath===>" + photoPath);
		
		mImageLoader = ((MainApplication) getApplication())
				.ImageLoaderGetInstance();
		fileCache = new AblumFileCache(this);

		Log.d("debug", "initView() photoPath===>" + photoPath);
		// An empty path or a missing file shows a toast and asks the window to finish.
		if (TextUtils.isEmpty(photoPath) || !new File(photoPath).exists()) {
			Toast.makeText(this, "图片不存在!!", Toast.LENGTH_SHORT).show();
			finish();
		}
		// Loads the photo from its path into the zoomable view inside the clip layout.
		Drawable iconDrawable = ImageTools.getDrawableFromUrl(photoPath);

		mClipImageLayout.mZoomImageView.setImageDrawable(iconDrawable);
		Log.d(TAG, "initData() end");
	}

	private void initView() {
		Log.d(TAG, "initView() start");
		setContentView(R.layout.mine_cut_picture);
		findViewById();
		setListener();
		Log.d(TAG, "initView() end");
	}
	
	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		if (msg != null) {
			switch (msg.what) {
			case WindowMessageID.SET_HEADICON_RESULT:
				// obj carries the path returned by addBitmapToSdCard; an empty or null value means
				// the save did not succeed.
				String localUrl = (String) msg.obj;
				if (!TextUtils.isEmpty(localUrl)) {
					// The crop is taken again here and compressed at JPEG quality 100 into a byte
					// array so it can travel as an intent extra.
					Bitmap bitmap = mClipImageLayout.clip();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
					byte[] datas = baos.toByteArray();
					
					Intent activityIntent = getIntent();
					
					Intent intent = new Intent(MCutPictureActivity.this,
							MSetIconActivity.class);
					intent.putExtra("bitmap", datas);
					intent.putExtra("headIconUrl", localUrl);
					intent.putExtra("nickName", activityIntent.getStringExtra("nickName"));
					intent.putExtra("activityName", activityIntent.getStringExtra("activityName"));
					// activityName2 tells MSetIconActivity which screen started it.
					intent.putExtra("activityName2", "MCutPictureActivity");
					startActivity(intent);
					finish();
				} else {
					Toast.makeText(this, "头像保存失败！", Toast.LENGTH_LONG).show();
				}
				break;

			default:
				break;
			}
		}
		Log.d(TAG, "_onMessage() start");
	}

	private void findViewById() {
		Log.d(TAG, "findViewById() start");
		mImageBack = (ImageView) this.findViewById(R.id.img_back);
		mTitle = (TextView) this.findViewById(R.id.text_title);
		mUse = (Button) this.findViewById(R.id.btn_right);
		mClipImageLayout = (ClipImageLayout) this.findViewById(R.id.m_pic);
		Log.d(TAG, "findViewById() end");
	}

	private void setListener() {
		Log.d(TAG, "setListener() start");
		mImageBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_closeWindow(false);
			}
		});

		mUse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clipping and the storage write run off the main thread; the result comes back as
				// a message.
				new Thread(new Runnable() {
					public void run() {
						Bitmap bitmap = mClipImageLayout.clip();
						headIconUrl = fileCache.addBitmapToSdCard(bitmap);
						Message msg = Message.obtain();
						msg.obj = headIconUrl;
						msg.what = WindowMessageID.SET_HEADICON_RESULT;
						haveMessage(msg);
					}
				}).start();
			}
		});
		Log.d(TAG, "setListener() end");
	}

	@Override
	protected boolean _onKeyDown(int KeyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		// The back key closes the window; the method always returns false.
		boolean result = false;
		switch (KeyCode) {
		case KeyEvent.KEYCODE_BACK:
			_closeWindow(false);
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return result;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Bitmap bitmap = intent.getParcelableExtra("data");
		return;
	}
}
