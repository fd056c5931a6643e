/*
 * Draws a percentage label over the image: setText turns an int into a string ending in "%" and
 * invalidates, and onDraw measures that string with a white, anti-aliased paint and draws it near
 * the middle of the view. Every constructor calls init, which reads the text size once from a
 * dimension resource.
 */
package com.zalritix.istouch.client.screenmoving.window.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalritix.videoplus.client.R;

public class CommonImageWithTextView extends ImageView {

	private int size = 0;
	private Paint mPaint;
	private String text = "";

	public CommonImageWithTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CommonImageWithTextView(Context context) {
		super(context);
		init();
	}

	public CommonImageWithTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		size = getResources().getDimensionPixelSize(R.dimen.common_imageview_textsize);
		mPaint = new Paint();
		mPaint.setColor(Color.WHITE);
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(size);
	}

	@Override
	@SuppressLint("DrawAllocation")
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect();
		// Measures the current text, which stays empty until setText has run.
		mPaint.getTextBounds(text, 0, text.length(), bounds);
		// Text bounds are measured from the baseline, so centerY is usually negative. With height
		// 100 and centerY -10, top is (50 + 10) / 4 = 15 and baseline is 50 + 10 + 15 = 75, which
		// puts the text a little below the true center.
		int top = (getHeight() / 2 - bounds.centerY()) / 4;
		int left = getWidth() / 2 - bounds.centerX();
		int baseline = getHeight() / 2 - bounds.centerY() + top;
		canvas.drawText(text, left, baseline, mPaint);
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

	}

	


	public void setText(int text) {
		set(text);
	}


	private void set(int text) {
		// For 42 the drawn text becomes "42%", and invalidate queues a redraw to show it.
		this.text = text + "%";
	

		invalidate();
	}

}
