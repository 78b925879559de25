/*
 * Dialog button handler that only dismisses its dialog, whichever button was pressed.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener
{
	final BarCodeReaderActivity activity;
	
	CancelDialogListener( BarCodeReaderActivity activity )
	{
		this.activity			= activity;
	}
	
	public void onClick( DialogInterface dialog, int which )
	{
		dialog.dismiss();
	}
}
