/*
 * Stand-in for DanmakuFlameMaster 0.3.x (master.flame.danmaku, not served by any registry),
 * with the members the app calls: a list of danmakus.
 */
package master.flame.danmaku.danmaku.model.android;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class Danmakus {

	private final List<BaseDanmaku> mItems = new ArrayList<BaseDanmaku>();

	public synchronized void addItem(BaseDanmaku item) {
		mItems.add(item);
	}

	public synchronized int size() {
		return mItems.size();
	}

	/** A copy of the items, safe to walk while others add. */
	public synchronized List<BaseDanmaku> items() {
		return new ArrayList<BaseDanmaku>(mItems);
	}
}
