package net.ixvelix.webdisk.agent;

import android.os.Handler;
import android.os.Message;

/**
 * This class simply relays progress on the upload up to the agent's handler.
 */
class UploadProgressHandler extends Handler {
	final UploadFileAgent uploadAgent;
	
	UploadProgressHandler(UploadFileAgent uploadAgent) {
		this.uploadAgent = uploadAgent;
	}
	
@Override
public void handleMessage(Message inMsg) {
	Message msg = new Message();
	msg.arg1 = inMsg.arg1;
	msg.obj = inMsg.obj;
	uploadAgent.progressHandler.sendMessage(msg);
}
}
