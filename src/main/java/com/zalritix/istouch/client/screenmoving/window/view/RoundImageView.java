package com.zalritix.istouch.client.screenmoving.window.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalritix.videoplus.client.R;

/**
 * Shows its picture cropped to a circle, with up to two rings around it (attributes of
 * roundedimageview: border_thickness, border_outside_color, border_inside_color; a colour of 0
 * draws no ring).
 */
public class RoundImageView extends ImageView {

	private int mBorderThickness = 0;
	private int mInsideColor = 0;
	private int mOutsideColor = 0;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public RoundImageView(Context context) {
		super(context);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.roundedimageview);
		mBorderThickness = a.getDimensionPixelSize(R.styleable.roundedimageview_border_thickness, 0);
		mInsideColor = a.getColor(R.styleable.roundedimageview_border_inside_color, 0);
		mOutsideColor = a.getColor(R.styleable.roundedimageview_border_outside_color, 0);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int w = getWidth();
		int h = getHeight();
		if (drawable == null || w == 0 || h == 0) {
			return;
		}
		float cx = w / 2f;
		float cy = h / 2f;
		float radius = Math.min(w, h) / 2f;
		radius = _ring(canvas, cx, cy, radius, mOutsideColor);
		radius = _ring(canvas, cx, cy, radius, mInsideColor);

		Bitmap bitmap = _toBitmap(drawable, w, h);
		float scale = 2 * radius / Math.min(bitmap.getWidth(), bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mPaint);
		mPaint.setShader(null);
	}

	/**
	 * Draws a ring just inside radius when the colour is set; returns the radius left inside it.
	 */
	private float _ring(Canvas canvas, float cx, float cy, float radius, int color) {
		if (color == 0 || mBorderThickness <= 0) {
			return radius;
		}
		mPaint.setShader(null);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderThickness);
		mPaint.setColor(color);
		canvas.drawCircle(cx, cy, radius - mBorderThickness / 2f, mPaint);
		return radius - mBorderThickness;
	}

	private static Bitmap _toBitmap(Drawable drawable, int w, int h) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int bw = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : w;
		int bh = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : h;
		Bitmap bitmap = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, bw, bh);
		drawable.draw(canvas);
		return bitmap;
	}
}
