/*
 * On toggle it saves the first switch state and updates the remote storage error display. It then
 * sends command 2082 if device status is known, and always finishes with a firmware setting save
 * command.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.widget.CompoundButton;

import com.ZENDAVEL.BarCodeReader.imagestore.Packet;

class ToggleCheckedListener	implements CompoundButton.OnCheckedChangeListener
{
	final BarCodeReaderActivity activity;
	
	ToggleCheckedListener( BarCodeReaderActivity activity )
	{
		this.activity		= activity;
	}
	
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
    {
    	//	change reader settings
    	activity.reader.setServerSwitch0( isChecked );
    	activity.reader.commit();
    	
    	activity.showRemoteStorageError();
    	
		// The capability value needs the device status, so without it only the save command is
		// sent.
		if( activity.deviceStatus != null )
		{
			activity.sendCommandWithValue( 2082, 2082L, BarCodeReaderActivity.buildCapabilityValue( activity.deviceStatus.ethernetCapability, isChecked ) );
		}
		
		activity.sendCommandWithValue( Packet.PTD_FIRMWARE_SETTING_SAVE, Packet.PTD_FIRMWARE_SETTING_SAVE, 1L );
    }
}
