/*
 * Stand-in for DanmakuFlameMaster 0.3.x (master.flame.danmaku, not served by any registry),
 * with the members the app calls: one danmaku (comment) and when it appears.
 */
package master.flame.danmaku.danmaku.model;

public class BaseDanmaku {

	public static final int TYPE_SCROLL_RL = 1;

	/** Milliseconds on the view's timer at which it appears. */
	public long time;
	public String text;
	public int textColor;
	public float textSize;
	public int padding;
	public byte priority;
	public boolean isLive;

	private final int mType;

	public BaseDanmaku(int type) {
		mType = type;
	}

	public int getType() {
		return mType;
	}
}
