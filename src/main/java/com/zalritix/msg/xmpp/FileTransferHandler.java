package com.zalritix.msg.xmpp;

public interface FileTransferHandler {
	public void onFileTransferRequest(FileTransferRequest request);

	public void onFileTransferRejected();
}
