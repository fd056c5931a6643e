/*
 * Uploads one local file to the server as a multipart POST on a background thread and passes the
 * response text to a callback. start builds an anonymous CustomThread whose _execute calls
 * uploadFile. It passes the result to onData, or any exception to onError, then calls stopThread
 * so the loop in run makes only one attempt. uploadFile does the blocking HTTP work, and
 * inStream2String turns a 200 response body into a string. The most recently started worker is
 * kept in mHttpGetThread so interrupt can reach it.
 */
package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class HttpPostFileAsync {

	/**
	 * Holds only the most recently started worker; each successful start replaces it, and it stays
	 * null until the first one.
	 */
	private CustomThread mHttpGetThread = null;
	private final String TAG = HttpPostFileAsync.class.getSimpleName();
	
	/**
	 * 构造方法
	 */
	public HttpPostFileAsync() {
		Log.d(TAG, "HttpPos tAsync() start");
		Log.d(TAG, "HttpPostAsync() end");
	}

	/**
	 * Returns false and starts nothing when callback is null or url is null or empty; otherwise
	 * returns true as soon as the worker is started, before the upload finishes.
	 */
	public boolean start(final HttpGetAsyncCallback callback, final String url, final String phoneUid, final String type, final String filePath) {
		Log.d(TAG, "start() start");
		boolean result = false;
		
		if (null == callback || null == url || 0 >= url.length()) {
			Log.e(TAG, "start(): callback or url is null!");
		} else {
			mHttpGetThread = new CustomThread(){
				
				protected void _execute() {
					try {
						
						String data = uploadFile(phoneUid, type,filePath);
						
						callback.onData(data);
					} catch (Exception e) {
						callback.onError(e);
					}
					// Ends the run loop after this single attempt, whether the upload succeeded or
					// failed.
					this.stopThread();
				}
				
			};
			// A time of 0 means run never sleeps between iterations.
			mHttpGetThread.startThread(0);

			result = true;
		}

		Log.d(TAG, "start() end");
		
		return result;
	}


	/**
	 * Only sets the interrupt flag on the worker; if the flag is already set, the call just logs.
	 */
	public void interrupt() {
		Log.d(TAG, "interrupt() start");
		
		if (null == mHttpGetThread) {
			Log.e(TAG, "interrupt(): mHttpGetThread is null!");
		} else {
			if (!mHttpGetThread.isInterrupted()) {
				mHttpGetThread.interrupt();
			} else {
				Log.e(TAG, "interrupt(): mHttpGetThread is interrupted!");
			}
		}
		
		Log.d(TAG, "interrupt() end");
	}
	
	
	
	public String uploadFile(String  phoneUid, String type, String  filePath) throws Exception {
        Log.d(TAG, "uploadFile() start");
        String upload = "";
         
        //第一步：创建HttpClient对象
        HttpClient httpCient = new DefaultHttpClient();
        try {
        //第二步：设置连接超时和请求超时
        httpCient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
        // Connecting and waiting for response data are each limited to 30000 ms.
        httpCient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
        // phoneUid and type are appended to the query as given, without URL encoding, after the
        // fixed host prefix from ConstantValues.MC.
        String logpath = ConstantValues.MC+"/yst-ms-facade/ms_selfFile_upload?phoneUid="+phoneUid+"&type="+type;
        HttpPost postRequest = new HttpPost(logpath);
                
        MultipartEntity multipartEntity = new MultipartEntity();

        File file = new File(filePath);
        ContentBody cbFile = new FileBody(file);
        multipartEntity.addPart("userfile", cbFile);// <input type="file" name="userfile" />  对应的
        postRequest.setEntity(multipartEntity);
        HttpResponse response = httpCient.execute(postRequest);
        Log.d(TAG,"uploadFile() response statecode = "+response.getStatusLine().getStatusCode());
        // Any status other than 200 leaves upload as the empty string, so the return value alone
        // does not separate a rejected upload from an empty reply.
        if(response.getStatusLine().getStatusCode() == 200){
          InputStream is = response.getEntity().getContent();
          try {
            upload = inStream2String(is);
          } finally {
            if (is != null) {
              is.close();
            }
          }
          Log.e(TAG, "uploadFile result = "+upload);
          Log.d(TAG,"uploadFile() upload result = "+upload);
        }else {
          Log.d(TAG,"uploadFile() first failed.");
        }
        } finally {
            // Runs on success and on exception, releasing the client's connections before the
            // result or the error leaves the method.
            httpCient.getConnectionManager().shutdown();
        }
        Log.d(TAG, "uploadLog() end.");
        return upload;

    }
    
    /**
     * Copies the stream in 1024-byte chunks, e.g. a 2500-byte body is read as 1024, 1024 and 452
     * bytes. It then decodes all bytes at once with the platform default charset; a null stream
     * gives null.
     */
    private String inStream2String(InputStream is) throws Exception{
        Log.d(TAG, "inStream2String() start.");
        String result = null;
        if(is != null){
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          byte[] buf = new byte[1024];
          int len = 0;
          while( (len = is.read(buf)) != -1){
            baos.write(buf, 0, len);
          }
          result = new String(baos.toByteArray());
        }else {
          Log.d(TAG, "inStream2String() inputStream is null");
        }
        Log.d(TAG, "inStream2String() end.");
    
      return result;
    }
	
	private abstract class CustomThread extends Thread {
		private boolean mFlag = false;
		private int mTime = 0;
		private final String TAG = CustomThread.class.getSimpleName();
		
		public synchronized void startThread(int time) {
			Log.d(TAG, "startThread() start");
			
			super.start();
			mFlag = true;
			mTime = time;
			
			Log.d(TAG, "startThread() end");
		}
		
		public synchronized void stopThread() {
			Log.d(TAG, "stopThread() start");
			
			super.stop();
			mFlag = false;
			
			Log.d(TAG, "stopThread() end");
		}
		
		/**
		 * run and startThread lock the same object, so although startThread starts the thread
		 * before setting mFlag, run cannot read mFlag until startThread has returned.
		 */
		public synchronized void run() {
			Log.d(TAG, "run() start");
			
			try {
				while (mFlag) {
					_execute();
					
					try {
						if (0 < mTime) {
							Thread.sleep(mTime);
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			Log.d(TAG, "run() end");
		}
		
		protected abstract void _execute();
	}

}
