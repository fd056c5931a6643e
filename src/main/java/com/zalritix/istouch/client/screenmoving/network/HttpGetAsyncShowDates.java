package com.zalritix.istouch.client.screenmoving.network;

/**
 * Holder of the day entry of the live schedule's date bar.
 */
public class HttpGetAsyncShowDates {

	public static class ShowDatesData {
		/**
		 * The day, epoch seconds (a ProgramInfo's play date).
		 */
		public long mDate = -1;
	}
}
