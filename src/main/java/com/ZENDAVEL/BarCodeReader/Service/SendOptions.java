/*
 * Per-send settings shared between a caller and the send thread: wait mode and limit, remaining
 * passes, payload and the sending thread.
 */
package com.ZENDAVEL.BarCodeReader.Service;

public class SendOptions {
	public int status;
	public int waitMillis;
	public int resendCount;
	public Object data;
	public Thread sendingThread;
	
	public SendOptions(int status, int waitMillis, int resendLimit, Object data) {
		this.status = status;
		this.waitMillis = waitMillis;
		this.resendCount = resendLimit;
		this.data = data;
		this.sendingThread = null;
	}
}
