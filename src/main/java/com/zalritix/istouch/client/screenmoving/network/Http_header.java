/*
 * Static helpers that each perform one blocking HTTP request and return the response body as text.
 * get appends a map as a query string and reads the reply with HttpURLConnection. post sends form
 * fields with an authkey header through the Apache client. Both reject a null or empty url with
 * IllegalArgumentException and pass other failures to the caller.
 */
package com.zalritix.istouch.client.screenmoving.network;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Http_header {
	
	private static String TAG = Http_header.class.getSimpleName();


	
	
	/**
	 * GET以参数格式把Map的内容传递给服务器
	 * @param url
	 * @param param
	 * @return
	  * @throws Exception 
	 */
	public static String get(String url, Map<String, String> param) throws IllegalArgumentException, ClientProtocolException, IOException, Exception {
		Log.d(TAG, "get() start");
		StringBuffer buff = new StringBuffer();
		
		if (null == url || 0 >= url.length()) {
			Log.e(TAG, "get(): url is null!");
			throw new IllegalArgumentException();
		} else {
			try {
				String uri = url;
				
				//设置数据
				if (null != param) {
					// Pairs follow the map's key iteration order; only values are URL-encoded, and
					// keys are appended as given.
					Set<String> key = param.keySet();
					boolean first = true;
					for (Iterator<String> it = key.iterator(); it.hasNext();) {
						String p = it.next();
						String v = param.get(p);
						if (first) {
							first = false;
							uri += "?" + p + "=" + URLEncoder.encode(v, "UTF-8");
						} else {
							uri += "&" + p + "=" + URLEncoder.encode(v, "UTF-8");
						}
					}
				} else {
					Log.w(TAG, "get(): param is null!");
				}
				// URLEncoder has already turned spaces in values into '+', so this only affects
				// spaces left in the base url or in keys.
				uri=uri.replace(" ", "%20");
				
				Log.d(TAG, "get() uri = " + uri);
				
				//服务器所在地址
			    URL url_all = new URL(uri);
			    
			    //创建连接
			    HttpURLConnection conn = (HttpURLConnection) url_all.openConnection();
			    try {
			    conn.connect();
				
				//接收数据
			    BufferedReader reader=new BufferedReader(new InputStreamReader(conn.getInputStream())); 
			    try {
			    String lines = null;  
			    // readLine drops line terminators, so a multi-line body comes back joined into one
			    // line.
			    while ((lines = reader.readLine()) != null) {  
			    	buff.append(lines);
			    }  
			    } finally {
				//关闭连接
				reader.close();
			    }
			    } finally {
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
	 * 把Header以参数的方式传给服务器
	 * @param url
	 * @param param
	 * @param authkey
	 * @return
	 * @throws Exception 
	 */
	public static String post(String url, List<NameValuePair> param, String authkey) throws IllegalArgumentException, ClientProtocolException, IOException, Exception {
		Log.d(TAG, "post() start");
		String result = null;
		
		if (null == url || 0 >= url.length()) {
			Log.e(TAG, "post(): url is null!");
			throw new IllegalArgumentException();
		} else {
			try {
					
					String uri = url;
					
					Log.d(TAG, "post() uri = " + uri);
					Log.d("debug", "post() uri = " + uri);
					Log.d("debug", "post() authkey present = " + (authkey != null));
					HttpPost method = new HttpPost(uri);
					//设置头部
					method.addHeader("authkey", authkey);
					if(param!=null){
						// Form fields are sent as application/x-www-form-urlencoded with UTF-8.
						method.setEntity(new UrlEncodedFormEntity(param,  HTTP.UTF_8)); 
					}else{
						Log.d(TAG, "post() param is null.");
						Log.d("debug", "post() param is null.");
					}
					
					//创建连接
					DefaultHttpClient client = new DefaultHttpClient();
					// The client gets only a 20000 ms connect timeout, and its shutdown in finally
					// runs on every path, including when execute throws.
					try {
					//设置超时
					client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
					HttpResponse response = client.execute(method);
					
					//判断状态
					StatusLine stateLine = response.getStatusLine();//获取状态行对象
					if(stateLine!=null){
						int state = stateLine.getStatusCode();//获取状态信息
						// Any non-200 status yields null rather than an exception; a null status
						// line also leaves result null.
						if(state == 200){
							result = EntityUtils.toString(response.getEntity());
						}else{
							result = null;
							Log.e(TAG, "get(): state: " + state);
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
		Log.d(TAG, "post() result:" + result);
		return result;
	}
	

}
