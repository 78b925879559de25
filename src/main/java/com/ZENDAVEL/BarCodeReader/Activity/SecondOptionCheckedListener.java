/*
 * Saves the second switch state when its button toggles, then sends both switch states together,
 * reading the first one back from the saved settings.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.widget.CompoundButton;

class SecondOptionCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	final BarCodeReaderActivity activity;
	
	SecondOptionCheckedListener( BarCodeReaderActivity activity )
	{
		this.activity		= activity;
	}
	
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
    {
    	activity.reader.setServerSwitch2( isChecked );
    	activity.reader.commit();
    	
    	activity.sendSwitchStates( activity.reader.getServerSwitch1(), activity.reader.getServerSwitch2() );
    }
}
