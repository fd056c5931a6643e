/*
 * Stand-in for DanmakuFlameMaster 0.3.x (master.flame.danmaku, not served by any registry),
 * with the members the app calls: the callback a danmaku view reports to.
 */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

	public interface Callback {
		/** The view has parsed its danmakus and can start. */
		void prepared();

		/** Called on every frame the view draws, with its current time. */
		void updateTimer(DanmakuTimer timer);
	}
}
