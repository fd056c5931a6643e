/*
 * Loads the top-level menu entries for one template ID into a grid, and opens the secondary menu
 * for the entry the user taps. _initData shows a loading dialog and requests a JSON array from the
 * KAN_DIAN_FIRST URL. The callback parses the array into rootList and posts a message to mHandler.
 * _onMessage closes the dialog and either shows a failure toast or refreshes the grid. The same
 * load runs again whenever MainSlideTabActivity reports a change through the registered listener.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.PauseOnScrollListener;
import com.zalritix.istouch.client.screenmoving.entity.Root;
import com.zalritix.istouch.client.screenmoving.network.HttpGetAsyncCallback;
import com.zalritix.istouch.client.screenmoving.network.HttpJsonGetAsync;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.window.adapter.KandianMainAdapter;
import com.zalritix.istouch.framework.dialog.Loading;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class KandianActivity extends ISTouchWindowAdapter {
	private static final String TAG = KandianActivity.class.getSimpleName();

	private class WindowMessageID {
		public static final int ERROR = 4;
		public static final int REFRESH = 5;
	}

	/**
	 * gridview component.
	 */
	private GridView gridView;

	/**
	 * adapter object.
	 */
	private KandianMainAdapter adapter;

	/**
	 * main data list.
	 */
	private List<Root> rootList = new ArrayList<Root>();

	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);
		Log.d(TAG, "_init() start");
		_initView();
		_initData();
		// 切换台改变时改变显示的数据
		MainSlideTabActivity.IDataKanDianChange dataChannelInstance = new MainSlideTabActivity.IDataKanDianChange() {
			@Override
			public void _dataKanDianChange() {
				_initData();
			}

		};
		MainSlideTabActivity
				.setOnDataKanDianChangeListener(dataChannelInstance);
		Log.d(TAG, "_init() end");
	}

	@Override
	protected void _finish() {
		Log.d(TAG, "_finish() start");
		Log.d(TAG, "_finish() end");
	}

	@Override
	protected void _resume() {
		Log.d(TAG, "_resume() start");
		Log.d(TAG, "_resume() end");
	}

	@Override
	protected void _pause() {
		Log.d(TAG, "_pause() start");
		Log.d(TAG, "_pause() end");
	}

	@Override
	protected void _stop() {
		Log.d(TAG, "_stop() start");
		Log.d(TAG, "_stop() end");
	}

	@Override
	protected boolean _onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getRepeatCount() == 0) {
				if (!Loading.isShowing()) {
					_closeWindow(false);
				}
			}
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return super._onKeyDown(keyCode, event);
	}

	/**
	 * Only arg1 1 is handled. arg2 0 is a network error and shows a short failure toast, while
	 * arg2 8 rebinds the grid. Both close the loading dialog that _initData opened.
	 */
	@Override
	protected void _onMessage(Message msg) {
		Log.d(TAG, "_onMessage() start");
		if (msg != null) {
			switch (msg.arg1) {
			case 1:
				switch (msg.arg2) {
				case 0:
					_stopLoadingDialog();
					Toast.makeText(this,
							getString(R.string.sm_str_data_load_failed),
							Toast.LENGTH_SHORT).show();
					break;
				case 8:
					_stopLoadingDialog();
					adapterUpdate();
					break;
				}
				break;
			}
		}
		Log.d(TAG, "_onMessage() end");
	}

	private void _initView() {
		setContentView(R.layout.kan_dian_layout);
		gridView = (GridView) findViewById(R.id.kandian_main_grid);
		// The two true flags pause image loading while the grid scrolls and while it flings.
		gridView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(KandianActivity.this,
						KandianSecondaryMenuActivity.class);
				// The Root is taken from the adapter bound to the grid, so it matches the list
				// currently displayed.
				Adapter adapter = parent.getAdapter();
				Root root = (Root) adapter.getItem(position);
				Bundle b = new Bundle();
				b.putSerializable("menu", root);
				intent.putExtras(b);
				startActivity(intent);
			}

		});
	}

	/**
	 * Called from _init and from the change listener, so each reload reopens the loading dialog.
	 */
	private void _initData() {
		Log.d(TAG, "_initData() end");
		_startLoadingDialog(getString(R.string.str_data_loading));
		getMenu("");
	}

	/**
	 * The request URL is KAN_DIAN_FIRST plus "?templateId=" and templateIdKanDian. The url
	 * argument takes no part in it.
	 */
	private void getMenu(String url) {
		HttpJsonGetAsync async = new HttpJsonGetAsync();
		async.start(new HttpGetAsyncCallback() {

			@Override
			public void onError(Exception e) {
				Log.i(TAG, String.valueOf(e.getMessage()));
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 0;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onData(String data) {
				if (!TextUtils.isEmpty(data)) {
					try {
						// A fresh list is created before parsing. If parsing fails partway, the
						// entries parsed before the failure stay in it.
						rootList = new ArrayList<Root>();
						JSONArray jsonArray = new JSONArray(data);
						for (int i = 0; i < jsonArray.length(); i++) {
							Root root = new Root(jsonArray.getJSONObject(i));
							rootList.add(root);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					Log.i(TAG, "data is empty");
				}
				// Reached after success, empty data and a parse error alike, so all three refresh
				// the grid. With empty data the previous rootList stays as it was.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.arg2 = 8;
				Bundle bundle = new Bundle();
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}, ConstantValues.getInstance(this).getKAN_DIAN_FIRST() + "?" + "templateId" + "=" + ConstantValues.templateIdKanDian, "");
	}

	/**
	 * The first call creates the adapter and attaches it. Later calls pass in the new list and
	 * redraw, because onData swaps in a new list object instead of filling the old one.
	 */
	private void adapterUpdate() {
		if (adapter == null) {
			adapter = new KandianMainAdapter(this);
			adapter.setDataList(rootList);
			gridView.setAdapter(adapter);
		} else {
			// onData replaces rootList with a new list, so hand it over again
			adapter.setDataList(rootList);
			adapter.notifyDataSetChanged();
		}
	}

	private void _startLoadingDialog(String message) {
		Log.d(TAG, "_startLoadingDialog() start");
		Loading.show(this, "", message);
		Log.d(TAG, "_startLoadingDialog() end");
	}

	private void _stopLoadingDialog() {
		Loading.close();
	}
}
