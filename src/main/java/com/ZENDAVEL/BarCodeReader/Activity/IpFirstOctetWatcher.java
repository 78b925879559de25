/*
 * Text watcher for the first address octet. After each edit, a value above 223 or at most 0 shows
 * an error toast and empties the field, so only 1 to 223 remains. Leading zeros are not checked
 * here, and the other callbacks only log.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.ZENDAVEL.BarCodeReader.R;
import com.ZENDAVEL.common.log.Logger;

//	validates the first IP address octet (1 - 223)
class IpFirstOctetWatcher implements TextWatcher
{
	final BarCodeReaderActivity activity;
	
	IpFirstOctetWatcher( BarCodeReaderActivity activity )
	{
		this.activity		= activity;
	}

	public void afterTextChanged( Editable s )
	{
		Logger.log( false, this, "afterTextChanged IPAddress 223: " + s.toString() );
		
		try
		{
			// Empty or non-numeric text throws and is silently ignored by the catch, so a cleared
			// field passes.
			int intNum = Integer.parseInt(s.toString());
							
			if ( intNum > 223 )
	       	{
				Toast.makeText( activity.getApplicationContext(), activity.getString( R.string.ErrorBarCodeReaderIPAddrEditINFO223 ), Toast.LENGTH_SHORT ).show();
				s.clear();
	       	}
			else if ( intNum <= 0 )
			{
				Toast.makeText( activity.getApplicationContext(), activity.getString( R.string.ErrorBarCodeReaderIPAddrEditINFO223 ), Toast.LENGTH_SHORT ).show();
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
