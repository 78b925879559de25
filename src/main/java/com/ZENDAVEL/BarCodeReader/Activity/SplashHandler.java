package com.ZENDAVEL.BarCodeReader.Activity;

import android.os.Handler;
import android.os.Message;

/**	SplashHandler handles message for SplashActivity	*/
class SplashHandler extends Handler
{
	public SplashHandler( SplashActivity inParent )
	{
		// The no-argument Handler binds to the creating thread's Looper, and messages are handled
		// on that thread.
		super();
		
		activity	= inParent;
	}

	/**	handle message send to this handler	*/
	public void handleMessage( Message msg )
	{
		super.handleMessage( msg );

		switch( msg.what )
		{
			//	start settings activity
			case 0x0100:
			{
				activity.startSettingsActivity();
			}
			break;

			default:
			{
			}
			break;
		}

	}
	
	//	parent activity
	private SplashActivity activity	= null;
}
