/*
 * Sends form-encoded HTTP POST requests with Apache HttpClient, either blocking on the caller's
 * thread or queued on the shared pool from GlobalData. asyncPost wraps postString in a Callable
 * and stores its Future in GlobalData under a caller-chosen key. The task removes that key before
 * it calls back, and cancelFuture uses the same key to interrupt a request still in flight. A
 * non-200 status yields null instead of an exception, while transport and encoding failures are
 * rethrown.
 */
package com.elvatro.framework.thread;

import android.util.Log;

import com.elvatro.framework.common.GlobalData;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

/**
 * <PRE>
 * Http Post 请求
 * </PRE>
 *
 */
public class BaseHttpPost {
	private static String TAG = BaseHttpPost.class.getSimpleName();
	/**
	 * asyncPost holds this lock while it submits and registers the Future, and the task takes the
	 * same lock to remove it. A request that finishes at once therefore cannot remove its key
	 * before addFuture has stored it, which would leave a stale entry behind.
	 */
	private static final Object FUTURE_LOCK = new Object();
	
	/**
	 * 同步post方法（注意：post url与param对应）
	 */
	public static InputStream post(String url, List<NameValuePair> param)
			throws IllegalArgumentException, ClientProtocolException,
			IOException, Exception {
		Log.d(TAG, "post() start");
		InputStream result = null;
		// A null or empty URL fails fast with IllegalArgumentException before any client is built.
		if (url == null || url.length() <= 0) {
			Log.e(TAG, "post(): url is null!");
			throw new IllegalArgumentException();
		}
		try {
			HttpPost method = new HttpPost(url);
			if (param != null) {
				// A null param list sends the POST with no body at all, not an empty form.
				method.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
			} else {
				Log.d(TAG, "post() param is null.");
			}
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			// Only the connect timeout is set here (30,000 ms); unlike postString, there is no
			// read timeout, so a stalled response can block indefinitely.
			httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					1000 * 30);
			HttpResponse response = client.execute(method);
			StatusLine stateLine = response.getStatusLine();
			if (stateLine != null) {
				int state = stateLine.getStatusCode();
				if (state == HttpStatus.SC_OK) {
					// Returns the live response stream. The connection manager is left open on
					// this path so the caller can still read the stream, and the caller must
					// consume and close it.
					result = response.getEntity().getContent();
				} else {
					Log.e(TAG, "post(): state: " + ((Integer) state).toString());
					// On any non-200 status, the connection is shut down and null is returned; the
					// status code is only logged.
					client.getConnectionManager().shutdown();
					result = null;
				}
			} else {
				// When the status line is missing, result stays null and the method returns
				// normally.
				Log.e(TAG, "post(): stateLine is null!");
			}
		} catch (IllegalArgumentException e) {
			// Every catch rethrows unchanged, so callers see the original exception type; these
			// blocks only mark which types can escape.
			throw e;
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
		Log.d(TAG, "post() end");
		return result;
	}
	
	/**
	 * 同步post方法（注意：post url与param对应）
	 */
	public static String postString(String url, List<NameValuePair> param)
			throws IllegalArgumentException, ClientProtocolException,
			IOException, Exception {
		// Same flow as post, but the whole body is read into a String, so no open stream escapes
		// to the caller.
		Log.d(TAG, "post() start" + " url=" + url);
		String result = null;
		if (url == null || url.length() <= 0) {
			Log.e(TAG, "post(): url is null!");
			throw new IllegalArgumentException();
		}
		try {
			HttpPost method = new HttpPost(url);
			if (param != null) {
				method.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
				// A second entity is built only for this log line; the one that is actually sent
				// was set on the line above.
				Log.d(TAG, "post parm = "
						+ new UrlEncodedFormEntity(param, "UTF-8").toString());
			} else {
				Log.d(TAG, "post() param is null.");
			}
			DefaultHttpClient client = new DefaultHttpClient();
			HttpParams httpParams = client.getParams();
			httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
					1000 * 30);
			// The read timeout is (1000 * 10) * 30 = 300,000 ms, which is five minutes of silence
			// before the read fails.
			httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT,
					(1000 * 10) * 30);
			HttpResponse response = client.execute(method);
			StatusLine stateLine = response.getStatusLine();
			if (stateLine != null) {
				int state = stateLine.getStatusCode();
				if (state == HttpStatus.SC_OK) {
					// Decodes the body as UTF-8, so the entity is fully consumed before the method
					// returns.
					result = EntityUtils.toString(response.getEntity(), "UTF-8");
				} else {
					Log.e(TAG, "post(): state: " + ((Integer) state).toString());
					client.getConnectionManager().shutdown();
					result = null;
				}
			} else {
				Log.e(TAG, "post(): stateLine is null!");
			}
		} catch (IllegalArgumentException e) {
			throw e;
		} catch (ClientProtocolException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw e;
		}
		Log.d(TAG, "post() end");
		return result;
	}

	/**
	 * 异步post方法（注意：post url,param与key对应）
	 */
	public static void asyncPost(final HttpAsyncCallback callback,
			final String url, final List<NameValuePair> param, final String key) {
		Log.d(TAG, "asyncPost() start");
		// The pool is shared app-wide, so how many requests run at once depends on how GlobalData
		// built it.
		ExecutorService pool = GlobalData.getInstance().getThreadPool();
		Future<String> f;
		synchronized (FUTURE_LOCK) {
		f = pool.submit(new Callable<String>() {
			@Override
			public String call() {
				try {
					String data = postString(url, param);
					// Builds a "name=value&" string for logging only; for example, pairs a=1 and
					// b=2 give "a=1&b=2&".
					String args = "";
					if (param != null) {
						for (int i = 0; i < param.size(); ++i) {
							args += param.get(i).getName() + "="
									+ param.get(i).getValue() + "&";
						}
					}
					Log.d("getdata", "args=" + args);
					// The key is removed before the callback runs, so cancelFuture called from
					// inside onData finds nothing to cancel.
					removeFutureLocked(key);
					// data is null when the server answered with a non-200 status, so onData must
					// handle null.
					callback.onData(data);
				} catch (JSONException e) {
					// Gets the same handling as the generic branch below: remove the key, then
					// report the exception through onError.
					removeFutureLocked(key);
					callback.onError(e);
				} catch (Exception e) {
					removeFutureLocked(key);
					callback.onError(e);
				}
				// The Future's value is always null; results reach the caller only through the
				// callback.
				return null;
			}
		});
		if (f != null) {
			// Registered while FUTURE_LOCK is still held, which keeps the task's removal ordered
			// after this add.
			GlobalData.getInstance().addFuture(key, f);
		}
		}
		Log.d(TAG, "asyncPost() end");
	}

	private static void removeFutureLocked(String key) {
		synchronized (FUTURE_LOCK) {
			GlobalData.getInstance().removeFuture(key);
		}
	}

	/**
	 * 终止请求（cancel）
	 */
	public static void cancelFuture(String key) {
		Log.d(TAG, "cancel() start.");
		// When the request has already finished, its key is gone and this method does nothing.
		Future<String> future = GlobalData.getInstance().getFuture(key);
		if (future != null) {
			// Passing true interrupts the pool thread, and an interrupted request reaches the
			// callback through onError.
			future.cancel(true);
			GlobalData.getInstance().removeFuture(key);
		}
		Log.d(TAG, "cancel() end.");
	}
}
