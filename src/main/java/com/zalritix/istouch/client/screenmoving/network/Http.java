/*
 * Blocking HTTP helpers that return a response body as a String. get appends the map entries to
 * the URL as a query string and reads the reply over HttpURLConnection, while post sends a UTF-8
 * form body through the Apache DefaultHttpClient. Both reject a null or empty URL with
 * IllegalArgumentException and rethrow every other failure to the caller. Both close their
 * connection in a finally block, so nothing is kept between calls.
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
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Http {

    private static String TAG = Http.class.getSimpleName();

    public static String get(String url, Map<String, String> param) throws IllegalArgumentException,
            ClientProtocolException, IOException, Exception {
        Log.d(TAG, "get() start");
        String result = null;
        StringBuffer buff = new StringBuffer();
        // A null or "" url skips straight to the else branch, which logs and throws.
        if (url != null && url.length() > 0) {
            try {
                String uri = url;
                if (param != null) {
                    Set<String> key = param.keySet();
                    boolean first = true;
                    Iterator<String> it = key.iterator();
                    while (it.hasNext()) {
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

                // After encoding, spaces can remain only in the base URL or in the keys. This
                // turns them into %20, so a key "my key" becomes "my%20key".
                uri = uri.replace(" ", "%20");
                Log.d(TAG, "get() uri = " + uri);
                URL url_all = new URL(uri);
                HttpURLConnection conn = (HttpURLConnection)url_all.openConnection();
                BufferedReader reader = null;
                try {
                    conn.connect();
                    reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String lines;
                    // readLine strips line terminators, so a body "a\nb" comes back as "ab". The
                    // stream is decoded with the platform default charset.
                    while ((lines = reader.readLine()) != null) {
                        buff.append(lines);
                    }
                } finally {
                    if (reader != null) {
                        reader.close();
                    }
                    conn.disconnect();
                }
                result = buff.toString();
            } catch (IllegalArgumentException e) {
                throw e;
            } catch (ClientProtocolException e) {
                throw e;
            } catch (IOException e) {
                throw e;
            } catch (Exception e) {
                throw e;
            }
        } else {
            Log.e(TAG, "get(): url is null!");
            throw new IllegalArgumentException();
        }
        Log.d(TAG, "get() end");
        return result;
    }

    public static String post(String url, List<NameValuePair> param) throws IllegalArgumentException,
            ClientProtocolException, IOException, Exception {
        Log.d(TAG, "post() start");

        String result = null;
        if (url != null && url.length() > 0) {
            try {
                String uri = url;
                Log.d(TAG, "post() uri = " + uri);
                Log.d("debug", "post() uri = " + uri);
                HttpPost method = new HttpPost(uri);
                // With a null list no entity is attached, and the POST is sent with an empty body.
                if (param != null) {
                    method.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));
                } else {
                    Log.d(TAG, "post() param is null.");
                    Log.d("debug", "post() param is null.");
                }

                DefaultHttpClient client = new DefaultHttpClient();
                // A connect timeout of 20000 ms; only the connect timeout is set here.
                client.getParams().setParameter("http.connection.timeout", 20000);
                try {
                    HttpResponse response = client.execute(method);
                    StatusLine stateLine = response.getStatusLine();
                    if (stateLine != null) {
                        int state = stateLine.getStatusCode();
                        // Any status other than 200 leaves result null, so the caller gets null
                        // instead of an exception. Only a 200 body is read, as a String by
                        // EntityUtils.
                        if (state == HttpStatus.SC_OK) {
                            result = EntityUtils.toString(response.getEntity());

                        } else {
                            Log.e(TAG, "get(): state: " + state);
                        }
                    } else {
                        Log.e(TAG, "post(): stateLine is null!");
                    }
                } finally {
                    // Shutting down the connection manager in finally frees this one-off client's
                    // connections whether execute succeeded or threw.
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
        } else {
            Log.e(TAG, "post(): url is null!");
            throw new IllegalArgumentException();
        }
        Log.d(TAG, "post() end");
        return result;
    }
}
