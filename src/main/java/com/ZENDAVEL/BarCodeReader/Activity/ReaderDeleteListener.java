/*
 * Confirm handler for deleting a reader. It dismisses the dialog and removes the bound entry
 * through the list adapter, which posts a list update only if the entry was present. It then
 * clears the activity's dialog field.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.DialogInterface;

class ReaderDeleteListener implements DialogInterface.OnClickListener
{
	final BarCodeReaderProfileListActivity activity;
	
	private final ReaderEntry reader;
	
	ReaderDeleteListener(BarCodeReaderProfileListActivity activity, ReaderEntry reader)
	{
		this.activity = activity;
		
		this.reader = reader;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		
		activity.adapter.removeReader(reader);
		
		activity.dialog = null;
	}
}
