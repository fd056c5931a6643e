/*
 * Stand-in for the Umeng social SDK's WeChat callback activity (com.umeng.socialize, not served
 * by any registry): WeChat never calls back here, so the activity closes as soon as it opens.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
