package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.AppTestCase;
import com.zalritix.istouch.client.screenmoving.application.MainApplication;
import com.zalritix.istouch.client.screenmoving.entity.User;
import com.zalritix.istouch.client.screenmoving.utils.BasePreferences;
import com.zalritix.istouch.client.screenmoving.utils.UserInfo;
import com.zalritix.videoplus.client.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Log in and out, register, the Mine page, nickname and QR code, avatar. */
public class UserCentreTest extends AppTestCase {

	private ActivityController<MainSlideTabActivity> mMainController;
	private MainSlideTabActivity mMain;

	/** From the launcher (anonymous login) to the main screen on its Mine page. */
	private MPersonalActivity startOnMinePage() throws Exception {
		Activity load = Robolectric.buildActivity(LoadWindow.class).setup().get();
		nextStarted(load);
		mMainController = Robolectric.buildActivity(MainSlideTabActivity.class, new Intent().putExtra("index", 4)).setup();
		mMain = mMainController.get();
		idle();
		return minePage();
	}

	/** The Mine page hosted by the main screen (Robolectric's shadow keeps its own parent field: set it). */
	private MPersonalActivity minePage() {
		MPersonalActivity mine = (MPersonalActivity) mMain.getLocalActivityManager().getActivity(MPersonalActivity.class.getName());
		shadowOf(mine).setParent(mMain);
		return mine;
	}

	/** Types a phone number on the login screen, asks for the SMS code and logs in with the one the stand-in sent. */
	private static void logIn(MLoginActivity login, String phone) throws Exception {
		String before = code(phone);
		((TextView) login.findViewById(R.id.m_phone)).setText(phone);
		login.findViewById(R.id.m_get_code).performClick();
		await("the SMS code is sent", () -> !code(phone).equals(before));
		((TextView) login.findViewById(R.id.m_vali_code)).setText(code(phone));
		login.findViewById(R.id.m_login).performClick();
		await("the login screen closes", login::isFinishing);
	}

	/** The SMS code in the stand-in's outbox for this phone, "" when none. */
	private static String code(String phone) {
		try {
			return smsCode(phone);
		} catch (Exception e) {
			return "";
		}
	}

	private static boolean sent(String phone) {
		return !code(phone).isEmpty();
	}

