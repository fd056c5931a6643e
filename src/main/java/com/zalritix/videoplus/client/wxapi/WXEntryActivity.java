/*
 * Empty subclass that inherits all Weixin callback handling from WXCallbackActivity.
 */
package com.zalritix.videoplus.client.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
