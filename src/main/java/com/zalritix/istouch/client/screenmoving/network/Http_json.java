/*
 * Static helpers that each make one blocking HTTP exchange and return the response body as text.
 * get issues a plain GET with HttpURLConnection on the url as given, except that spaces become
 * %20. post sends a JSON object as the request body through the Apache client and returns the body
 * only on status 200. Both throw IllegalArgumentException for a null or empty url and let other
 * failures reach the caller.
 */
package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Http_json {
	
	private static String TAG = Http_json.class.getSimpleName();


	
	
	/**
	 * 以GET方式请求url（param未使用）
	 * @param url
	 * @param param
	 * @return
	  * @throws Exception 
	 */
	public static String get(String url, String param) throws IllegalArgumentException, ClientProtocolException, IOException, Exception {
		Log.d(TAG, "get() start");
		StringBuffer buff = new StringBuffer();
		
		if (null == url || 0 >= url.length()) {
			Log.e(TAG, "get(): url is null!");
			throw new IllegalArgumentException();
		} else {
			try {
				String uri = url;
				
				
				uri=uri.replace(" ", "%20");
				
				Log.d(TAG, "get() uri = " + uri);
				
				//服务器所在地址
			    URL url_all = new URL(uri);
			    HttpURLConnection conn = (HttpURLConnection) url_all.openConnection();
			    conn.setDoInput(true);//表示从服务器获取数据
			    conn.setRequestMethod("GET");
			    conn.setUseCaches(false);//不进行缓存
			    // Redirects are followed automatically, so buff holds the body of the final
			    // response.
			    conn.setInstanceFollowRedirects(true);
			    
			    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			    conn.connect();
				
				Log.i(TAG, "" + conn.getURL());
				//接收数据
			    BufferedReader reader = null;
			    // reader starts as null so the finally block can still disconnect when
			    // getInputStream throws before a reader exists.
			    try {
			    reader=new BufferedReader(new InputStreamReader(conn.getInputStream())); 
			    String lines = null;  
			    // Line terminators are dropped, so the lines are concatenated without separators.
			    while ((lines = reader.readLine()) != null) {  
			    	buff.append(lines);
			    } 
			    } finally {
				//关闭连接
				if (reader != null) {
					reader.close();
				}
				conn.disconnect();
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
		
		Log.d(TAG, "get() end");
		
		return buff.toString();
		
	
	}
	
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
					
					// An empty object, with no keys, is treated like null, and the POST goes out
					// with no body.
					if(json!=null && json.length()>0){
						// The entity bytes are encoded as UTF-8, matching the declared encoding.
						StringEntity entity = new StringEntity(json.toString(), "UTF-8");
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
						// Other statuses return null instead of throwing, so callers must check
						// for null.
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
