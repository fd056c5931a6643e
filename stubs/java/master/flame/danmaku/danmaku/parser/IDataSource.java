/*
 * Stand-in for DanmakuFlameMaster 0.3.x (master.flame.danmaku, not served by any registry),
 * with the members the app calls.
 */
package master.flame.danmaku.danmaku.parser;

public interface IDataSource<T> {
	T data();

	void release();
}
