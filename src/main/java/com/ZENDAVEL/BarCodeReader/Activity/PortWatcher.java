/*
 * Text watcher for the port field. After each edit, a value above 65535 or at most 0 shows an
 * error toast and empties the field, leaving only 1 to 65535. The other callbacks only log.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.ZENDAVEL.BarCodeReader.R;
import com.ZENDAVEL.common.log.Logger;

class PortWatcher implements TextWatcher
{
	final BarCodeReaderActivity activity;
	
	PortWatcher( BarCodeReaderActivity activity )
	{
		this.activity		= activity;
	}


	public void afterTextChanged( Editable s )
	{
		Logger.log( false, this, "afterTextChanged port 65535: " + s.toString() );

		try
		{
			// Empty or non-numeric text, and numbers too large for an int, throw here and are
			// swallowed by the catch, leaving the field as it is.
			int intNum = Integer.parseInt(s.toString());
							
			if ( intNum > 65535 )
			{
				Toast.makeText( activity.getApplicationContext(), activity.getString( R.string.ErrorBarCodeReaderPortINFO ), Toast.LENGTH_SHORT ).show();
				s.clear();
			}
			else if ( intNum <= 0 )
			{
   				Toast.makeText( activity.getApplicationContext(), activity.getString( R.string.ErrorBarCodeReaderPortINFO ), Toast.LENGTH_SHORT ).show();
   				s.clear();
			}
		}
		catch( Exception e )
		{
		}
	}

	public void beforeTextChanged( CharSequence s, int start, int count, int after )
	{
		Logger.log( false, this, "beforeTextChanged: " + s.toString() );
	}

	public void onTextChanged( CharSequence s, int start, int before, int count )
	{
		Logger.log( false, this, "onTextChanged: " + s.toString() );
	}
}
