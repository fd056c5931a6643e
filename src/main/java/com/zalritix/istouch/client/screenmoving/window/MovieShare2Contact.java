/*
 * Lets the user pick from the device's contacts: phone-book numbers and SIM entries are loaded
 * into one list shown through a list adapter, and a search box narrows that list as the user
 * types. _init must build the views before loading data, because findViewById creates the datas
 * list that initData appends to and the adapter displays. datas2 holds a copy of the full list so
 * that clearing the search can restore it. Filtering matches the typed text against each entry's
 * number, name and the toneless lowercase pinyin of its name, switching between the list and a
 * no-result tip.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritix.istouch.client.screenmoving.entity.ContactLiebiao;
import com.zalritix.istouch.client.screenmoving.window.adapter.MovieShare2ContactListViewAdapter;
import com.zalritix.videoplus.client.R;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Function:从通讯录选择联系人
 */
public class MovieShare2Contact extends ISTouchWindowAdapter {

	private final String TAG = MovieShare2Contact.class.getSimpleName();

	private ImageView imageBack;
	private LinearLayout listViewLayout;
	private TextView notResult;
	private ListView friendListView;
	private MovieShare2ContactListViewAdapter adapter;
	private EditText edit;
	private ImageView numberDelete;
	/**
	 * Created in findViewById and shared with the adapter, so initData fills the list the adapter
	 * shows; after an empty search it refers to datas2.
	 */
	private List<ContactLiebiao> datas;
	/**
	 * Full copy of every loaded contact, filled once at the end of initData and used to restore
	 * the list when the search text becomes empty.
	 */
	private List<ContactLiebiao> datas2 = new ArrayList<ContactLiebiao>();

	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);
		this._initView();
		// Order matters: initData adds to datas, which is only non-null after _initView has run
		// findViewById.
		this.initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the newest intent rather than
		// the one that first started the activity.
		this.setIntent(intent);
	}

	private void _initView() {
		Log.d(TAG, "_initView() start");
		this.setContentView(R.layout.activity_movieshare2contact);
		this.findViewById();
		this.setListener();
		Log.d(TAG, "_initView() end");
	}

	private void initData() {
		Log.d(TAG, "initData start");
		int sysVersion = Integer.parseInt(Build.VERSION.SDK);
		Uri localUri;
		if (sysVersion > 4) {
			localUri = Uri.parse("content://com.android.contacts/contacts");
		} else {
			localUri = Contacts.People.CONTENT_URI;
		}
		String[] clums = { Phone.CONTACT_ID, Phone.DISPLAY_NAME,
				Phone.NUMBER, Phone.PHOTO_ID };

		ContentResolver contentResolver = this.getContentResolver();
		// Phone.CONTENT_URI yields one row per phone number, so a contact with two numbers becomes
		// two entries sharing the same user id.
		Cursor localcursor = contentResolver.query(Phone.CONTENT_URI, clums,
				null, null, null);
		if (localcursor != null) {
			while (localcursor.moveToNext()) {
				ContactLiebiao contactsInfo = new ContactLiebiao();
				contactsInfo
						.setPhoneNo(localcursor.getString(localcursor
								.getColumnIndex(Phone.NUMBER)));
				// 获取联系人的姓名
				contactsInfo.setName(localcursor.getString(localcursor
						.getColumnIndex(Phone.DISPLAY_NAME)));
				// 获取联系人的ID
				long contactid = localcursor.getLong(localcursor
						.getColumnIndex(Phone.CONTACT_ID));
				// 获取联系人的photoid
				long photoid = localcursor.getLong(localcursor
						.getColumnIndex(Phone.PHOTO_ID));
				// Type 0 marks phone-book entries; the photo id is kept as text in faceImg.
				contactsInfo.setType(0);
				contactsInfo.setUserId(contactid);
				contactsInfo.setFaceImg(String.valueOf(photoid));
				datas.add(contactsInfo);
			}
			localcursor.close();
		}
		// 获取SIM卡里联系人
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		Uri simUri = Uri.parse("content://icc/adn");
		// SIM entries come from the icc/adn provider with all columns, of which only name and
		// number are read; they get type 1, an empty faceImg and no user id.
		Cursor cursor = contentResolver.query(simUri, null, null, null, null);

		while (cursor != null && cursor.moveToNext()) {

			ContactLiebiao contactsInfo = new ContactLiebiao();

			contactsInfo.setName(cursor.getString(cursor
					.getColumnIndex("name")));
			contactsInfo
					.setPhoneNo(cursor.getString(cursor.getColumnIndex("number")));
			contactsInfo.setType(1);
			contactsInfo.setFaceImg(new String());

			datas.add(contactsInfo);
		}
		if (cursor != null) {
			cursor.close();
		}
		// The snapshot is taken after both sources are loaded, so datas2 holds the phone-book
		// entries followed by the SIM entries.
		datas2.addAll(datas);

		// With no contacts at all, the tip view is shown with the no-contacts text.
		if (datas == null || datas.size() == 0) {

			notResult.setVisibility(View.VISIBLE);
			notResult.setText(R.string.contact_none);

		}

		Log.d(TAG, "initData end");
	}

	private void findViewById() {
		Log.d(TAG, "findViewById() start");
		imageBack = (ImageView) this.findViewById(R.id.img_back);
		TextView mTitle = (TextView) this.findViewById(R.id.text_title);
		mTitle.setText(this.getString(R.string.movieshare2contact_title));

		listViewLayout = (LinearLayout) this
				.findViewById(R.id.activity_movieshare2contact_linearlayout_content);
		notResult = (TextView) this
				.findViewById(R.id.activity_movieshare2contact_textview_tip);
		friendListView = (ListView) this
				.findViewById(R.id.activity_movieshare2contact_listview_contacts);
		numberDelete = (ImageView) this
				.findViewById(R.id.activity_movieshare2contact_imageview_clear);
		edit = (EditText) this
				.findViewById(R.id.activity_movieshare2contact_edittext_search);
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				Log.d(TAG, "s=" + edit.getText().toString());
				// Each edit re-filters the whole list, and the clear icon is shown only while the
				// box holds text.
				filterResult(edit.getText().toString());
				if (!TextUtils.isEmpty(edit.getText().toString())) {
					numberDelete.setVisibility(View.VISIBLE);
				} else {
					numberDelete.setVisibility(View.GONE);
				}

			}
		});
		adapter = new MovieShare2ContactListViewAdapter(this);
		datas = new ArrayList<ContactLiebiao>();

		adapter.setDataList(datas);
		friendListView.setAdapter(adapter);
		Log.d(TAG, "findViewById() end");
	}

	// 根据关键字过滤联系人
	public void filterResult(String con) {

		// Non-empty text builds a new list of matches from datas, leaving datas itself unfiltered
		// so the next keystroke searches all contacts again.
		if (!con.equals("")) {
			List<ContactLiebiao> filterResult = new ArrayList<ContactLiebiao>();
			for (int i = 0; i < datas.size(); i++) {
				String name = datas.get(i).getName() != null ? datas.get(i).getName() : "";
				// Example: a name converting to zhangsan matches the input zhangs, but not Zhang,
				// since contains is case-sensitive and the pinyin is lowercase.
				String namePinyin = MovieShare2Contact.hanziToPinyin(name,"");
				Log.e(TAG, "namePinyin = "+namePinyin);
				// 号码、姓名或拼音是否包含关键字
				if (datas.get(i).getPhoneNo().contains(con)
						|| name.contains(con)
						|| namePinyin.contains(con)) {
					filterResult.add(datas.get(i));
				}
			}

			// No match hides the list area and shows the tip view; any match reverses that.
			if (filterResult.size() == 0) {
				listViewLayout.setVisibility(View.INVISIBLE);
				notResult.setVisibility(View.VISIBLE);
			} else {
				listViewLayout.setVisibility(View.VISIBLE);
				notResult.setVisibility(View.INVISIBLE);
			}
			this.adapter.setDataList(filterResult);
		} else {
			listViewLayout.setVisibility(View.VISIBLE);
			notResult.setVisibility(View.INVISIBLE);
			// Empty text points datas back to the full copy, so datas and datas2 are the same list
			// from here on.
			datas = datas2;
			this.adapter.setDataList(datas);
		}
		// Runs after both branches so the view redraws with whichever list was just set on the
		// adapter.
		this.adapter.notifyDataSetChanged();
	}

	private void updateView() {
		// 如果adapter为null则创建新的，否则直接刷新
		if (adapter == null) {
			adapter = new MovieShare2ContactListViewAdapter(this);
			adapter.setDataList(datas);
			friendListView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}

	private void setListener() {
		Log.d(TAG, "setListener() start");
		imageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 返回
				MovieShare2Contact.this._closeWindow(false);
			}
		});
		numberDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which restores the full list through
				// filterResult and hides this icon; the two visibility calls below then set the
				// same state again.
				edit.setText("");
				listViewLayout.setVisibility(View.VISIBLE);
				notResult.setVisibility(View.INVISIBLE);
			}
		});
		Log.d(TAG, "setListener() end");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "_onKeyDown() start");
		boolean isReturn = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back finishes the activity and consumes the key; other keys return false without
			// calling super.onKeyDown.
			this.finish();
			isReturn = true;
			break;
		default:
			break;
		}
		Log.d(TAG, "_onKeyDown() end");
		return isReturn;
	}
	public static String hanziToPinyin(String hanzi, String separator) {
		// Output is lowercase without tone marks, with separator placed between syllables;
		// filterResult passes an empty separator so the syllables run together.
		HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
		defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE); //输出的拼音是小写的
		defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		String pinyingStr = "";

		try {
			pinyingStr = PinyinHelper.toHanyuPinyinString(hanzi,
					defaultFormat, separator);

		} catch (BadHanyuPinyinOutputFormatCombination e) {

			// On a bad format combination the stack trace is printed and the empty string is
			// returned, so filtering then matches on number and name only.
			e.printStackTrace();
		}
		return pinyingStr;
	}
}
