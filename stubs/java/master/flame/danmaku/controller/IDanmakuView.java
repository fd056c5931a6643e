/*
 * Stand-in for DanmakuFlameMaster 0.3.x (master.flame.danmaku, not served by any registry),
 * with the members the app calls.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

public interface IDanmakuView {
	void setCallback(DrawHandler.Callback callback);

	void prepare(BaseDanmakuParser parser);

	void start();

	void show();

	void hide();

	/** Milliseconds since start(). */
	long getCurrentTime();

	void addDanmaku(BaseDanmaku item);
}
