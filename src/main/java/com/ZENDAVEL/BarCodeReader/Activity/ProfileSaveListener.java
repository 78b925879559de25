/*
 * Dialog OK handler that joins four octet fields into a dotted address and sends it as a connect
 * request. It clears editReaderName first, so no alias left over from a rename dialog remains set.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.DialogInterface;
import android.widget.EditText;

class ProfileSaveListener implements DialogInterface.OnClickListener
{
	final BarCodeReaderProfileListActivity activity;
	
	private final EditText octet1Input;
	private final EditText octet2Input;
	private final EditText octet3Input;
	private final EditText octet4Input;

	ProfileSaveListener(BarCodeReaderProfileListActivity activity, EditText octet1Input, EditText octet2Input, EditText octet3Input,EditText octet4Input)
	{
		this.activity = activity;
		
		this.octet1Input = octet1Input;
		this.octet2Input = octet2Input;
		this.octet3Input = octet3Input;
		this.octet4Input = octet4Input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.dismiss();
		
		activity.dialog = null;
		activity.editReaderName = null;
		
		String ipAddress = octet1Input.getText().toString() + "."+ octet2Input.getText().toString() + "."+octet3Input.getText().toString()+ "."+octet4Input.getText().toString();
		
		activity.sendConnectMessage(new ProfileDraft(activity, ipAddress));
	}
}
