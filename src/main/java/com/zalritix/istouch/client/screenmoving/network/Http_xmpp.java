/*
 * Posts a JSON object to a url with the Apache client and returns the response body text when the
 * status is 200, or null otherwise. HttpXmppPostAsync calls it from its worker thread. A null or
 * empty url throws IllegalArgumentException, and network failures propagate to the caller.
 */
package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Http_xmpp {
	
	private static String TAG = Http_xmpp.class.getSimpleName();


	
	
	
	/**
	 * 以JSON格式把数据POST给服务器
	 * @param url
	 * @param json
	 * @return
	 * @throws Exception 
	 */
	public static String post(String url, JSONObject json) throws IllegalArgumentException, ClientProtocolException, IOException, Exception {
		Log.d(TAG, "post() start");
		String result = null;
		
		if (null == url || 0 >= url.length()) {
			Log.e(TAG, "post(): url is null!");
			throw new IllegalArgumentException();
		} else {
			try {
					
					String uri = url;
					Log.d(TAG, "post() uri = " + uri);
					//设置数据
					HttpPost method = new HttpPost(uri);
					
					// A null or empty object sends the POST without a body.
					if(json!=null && json.length()>0){
						// The text is encoded as UTF-8 bytes and labeled application/json.
						StringEntity entity = new StringEntity(json.toString(),"utf-8");
						entity.setContentEncoding("UTF-8");
						entity.setContentType("application/json"); 
						method.setEntity(entity);
					}else{
						Log.d(TAG, "post() param is null.");
					}
					
					
					//创建连接
					DefaultHttpClient client = new DefaultHttpClient();
					//设置超时
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					try {
					HttpResponse response = client.execute(method);
					
					//判断状态
					StatusLine stateLine = response.getStatusLine();//获取状态行对象
					if(stateLine!=null){
						int state = stateLine.getStatusCode();//获取状态信息
						if(state == 200){
							result = EntityUtils.toString(response.getEntity());
						}else{
							result = null;
							Log.e(TAG, "post(): state: " + state);
						}
					}else{
						Log.e(TAG, "post(): stateLine is null!");
					}
					} finally {
						// Releases the connection on every path, including failures inside execute
						// or while reading the entity.
						client.getConnectionManager().shutdown();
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
		}
		
		Log.d(TAG, "post() end");
	
		return result;
	}
	

}
