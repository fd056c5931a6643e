/*
 * Stand-in for DanmakuFlameMaster 0.3.x (master.flame.danmaku, not served by any registry),
 * with the members the app calls.
 */
package master.flame.danmaku.danmaku.loader;

public class IllegalDataException extends Exception {

	private static final long serialVersionUID = 1L;

	public IllegalDataException(String message) {
		super(message);
	}
}
