/*
 * Forwards each message to the activity's handleMessage, which then runs on the Looper thread this
 * handler was created on.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.os.Handler;
import android.os.Message;

class ProfileListHandler extends Handler
{
	private BarCodeReaderProfileListActivity activity = null;
	
	public ProfileListHandler(BarCodeReaderProfileListActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		activity.handleMessage(msg);
	}
}
