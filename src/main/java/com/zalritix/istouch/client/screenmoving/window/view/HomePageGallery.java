package com.zalritix.istouch.client.screenmoving.window.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * Home page banner. A fling moves one picture. After start() it moves on by one picture every
 * INTERVAL, unless the user is touching it or something else (a fling, the page's own timer) moved
 * it during the last INTERVAL; destroy() stops that.
 */
@SuppressWarnings("deprecation")
public class HomePageGallery extends Gallery {

	private static final int INTERVAL = 5000;

	private boolean mRunning = false;
	private boolean mTouching = false;
	private int mLastPosition = INVALID_POSITION;

	private final Runnable mAdvance = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			int position = getSelectedItemPosition();
			if (!mTouching && position == mLastPosition && position + 1 < getCount()) {
				setSelection(position + 1, true);
			}
			mLastPosition = getSelectedItemPosition();
			postDelayed(this, INTERVAL);
		}
	};

	public HomePageGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void start() {
		if (!mRunning) {
			mRunning = true;
			mLastPosition = getSelectedItemPosition();
			postDelayed(mAdvance, INTERVAL);
		}
	}

	public void destroy() {
		mRunning = false;
		removeCallbacks(mAdvance);
	}

	private void _move(int keyCode) {
		onKeyDown(keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 != null && e2 != null) {
			_move(e2.getX() > e1.getX() ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT);
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		mTouching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
		return super.onTouchEvent(event);
	}
}
