/*
 * Wraps one UDP socket shared by a send thread and a receive thread. start creates the socket on
 * the stored address and port and launches both as daemon threads with the given listener. send
 * and sendPackets build one DatagramPacket per target and queue them on the send thread. close
 * aborts and joins both threads, closes the socket and clears the references. start must come
 * first, since sendPackets returns false while there is no send thread.
 */
package com.ZENDAVEL.BarCodeReader.Service;

import com.ZENDAVEL.common.log.Logger;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

public class DuplexUDPChannel {
	final DuplexUDPDatagramService service;
	private DatagramSocket socket;
	private InetAddress address;
	private int port;
	private SendThread sender;
	private ReceiveThread receiver;
	
	public DuplexUDPChannel(DuplexUDPDatagramService service, InetAddress inetAddr, int port) {
		this.service = service;
		this.address = inetAddr;
		this.port = port;
	}
	
	private DatagramSocket createSocket(InetAddress inetAddr, int port) {
		DatagramSocket socket;
		
		try {
			Logger.log(false, this, "createDatagramSocket mInetAddr/ mPort = " + inetAddr+ "/ "+port);
			
			// A null address binds the port on all local interfaces.
			if(inetAddr == null) {
				socket = new DatagramSocket(port);  
			} else {
				socket = new DatagramSocket(port, inetAddr);
			}
			
			socket.setReuseAddress(true);
		} catch (SocketException e) {			
			// On failure the error is printed and null returned, which start treats as a failed
			// start.
			e.printStackTrace();
			socket = null;
		}
		
		return socket;
	}	
	
	public boolean send(boolean broadcast, byte[] msg, InetAddress target, int outPort, SendOptions optionsData) {
		boolean isSuccess = false;
		
		// A null target returns false without queueing anything.
		if(target != null) {
			InetAddress[] targetAddrArray = new InetAddress[]{target};
			isSuccess = send(broadcast, msg, targetAddrArray, outPort, optionsData);
		}
		
		return isSuccess;
	}
	
	public boolean send(boolean broadcast, byte[] msg, InetAddress[] targetArray, int port, SendOptions optionsData) {
		boolean isSuccess = false;		
		
		if(targetArray != null && targetArray.length > 0) {
			int[] portArray = new int[]{port};
			isSuccess = sendPackets(broadcast, msg, targetArray, portArray, optionsData);
		}		
        
        return isSuccess;
	}
	
	public boolean sendPackets(boolean broadcast, byte[] msg, InetAddress[] targetArray, int[] portArray, SendOptions optionsData) {
		// Targets and ports are paired by index, so both arrays must be non-empty and the same
		// length.
		if(sender == null || targetArray == null || targetArray.length <= 0 || portArray == null || portArray.length <= 0 || targetArray.length != portArray.length) {
			return false;
		}

		DatagramPacket[] sendPacketArray = new DatagramPacket[targetArray.length];
		
		for(int i = 0; i < targetArray.length; ++i) {
			// All packets wrap the same msg array, so changing it before the send thread runs
			// changes what is sent.
			sendPacketArray[i] = new DatagramPacket(msg, msg.length, targetArray[i], portArray[i]);
		}
		
		sender.enqueue(broadcast, sendPacketArray, optionsData);
		
		// true only means the batch was queued. Sending happens later on the send thread, reported
		// through onSendStart and onSendDone.
		return true;
	}
	
	public void close() {
		if(sender != null) {
			// The sender is stopped before the receiver. Both threads also close the shared socket
			// in their hooks, and closing an already closed DatagramSocket has no further effect.
			sender.abortAndWait();
		}
		
		if(receiver != null) {
			receiver.abortAndWait();
		}
		
		if(socket != null) {
			socket.close();
		}
		
		sender = null;		
		receiver = null;
		socket = null;
	}
	
	public boolean start(DatagramListener listener) {
	    socket = createSocket(address, port);
	    
	    Logger.log(false, this, "init mInetAddr/ mPort = " + address+ "/ "+port);
		
		if(socket != null) {
			sender = new SendThread(service, socket, this, listener);
			
			if(sender != null) {
				receiver = new ReceiveThread(service, socket, this, listener);
				
				if(receiver != null) {
					// Daemon threads do not keep the JVM running on their own.
					sender.setDaemon(true);
					sender.start();
					
					receiver.setDaemon(true);
					receiver.start();
					return true;
				}				
			}
			
		}
		
		// Reached when the socket could not be created. Both threads are still null then, so close
		// only resets the fields.
		close();
		return false;
	}	
}
