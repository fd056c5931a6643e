package com.zalritix.istouch.framework.thread;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Fetches mUrl off the UI thread: _onLoadBefore on the UI thread, _doInBackground with the
 * response stream (null when the fetch fails) on the worker thread, then _onLoadAfter with the
 * same stream on the UI thread, after which the stream is closed.
 */
public abstract class BaseAsynGetData extends AsyncTask<Void, Void, InputStream> {

	private static final String TAG = BaseAsynGetData.class.getSimpleName();

	protected String mUrl = null;

	public BaseAsynGetData(String url) {
		mUrl = url;
	}

	@Override
	protected void onPreExecute() {
		_onLoadBefore();
	}

	@Override
	protected InputStream doInBackground(Void... params) {
		InputStream input = null;
		try {
			input = new URL(mUrl).openStream();
		} catch (IOException e) {
			Log.e(TAG, "doInBackground(): " + mUrl + " " + e);
		}
		_doInBackground(input);
		return input;
	}

	@Override
	protected void onPostExecute(InputStream result) {
		_onLoadAfter(result);
		if (result != null) {
			try {
				result.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	protected abstract void _onLoadBefore();

	protected abstract void _onLoadAfter(InputStream result);

	protected abstract void _doInBackground(InputStream result);
}
