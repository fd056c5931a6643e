package com.zalritix.istouch.client.screenmoving.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zalritix.istouch.client.screenmoving.AppTestCase;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.AnonymousUser;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.utils.ConstantValues;
import com.zalritix.istouch.client.screenmoving.utils.ServerTime;
import com.zalritix.istouch.client.screenmoving.utils.UserInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The app's network classes against the backend stand-in: anonymous user, registration, a channel's day schedule. */
public class BackendNetworkTest extends AppTestCase {

	/** One form POST through HttpPostAsync, as the screens send them; the reply parsed. */
	private static JSONObject post(String url, String... keyValues) throws Exception {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.add(new BasicNameValuePair(keyValues[i], keyValues[i + 1]));
		}
		BlockingQueue<Object> reply = new ArrayBlockingQueue<Object>(1);
		assertTrue(new HttpPostAsync().start(new HttpGetAsyncCallback() {
			public void onData(String data) {
				reply.add(data == null ? "no data" : data);
			}

			public void onError(Exception e) {
				reply.add(e);
			}
		}, url, params));
		Object data = reply.poll(15, TimeUnit.SECONDS);
		assertTrue(url + " answered: " + data, data instanceof String && ((String) data).startsWith("{"));
		return new JSONObject((String) data);
	}

	/** The anonymous login of the launcher (LoadWindow), kept as the screens find it. */
	private static JSONObject anonymousLogin() throws Exception {
		JSONObject reply = post(ConstantValues.getInstance(RuntimeEnvironment.getApplication()).getMINE_ANONYMOUS_LOGIN(),
				"mac", MainApplication.getMacAddress(RuntimeEnvironment.getApplication()));
		UserInfo.getInstance().setaUser(new AnonymousUser(reply));
		return reply;
	}

	@Test
	public void anonymousUserThenRegistrationWithTheSmsCode() throws Exception {
		JSONObject reply = anonymousLogin();
		AnonymousUser anonymous = UserInfo.getInstance().getaUser();
		assertTrue(anonymous.getUid() > 0);
		assertTrue(anonymous.getSk().length() > 0);
		assertTrue(anonymous.getJid().length() > 0);
		assertEquals(1, anonymous.getServiceAddrs().get(0).serviceType);
		assertEquals("http://guide.example:8080", reply.getString("epg"));

		// MRegisterActivity: is the number new (204), send the code, register with it
		ConstantValues urls = ConstantValues.getInstance(RuntimeEnvironment.getApplication());
		assertEquals("http://accounts.example:80/box_api/userservice/registeruser", urls.getMINE_REGISTER());
		String phone = "139" + String.format("%08d", System.nanoTime() % 100000000);
		assertEquals(204, post(urls.getMINE_FIND_USER_BY_PHONE(), "phoneNo", phone).getInt("code"));
		assertEquals(0, post(urls.getMINE_GET_VALICODE(), "phoneNo", phone, "type", "1").getInt("code"));
		String code = smsCode(phone);
		assertEquals(6, code.length());
		JSONObject registered = post(urls.getMINE_REGISTER(), "uid", String.valueOf(anonymous.getUid()), "username", phone,
				"serviceAddr", ConstantValues.UserCenter, "validateCode", code);
		assertEquals(0, registered.getInt("code"));
		User user = new User(registered);
		assertNotEquals(anonymous.getUid(), user.getUid());
		assertEquals(phone, user.getPhoneNo());
		assertTrue(registered.getString("sk").length() > 0);

		// the number is taken now
		assertEquals(0, post(urls.getMINE_FIND_USER_BY_PHONE(), "phoneNo", phone).getInt("code"));
		assertNotEquals(0, post(urls.getMINE_REGISTER(), "uid", String.valueOf(anonymous.getUid()), "username", phone,
				"serviceAddr", ConstantValues.UserCenter, "validateCode", code).getInt("code"));
	}

	@Test
	public void aChannelsDaySchedule() throws Exception {
		// ChannelListWindow takes the live guide from the boot values of the anonymous login
		JSONObject boot = anonymousLogin();
		ConstantValues.MOBILE_LIVE = boot.getString("live");
		ConstantValues.LIVE_EPG = boot.getString("liveId");
		BlockingQueue<Object> reply = new ArrayBlockingQueue<Object>(1);
		assertTrue(new HttpGetAsyncProgramList().start(new HttpGetAsyncProgramListCallback() {
			public void onProgramListData(List<HttpGetAsyncProgramList.ProgramInfo> programList) {
				reply.add(programList);
			}

			public void onError(Exception e) {
				reply.add(e);
			}
		}, "ch-001"));
		Object data = reply.poll(15, TimeUnit.SECONDS);
		assertTrue("the schedule: " + data, data instanceof List);
		@SuppressWarnings("unchecked")
		List<HttpGetAsyncProgramList.ProgramInfo> days = (List<HttpGetAsyncProgramList.ProgramInfo>) data;

		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		HttpGetAsyncProgramList.ProgramInfo today = null;
		for (HttpGetAsyncProgramList.ProgramInfo day : days) {
			if (format.format(new Date(day.mPlayDate * 1000)).equals(ServerTime.getServerPlayDate())) {
				today = day;
			}
		}
		assertNotNull("today is in the schedule", today);
		long now = System.currentTimeMillis() / 1000;
		HttpGetAsyncProgramList.ProgramData onNow = null;
		for (HttpGetAsyncProgramList.ProgramData programme : today.mProgramData) {
			if (programme.mBeginTime <= now && now < programme.mEndTime) {
				onNow = programme;
			}
		}
		assertEquals("早间新闻", today.mProgramData.get(0).mProgramName);
		assertNotNull("a programme is on now", onNow);
		assertEquals("play", onNow.mUrlType);
		assertTrue(onNow.mProgramUrl.startsWith("http://tv-guide.example:8080/"));
	}
}
