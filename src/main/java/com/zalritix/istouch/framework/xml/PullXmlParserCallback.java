package com.zalritix.istouch.framework.xml;

import java.util.Map;

/**
 * Events of PullXmlParserThread, called on its worker thread.
 */
public interface PullXmlParserCallback {

	void startDocument();

	/**
	 * @param localName tag name
	 * @param attributes attribute name to value
	 */
	void startFlag(String localName, Map<String, String> attributes);

	void endFlag(String localName);

	/** Text inside a tag; text of white space only is not reported */
	void text(String text);

	void endDocument();

	void haveError(PullXmlParserError error);
}
