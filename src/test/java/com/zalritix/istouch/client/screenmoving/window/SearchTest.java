package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.AppTestCase;
import com.zalritix.videoplus.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J10: programme search by text and by voice, its history, and a result opened as a detail. */
public class SearchTest extends AppTestCase {

	private MSearchActivity open() {
		// MainSlideTabActivity's search icon starts it without extras
		return Robolectric.buildActivity(MSearchActivity.class, new Intent()).setup().get();
	}

	private static ListView results(MSearchActivity a) {
		return (ListView) a.findViewById(R.id.searchList);
	}

	@Test
	public void textSearchListsResultsOpensDetailAndIsRemembered() throws Exception {
		MSearchActivity a = open();
		((EditText) a.findViewById(R.id.m_search_text)).setText("长安");
		a.findViewById(R.id.m_search).performClick();
		await("results listed", () -> results(a).getAdapter().getCount() == 1);
		assertEquals("一共搜索到1个记录", ShadowToast.getTextOfLatestToast());
		ListView list = results(a);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("长安客栈", ((TextView) row.findViewById(R.id.textName)).getText().toString());

		list.performItemClick(row, 0, 0);
		Intent detail = nextStarted(a);
		assertEquals(TeleplayDetailWindow.class.getName(), detail.getComponent().getClassName());
		TeleplayDetailWindow d = Robolectric.buildActivity(TeleplayDetailWindow.class, detail).setup().get();
		await("detail shown", () -> "长安客栈".equals(((TextView) d.findViewById(R.id.textName)).getText().toString()));

		MSearchActivity again = open();
		ListView history = (ListView) again.findViewById(R.id.searchKeywordList);
		assertEquals("长安", history.getAdapter().getItem(0));
		// a tap on a history entry fills the box
		history.performItemClick(null, 0, 0);
		assertEquals("长安", ((EditText) again.findViewById(R.id.m_search_text)).getText().toString());
	}

	@Test
	public void voiceSearchTypesIntoTheRecognizerAndSearches() throws Exception {
		MSearchActivity a = open();
		idle(); // the recogniser reports its init on the main thread
		a.findViewById(R.id.m_voice).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) content.getChildAt(0)).setText("陈远");
		content.getChildAt(1).performClick();
		assertTrue(!dialog.isShowing());
		assertEquals("陈远", ((EditText) a.findViewById(R.id.m_search_text)).getText().toString());
		// 陈远 directs 长风万里 and 城市之光
		await("results listed", () -> results(a).getAdapter().getCount() == 2);
		assertEquals("陈远", ((ListView) open().findViewById(R.id.searchKeywordList)).getAdapter().getItem(0));
	}
}
