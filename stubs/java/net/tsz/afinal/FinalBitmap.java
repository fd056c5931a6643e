/*
 * Stand-in for afinal's FinalBitmap (net.tsz.afinal, not served by any registry): hands the
 * image loading on to Universal Image Loader 1.8.6, which it initialises with its defaults if
 * the application has not done so yet.
 */
package net.tsz.afinal;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class FinalBitmap {

	private final ImageLoader mImageLoader;

	private FinalBitmap(ImageLoader imageLoader) {
		mImageLoader = imageLoader;
	}

	public static FinalBitmap create(Context context) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		synchronized (FinalBitmap.class) {
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
			}
		}
		return new FinalBitmap(imageLoader);
	}

	public void display(ImageView imageView, String uri) {
		mImageLoader.displayImage(uri, imageView);
	}
}
