/*
 * Blocks on a channel's socket and hands each datagram to the listener until the thread is
 * interrupted, user-aborted or the socket fails. Aborting clears the listener and closes the
 * socket, which makes the blocking receive throw. The catch then ends the loop, and run closes the
 * socket.
 */
package com.ZENDAVEL.BarCodeReader.Service;

import com.ZENDAVEL.common.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

class ReceiveThread extends AbortableThread {
	private DatagramSocket socket = null;
	private DuplexUDPChannel channel = null;
	private DatagramListener listener = null;
	final DuplexUDPDatagramService service;
	
	public ReceiveThread(DuplexUDPDatagramService service, DatagramSocket socket, DuplexUDPChannel channel, DatagramListener listener) {
		super();
		this.service = service;
		this.socket = socket;
		this.channel = channel;
		this.listener = listener;
	}

	public void onAbort() {
		if(socket != null) {
			socket.close();
		}
	}
	
	public void onUserAbort() {
		this.listener = null;
	}
	
	public void beforeWait() {
		if(socket != null) {
			socket.close();
		}
	}
	
	public void afterWait() {
		
	}
	
	private void receiveLoop() {
		Logger.log(false, this, "doRecv");
		
		try {
		    DatagramPacket recvPacket;
		    // One buffer, sized from the service when the loop starts, is reused for every packet.
		    // onReceived must copy any data it keeps past the call.
		    byte[] buffer = new byte[service.bufferSize];

		    recvPacket = new DatagramPacket(buffer, buffer.length);
			
			while(!isInterrupted() && !isUserAborted()) {
				socket.receive(recvPacket);
				Logger.log(false, this, "packet received");
				
				// Copying the field to a local means a concurrent onUserAbort nulling the listener
				// cannot slip in between the check and the call.
				DatagramListener current = listener;
				if(current == null) {
					// With no listener the packet is dropped, and the loop pauses 100 ms before
					// receiving again.
					sleep(100);
				} else {
					Logger.log(false, this, "doRecv() recvPacket.getAddress() = "+recvPacket.getAddress());
					
					current.onReceived(channel, recvPacket.getAddress(), recvPacket.getData(), recvPacket.getLength());
				}				
			}	
		}  catch (SocketTimeoutException e) {			
			e.printStackTrace();		
		} catch (IOException e) {			
			e.printStackTrace();	
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}	
	
	@Override
	public void run() {
		super.run();
		
		receiveLoop();	
		// Closed here as well, so the socket is released however the loop ended.
		socket.close();
	}	
}
