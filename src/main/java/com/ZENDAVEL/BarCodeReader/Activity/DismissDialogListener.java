/*
 * Dialog button handler that dismisses its dialog on any button press and does nothing else.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener
{
	final BarCodeReaderActivity activity;
	
	DismissDialogListener( BarCodeReaderActivity activity )
	{
		this.activity			= activity;
	}
	
	public void onClick( DialogInterface dialog, int which )
	{
		dialog.dismiss();
	}
}
