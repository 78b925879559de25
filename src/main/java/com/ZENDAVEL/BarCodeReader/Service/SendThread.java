/*
 * Drains a first-in-first-out queue of packet batches onto the shared socket. enqueue appends a
 * broadcast flag, a packet array and the options to three parallel lists under this thread's
 * monitor, then notifies. sendLoop takes the head entries together, sends each packet with a 100
 * ms gap and, depending on options.status, waits on the same monitor and resends the batch. To end
 * an untimed wait, another thread must set options.status to 0 and call notify on this thread.
 */
package com.ZENDAVEL.BarCodeReader.Service;

import com.ZENDAVEL.common.log.Logger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

class SendThread extends AbortableThread {
	private DatagramSocket socket = null;
	private DuplexUDPChannel channel = null;
	private DatagramListener listener = null;
	/**
	 * The three lists stay the same length and are indexed together. They are only touched while
	 * holding this thread's monitor.
	 */
	private List sendFlags = null;
	private List packetQueues = null;
	private List optionsQueue = null;
	final DuplexUDPDatagramService service;
	
	public SendThread(DuplexUDPDatagramService service, DatagramSocket socket, DuplexUDPChannel channel, DatagramListener listener) {
		super();
		this.service = service;
		this.socket = socket;
		this.channel = channel;
		this.listener = listener;
		this.sendFlags = new ArrayList();
		this.packetQueues = new ArrayList();
		this.optionsQueue = new ArrayList();
	}
	
	public boolean enqueue(boolean broadcast, DatagramPacket[] packets, SendOptions options) {
		if(packets != null) {
			synchronized(this)  {
				sendFlags.add(Boolean.valueOf(broadcast)); 
				packetQueues.add(packets);
				optionsQueue.add(options);
				// Wakes sendLoop if it waits on an empty queue. It may also wake a resend wait
				// early, but those loops re-check their condition and go back to waiting.
				notify();
				return true;
			}			
		} else {
			return false;
		}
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
	
	private boolean sendLoop() {
		Logger.log(false, this, "doSend");
		
		try {
			while(!isInterrupted() && !isUserAborted()) {
				boolean broadcast = false;
				DatagramPacket[] packets = null;
				SendOptions options = null;
				
				synchronized(this) {
					// Loops on wait so that a wakeup while the queue is still empty just waits
					// again.
					while(packetQueues.size() <= 0)  {
						wait();
					}
					
					broadcast = (Boolean)sendFlags.get(0);
					sendFlags.remove(0);
					packets = (DatagramPacket[])packetQueues.get(0);
					packetQueues.remove(0);	
					
					options = (SendOptions)optionsQueue.get(0);
					if(options != null) {
						// Records this thread in the options, so whoever holds them can reach the
						// thread to notify.
						options.sendingThread = this;
					}					
					optionsQueue.remove(0);
				}
				
				// The broadcast setting applies to the whole batch and is set before its first
				// packet.
				socket.setBroadcast(broadcast);
				
				do {					
	                if(listener != null) {
	                	listener.onSendStart(channel, options);
	                }
					
					for(int i = 0; i < packets.length; ++i) {
						if(isInterrupted() || isUserAborted()) {
							// Aborting mid-batch returns at once, dropping the rest of this batch
							// and anything still queued.
							return false;
						}
						
						socket.send(packets[i]);
						Logger.log(false, this, "packet sent");
						// Each packet is followed by a 100 ms pause, so a batch of 3 packets takes
						// at least 300 ms per pass.
						sleep(100);
					}
					
					if(listener != null) {
						listener.onSendDone(channel, options);
						
						if(options != null) {
							// Status 0 ends after one pass. Status 2, or any status with
							// waitMillis <= 0, waits until status becomes 0. Any other status
							// waits out waitMillis in full.
							if(options.status != 0) {
								synchronized(this) {
									Logger.log(false, this, "wait - start");
									
									boolean isInfiniteWaiting = (options.waitMillis <= 0 || options.status == 2);						
									
									if(isInfiniteWaiting) {
										do {											
											wait();
											
										} while(options.status != 0);
									} else {
										long waitMillis = options.waitMillis;
										long mark = System.currentTimeMillis();
										
										do {										
											wait(waitMillis);
											long now = System.currentTimeMillis();
											// Subtracts the time already waited, so a notify does
											// not restart the full wait. With 1000 ms and a notify
											// at 300 ms, the next wait is about 700 ms.
											waitMillis -= (now - mark);
											mark = now;
											
										} while(waitMillis > 0);
									}
									
									// After the wait, status 1 resends. A resendCount of 3 counts
									// down 2, 1, 0 and stops, giving three passes in all. A count
									// of 0 or less never stops the loop here; only a status other
									// than 1 does.
									if(options.status != 1) {
										Logger.log(false, this, "wait - stop: extraSendData.mSendStatus="+options.status);
										
										// The break leaves the resend loop only, and the outer
										// loop moves on to the next queued batch.
										break;
									} else if(options.resendCount > 0) {
											--options.resendCount;
											
											if(options.resendCount == 0) {
												Logger.log(false, this, "wait - stop: consume resend");
												
												break;
											}
									}
								}
							} else {
								break;
							}	
						} else {
							break;
						}						
					} else {
						// Without a listener, each batch is sent once with no waiting.
						break;
					}					
				} while(true); // resend
				
			}
		} catch (InterruptedException e) {					
			e.printStackTrace();
		} catch (SocketException e) {
			e.printStackTrace();
		} catch(IOException e) {
			e.printStackTrace();	
		}
		
		// Every exit returns false, whether from abort, interrupt or a socket error.
		return false;
	}	
	
	@Override
	public void run() {		
		super.run();
		
		sendLoop();			
		// Closes the socket whatever ended the loop, which also makes the receive thread's
		// blocking receive fail.
		socket.close();
	}	
}
