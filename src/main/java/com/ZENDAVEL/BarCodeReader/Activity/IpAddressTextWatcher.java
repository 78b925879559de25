/*
 * Watches one IP octet field and clears it with a toast when the text is a number above 255, a
 * number below 0, or a multi-digit number starting with 0. Only afterTextChanged acts; the other
 * two callbacks just log.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.ZENDAVEL.BarCodeReader.R;
import com.ZENDAVEL.common.log.Logger;

class IpAddressTextWatcher implements TextWatcher
{
	final BarCodeReaderActivity activity;
	
	IpAddressTextWatcher(BarCodeReaderActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		Logger.log(false, this, "afterTextChanged IPAddress 255: " + s.toString());
		
		// Empty or non-numeric text makes parseInt throw, and the catch leaves the field
		// unchanged. Each clear() call re-enters this watcher with empty text, and that pass ends
		// in the catch.
		try
		{
			String ipAddr = s.toString();
			int octet = Integer.parseInt(ipAddr);
			
			if (octet > 255)
			{
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.ErrorBarCodeReaderIPAddrEditINFO255), Toast.LENGTH_SHORT).show();
				
				s.clear();
			} else if (octet < 0)
			{
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.ErrorBarCodeReaderIPAddrEditINFO255), Toast.LENGTH_SHORT).show();
				
				s.clear();
			}
			
			// Example: "07" is cleared, while a single "0" is kept because its length is 1.
			int posChar = ipAddr.indexOf("0");
			if (ipAddr.length() >= 2 && posChar == 0)
			{
				Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.ErrorBarCodeReaderIPAddrEditINFO255), Toast.LENGTH_SHORT).show();
				
				s.clear();
			}
		} catch (Exception e)
		{}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		Logger.log(false, this, "beforeTextChanged: " + s.toString());
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		Logger.log(false, this, "onTextChanged: " + s.toString());
	}
	
}
