/*
 * Binds the profile list activity to the UDP datagram service. On connect, it stores the service
 * instance in the activity, fixes the receive buffer at Packet.PACKET_SIZE and asks the activity's
 * handler to refresh the reader list. On disconnect, it clears the stored service.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ZENDAVEL.BarCodeReader.Service.ServiceBinder;
import com.ZENDAVEL.BarCodeReader.imagestore.Packet;
import com.ZENDAVEL.common.log.Logger;

class ProfileServiceConnection implements ServiceConnection {
    final BarCodeReaderProfileListActivity activity;
    
    ProfileServiceConnection(BarCodeReaderProfileListActivity activity) {
    	this.activity = activity;
    }
    
    /**
     * Stores the service and sets its buffer size before posting MSG_REFRESH_READER_LIST, because
     * receive threads read that size when they start.
     */
    public void onServiceConnected(ComponentName name, IBinder service) {
        Logger.log(false, this, "onServiceConnected");
        // The cast assumes the binder is this app's ServiceBinder returned by onBind, which hands
        // back the service object itself.
        activity.service = ((ServiceBinder)service).getService();
        activity.service.setBufferSize(Packet.PACKET_SIZE);
        
        // Without a handler the refresh message is skipped, though the service is still stored.
        if(activity.handler != null) {
        	activity.handler.sendEmptyMessage(BarCodeReaderProfileListActivity.MSG_REFRESH_READER_LIST);
        }
    }

    public void onServiceDisconnected(ComponentName name) {
        Logger.log(false, this, "onServiceDisconnected");
        // After this, activity.service is null, so code using it must check for null first.
        activity.service = null;
    }   
}
