package com.elvatro.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalritix.istouch.client.screenmoving.TvTestCase;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The logged-in phone reports itself to the media centre, hears the box's presence and caches the TV list. */
public class MsManagerTest extends TvTestCase {

	@Test
	public void theBoxPresenceMakesTheTvTogetherAndTheTvListIsCached() throws Exception {
		relate(UID, "tv1", false);
		login();
		MsManager ms = MsManager.getInstance();

		awaitLong("the box's presence reached the media centre as together", () -> related(UID, "tv1"));
		awaitLong("the TV list is cached", () -> ms.getTVList(String.valueOf(UID)).contains("tv1"));
		JSONObject list = new JSONObject(ms.getTVList(String.valueOf(UID)));
		assertEquals(0, list.optInt("code"));
		JSONArray tvs = new JSONArray(list.optString("message"));
		boolean found = false;
		for (int i = 0; i < tvs.length(); i++) {
			found |= tvs.getJSONObject(i).optString("userId").equals("tv1")
					&& tvs.getJSONObject(i).optString("tvName").equals("StandInTV");
		}
		assertTrue(list.toString(), found);
	}

	@Test
	public void anotherUserLoggingInOnThePhoneIsTogetherWithTheBoxToo() throws Exception {
		relate(UID, "tv1", false);
		relate(10002, "tv1", false);
		login();
		awaitLong("the first user is together with the box", () -> related(UID, "tv1"));
		login("13800000002");
		awaitLong("the second user is together with the box", () -> related(10002, "tv1"));
	}
}
