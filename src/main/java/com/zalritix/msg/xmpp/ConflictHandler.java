package com.zalritix.msg.xmpp;

/**
 * Told when the server ends the session because another login took its place.
 */
public interface ConflictHandler {
	/**
	 * @return true to mark the session for reconnecting
	 */
	public boolean onConflict();
}
