package com.zalritix.istouch.client.screenmoving.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the speech recogniser's JSON result.
 */
public class JsonParser {

	/**
	 * Joins the best candidate of every word: {"ws":[{"cw":[{"w":"今天"}]},{"cw":[{"w":"天气"}]}]}
	 * gives "今天天气".
	 */
	public static String parseIatResult(String json) {
		StringBuilder ret = new StringBuilder();
		try {
			JSONArray words = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < words.length(); i++) {
				JSONArray items = words.getJSONObject(i).getJSONArray("cw");
				ret.append(items.getJSONObject(0).getString("w"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret.toString();
	}
}
