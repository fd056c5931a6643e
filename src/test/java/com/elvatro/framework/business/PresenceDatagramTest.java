package com.elvatro.framework.business;

import static org.junit.Assert.assertTrue;

import android.app.Application;


import com.zalritix.istouch.client.screenmoving.LoopbackNetwork;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PresenceDatagramTest {

	@Test
	public void theBoxPresenceDatagramIsReadBackByThePhone() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LoopbackNetwork.apply(app);
		LinkedBlockingQueue<String> tags = new LinkedBlockingQueue<>();

		UdpMsgManager phone = new UdpMsgManager();
		UdpMsgManager box = new UdpMsgManager();
		try {
			phone.start(app, tags::add, "APP", "phone-tag");
			box.start(app, tag -> { }, "DEVICE", "tv-presence-test");
			// Other boxes on loopback may speak too: wait for this one's tag.
			long end = System.currentTimeMillis() + 15000;
			String tag = null;
			while (!"tv-presence-test".equals(tag) && System.currentTimeMillis() < end) {
				tag = tags.poll(500, TimeUnit.MILLISECONDS);
			}
			assertTrue("the phone read the box's tag", "tv-presence-test".equals(tag));
		} finally {
			box.stop();
			phone.stop();
		}
	}
}
