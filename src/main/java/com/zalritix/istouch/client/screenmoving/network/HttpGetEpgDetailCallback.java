package com.zalritix.istouch.client.screenmoving.network;

import com.zalritix.istouch.client.screenmoving.data.EpgDetailData;
import com.zalritix.istouch.framework.xml.PullXmlParserError;

/**
 * Progress of HttpGetEpgDetail, called on the parser thread.
 */
public interface HttpGetEpgDetailCallback {

	public void startDocument();

	public void endDocument(EpgDetailData data);

	public void haveError(PullXmlParserError error);
}
