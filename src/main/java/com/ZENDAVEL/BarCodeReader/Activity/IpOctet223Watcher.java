/*
 * Validates one IP octet field limited to 1..223. Each edit restarts the MSG_READER_INFO_READY
 * timer on the activity's handler. The text is then parsed, and a value outside that range shows a
 * toast and clears the field.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.ZENDAVEL.BarCodeReader.R;
import com.ZENDAVEL.common.log.Logger;

class IpOctet223Watcher implements TextWatcher {
    final BarCodeReaderProfileListActivity activity;
    
    IpOctet223Watcher(BarCodeReaderProfileListActivity activity) {
    	this.activity = activity;
    }
    
    public void afterTextChanged(Editable s) {
        Logger.log(false, this, "afterTextChanged IPAddress 223: " + s.toString());
        
        // Uses the same MSG_READER_INFO_READY timer as the 255 watcher.
        if(activity.handler != null) {
        	activity.handler.removeMessages(BarCodeReaderProfileListActivity.MSG_READER_INFO_READY);
        	activity.handler.sendEmptyMessageDelayed(BarCodeReaderProfileListActivity.MSG_READER_INFO_READY, 500);
        }

    	try {            
    	    // Empty or non-numeric text makes parseInt throw. The empty catch ignores it, so a
    	    // blank field passes without a toast.
    	    final int intValue = Integer.parseInt(s.toString());
    	    
    	    // Worked cases: "224" gives the toast and is cleared, "0" or "00" are caught by the
    	    // second branch, and "1" or "223" stay.
    	    if(intValue > 223){
    	    	Toast.makeText(activity, R.string.ErrorBarCodeReaderIPAddrEditINFO223, Toast.LENGTH_LONG).show();
    	    	// Clearing fires afterTextChanged again with empty text, which restarts the timer
    	    	// and then fails parsing quietly.
    	    	s.clear();
    	    }else if(intValue <= 0){
                Toast.makeText(activity, R.string.ErrorBarCodeReaderIPAddrEditINFO223, Toast.LENGTH_LONG).show();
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
