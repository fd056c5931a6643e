/*
 * Base window that adds a bottom pop-up menu opened by vertical flings and by menu buttons, and
 * gives the ISTouchWindow hooks default bodies that do nothing. While isScrollShowMenu is true,
 * touch events feed a GestureDetector. A downward fling of at least 100 pixels shows the
 * PopupWindow, and any shorter or upward fling dismisses it. The popup is created on first use. A
 * background view is added to the decor FrameLayout while the menu shows, but only once
 * initMenuBackground has set frameLayout and childView.
 */
package com.zalritix.istouch.client.screenmoving.window;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.zalritix.istouch.framework.window.ISTouchWindow;
import com.zalritix.videoplus.client.R;

public class ISTouchWindowAdapter extends ISTouchWindow {

	private static final String TAG = ISTouchWindowAdapter.class
			.getSimpleName();

	/** 菜单布局 **/
	protected View view;
	/** 弹出框 **/
	protected PopupWindow popWindow;

	private FrameLayout frameLayout;
	private View childView;

	/** 是否通过滑动显示菜单 */
	protected boolean isScrollShowMenu = true;

	/**
	 * Feeds only onFling; every other callback returns false or does nothing, so other gestures
	 * pass through.
	 */
	GestureDetector mGestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {
				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}

				// 关于手势的滑动的处理。
				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					// Positive when the finger moved down the screen.
					float distanceY = e2.getY() - e1.getY();
					
					if (popWindow == null) {

						initMenuByPopupWindow();
					}

					// Dragging from y=200 to y=350 gives 150 and shows the menu; 200 to 250 gives
					// 50, and any upward fling gives a negative value, so both dismiss it.
					if (distanceY < 100) {
						popWindow.dismiss();
						if ((frameLayout != null) && (childView != null)) {
							frameLayout.removeView(childView);
						}
					} else {
						// 纵向滑动距离不小于100时，显示菜单
						popWindow
								.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
						if ((frameLayout != null) && (childView != null)) {
							// Removing first keeps childView from being added twice, since addView
							// throws when the child already has a parent.
							frameLayout.removeView(childView);
							frameLayout.addView(childView);
						}
					}

					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {

				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {

				}

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}
			});

	@Override
	protected void _init(Bundle savedInstanceState) {
		super._init(savedInstanceState);

	}

	@Override
	protected void _resume() {
		super._resume();
		
	}

	@Override
	protected boolean _onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected boolean _onPrepareOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected boolean _onOptionsItemSelected(MenuItem item) {
		return false;
	}

	@Override
	protected void _onOptionsMenuClosed(Menu menu) {
	}

	@Override
	protected boolean _onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	@Override
	protected boolean _onTouchEvent(MotionEvent event) {
		// 滑动显示菜单
		return isScrollShowMenu && mGestureDetector.onTouchEvent(event);
	}

	@Override
	protected void _onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	protected void _onWindowResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void _onMessage(Message msg) {
	}

	@Override
	protected void _sendMessage(Message message) {
	}


	private void initMenuByPopupWindow() {
		view = ((LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.layout_menu, null);
		// Spans the full width and wraps its height; it does not take focus, so key events stay
		// with the window, but its buttons still receive touches.
		popWindow = new PopupWindow(view, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 不获取焦点
		popWindow.setFocusable(false);
		// 菜单可接收触摸事件
		popWindow.setTouchable(true);
	}

	/**
	 * 给menu添加背景。
	 */
	private void initMenuBackground() {
		// 获取父View
		View viewParent = this.getWindow().getDecorView();
		// The background is prepared only when the decor view is a FrameLayout, laid out at the
		// bottom with no margin; otherwise frameLayout and childView stay null and the background
		// steps are skipped.
		if (viewParent instanceof FrameLayout) {
			frameLayout = (FrameLayout) viewParent;

			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			param.gravity = Gravity.BOTTOM;
			param.bottomMargin = 0;

			childView = ((LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
							R.layout.layout_menu_bg, null);
			childView.setLayoutParams(param);
		}

	}

	/*
	 * 显示或关闭菜单
	 */
	public void _showOrCloseMenu() {
		// Toggles the menu, creating the popup on first use; the background view is removed on
		// close and re-added on open.
		if (popWindow == null) {

			initMenuByPopupWindow();
		}

		if (popWindow.isShowing()) {
			if ((frameLayout != null) && (childView != null)) {
				frameLayout.removeView(childView);
			}
			popWindow.dismiss();
		} else {
			if ((frameLayout != null) && (childView != null)) {
				frameLayout.removeView(childView);
				frameLayout.addView(childView);
			}

			popWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);

		}
	}

	/**
	 * Starts the screen for the pressed button; the function button uses an implicit action
	 * string. An unknown id starts nothing but still toggles the menu below.
	 */
	public void _startByMenuButton(View view) {
		switch (view.getId()) {
		case R.id.ondemandButton:
			startActivity(new Intent(this, HomePageActivity.class));
			break;
		case R.id.channelButton:
			startActivity(new Intent(this, ChannelListWindow.class));
			break;
		case R.id.functionButton:
			Intent intent = new Intent("android.intent.action.LOCAL_FEATURES_WINDOW");
			startActivity(intent);
			break;
		case R.id.setButton:
			startActivity(new Intent(this, SetActivity.class));
			break;
		default:
			break;
		}

		_showOrCloseMenu();
	}
}
