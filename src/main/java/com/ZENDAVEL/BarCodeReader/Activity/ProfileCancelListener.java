/*
 * Dialog button handler that dismisses the dialog and clears the activity's dialog field, so the
 * activity stops holding the closed dialog.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.DialogInterface;

class ProfileCancelListener implements DialogInterface.OnClickListener
{
	final BarCodeReaderProfileListActivity activity;
	
	ProfileCancelListener(BarCodeReaderProfileListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		
		activity.dialog = null;
	}
}
