package com.zalritix.istouch.client.screenmoving.window.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Head picture cropper: the picture in mZoomImageView can be dragged and pinch-zoomed under a
 * square frame; clip() returns the part inside the frame.
 */
public class ClipImageLayout extends RelativeLayout {

	/** Horizontal gap between the frame and the layout's sides, in dp. */
	private static final int PADDING_DP = 20;

	public final ZoomImageView mZoomImageView;

	private final int mPadding;
	private final Paint mMaskPaint = new Paint();
	private final Paint mBorderPaint = new Paint();

	public ClipImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PADDING_DP,
				getResources().getDisplayMetrics());
		mZoomImageView = new ZoomImageView(context);
		addView(mZoomImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mMaskPaint.setColor(0xAA000000);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2);
		setWillNotDraw(false);
	}

	private int _side() {
		return Math.min(getWidth(), getHeight()) - 2 * mPadding;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		int side = _side();
		int left = (w - side) / 2;
		int top = (h - side) / 2;
		canvas.drawRect(0, 0, w, top, mMaskPaint);
		canvas.drawRect(0, top + side, w, h, mMaskPaint);
		canvas.drawRect(0, top, left, top + side, mMaskPaint);
		canvas.drawRect(left + side, top, w, top + side, mMaskPaint);
		canvas.drawRect(left, top, left + side, top + side, mBorderPaint);
	}

	/**
	 * The picture inside the frame, at screen size.
	 */
	public Bitmap clip() {
		int w = getWidth();
		int h = getHeight();
		Bitmap whole = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		mZoomImageView.draw(new Canvas(whole));
		int side = _side();
		return Bitmap.createBitmap(whole, (w - side) / 2, (h - side) / 2, side, side);
	}

	/**
	 * Picture that starts scaled to cover the frame and then follows one finger (drag) and two
	 * (zoom, never below the covering scale).
	 */
	public class ZoomImageView extends ImageView {

		private final Matrix mMatrix = new Matrix();
		private final ScaleGestureDetector mScaleDetector;
		private float mMinScale = 1f;
		private float mScale = 1f;
		private float mLastX;
		private float mLastY;
		private boolean mFitted = false;

		public ZoomImageView(Context context) {
			super(context);
			setScaleType(ScaleType.MATRIX);
			mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					float factor = Math.max(detector.getScaleFactor(), mMinScale / mScale);
					mScale *= factor;
					mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
					setImageMatrix(mMatrix);
					return true;
				}
			});
		}

		@Override
		public void setImageDrawable(Drawable drawable) {
			super.setImageDrawable(drawable);
			mFitted = false;
			requestLayout();
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			super.onLayout(changed, left, top, right, bottom);
			Drawable d = getDrawable();
			if (mFitted || d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
				return;
			}
			int side = _side();
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			mMinScale = Math.max((float) side / dw, (float) side / dh);
			mScale = mMinScale;
			mMatrix.reset();
			mMatrix.postScale(mScale, mScale);
			mMatrix.postTranslate((getWidth() - dw * mScale) / 2, (getHeight() - dh * mScale) / 2);
			setImageMatrix(mMatrix);
			mFitted = true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			mScaleDetector.onTouchEvent(event);
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (event.getPointerCount() == 1 && !mScaleDetector.isInProgress()) {
					mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
					setImageMatrix(mMatrix);
				}
				mLastX = event.getX();
				mLastY = event.getY();
				break;
			case MotionEvent.ACTION_POINTER_UP:
				int remaining = event.getActionIndex() == 0 ? 1 : 0;
				mLastX = event.getX(remaining);
				mLastY = event.getY(remaining);
				break;
			default:
				break;
			}
			return true;
		}
	}
}
