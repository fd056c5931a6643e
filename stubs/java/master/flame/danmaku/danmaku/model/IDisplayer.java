/*
 * Stand-in for DanmakuFlameMaster 0.3.x (master.flame.danmaku, not served by any registry),
 * with the members the app calls.
 */
package master.flame.danmaku.danmaku.model;

public interface IDisplayer {
	int DANMAKU_STYLE_DEFAULT = -1;
	int DANMAKU_STYLE_STROKEN = 2;

	float getDensity();
}
