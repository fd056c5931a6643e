package com.zalritix.msg.xmpp;

/**
 * A file offered by another user.
 */
public interface FileTransferRequest {
}
