package com.zalritix.istouch.client.screenmoving.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Blur and time-text helpers of the views.
 */
public class UiUtil {

	private static final String TAG = "UiUtil";

	/**
	 * Blurs with the system's RenderScript blur (radius 1..25); where RenderScript cannot run,
	 * fastblur does the work.
	 */
	public static Bitmap sysblur(Context context, Bitmap sentBitmap, int radius) {
		try {
			Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
			RenderScript rs = RenderScript.create(context);
			Allocation input = Allocation.createFromBitmap(rs, bitmap);
			Allocation output = Allocation.createTyped(rs, input.getType());
			ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
			script.setRadius(Math.max(1, Math.min(25, radius)));
			script.setInput(input);
			script.forEach(output);
			output.copyTo(bitmap);
			rs.destroy();
			return bitmap;
		} catch (RuntimeException e) {
			Log.w(TAG, "sysblur(): " + e);
		} catch (LinkageError e) {
			Log.w(TAG, "sysblur(): " + e);
		}
		return fastblur(context, sentBitmap, radius);
	}

	/**
	 * Box blur in Java, one horizontal and one vertical pass; returns a blurred copy.
	 */
	public static Bitmap fastblur(Context context, Bitmap sentBitmap, int radius) {
		Bitmap bitmap = sentBitmap.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pix = new int[w * h];
		int[] tmp = new int[w * h];
		bitmap.getPixels(pix, 0, w, 0, 0, w, h);
		_blurRows(pix, tmp, w, h, radius);
		_blurRows(tmp, pix, h, w, radius);
		bitmap.setPixels(pix, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * Averages each row of src (w x h) over 2r+1 pixels (edges repeated) and writes the result
	 * transposed into dst (h x w), so two calls blur both directions.
	 */
	private static void _blurRows(int[] src, int[] dst, int w, int h, int r) {
		int div = 2 * r + 1;
		for (int y = 0; y < h; y++) {
			int row = y * w;
			int a = 0, red = 0, g = 0, b = 0;
			for (int i = -r; i <= r; i++) {
				int p = src[row + Math.min(Math.max(i, 0), w - 1)];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				g += (p >> 8) & 0xff;
				b += p & 0xff;
			}
			for (int x = 0; x < w; x++) {
				dst[x * h + y] = ((a / div) << 24) | ((red / div) << 16) | ((g / div) << 8) | (b / div);
				int in = src[row + Math.min(x + r + 1, w - 1)];
				int out = src[row + Math.max(x - r, 0)];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				b += (in & 0xff) - (out & 0xff);
			}
		}
	}

	/**
	 * Epoch ms as "yyyy-MM-dd HH:mm:ss" (device time zone).
	 */
	public static String UTCTimeToString(long timeMillis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timeMillis));
	}

	/**
	 * Epoch ms as "HH:mm".
	 */
	public static String UTCTimeToStringLittle(long timeMillis) {
		return new SimpleDateFormat("HH:mm").format(new Date(timeMillis));
	}

	/**
	 * Epoch ms as its day, "yyyy-MM-dd".
	 */
	public static String UTCTimeToStringDay(long timeMillis) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timeMillis));
	}
}
