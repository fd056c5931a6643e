/*
 * Stand-in for DanmakuFlameMaster 0.3.x (master.flame.danmaku, not served by any registry),
 * with the members the app calls: the loader for Bilibili danmaku XML, which hands the stream on
 * to the parser.
 */
package master.flame.danmaku.danmaku.loader.android;

import java.io.IOException;
import java.io.InputStream;

import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.parser.IDataSource;

public class DanmakuLoaderFactory {

	public static final String TAG_BILI = "bili";

	/** The loader for tag, or null for a tag no loader reads. */
	public static ILoader create(String tag) {
		return TAG_BILI.equalsIgnoreCase(tag) ? new BiliLoader() : null;
	}

	private static class BiliLoader implements ILoader {

		private IDataSource<InputStream> mDataSource;

		@Override
		public void load(final InputStream in) throws IllegalDataException {
			if (in == null) {
				throw new IllegalDataException("no danmaku stream");
			}
			mDataSource = new IDataSource<InputStream>() {
				@Override
				public InputStream data() {
					return in;
				}

				@Override
				public void release() {
					try {
						in.close();
					} catch (IOException e) {
						// nothing left to read from it
					}
				}
			};
		}

		@Override
		public IDataSource<?> getDataSource() {
			return mDataSource;
		}
	}
}
