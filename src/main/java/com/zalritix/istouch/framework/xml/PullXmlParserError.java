package com.zalritix.istouch.framework.xml;

/**
 * Why PullXmlParserThread stopped: no URL, a failed fetch or bad XML.
 */
public class PullXmlParserError extends Exception {

	private static final long serialVersionUID = 1L;

	public PullXmlParserError(String message, Throwable cause) {
		super(message, cause);
	}
}
