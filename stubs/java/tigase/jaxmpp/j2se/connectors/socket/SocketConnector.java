/* Replacement for tigase jaxmpp 3.0.0 (not served by any registry) on Smack 4.4.8: only the members the app calls. */
package tigase.jaxmpp.j2se.connectors.socket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.SocketFactory;

import tigase.jaxmpp.core.client.Connector;

/** The TCP connector; "socket" is the socket of the current connection (the app sets its read timeout). */
public class SocketConnector implements Connector {
	private volatile Socket socket;

	/** Sockets made by this factory become the connector's socket. */
	public SocketFactory socketFactory() {
		final SocketFactory plain = SocketFactory.getDefault();
		return new SocketFactory() {
			@Override
			public Socket createSocket() throws IOException {
				return keep(plain.createSocket());
			}

			@Override
			public Socket createSocket(String host, int port) throws IOException {
				return keep(plain.createSocket(host, port));
			}

			@Override
			public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
				return keep(plain.createSocket(host, port, localHost, localPort));
			}

			@Override
			public Socket createSocket(InetAddress host, int port) throws IOException {
				return keep(plain.createSocket(host, port));
			}

			@Override
			public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
					throws IOException {
				return keep(plain.createSocket(address, port, localAddress, localPort));
			}
		};
	}

	private Socket keep(Socket s) {
		socket = s;
		return s;
	}
}
