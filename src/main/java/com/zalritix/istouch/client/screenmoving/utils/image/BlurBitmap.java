package com.zalritix.istouch.client.screenmoving.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.zalritix.istouch.client.screenmoving.utils.UiUtil;

/**
 * Blurred poster backgrounds: the middle of the poster, shrunk and blurred.
 */
public class BlurBitmap {

	/** Width of the shrunk image; the blur of a small image is cheap and looks the same. */
	private static final int SMALL_WIDTH = 80;

	/**
	 * The central square of the bitmap, scaled down to SMALL_WIDTH.
	 */
	public static Bitmap centerImage(Bitmap bitmap, Context context) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int side = Math.min(w, h);
		Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
		int size = Math.min(side, SMALL_WIDTH);
		return Bitmap.createScaledBitmap(square, size, size, true);
	}

	public static Drawable BlurImages(Bitmap bitmap, Context context) {
		return new BitmapDrawable(context.getResources(), UiUtil.fastblur(context, bitmap, 8));
	}
}
