package com.ZENDAVEL.BarCodeReader.Activity;

import android.widget.CompoundButton;

/**
 * OptionCheckedListener changes settings according to button status.
 */
class OptionCheckedListener implements CompoundButton.OnCheckedChangeListener
{
	final BarCodeReaderActivity activity;
	
	OptionCheckedListener( BarCodeReaderActivity activity )
	{
		this.activity		= activity;
	}
	
	/**	sends the new reader mode when button changes its status	*/
    public void onCheckedChanged( CompoundButton buttonView, boolean isChecked )
    {
		activity.reader.setServerSwitch1( isChecked );
    	activity.reader.commit();

    	// Both switches are read back and sent as a pair, so the device always gets the full mode,
    	// not just the changed option.
    	activity.sendSwitchStates( activity.reader.getServerSwitch1(), activity.reader.getServerSwitch2() );
    }	
}
