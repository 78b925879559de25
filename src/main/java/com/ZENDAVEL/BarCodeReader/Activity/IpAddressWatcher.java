/*
 * Text watcher for one address octet field. After each edit it parses the text, and a value above
 * 255, a negative value, or two or more digits beginning with 0 produces an error toast and an
 * emptied field. The other two callbacks only log the text.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.ZENDAVEL.BarCodeReader.R;
import com.ZENDAVEL.common.log.Logger;

//	validates an IP address octet (0 - 255, no leading zero)
class IpAddressWatcher implements TextWatcher
{
	final BarCodeReaderActivity activity;
	
	IpAddressWatcher( BarCodeReaderActivity activity )
	{
		this.activity		= activity;
	}


	public void afterTextChanged( Editable s )
	{
		Logger.log( false, this, "afterTextChanged IPAddress 255: " + s.toString() );
		
		try
		{
			String check		= s.toString();
			// Empty or non-numeric text throws here and is silently swallowed by the catch, so a
			// cleared field passes unchanged.
			int intNum = Integer.parseInt( check );
							
			if ( intNum > 255 )
			{
				Toast.makeText( activity.getApplicationContext(), activity.getString( R.string.ErrorBarCodeReaderIPAddrEditINFO255 ), Toast.LENGTH_SHORT ).show();
				s.clear();
			}
			else if ( intNum < 0 )
			{
				Toast.makeText( activity.getApplicationContext(), activity.getString( R.string.ErrorBarCodeReaderIPAddrEditINFO255 ), Toast.LENGTH_SHORT ).show();
				s.clear();
			}
			
			// check 0 in first position
			int nIndexOf0		= check.indexOf( "0" );
            // For example, 012 is rejected while 0 alone passes. The variable check is the text
            // from before any clear above.
            if ( ( check.length() >= 2 ) && ( nIndexOf0 == 0 ) )
			{
				Toast.makeText( activity.getApplicationContext(), activity.getString( R.string.ErrorBarCodeReaderIPAddrEditINFO255 ), Toast.LENGTH_SHORT ).show();
				s.clear();
				return;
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
