/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.j2se.filetransfer;

import java.io.File;

import tigase.jaxmpp.core.client.Context;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.j2se.Jaxmpp;

/**
 * File transfer. The app has no caller of it (XmppConnection.send(String, File) is never called
 * and FileManager never made), so sendFile refuses: a SOCKS5 transfer would announce this
 * machine's addresses to the peer.
 */
public class FileTransferManager {

	public interface FileTransferRequestHandler extends EventHandler {
		void onFileTransferRequest(SessionObject sessionObject, FileTransfer fileTransfer);

		class FileTransferRequestEvent extends Event<FileTransferRequestHandler> {
			private final FileTransfer fileTransfer;

			public FileTransferRequestEvent(SessionObject sessionObject, FileTransfer fileTransfer) {
				super(sessionObject);
				this.fileTransfer = fileTransfer;
			}

			@Override
			protected void dispatch(FileTransferRequestHandler handler) {
				handler.onFileTransferRequest(getSessionObject(), fileTransfer);
			}
		}
	}

	public interface FileTransferRejectedHandler extends EventHandler {
		void onFileTransferRejected(SessionObject sessionObject, FileTransfer fileTransfer);

		class FileTransferRejectedEvent extends Event<FileTransferRejectedHandler> {
			private final FileTransfer fileTransfer;

			public FileTransferRejectedEvent(SessionObject sessionObject, FileTransfer fileTransfer) {
				super(sessionObject);
				this.fileTransfer = fileTransfer;
			}

			@Override
			protected void dispatch(FileTransferRejectedHandler handler) {
				handler.onFileTransferRejected(getSessionObject(), fileTransfer);
			}
		}
	}

	public void setContext(Context context) {
	}

	public void setJaxmpp(Jaxmpp jaxmpp) {
	}

	public void addNegotiator(Socks5FileTransferNegotiator negotiator) {
	}

	public void sendFile(JID receiver, File file) throws JaxmppException {
		throw new JaxmppException("file transfer is not supported");
	}
}
