/*
 * Dialog OK handler that takes an optional alias field and a host field. It stores the alias, or
 * null when no alias field was given, in the activity's editReaderName. It then sends a connect
 * request whose draft holds only the host text as readerIp.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.DialogInterface;
import android.widget.EditText;

class ProfileRenameListener implements DialogInterface.OnClickListener
{
	final BarCodeReaderProfileListActivity activity;
	
	private final EditText aliasInput;
	private final EditText hostInput;
	
	ProfileRenameListener(BarCodeReaderProfileListActivity activity,
			EditText aliasInput, EditText hostInput)
	{
		this.activity = activity;
		
		this.aliasInput = aliasInput;
		this.hostInput = hostInput;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		
		if (aliasInput == null)
		{
			activity.editReaderName = null;
		} else
		{
			activity.editReaderName = aliasInput.getText().toString();
		}
		
		// hostInput has no null check, so it must always be supplied.
		String address = hostInput.getText().toString();
		
		activity.sendConnectMessage(new ProfileDraft(activity, address));
		
		activity.dialog = null;
	}
}
