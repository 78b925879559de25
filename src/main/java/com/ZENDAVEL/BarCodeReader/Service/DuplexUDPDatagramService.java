/*
 * Bound Android service that creates UDP channels and holds the receive buffer size they use.
 * onBind returns a ServiceBinder wrapping this instance, through which a client calls
 * setBufferSize and createChannel.
 */
package com.ZENDAVEL.BarCodeReader.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ZENDAVEL.common.log.Logger;

import java.net.InetAddress;

public class DuplexUDPDatagramService extends Service {
	private final IBinder binder = new ServiceBinder(this);	
	/**
	 * Each ReceiveThread reads this once when its loop starts, so a change affects only channels
	 * started afterwards.
	 */
	int bufferSize = 1024;
	
	public DuplexUDPChannel createChannel(InetAddress inetAddr, int port) {
		return new DuplexUDPChannel(this, inetAddr, port);
	}
	
	public void setBufferSize(int bufferSize) {
	    this.bufferSize = bufferSize;
	}
    
    @Override
    public IBinder onBind(Intent intent) {
    	Logger.log(false, this, "onBind");
    	return binder;
    }
    
    @Override 
    public void onCreate() {
    	super.onCreate();
    	Logger.log(false, this, "onCreate");
    }
    
    @Override 
    public void onDestroy() {
    	super.onDestroy();
    	Logger.log(false, this, "onDestroy");
    }  
}
