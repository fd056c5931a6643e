/*
 * Stand-in for DanmakuFlameMaster 0.3.x (master.flame.danmaku, not served by any registry),
 * with the members the app calls: loads danmaku data for a parser.
 */
package master.flame.danmaku.danmaku.loader;

import java.io.InputStream;

import master.flame.danmaku.danmaku.parser.IDataSource;

public interface ILoader {
	void load(InputStream in) throws IllegalDataException;

	IDataSource<?> getDataSource();
}
