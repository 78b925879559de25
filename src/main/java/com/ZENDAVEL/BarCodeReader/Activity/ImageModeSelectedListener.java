package com.ZENDAVEL.BarCodeReader.Activity;

import android.view.View;
import android.widget.AdapterView;

import com.ZENDAVEL.BarCodeReader.R;

class ImageModeSelectedListener implements AdapterView.OnItemSelectedListener
{
	final BarCodeReaderActivity activity;
	
	ImageModeSelectedListener( BarCodeReaderActivity activity )
	{
		this.activity		= activity;
	}
	
	public void onItemSelected( AdapterView parent, View v, int position, long id )
	{
		//	get the value array from resource
		int valueArray[]	= activity.getResources().getIntArray( R.array.image_mode_values_array );

		//	change reader settings according to selection
		activity.reader.setImageMode( valueArray[ position ] );
		activity.reader.commit();

		//	skip the update once when the flag is set, then clear the flag
    	if( activity.settingsDialogOpen == false )
    	{
    		activity.showSpinnerError();
    	}
    	else
    	{
    		activity.settingsDialogOpen	= false;
    	}
	}
	
	public void onNothingSelected( AdapterView parent )
	{
		// Do nothing.
	}
}
