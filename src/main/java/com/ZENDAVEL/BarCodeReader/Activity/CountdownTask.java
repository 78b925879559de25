package com.ZENDAVEL.BarCodeReader.Activity;

import android.os.Message;

import java.util.TimerTask;

/**
 * CountdownTask sends the remaining count to the activity's handler on each run.
 */
class CountdownTask extends TimerTask
{
	final BarCodeReaderActivity activity;
	
	/**
	 * The first run sends 4, and each run lowers it by one with no floor until the task is
	 * cancelled.
	 */
	int count		= 5;
	
	CountdownTask( BarCodeReaderActivity activity )
	{
		super();
		this.activity		= activity;
	}
	
	public void run()
	{
		count--;

		Message msg			= Message.obtain();
		
		if( activity.messageHandler != null )
		{
			//	countdown message carrying the remaining count
			msg.what		= 12;
			// Message code 12 carries the remaining count in arg1.
			msg.arg1		= count;
			
			//	send message to activity
			activity.messageHandler.sendMessage( msg );
		}
	}
}
