/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.core.client.xmpp.modules.filetransfer;

import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.XmppModule;

/** File transfer offers (XEP-0096); the app never transfers files (see j2se.filetransfer.FileTransferManager). */
public class FileTransferModule implements XmppModule {
	public FileTransferModule(Context context) {
	}
}
