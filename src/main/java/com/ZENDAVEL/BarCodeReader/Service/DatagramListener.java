/*
 * Callbacks from a channel's threads: before and after each send pass of a queued packet batch,
 * and for every datagram received.
 */
package com.ZENDAVEL.BarCodeReader.Service;

import java.net.InetAddress;

public interface DatagramListener {
	public void onSendStart(DuplexUDPChannel duplexUDPChannel, SendOptions optionsData);	
	public void onSendDone(DuplexUDPChannel duplexUDPChannel, SendOptions optionsData);
	public void onReceived(DuplexUDPChannel duplexUDPChannel, InetAddress remoteIp, byte[] data, int length);
}
