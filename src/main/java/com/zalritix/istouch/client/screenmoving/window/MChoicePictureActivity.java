/*
 * Lets the user pick one JPEG or PNG image from the device's media store, or take a new photo with
 * the camera, and then opens MCutPictureActivity with the chosen path plus the nickName and
 * activityName extras it was started with. _init builds the views, then getImages scans the media
 * store on a worker thread, sorts the paths newest first and posts SCAN_OK or SCAN_WRONG to
 * mHandler, which builds the grid adapter on the main thread. When the scan finds images, grid
 * position 0 is the camera tile and position n shows mPicUrlList[n-1]. The selection is shared
 * through isChecked and mPhotoPath.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.videoplus.client.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MChoicePictureActivity extends ISTouchWindowAdapter {
	private static final String TAG = MChoicePictureActivity.class
			.getSimpleName();
	private ImageView mImageBack;
	private TextView mTitle;
	private Button mNext;
	private GridView mPhotoList;
	private ProgressDialog mProgressDialog;
	/**
	 * Filled by the worker thread in getImages; the adapter reads it only after SCAN_OK has been
	 * posted.
	 */
	private List<String> mPicUrlList = new ArrayList<String>();
	private BaseAdapter adapter;
	private ImageLoader mImageLoader;
	/**
	 * True while no photo is selected. A click on a tile sets it to false, and the next button
	 * goes on only when it is false.
	 */
	private boolean isChecked = true;
	/**
	 * Path of the selected grid photo, or of the camera output after a capture. Grid code only
	 * uses it when isChecked is false.
	 */
	private String mPhotoPath;
	private static final int SCAN_OK = 1;
	private static final int SCAN_WRONG = 2;
	/**
	 * Request code that onActivityResult matches to recognise the camera result.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;

	/**
	 * Target file for the camera under DCIM/Camera, named from the time the activity object is
	 * built. _init replaces it from saved state so a recreated activity still looks in the place
	 * the camera wrote to.
	 */
	private File tempFile = new File(Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
			"/Camera/" + getPhotoFileName());

	/**
	 * Created with the activity, so handleMessage runs on the main thread. This is why the
	 * background scan posts here before touching any views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SCAN_OK:
				mProgressDialog.dismiss();
				Log.d(TAG, "mPicUrlList===>" + mPicUrlList.size());
				adapter = new BaseAdapter() {
					@Override
					public int getCount() {
						// One extra cell for the camera tile at position 0, so three images give
						// four cells.
						return mPicUrlList.size() + 1;
					}

					@Override
					public Object getItem(int position) {
						return mPicUrlList.get(position);
					}

					@Override
					public long getItemId(int position) {
						return position;
					}

					@Override
					public View getView(final int position, View convertView,
							ViewGroup parent) {
						// Standard view recycling: a new cell caches its ImageView in a ViewHolder
						// tag, and a reused cell reads it back.
						ViewHolder holder;
						if (convertView == null) {
							convertView = getLayoutInflater().inflate(
									R.layout.mine_photo_item, null);
							holder = new ViewHolder();
							holder.imageView = (ImageView) convertView
									.findViewById(R.id.m_photo_item);
							convertView.setTag(holder);
						} else {
							holder = (ViewHolder) convertView.getTag();
						}

						final ImageView iamgeView = holder.imageView;
						View checkedPhoto = convertView
								.findViewById(R.id.m_photo_item_checked);
						// The check overlay is set again on every bind because a recycled cell
						// keeps its old visibility. It shows only on the cell whose path, offset
						// by one for the camera tile, equals mPhotoPath while a selection exists.
						checkedPhoto.setAlpha(0.7F);
						checkedPhoto.setVisibility(!isChecked && position != 0
								&& mPicUrlList.get(position - 1).equals(mPhotoPath)
								? View.VISIBLE : View.GONE);
						// Cancelling the pending load stops a photo that was still loading into
						// this recycled view from replacing the camera icon later.
						if (position == 0) {
							mImageLoader.cancelDisplayTask(iamgeView);
							iamgeView.setImageResource(R.drawable.m_camera);
							iamgeView.setBackgroundColor(Color.BLACK);
						} else {
							String filePath = null;
							if (position <= mPicUrlList.size()) {
								filePath = "file:///" + mPicUrlList.get(position - 1);
							}
							if (null != filePath && !"".equals(filePath)) {
								mImageLoader.displayImage(filePath,
										holder.imageView,
										new ImageLoadingListener() {
											public void onLoadingStarted(
													String imageUri, View view) {
												// Placeholder shown until the thumbnail finishes
												// loading.
												iamgeView.setImageResource(R.drawable.photo_thumbnail);
											}

											@Override
											public void onLoadingFailed(
													String imageUri,
													View view,
													FailReason failReason) {
											}

											@Override
											public void onLoadingComplete(
													String imageUri,
													View view,
													Bitmap loadedImage) {
											}

											@Override
											public void onLoadingCancelled(
													String imageUri, View view) {
											}
										});
							}
						}
						return convertView;
					}
				};
				mPhotoList.setAdapter(adapter);
				break;
			// Posted when storage is not mounted, the query returns no cursor, or no images are
			// found.
			case SCAN_WRONG:
				// no dialog is shown when the storage is not mounted
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				Toast.makeText(MChoicePictureActivity.this,
						R.string.no_local_picture, Toast.LENGTH_SHORT).show();
				// A one-item SimpleAdapter shows only the camera icon. The item click listener
				// still treats position 0 as the camera, so taking a photo keeps working.
				List<Map<String, Object>> dataItem = new ArrayList<Map<String, Object>>();
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("itemImage", R.drawable.m_camera);
				dataItem.add(map);
				SimpleAdapter simpleAdapter = new SimpleAdapter(
						MChoicePictureActivity.this,
						dataItem,
						R.layout.mine_photo_item,
						new String[] { "itemImage" },
						new int[] { R.id.m_photo_item });
				mPhotoList.setAdapter(simpleAdapter);
				break;
			}
		}
	};

	@Override
	protected void _init(Bundle savedInstanceState) {
		Log.d(TAG, "_init() start");
		super._init(savedInstanceState);
		// Restores the camera target after recreation so onActivityResult checks the file the
		// camera actually wrote.
		if (savedInstanceState != null
				&& savedInstanceState.getString("tempFile") != null) {
			tempFile = new File(savedInstanceState.getString("tempFile"));
		}
		// Views must exist before initData starts the scan, because the handler writes to
		// mPhotoList.
		initView();
		initData();

		// set the action bar title and button
		mTitle.setText("选择相册");
		mNext.setText("下一步");
		Log.d(TAG, "_init() end");
	}

	private void initData() {
		Log.d(TAG, "initData() start");
		mImageLoader = ((MainApplication) getApplication()).ImageLoaderGetInstance();
		getImages();
		Log.d(TAG, "initData() end");
	}

	private void initView() {
		Log.d(TAG, "initView() start");
		setContentView(R.layout.mine_choice_picture);
		findViewById();
		setListener();
		// A transparent selector removes the default press highlight; selection is shown by the
		// overlay instead.
		mPhotoList.setSelector(new ColorDrawable(0));
		Log.d(TAG, "initView() end");
	}

	private void findViewById() {
		Log.d(TAG, "findViewById() start");
		mImageBack = (ImageView) this.findViewById(R.id.img_back);
		mTitle = (TextView) this.findViewById(R.id.text_title);
		mNext = (Button) this.findViewById(R.id.btn_right);
		mPhotoList = (GridView) this.findViewById(R.id.m_pic_list);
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

		mNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isChecked still true means nothing is selected, so the user is told to pick a
				// photo first.
				if (isChecked) {
					Toast.makeText(MChoicePictureActivity.this, "请选择一张照片再继续！！",
							Toast.LENGTH_LONG).show();
				} else {
					Intent activityIntent = getIntent();

					Intent intent = new Intent(MChoicePictureActivity.this,
							MCutPictureActivity.class);
					intent.putExtra("photoPath", mPhotoPath);
					intent.putExtra("nickName",
							activityIntent.getStringExtra("nickName"));
					intent.putExtra("activityName",
							activityIntent.getStringExtra("activityName"));
					startActivity(intent);
					// Finishing removes the picker from the back stack.
					finish();
				}
			}
		});
		mPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowid) {
				// Position 0 is the camera tile; every other position is a photo.
				if (position != 0) {
					ImageView checkedPhoto = (ImageView) view
							.findViewById(R.id.m_photo_item_checked);
					// There are three cases. With nothing selected, a plain tile becomes selected.
					// A tile that is already checked becomes unselected. With another tile
					// selected, a toast enforces the limit of one. For example, clicking position
					// 2 with nothing selected stores mPicUrlList[1].
					if (isChecked && checkedPhoto.getVisibility() == View.GONE) {
						checkedPhoto.setVisibility(View.VISIBLE);
						checkedPhoto.setAlpha(0.7F);
						isChecked = false;
						Log.d("debug", "已选择一张照片");
						mPhotoPath = mPicUrlList.get(position - 1);
					} else if (checkedPhoto.getVisibility() == View.VISIBLE) {
						checkedPhoto.setVisibility(View.GONE);
						// mPhotoPath keeps its old value; the overlay and the next button check
						// isChecked first, so it is ignored.
						isChecked = true;
						Log.d("debug", "取消选择相片");
					} else if (!isChecked
							&& checkedPhoto.getVisibility() == View.GONE) {
						Toast.makeText(MChoicePictureActivity.this, "最多选择一张照片",
								Toast.LENGTH_LONG).show();
						Log.d("debug", "最多选择一张照片");
					}
				} else {
					Intent cameraintent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// EXTRA_OUTPUT makes the camera app write the full-size image to tempFile.
					cameraintent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					startActivityForResult(cameraintent,
							PHOTO_REQUEST_TAKEPHOTO);
				}
			}

		});
		Log.d(TAG, "setListener() end");
	}

	@Override
	protected boolean _onKeyDown(int KeyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		boolean result = false;
		switch (KeyCode) {
		case KeyEvent.KEYCODE_BACK:
			_closeWindow(false);
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return result;
	}

	private void getImages() {
		Log.d(TAG, "getImages() start");
		// 判断SD卡是否存在
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mHandler.sendEmptyMessage(SCAN_WRONG);
		} else {
			// The handler dismisses this dialog in both the SCAN_OK and SCAN_WRONG branches when a
			// scan result is posted.
			mProgressDialog = ProgressDialog.show(this, null, "正在加载...");
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Runs on the worker thread and touches no views; results reach the UI only
					// through mHandler.
					Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
					ContentResolver mContentResolver = MChoicePictureActivity.this
							.getContentResolver();
					// 只查询jpeg和png的图片
					Cursor mCursor = mContentResolver
							.query(mImageUri, null,
									MediaStore.Images.Media.MIME_TYPE + "=? or "
											+ MediaStore.Images.Media.MIME_TYPE + "=?",
									new String[] { "image/jpeg", "image/png" },
									MediaStore.Images.Media.DATE_MODIFIED);
					if (mCursor != null) {
						while (mCursor.moveToNext()) {
							// 获取图片的完整路径
							String path = mCursor
									.getString(mCursor
											.getColumnIndex(MediaStore.Images.Media.DATA));
							// The DATA column holds the image's absolute file path.
							mPicUrlList.add(path);
						}
						// Sorts again by each file's lastModified on disk, newest first.
						Collections.sort(mPicUrlList, new FileComparator());
						mCursor.close();
						// 判断SD卡上是否存在图片
						if (mPicUrlList.size() > 0) {
							mHandler.sendEmptyMessage(SCAN_OK);
						} else {
							mHandler.sendEmptyMessage(SCAN_WRONG);
						}
					} else {
						mHandler.sendEmptyMessage(SCAN_WRONG);
					}
				}
			}).start();
			Log.d(TAG, "getImages() end");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target path across recreation while the camera app is in front.
		outState.putString("tempFile", tempFile.getAbsolutePath());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// resultCode is not checked; only whether the file exists decides the outcome. If the
			// capture is cancelled and no file was written, the picker simply stays open.
			mPhotoPath = tempFile.getAbsolutePath();
			if (null != mPhotoPath && mPhotoPath.length() > 0) {
				File file = new File(mPhotoPath);
				if (file.exists()) {
					Intent activityIntent = getIntent();

					Intent intent = new Intent(
							MChoicePictureActivity.this,
							MCutPictureActivity.class);
					intent.putExtra("photoPath", mPhotoPath);
					intent.putExtra("nickName",
							activityIntent.getStringExtra("nickName"));
					intent.putExtra("activityName",
							activityIntent.getStringExtra("activityName"));
					startActivity(intent);
					finish();
				}
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 使用系统当前日期加以调整作为照片的名称
	private String getPhotoFileName() {
		// Gives names like IMG_yyyyMMdd_HHmmss.jpg, where IMG is a quoted literal; two captures in
		// the same second get the same name.
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}

	// 利用Collections进行排序，按最后修改时间排序
	private class FileComparator implements Comparator<String> {
		@Override
		public int compare(String ls, String rs) {
			// Sorts in descending time order. For example, lsTime 200 and rsTime 100 return -1, so
			// the newer ls comes first. A missing file reports 0 and sorts last.
			File lsf = new File(ls);
			File rsf = new File(rs);
			long lsTime = lsf.lastModified();
			long rsTime = rsf.lastModified();
			if (lsTime == rsTime) {
				return 0;
			}
			return lsTime < rsTime ? 1 : -1;
		}
	}

	/**
	 * Caches the cell's ImageView so recycled cells skip findViewById.
	 */
	class ViewHolder {
		ImageView imageView;
	}

}
