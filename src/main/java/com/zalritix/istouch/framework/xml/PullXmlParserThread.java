package com.zalritix.istouch.framework.xml;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * GETs mUrl and pulls the XML through it, telling mCallback of each event on this thread. Any
 * failure ends the parse with haveError (and no endDocument).
 */
public class PullXmlParserThread extends Thread {

	private static final String TAG = PullXmlParserThread.class.getSimpleName();

	/** connect and read timeout in ms; 0 waits without limit */
	private int mTimeout = 0;
	private PullXmlParserCallback mCallback = null;
	private String mUrl = null;

	public PullXmlParserThread(int timeout, PullXmlParserCallback callback, String url) {
		mTimeout = timeout;
		mCallback = callback;
		mUrl = url;
	}

	@Override
	public void run() {
		Log.d(TAG, "run() start");
		if (mUrl == null) {
			mCallback.haveError(new PullXmlParserError("url is null", null));
			return;
		}
		InputStream input = null;
		try {
			URLConnection connection = new URL(mUrl).openConnection();
			connection.setConnectTimeout(mTimeout);
			connection.setReadTimeout(mTimeout);
			input = connection.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(input, null);
			int event = parser.getEventType();
			while (true) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					mCallback.startDocument();
					break;
				case XmlPullParser.START_TAG:
					Map<String, String> attributes = new HashMap<String, String>();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					mCallback.startFlag(parser.getName(), attributes);
					break;
				case XmlPullParser.END_TAG:
					mCallback.endFlag(parser.getName());
					break;
				case XmlPullParser.TEXT:
					if (!parser.isWhitespace()) {
						mCallback.text(parser.getText());
					}
					break;
				default:
					break;
				}
				if (event == XmlPullParser.END_DOCUMENT) {
					mCallback.endDocument();
					break;
				}
				event = parser.next();
			}
		} catch (IOException e) {
			Log.e(TAG, "run(): " + mUrl + " " + e);
			mCallback.haveError(new PullXmlParserError(mUrl, e));
		} catch (XmlPullParserException e) {
			Log.e(TAG, "run(): " + mUrl + " " + e);
			mCallback.haveError(new PullXmlParserError(mUrl, e));
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Log.d(TAG, "run() end");
	}
}