	@Test
	public void logInWithSmsCodeAndLogOut() throws Exception {
		MPersonalActivity mine = startOnMinePage();
		BasePreferences pref = new BasePreferences(mine);
		long anonymous = pref.getLongData("uid");
		assertEquals(anonymous, MainApplication.getaUid());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.userLogin).getVisibility());
		// the anonymous user is asked to log in first
		for (int id : new int[] { R.id.m_message, R.id.headIcon }) {
			ShadowToast.reset();
			mine.findViewById(id).performClick();
			assertEquals(mine.getString(R.string.no_login_tip), ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(mMain).peekNextStartedActivity());
		mine.findViewById(R.id.userLogin).performClick();
		Intent intent = startedForResult();
		MLoginActivity login = Robolectric.buildActivity(MLoginActivity.class, intent).setup().get();
		// a mistyped number is refused before anything is sent
		((TextView) login.findViewById(R.id.m_phone)).setText("1380000003");
		login.findViewById(R.id.m_get_code).performClick();
		assertEquals(login.getString(R.string.m_wrong_phonenum_tip), ShadowToast.getTextOfLatestToast());
		logIn(login, "13800000003");
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		shadowOf(mMain).receiveResult(intent, Activity.RESULT_OK, null);
		MPersonalActivity page = minePage();
		await("the Mine page shows the user", () -> "老王".equals(text(page, R.id.m_nickname)));
		assertEquals(View.GONE, page.findViewById(R.id.userLogin).getVisibility());
		assertTrue(pref.getBooleanData("isLogin"));
		assertEquals(10003, pref.getLongData("uid"));

		page.findViewById(R.id.exitApp).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
		idle();
		assertFalse(pref.getBooleanData("isLogin"));
		assertEquals(View.VISIBLE, minePage().findViewById(R.id.userLogin).getVisibility());
		assertEquals(anonymous, pref.getLongData("uid"));
		// the anonymous user goes on with its own session, not the logged-out user's
		assertEquals(UserInfo.getInstance().getaUser().getSk(), pref.getStringData("sk"));
		await("the page reloads as the anonymous user", () -> lastAuthkey("/box_api/integration/queryPersonalNatrul")
				.equals(anonymous + "^" + UserInfo.getInstance().getaUser().getSk()));
	}

	@Test
	public void registerSetNicknameAndAvatar() throws Exception {
		String phone = freshPhone();
		MPersonalActivity mine = startOnMinePage();
		long anonymous = new BasePreferences(mine).getLongData("uid");
		mine.findViewById(R.id.userRegister).performClick();
		MRegisterActivity register = Robolectric.buildActivity(MRegisterActivity.class, nextStarted(mine)).setup().get();
		((TextView) register.findViewById(R.id.m_phone)).setText(phone);
		register.findViewById(R.id.m_get_code).performClick();
		await("the SMS code is sent", () -> sent(phone));
		((TextView) register.findViewById(R.id.m_vali_code)).setText(smsCode(phone));
		register.findViewById(R.id.m_register).performClick();
		Intent next = nextStarted(register);
		assertTrue(register.isFinishing());
		assertEquals(phone, next.getStringExtra("phoneNumber"));
		JSONObject sent = lastRequest("/box_api/userservice/registeruser").getJSONObject("params");
		assertEquals(String.valueOf(anonymous), sent.getString("uid"));

		MSetNicknameActivity nick = Robolectric.buildActivity(MSetNicknameActivity.class, next).setup().get();
		((TextView) nick.findViewById(R.id.m_nickname)).setText("新用户");
		nick.findViewById(R.id.m_next).performClick();
		next = nextStarted(nick);
		ActivityController<MSetIconActivity> iconScreen = Robolectric.buildActivity(MSetIconActivity.class, next).setup();
		MSetIconActivity icon = iconScreen.get();
		assertEquals("新用户", text(icon, R.id.mNickname));
		String face = chooseAvatar(iconScreen);
		icon.findViewById(R.id.m_finish).performClick();
		assertTrue(icon.isFinishing());

		BasePreferences pref = new BasePreferences(icon);
		assertTrue(pref.getBooleanData("isLogin"));
		JSONObject user = new JSONObject(backend("http://accounts.example/box_api/userservice/taipan/userInfo?uid="
				+ pref.getLongData("uid"))).getJSONObject("userInfo");
		assertEquals(phone, user.getString("phoneNo"));
		assertEquals("新用户", user.getString("nickName"));
		assertEquals(face, user.getString("faceImg"));
		MPersonalActivity page = minePage();
		await("the Mine page shows the new user", () -> "新用户".equals(text(page, R.id.m_nickname)));
	}

	@Test
	public void registerRefusesATakenNumberAndAWrongCode() throws Exception {
		String phone = freshPhone();
		startOnMinePage();
		MRegisterActivity register = Robolectric.buildActivity(MRegisterActivity.class).setup().get();
		long uid = new BasePreferences(register).getLongData("uid");
		TextView number = (TextView) register.findViewById(R.id.m_phone);
		number.setText(phone);
		register.findViewById(R.id.m_get_code).performClick();
		await("the SMS code is sent", () -> sent(phone));
		// a number that is taken is refused even after a free one was checked
		String taken = code("13800000001");
		number.setText("13800000001");
		register.findViewById(R.id.m_get_code).performClick();
		await("the taken number is refused", () -> register.getString(R.string.m_user_unique_tip).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(taken, code("13800000001"));
		assertEquals("", number.getText().toString());

		number.setText(phone);
		register.findViewById(R.id.m_get_code).performClick();
		await("a new code is sent", () -> register.getString(R.string.valicode_send).equals(ShadowToast.getTextOfLatestToast()));
		((TextView) register.findViewById(R.id.m_vali_code)).setText("000000".equals(smsCode(phone)) ? "111111" : "000000");
		register.findViewById(R.id.m_register).performClick();
		await("the failure is shown", () -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null
				&& "注册失败".equals(((TextView) ((ViewGroup) ShadowToast.getLatestToast().getView()).getChildAt(0)).getText().toString()));
		assertFalse(register.isFinishing());
		assertEquals(uid, new BasePreferences(register).getLongData("uid"));
	}

	@Test
	public void minePageShowsProfileBadgeStripsAndOpensTiles() throws Exception {
		String phone = freshPhone();
		long uid = registerAtStandIn(phone, "阿强");
		backend("http://accounts.example/box_api/integration/addHistory?uid=" + uid + "&type=vod&objectid=1001&templateid=4"
				+ "&titledata=" + URLEncoder.encode("{\"type\":\"movie\",\"picurl\":\"http://guide.example:8080/img/vod-1001.png\","
						+ "\"title\":\"长风万里\"}", "UTF-8"));
		backend("http://accounts.example/box_api/integration/addCollection?uid=" + uid + "&objectid=2001&objecttype=vod"
				+ "&objectname=" + URLEncoder.encode("城市之光", "UTF-8") + "&objectext=http://guide.example:8080/img/vod-2001.png");
		for (String title : new String[] { "一起看", "分享" }) {
			post("http://messages.example:8080/sendMessage", "{\"type\":\"6\",\"title\":\"" + title + "\",\"from\":{\"uid\":\"10001\"},"
					+ "\"to\":[{\"uid\":\"" + uid + "\"}]}");
		}
		MPersonalActivity mine = logInFromMinePage(startOnMinePage(), phone);
		await("the profile is shown", () -> "阿强".equals(text(mine, R.id.m_nickname)) && phone.equals(text(mine, R.id.mine_info_phone)));
		await("the unread badge shows 2", () -> mine.findViewById(R.id.messgeIconLayout).getVisibility() == View.VISIBLE
				&& "2".equals(text(mine, R.id.m_new_message)));
		// a tap on the header swaps the info panel for the tiles and strips
		View top = mine.findViewById(R.id.scrollTop);
		top.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		top.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.mine_detail).getVisibility());
		LinearLayout browses = (LinearLayout) mine.findViewById(R.id.layoutBrowses);
		LinearLayout collects = (LinearLayout) mine.findViewById(R.id.layoutCollects);
		await("one browse and one collection", () -> browses.getChildCount() == 1 && collects.getChildCount() == 1);
		browses.getChildAt(0).performClick();
		Intent detail = nextStarted(mine);
		assertEquals(TeleplayDetailWindow.class.getName(), detail.getComponent().getClassName());
		assertTrue(detail.getStringExtra("url").contains("1001"));
		assertTrue(detail.getBooleanExtra("ISHISTORY", false));
		collects.getChildAt(0).performClick();
		assertTrue(nextStarted(mine).getStringExtra("url").contains("2001"));

		int[] tiles = { R.id.m_friend, R.id.m_browse_list, R.id.m_collection_list, R.id.m_cast_screen, R.id.m_message, R.id.m_setting,
				R.id.info_nickname, R.id.info_guanlianshebei, R.id.info_erweima };
		Class<?>[] screens = { FriendListActivity.class, BrowseHistoryTaipanActivity.class, CollectionActivity.class,
				LocalCastScreenWindow.class, MessageNotifyActivity.class, SetActivity.class, UserEditNickActivity.class,
				ConnectedDevicesActivity.class, UserErWeiMaActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			mine.findViewById(tiles[i]).performClick();
			Intent opened = nextStarted(mine);
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			if (tiles[i] == R.id.m_browse_list) {
				assertEquals(uid, opened.getLongExtra("uid", 0));
				assertFalse(opened.getBooleanExtra("isOther", true));
			}
		}
	}

	@Test
	public void editNicknameAndShowMyQrCode() throws Exception {
		String phone = freshPhone();
		long uid = registerAtStandIn(phone, "小李");
		MPersonalActivity mine = logInFromMinePage(startOnMinePage(), phone);
		await("the nickname is shown", () -> "小李".equals(text(mine, R.id.mine_info_nick)));
		mine.findViewById(R.id.info_nickname).performClick();
		UserEditNickActivity edit = Robolectric.buildActivity(UserEditNickActivity.class, nextStarted(mine)).setup().get();
		EditText field = (EditText) edit.findViewById(R.id.nickname);
		assertEquals("小李", field.getText().toString());
		// letters, digits and Chinese only: a refused nickname is told the rule
		field.setText("李_雷");
		edit.findViewById(R.id.btn_right).performClick();
		assertEquals("昵称只能是汉字、字母或数字，最多8个", ShadowToast.getTextOfLatestToast());
		field.setText(" 李雷 ");
		edit.findViewById(R.id.btn_right).performClick();
		await("the editor closes", edit::isFinishing);
		assertEquals("李雷", nickAtStandIn(uid));
		await("the Mine page shows the new nickname", () -> "李雷".equals(text(minePage(), R.id.m_nickname)));

		minePage().findViewById(R.id.info_erweima).performClick();
		UserErWeiMaActivity qr = Robolectric.buildActivity(UserErWeiMaActivity.class, nextStarted(mine)).setup().get();
		ImageView code = (ImageView) qr.findViewById(R.id.erweima_tu);
		await("the QR code image is shown", () -> qr.findViewById(R.id.erweima_progressBar1).getVisibility() == View.GONE
				&& code.getDrawable() instanceof BitmapDrawable);
		assertEquals(String.valueOf(uid), lastRequest("/yst-ms-facade/ms_make_qr_code").getJSONObject("params").getString("userid"));
		// a change the server refuses (the session ran out) is not kept on the phone either
		new BasePreferences(mine).setStringData("sk", "expired");
		UserEditNickActivity again = Robolectric.buildActivity(UserEditNickActivity.class, new Intent().putExtra("nickname", "李雷")).setup().get();
		((EditText) again.findViewById(R.id.nickname)).setText("韩梅梅");
		again.findViewById(R.id.btn_right).performClick();
		await("the refusal is shown", () -> "登录已失效".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("李雷", User.find(uid).getNickName());
		assertEquals("李雷", nickAtStandIn(uid));
	}

	private static String nickAtStandIn(long uid) throws Exception {
		return new JSONObject(backend("http://accounts.example/box_api/userservice/taipan/userInfo?uid=" + uid))
				.getJSONObject("userInfo").getString("nickName");
	}

	@Test
	public void changeAvatarFromMinePage() throws Exception {
		String phone = freshPhone();
		long uid = registerAtStandIn(phone, "小周");
		MPersonalActivity mine = logInFromMinePage(startOnMinePage(), phone);
		await("the user is shown", () -> "小周".equals(text(mine, R.id.m_nickname)));
		mine.findViewById(R.id.headIcon).performClick();
		Intent intent = startedForResult();
		assertEquals("小周", intent.getCharSequenceExtra("nickName").toString());
		mMainController.pause().stop();
		ActivityController<MSetIconActivity> iconScreen = Robolectric.buildActivity(MSetIconActivity.class, intent).setup();
		String face = chooseAvatar(iconScreen);
		iconScreen.get().findViewById(R.id.m_finish).performClick();
		assertEquals(MSetIconActivity.RESULT_ICON_CHANGED, shadowOf(iconScreen.get()).getResultCode());
		assertEquals(face, new JSONObject(backend("http://accounts.example/box_api/userservice/taipan/userInfo?uid=" + uid))
				.getJSONObject("userInfo").getString("faceImg"));
		// the Mine page draws the user it keeps on the phone
		assertEquals(face, User.find(uid).getFaceImg());
		shadowOf(mMain).receiveResult(intent, MSetIconActivity.RESULT_ICON_CHANGED, null);
		mMainController.restart().resume();
	}

	/** What the Mine page started for a result through the main screen (Robolectric lists it twice: take both). */
	private Intent startedForResult() {
		shadowOf(mMain).getNextStartedActivity();
		return shadowOf(mMain).getNextStartedActivityForResult().intent;
	}

	/** Logs in from the Mine page as a user would: the main screen is covered by the login screen meanwhile. */
	private MPersonalActivity logInFromMinePage(MPersonalActivity mine, String phone) throws Exception {
		mine.findViewById(R.id.userLogin).performClick();
		Intent intent = startedForResult();
		mMainController.pause().stop();
		MLoginActivity login = Robolectric.buildActivity(MLoginActivity.class, intent).setup().get();
		logIn(login, phone);
		shadowOf(mMain).receiveResult(intent, Activity.RESULT_OK, null);
		mMainController.restart().resume();
		return minePage();
	}

	/** A user made at the stand-in (SMS code, registration, nickname), as set-up for the jobs of a logged-in user. */
	private static long registerAtStandIn(String phone, String nick) throws Exception {
		backend("http://accounts.example/box_api/userservice/taipan/mobile/validateCode?phoneNo=" + phone + "&type=1");
		JSONObject user = new JSONObject(backend("http://accounts.example/box_api/userservice/registeruser?username=" + phone
				+ "&validateCode=" + smsCode(phone)));
		long uid = user.getLong("uid");
		backend("http://accounts.example/box_api/userservice/update/userinfo?uid=" + uid + "&nickName=" + URLEncoder.encode(nick, "UTF-8"));
		return uid;
	}

	/** A phone number nobody has registered yet. */
	private static String freshPhone() {
		return "199" + String.format("%08d", Math.abs(System.nanoTime()) % 100000000);
	}

	/**
	 * On the avatar screen: taps the avatar, picks the newest photo of the gallery, crops it and
	 * comes back once the upload is done. Returns the face image URL the app stored.
	 */
	private String chooseAvatar(ActivityController<MSetIconActivity> first) throws Exception {
		MSetIconActivity icon = first.get();
		File newest = putPhotos(3);
		icon.findViewById(R.id.headIcon).performClick();
		first.pause().stop();
		MChoicePictureActivity choice = Robolectric.buildActivity(MChoicePictureActivity.class, nextStarted(icon)).setup().get();
		GridView grid = (GridView) choice.findViewById(R.id.m_pic_list);
		await("the photos are listed", () -> grid.getAdapter() != null);
		// the camera tile, then every photo
		assertEquals(4, grid.getAdapter().getCount());
		choice.findViewById(R.id.btn_right).performClick();
		assertEquals("请选择一张照片再继续！！", ShadowToast.getTextOfLatestToast());
		View[] cells = { null, grid.getAdapter().getView(1, null, grid), grid.getAdapter().getView(2, null, grid) };
		grid.performItemClick(cells[2], 2, 2);
		grid.performItemClick(cells[1], 1, 1);
		assertEquals("最多选择一张照片", ShadowToast.getTextOfLatestToast());
		grid.performItemClick(cells[2], 2, 2);
		grid.performItemClick(cells[1], 1, 1);
		choice.findViewById(R.id.btn_right).performClick();
		Intent cut = nextStarted(choice);
		assertEquals(newest.getAbsolutePath(), cut.getStringExtra("photoPath"));
		MCutPictureActivity crop = Robolectric.buildActivity(MCutPictureActivity.class, cut).setup().get();
		crop.findViewById(R.id.btn_right).performClick();
		MSetIconActivity uploader = Robolectric.buildActivity(MSetIconActivity.class, nextStarted(crop)).setup().get();
		await("the avatar is uploaded", uploader::isFinishing);
		first.restart().resume();
		String face = new BasePreferences(icon).getStringData("faceImg");
		assertTrue(face, face.startsWith("http://media-center.example:8080/files/picture/"));
		return face;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The requests the stand-in received on this path, oldest first. */
	private static JSONArray requests(String path) {
		try {
			return new JSONArray(backend("http://accounts.example/test/requests?path=" + path));
		} catch (Exception e) {
			return new JSONArray();
		}
	}

	private static JSONObject lastRequest(String path) throws Exception {
		JSONArray requests = requests(path);
		return requests.getJSONObject(requests.length() - 1);
	}

	/** JPEG photos on the phone's storage and their MediaStore rows; returns the newest. */
	private static File putPhotos(int count) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
		camera.mkdirs();
		MediaImages.rows.clear();
		File f = null;
		for (int i = 0; i < count; i++) {
			f = new File(camera, "IMG_" + i + ".jpg");
			BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			img.getGraphics().fillRect(i * 40, 0, 100, 100);
			ImageIO.write(img, "jpg", f);
			f.setLastModified(1700000000000L + i * 1000);
			MediaImages.rows.add(new Object[] { f.getAbsolutePath(), "image/jpeg", 1700000000L + i });
		}
		Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
		return f;
	}

	/** The phone's media provider: images only, filtered by the MIME types asked for. */
	public static class MediaImages extends ContentProvider {
		static final List<Object[]> rows = new ArrayList<>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.DATE_MODIFIED });
			for (Object[] row : rows) {
				if (args == null || Arrays.asList(args).contains(row[1])) {
					c.addRow(row);
				}
			}
			return c;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The authkey header of the last request the stand-in received on this path. */
	private static String lastAuthkey(String path) {
		try {
			return lastRequest(path).optString("authkey");
		} catch (Exception e) {
			return "";
		}
	}
}
