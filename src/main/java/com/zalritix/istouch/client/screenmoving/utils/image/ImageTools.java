package com.zalritix.istouch.client.screenmoving.utils.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Avatar images.
 */
public class ImageTools {

	/**
	 * The largest centred circle of the bitmap, transparent outside.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(side / 2f, side / 2f, side / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		canvas.drawBitmap(bitmap, src, new Rect(0, 0, side, side), paint);
		return output;
	}

	/**
	 * The round bitmap with a white ring 2dp wide (density = display density).
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, float density) {
		Bitmap output = toRoundBitmap(bitmap);
		float ring = 2 * density;
		float side = output.getWidth();
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ring);
		new Canvas(output).drawCircle(side / 2f, side / 2f, side / 2f - ring / 2f, paint);
		return output;
	}

	/**
	 * The image file at localPath as a drawable, or null when it cannot be decoded.
	 */
	public static Drawable getDrawableFromUrl(String localPath) {
		return Drawable.createFromPath(localPath);
	}
}
