/*
 * Stand-in for DanmakuFlameMaster 0.3.x (master.flame.danmaku, not served by any registry),
 * with the members the app calls: turns loaded data into danmakus; the view sets the displayer
 * and asks for the danmakus once, in prepare().
 */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDisplayer;
import master.flame.danmaku.danmaku.model.android.Danmakus;

public abstract class BaseDanmakuParser {

	protected IDataSource<?> mDataSource;
	protected IDisplayer mDisp;
	private Danmakus mDanmakus;

	public BaseDanmakuParser load(IDataSource<?> source) {
		mDataSource = source;
		return this;
	}

	public BaseDanmakuParser setDisplayer(IDisplayer disp) {
		mDisp = disp;
		return this;
	}

	public IDisplayer getDisplayer() {
		return mDisp;
	}

	public Danmakus getDanmakus() {
		if (mDanmakus == null) {
			mDanmakus = parse();
			if (mDataSource != null) {
				mDataSource.release();
				mDataSource = null;
			}
		}
		return mDanmakus;
	}

	protected abstract Danmakus parse();
}
