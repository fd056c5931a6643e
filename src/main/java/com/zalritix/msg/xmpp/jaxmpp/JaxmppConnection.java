/*
 * Implements the application's XMPP connection on top of a Jaxmpp client. The constructor
 * configures the server and registers the client's protocol modules. It then creates manager
 * objects that subscribe themselves on the client's event bus and call back into this class to
 * reach the listeners kept by the base class. Login must succeed before MUC rooms are addressed,
 * because it derives the MUC service name from the user's domain. Sending methods log failures
 * instead of throwing, and roomExist turns an asynchronous disco query into a blocking call.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import com.zalritix.msg.xmpp.AbstractXmppConnection;
import com.zalritix.msg.xmpp.ConflictHandler;
import com.zalritix.msg.xmpp.DisconnectedHandler;
import com.zalritix.msg.xmpp.FileTransferRequest;
import com.zalritix.msg.xmpp.MucInvitation;
import com.zalritix.msg.xmpp.MucRoom;
import com.zalritix.msg.xmpp.VCardManager;

import java.io.File;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Collection;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.Connector;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.XmppModulesManager;
import tigase.jaxmpp.core.client.connector.ConnectorWrapper;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xml.XMLException;
import tigase.jaxmpp.core.client.xmpp.modules.capabilities.CapabilitiesModule;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.disco.DiscoveryModule;
import tigase.jaxmpp.core.client.xmpp.modules.filetransfer.FileTransferModule;
import tigase.jaxmpp.core.client.xmpp.modules.muc.MucModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceStore;
import tigase.jaxmpp.core.client.xmpp.modules.socks5.Socks5BytestreamsModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.j2se.ConnectionConfiguration;
import tigase.jaxmpp.j2se.J2SEPresenceStore;
import tigase.jaxmpp.j2se.Jaxmpp;
import tigase.jaxmpp.j2se.connectors.socket.SocketConnector;
import tigase.jaxmpp.j2se.filetransfer.FileTransferManager;
import tigase.jaxmpp.j2se.filetransfer.Socks5FileTransferNegotiator;

public class JaxmppConnection extends AbstractXmppConnection {
    private static final Logger log = LoggerFactory.getLogger(JaxmppConnection.class);
    private Jaxmpp jaxmpp;
    /**
     * Set only by a successful login, as "muc." followed by the user's domain; getMucRoom reads
     * it.
     */
    private String mucService;

    private FileTransferManager fileTransferManager;

    private final ConflictManager conflictManager;
    private final JaxmppVCardManager vCardManager;

    public JaxmppConnection(String host, int port) {
        this.jaxmpp = new Jaxmpp();
        this.jaxmpp.getSessionObject().setUserProperty("AUTOADD_STANZA_ID_KEY", true);
        ConnectionConfiguration configuration = this.jaxmpp.getConnectionConfiguration();
        configuration.setServer(host);
        configuration.setPort(port);
        configuration.setResource("yst");
        configuration.setUseSASL(false);
        configuration.setDisableTLS(false);
        log.debug("xmpp connection init");
        XmppModulesManager modulesManager = this.jaxmpp.getModulesManager();
        modulesManager.register(new MessageModule());
        modulesManager.register(new MucModule());
        
        // Reuses a presence store already attached to the session and creates one only if none
        // exists, so the session and the client share the same store.
        PresenceStore presenceStore = PresenceModule.getPresenceStore(this.jaxmpp.getSessionObject());
        if (presenceStore == null) {
            presenceStore = new J2SEPresenceStore();
            PresenceModule.setPresenceStore(this.jaxmpp.getSessionObject(), presenceStore);
        }
        this.jaxmpp.set(presenceStore);
        this.jaxmpp.getModulesManager().register(new PresenceModule());
        this.jaxmpp.getModulesManager().register(new CapabilitiesModule());
        // The manager gets the client's context and the client itself before its SOCKS5 negotiator
        // is added; the matching file transfer and bytestream modules are registered alongside it.
        fileTransferManager = new FileTransferManager();
        fileTransferManager.setContext(this.jaxmpp.getContext());
        fileTransferManager.setJaxmpp(this.jaxmpp);
        this.jaxmpp.getModulesManager().register(new FileTransferModule(this.jaxmpp.getContext()));
        this.jaxmpp.getModulesManager().register(new Socks5BytestreamsModule(this.jaxmpp.getContext()));
        fileTransferManager.addNegotiator(new Socks5FileTransferNegotiator());

        // Each manager registers itself on the event bus in its constructor, which is why these
        // instances need no field; they are created after all modules are registered.
        new ChatManager(this);
        new MucManager(this);
        new DisconnectedManager(this);
        
        this.conflictManager = new ConflictManager(this);
        this.vCardManager = new JaxmppVCardManager(this.jaxmpp);

    }

    @Override
    public VCardManager getvCardManager() {
        return this.vCardManager;
    }

    @Override
    public void setHeartBeatInterval(int heartBeatInterval) {
        log.debug("heartbeat interval reset to {} second", heartBeatInterval);
        // Always throws after logging the requested value, so the heartbeat interval cannot be
        // changed through this class.
        throw new UnsupportedOperationException("not support yet");
    }

    public Jaxmpp getJaxmpp() {
        return this.jaxmpp;
    }

    /**
     * Logs in with the given JID and password, first dropping any live connection with the session
     * marked unauthorized. Returns true once login, initial presence and setup finish, and false
     * only when a JaxmppException is thrown; other runtime exceptions reach the caller.
     */
    @Override
    public boolean login(String jid, String pass) {
        try {
            if (this.jaxmpp.isConnected()) {
            	this.jaxmpp.getSessionObject().setProperty("jaxmpp#authorized", Boolean.valueOf(false));
                this.jaxmpp.disconnect(true, true);
            }
            // Clears the calling thread's interrupt flag so an interrupt left over from earlier
            // work does not affect the blocking login below.
            Thread.interrupted();
            this.jaxmpp.getConnectionConfiguration().setUserJID(jid);
            this.jaxmpp.getConnectionConfiguration().setUserPassword(pass);
            // Removes any exception stored on the session by an earlier attempt before logging in
            // again.
            this.jaxmpp.getSessionObject().setProperty("jaxmpp#ThrowedException", null);
            this.jaxmpp.login();
            this.jaxmpp.getModule(PresenceModule.class).sendInitialPresence();
            this.conflictManager.clearConflict();
            //TODO maybe this can get form bind result
            String domain = jaxmpp.getSessionObject().getUserBareJid().getDomain();
            mucService = "muc."+domain;
            //TODO hack
            setSocketTimeout(600000);

            return true;
        } catch (JaxmppException e) {
            log.error("xmpp login failure", e);
            return false;
        }
    }
    
    /**
     * 设置 socket 超时时间
     * @param SOCKET_TIMEOUT :超时毫秒数
     */
    public void setSocketTimeout(int SOCKET_TIMEOUT ) {
        // Reaches the socket through reflection on the connector's private field named socket. The
        // two casts run before the try block, so a connector of another type raises
        // ClassCastException to the caller, while reflection or socket errors are only logged.
        Connector connector = ((ConnectorWrapper)this.jaxmpp.getConnector()).getConnector();
        SocketConnector socketConnecter = (SocketConnector)connector;
        try {
            Field field = socketConnecter.getClass().getDeclaredField("socket");       
            field.setAccessible(true);
            Socket socket = (Socket)field.get(socketConnecter);
            socket.setSoTimeout(SOCKET_TIMEOUT);
            log.info("SOCKET_TIMEOUT SET");
        } catch (Exception e) {   
            log.error("set socket timeout failed ", e);
        }
    }

    @Override
    public boolean isConnected() {
        return this.jaxmpp.isConnected();
    }

    @Override
    public void disconnect() {
        // Marks the session unauthorized before disconnecting, as login does; a failure is logged,
        // not thrown.
        try {
        	this.jaxmpp.getSessionObject().setProperty("jaxmpp#authorized", Boolean.valueOf(false));
            this.jaxmpp.disconnect();
        } catch (JaxmppException e) {
            log.error("disconnect exception", e);
        }
    }

    /**
     * Every send variant logs a JaxmppException and returns normally, so a caller cannot tell
     * whether the message went out.
     */
    @Override
    public void send(String jid, String subject, String messageBody) {
        try {
            this.jaxmpp.getModule(MessageModule.class).sendMessage(JID.jidInstance(jid), subject, messageBody);
        } catch (JaxmppException e) {
            log.error("send failure", e);
        }
    }

    @Override
    public void send(String jid, String subject, String messageBody, Map<String, String> extensions) {
        try {
            Message message = Util.convertToMessage(jid, subject, messageBody, extensions);
            this.jaxmpp.getModule(MessageModule.class).writeMessage(message);
        } catch (JaxmppException e) {
            log.error("send failure", e);
        }
    }
    @Override
    public void send(com.zalritix.msg.xmpp.Message message) {
        try {
            // One application message may convert to several stanzas, which are written in array
            // order; a null result sends nothing.
            Message[] stanza =Util.convertToStanza(message);
            MessageModule messageModule = this.jaxmpp.getModule(MessageModule.class);
            if (stanza != null){
                for (Message s : stanza) {
                    messageModule.writeMessage(s);
                }
            }
        } catch (JaxmppException e) {
            log.error("send failure", e);
        }
    }

    @Override
    public void send(String jid, File file) {
        try {
            fileTransferManager.sendFile(JID.jidInstance(jid), file);
        } catch (JaxmppException e) {
            log.error("send failure", e);
        }
    }

    @Override
    public MucRoom getMucRoom(String roomName) {
        // Uses the MUC service found at login, so rooms should only be requested after a
        // successful login.
        BareJID roomJid = Util.toRoomJid(roomName, mucService);
        return new JaxmppRoom(this.jaxmpp, roomJid);
    }

    /**
     * 通过disco取房间信息
     */
    @Override
    public boolean roomExist(String roomJid) {
        DiscoveryModule discoveryModule = this.jaxmpp.getModule(DiscoveryModule.class);
        final JID jid = JID.jidInstance(roomJid);
        // A one-element array lets the anonymous callback write the result this method returns.
        final boolean[] result = new boolean[]{false};
        // Each callback method is synchronized on the callback and calls notifyAll, so info, an
        // error or a timeout all wake the waiting thread; only received info sets the result to
        // true.
        DiscoveryModule.DiscoInfoAsyncCallback callback = new DiscoveryModule.DiscoInfoAsyncCallback(null) {
            @Override
            protected synchronized void onInfoReceived(String node,
                    Collection<DiscoveryModule.Identity> identities, Collection<String> features)
                    throws XMLException {
                log.debug("received room {} info", jid);
                result[0] = true;
                notifyAll();
            }

            @Override
            public synchronized void onError(final Stanza responseStanza, final XMPPException.ErrorCondition error)
                    throws JaxmppException {
                log.debug("room {} find error", jid);
                notifyAll();
            }

            @Override
            public synchronized void onTimeout() throws JaxmppException {
                log.debug("room {} find itmeout", jid);
                notifyAll();
            }
        };
        try {
            // The request is sent while holding the callback's monitor, so a fast reply cannot
            // notify before wait starts.
            synchronized (callback) {
                discoveryModule.getInfo(jid, callback);
                // Waits at most 3000 ms. If no answer comes by then, or an error or timeout
                // arrives, the result stays false.
                callback.wait(3000);
            }
        } catch (JaxmppException e) {
            log.info("error on find room", e);
        } catch (InterruptedException e) {
            log.warn("interrupted");
            // Restores the interrupt flag that wait cleared, so callers can still see it.
            Thread.currentThread().interrupt();
        }
        return result[0];
    }

    /**
     * These overrides only delegate to the base class; declaring them in this package lets the
     * managers here, such as ChatManager and FileManager, call them.
     */
    @Override
    protected void fireMessageReceived(com.zalritix.msg.xmpp.Message message) {
        super.fireMessageReceived(message);
    }

    @Override
    protected void fireInvitationReceived(MucInvitation invitation) {
        super.fireInvitationReceived(invitation);
    }
    
    @Override
    protected void fireInvitationDecline(String from ,String reason) {
        super.fireInvitationDecline(from,reason);
    }
    
    @Override
    protected void fireFileTransferReceived(FileTransferRequest request) {
        super.fireFileTransferReceived(request);
    }
    
    @Override
    protected void fireFileTransferRejected() {
        super.fireFileTransferRejected();
    }
    

    /**
     * Returns null when no conflict handler is set; ConflictManager checks for that.
     */
    protected ConflictHandler getConflictHanlder() {
        return this.conflictHandler;
    }

    protected DisconnectedHandler getDisconnectedHandler() {
        return this.disconnectedHandler;
    }

}
