package com.zalritix.istouch.client.screenmoving.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.AppTestCase;
import com.zalritix.videoplus.client.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Programme search by text and by voice, its history, and a result opened as a detail. */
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
		((EditText) a.findViewById(R.id.m_search_text)).setText("无此节目");
		a.findViewById(R.id.m_search).performClick();
		await("nothing found", () -> "一共搜索到0个记录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, results(a).getAdapter().getCount());
		((EditText) a.findViewById(R.id.m_search_text)).setText("长安");
		a.findViewById(R.id.m_search).performClick();
		await("results listed", () -> results(a).getAdapter().getCount() == 1);
		assertEquals("一共搜索到1个记录", ShadowToast.getTextOfLatestToast());
		ListView list = results(a);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("长安客栈", ((TextView) row.findViewById(R.id.textName)).getText().toString());
		assertEquals(a.getString(R.string.str_details_actor) + "王刚 林夕", ((TextView) row.findViewById(R.id.textActor)).getText().toString());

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
	public void voiceAndKeyboardSearchesShareOneHistoryLatestFirst() throws Exception {
		MSearchActivity a = open();
		EditText box = (EditText) a.findViewById(R.id.m_search_text);
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH); // nothing typed: a hint, no search
		assertEquals(a.getString(R.string.str_no_input), ShadowToast.getTextOfLatestToast());
		box.setText("长安");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await("keyboard search", () -> results(a).getAdapter().getCount() == 1);

		idle(); // the recogniser reports its init on the main thread
		a.findViewById(R.id.m_voice).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// the speech stand-in: what the user says is typed into its box
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) content.getChildAt(0)).setText("陈远");
		content.getChildAt(1).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("陈远", box.getText().toString());
		// 陈远 directs 长风万里 and 城市之光
		await("voice search", () -> results(a).getAdapter().getCount() == 2);

		box.setText("长安");
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		await("searched again", () -> results(a).getAdapter().getCount() == 1);
		ListView history = (ListView) open().findViewById(R.id.searchKeywordList);
		assertEquals(2, history.getAdapter().getCount());
		assertEquals("长安", history.getAdapter().getItem(0));
		assertEquals("陈远", history.getAdapter().getItem(1));
	}
}
