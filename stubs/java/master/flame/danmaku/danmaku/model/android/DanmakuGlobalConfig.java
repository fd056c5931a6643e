/*
 * Stand-in for DanmakuFlameMaster 0.3.x (master.flame.danmaku, not served by any registry),
 * with the members the app calls: the drawing settings the danmaku view reads.
 */
package master.flame.danmaku.danmaku.model.android;

import master.flame.danmaku.danmaku.model.IDisplayer;

public class DanmakuGlobalConfig {

	public static final DanmakuGlobalConfig DEFAULT = new DanmakuGlobalConfig();

	public int danmakuStyle = IDisplayer.DANMAKU_STYLE_DEFAULT;
	public float danmakuStyleValue;
	public boolean duplicateMergingEnabled;

	/** For DANMAKU_STYLE_STROKEN the value is the stroke width. */
	public DanmakuGlobalConfig setDanmakuStyle(int style, float value) {
		danmakuStyle = style;
		danmakuStyleValue = value;
		return this;
	}

	/** When enabled, a danmaku whose text is already on screen is not drawn again. */
	public DanmakuGlobalConfig setDuplicateMergingEnabled(boolean enable) {
		duplicateMergingEnabled = enable;
		return this;
	}
}
