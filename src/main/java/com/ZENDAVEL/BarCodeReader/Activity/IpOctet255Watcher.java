/*
 * Validates one IP octet field limited to 0..255 with no leading zero. Each edit restarts the
 * MSG_READER_INFO_READY timer on the activity's handler. The text is then parsed, and a value out
 * of range or a multi-digit value starting with '0' shows a toast and clears the field. Unparsable
 * or empty text is silently accepted by the catch.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.ZENDAVEL.BarCodeReader.R;
import com.ZENDAVEL.common.log.Logger;

class IpOctet255Watcher implements TextWatcher {
    final BarCodeReaderProfileListActivity activity;
    
    IpOctet255Watcher(BarCodeReaderProfileListActivity activity) {
    	this.activity = activity;
    }

    public void afterTextChanged(Editable s) {
        Logger.log(false, this, "afterTextChanged IPAddress 255: " + s.toString());
        
        // Shares MSG_READER_INFO_READY with the 223 watcher, so an edit in any octet restarts the
        // same 500 ms timer.
        if(activity.handler != null) {
        	activity.handler.removeMessages(BarCodeReaderProfileListActivity.MSG_READER_INFO_READY);
        	activity.handler.sendEmptyMessageDelayed(BarCodeReaderProfileListActivity.MSG_READER_INFO_READY, 500);
        }
        
        try {            
    	    final String str = s.toString();
    	    // Throws on empty or non-numeric text. The catch then skips both range and zero
    	    // checks.
    	    final int intValue = Integer.parseInt(str);
    	    
    	    // For example, "256" is rejected, while "255" and "0" pass this range check.
    	    if(intValue > 255){
    	    	Toast.makeText(activity, R.string.ErrorBarCodeReaderIPAddrEditINFO255, Toast.LENGTH_LONG).show();
    	    	s.clear();
    	    }else if(intValue < 0){
    	    	Toast.makeText(activity, R.string.ErrorBarCodeReaderIPAddrEditINFO255, Toast.LENGTH_LONG).show();
    	    	s.clear();
    	    }               

    	    // indexOf("0") == 0 means the first character is '0'.
    	    int zeroPosition = str.indexOf("0");
    	    
    	    // Text of two or more characters starting with '0', such as "01" or "00", is rejected.
    	    // A lone "0" is kept, so 0 stays a valid octet.
    	    if( (str.length() >= 2) && (zeroPosition==0) ){
    	    	Toast.makeText(activity, R.string.ErrorBarCodeReaderIPAddrEditINFO255, Toast.LENGTH_LONG).show();
    	    	s.clear();
    		}  
    	    
    	} catch(Exception e) {}
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    	Logger.log(false, this, "beforeTextChanged: " + s.toString());
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    	Logger.log(false, this, "onTextChanged: " + s.toString());
    }
};
