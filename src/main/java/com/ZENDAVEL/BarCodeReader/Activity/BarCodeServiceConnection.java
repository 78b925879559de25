package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ZENDAVEL.common.log.Logger;
import com.ZENDAVEL.BarCodeReader.Service.ServiceBinder;
import com.ZENDAVEL.BarCodeReader.imagestore.Packet;

class BarCodeServiceConnection implements ServiceConnection
{
	final BarCodeReaderActivity activity;
	
	BarCodeServiceConnection( BarCodeReaderActivity activity )
	{
		this.activity				= activity;
	}
	
	public void onServiceConnected( ComponentName className, IBinder binder )
	{
		Logger.log( false, this, "onServiceConnected" );
		
		//
		//	Called when the connection with the service is established
		//
		activity.udpService			= ((ServiceBinder)binder).getService();
	    
	    // The buffer size is set before the handler is notified, so message 0 sees a configured
	    // service.
	    activity.udpService.setBufferSize( Packet.PACKET_SIZE );
	    if( activity.messageHandler != null )
	    {
			activity.messageHandler.sendEmptyMessage( 0 );
	    }
	}
	
	public void onServiceDisconnected( ComponentName className )
	{
		Logger.log( false, this, "onServiceDisconnected" );
		
		//
		//	Called when the connection with the service disconnects unexpectedly
		//
		
		activity.udpService			= null;
	}
}
