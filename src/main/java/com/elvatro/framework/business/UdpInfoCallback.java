/*
 * Delivers each device tag decoded from a UDP packet to its listener.
 */
package com.elvatro.framework.business;

public interface UdpInfoCallback {
	
	public void deviceTag(final String deviceTag);
}
