package com.zalritix.istouch.client.screenmoving.window.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Buffering indicator of the player: a ring filled to the buffered percentage with the number in
 * its middle. setProgress may be called from the player's thread.
 */
public class PlayerProgressBar extends View {

	private int mProgress = 0;
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();

	public PlayerProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setProgress(int percent) {
		mProgress = Math.max(0, Math.min(100, percent));
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float size = Math.min(getWidth(), getHeight());
		float stroke = size / 10;
		mRingPaint.setStrokeWidth(stroke);
		mOval.set((getWidth() - size) / 2 + stroke, (getHeight() - size) / 2 + stroke,
				(getWidth() + size) / 2 - stroke, (getHeight() + size) / 2 - stroke);
		mRingPaint.setColor(Color.GRAY);
		canvas.drawArc(mOval, 0, 360, false, mRingPaint);
		mRingPaint.setColor(Color.WHITE);
		canvas.drawArc(mOval, -90, 360 * mProgress / 100f, false, mRingPaint);
		mTextPaint.setTextSize(size / 4);
		canvas.drawText(mProgress + "%", getWidth() / 2f, getHeight() / 2f - (mTextPaint.ascent() + mTextPaint.descent()) / 2,
				mTextPaint);
	}
}
