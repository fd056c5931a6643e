/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.modules.socks5;

import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.XmppModule;

/** SOCKS5 bytestreams (XEP-0065); the app never transfers files (see j2se.filetransfer.FileTransferManager). */
public class Socks5BytestreamsModule implements XmppModule {
	public Socks5BytestreamsModule(Context context) {
	}
}
