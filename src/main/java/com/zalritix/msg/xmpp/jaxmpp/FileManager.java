/*
 * Listens for file transfer events from the Jaxmpp event bus on behalf of one connection. The
 * constructor subscribes this object both for incoming transfer requests and for rejections of
 * sent files. A rejection is passed on to the connection's listeners, while an incoming request is
 * only logged.
 */
package com.zalritix.msg.xmpp.jaxmpp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.j2se.filetransfer.FileTransfer;
import tigase.jaxmpp.j2se.filetransfer.FileTransferManager;

public class FileManager implements FileTransferManager.FileTransferRequestHandler, FileTransferManager.FileTransferRejectedHandler {
    private static final Logger log = LoggerFactory.getLogger(FileManager.class);
    private JaxmppConnection connection;
    protected FileManager(JaxmppConnection connection) {
        this.connection = connection;
        EventBus eventBus = this.connection.getJaxmpp().getEventBus();
        eventBus.addHandler(FileTransferManager.FileTransferRequestHandler.FileTransferRequestEvent.class,this);
        eventBus.addHandler(FileTransferManager.FileTransferRejectedHandler.FileTransferRejectedEvent.class,this);
    }

    @Override
    public void onFileTransferRejected(SessionObject sessionObject,FileTransfer fileTransfer) {
        // The rejected transfer object is not passed on, so listeners only learn that a rejection
        // happened.
        log.info("file request reject");
        connection.fireFileTransferRejected();
    }
    
    @Override
    public void onFileTransferRequest(SessionObject sessionObject, FileTransfer fileTransfer) {
        log.info("file request received");
    }
}
