package com.elvatro.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalritix.istouch.client.screenmoving.TvTestCase;
import com.zalritix.istouch.client.screenmoving.entity.User;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** J28: the logged-in phone reports itself to the media centre, hears the box's presence and caches the TV list. */
public class MsManagerTest extends TvTestCase {

	@Test
	public void theBoxPresenceMakesTheTvTogetherAndTheTvListIsCached() throws Exception {
		int before = together("tv1", UID);
		User user = login();
		MsManager ms = MsManager.getInstance();

		awaitLong("the box's presence reached the media centre as together", () -> together("tv1", user.getUid()) > before);
		awaitLong("the TV list is cached", () -> ms.getTVList(user.getUid() + "").contains("tv1"));
		JSONObject list = new JSONObject(ms.getTVList(user.getUid() + ""));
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
		int first = together("tv1", UID);
		login();
		awaitLong("the first user is together with the box", () -> together("tv1", UID) > first);
		int before = together("tv1", 10002);
		User second = login("13800000002");
		awaitLong("the second user is together with the box", () -> together("tv1", second.getUid()) > before);
	}

	/** How many times the stand-in got the phone's report that it is together with the TV. */
	private static int together(String tv, long uid) {
		int count = 0;
		try {
			JSONArray requests = new JSONArray(backend("http://media-center.example:8080/test/requests?path=/yst-ms-facade/ms_is_together"));
			for (int i = 0; i < requests.length(); i++) {
				JSONObject states = new JSONObject(requests.getJSONObject(i).getJSONObject("params").optString("states", "{}"));
				if (tv.equals(states.optString("tvAnonymousUid")) && "true".equals(states.optString("result"))
						&& String.valueOf(uid).equals(states.optString("typeId")) && "APP".equals(states.optString("type"))) {
					count++;
				}
			}
		} catch (Exception e) {
			// none yet
		}
		return count;
	}
}
