/*
 * Applies a server address and port typed into five edit fields. On click it saves the texts to
 * the reader settings, packs them into two numbers and sends them to the device with command 2083,
 * then shows a confirmation toast. If any field is empty, nothing is saved or sent and an error
 * toast is shown instead.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ZENDAVEL.BarCodeReader.R;

class ConnectionSettingsClickListener implements View.OnClickListener
{
    final BarCodeReaderActivity activity;
	
	private final EditText octet1Edit;
	private final EditText octet2Edit;
	private final EditText octet3Edit;
	private final EditText octet4Edit;
	private final EditText portEdit;
	
	ConnectionSettingsClickListener( BarCodeReaderActivity activity, EditText octet1,
										EditText octet2,
										EditText octet3,
										EditText octet4,
										EditText port
	)
	{
		this.activity			= activity;
		
		octet1Edit				= octet1;
		octet2Edit				= octet2;
		octet3Edit				= octet3;
		octet4Edit				= octet4;
		portEdit				= port;
	}
	
	public void onClick( View v )
	{
        // All five fields must hold text, because an empty one would make the parses below throw.
        if( octet1Edit.getText().length() != 0 && 
     		octet2Edit.getText().length() != 0 && 
     		octet3Edit.getText().length() != 0 && 
     		octet4Edit.getText().length() != 0 && 	
     		portEdit.getText().length()   != 0 )
        {
        	activity.reader.setServerText0( octet1Edit.getText().toString() );
        	activity.reader.setServerText1( octet2Edit.getText().toString() );
        	activity.reader.setServerText2( octet3Edit.getText().toString() );
        	activity.reader.setServerText3( octet4Edit.getText().toString() );
        	activity.reader.setServerText4( portEdit.getText().toString() );
        	// The settings are committed before the parses, so they stay saved even if a parse
        	// below throws on non-numeric text.
        	activity.reader.commit();
        	
    		//	address packed with the last octet in the highest byte
    		String ip			= String.format( "%02X%02X%02X%02X", 
																	Integer.parseInt( octet4Edit.getText().toString() ),
																	Integer.parseInt( octet3Edit.getText().toString() ),
																	Integer.parseInt( octet2Edit.getText().toString() ),
																	Integer.parseInt( octet1Edit.getText().toString() )
					);
    		String port			= String.format( "%08X", 
				Integer.parseInt( portEdit.getText().toString() )		
		);
    		
    		long data[]			= new long[ 2 ];
    		data[ 0 ]			= Long.parseLong( ip, 16 );
    		// Port 8080 gives 00001F90, so data[1] is 8080.
    		data[ 1 ]			= Long.parseLong( port, 16 );
    		activity.sendCommandWithData( 2083, data );

        	Toast.makeText( activity.getApplicationContext(), activity.getString( R.string.BarCodeReaderIPorPortINFO ), Toast.LENGTH_SHORT ).show();
        }
        else
        {
        	Toast.makeText( activity.getApplicationContext(), activity.getString( R.string.ErrorBarCodeReaderIPorPortINFO ), Toast.LENGTH_SHORT ).show();
        }		
	}
}
