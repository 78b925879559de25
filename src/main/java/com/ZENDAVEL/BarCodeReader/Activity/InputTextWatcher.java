/*
 * Watches an editable text field. Each change restarts a delayed MSG_SHOW_EDIT_READER_INFO message
 * on the activity's handler and strips a trailing character outside printable ASCII. The before
 * and on callbacks only log.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.ZENDAVEL.common.log.Logger;

class InputTextWatcher implements TextWatcher {
    final BarCodeReaderProfileListActivity activity;
    
    InputTextWatcher(BarCodeReaderProfileListActivity activity) {
    	this.activity = activity;
    }
    
    public void afterTextChanged(Editable s) {
        Logger.log(false, this, "afterTextChanged: " + s.toString());
        
        // Restarts a 500 ms timer, so MSG_SHOW_EDIT_READER_INFO fires only after typing pauses for
        // half a second.
        if(activity.handler != null) {
        	activity.handler.removeMessages(BarCodeReaderProfileListActivity.MSG_SHOW_EDIT_READER_INFO);
        	activity.handler.sendEmptyMessageDelayed(BarCodeReaderProfileListActivity.MSG_SHOW_EDIT_READER_INFO, 500);
        }

        
    	// On empty text, substring(-1, 0) throws, and the empty catch leaves the text unchanged.
    	// Only the last character is examined, so this check never reaches earlier characters.
    	try {
    	    final String str = s.toString();
    	    // drop the last character if it is not printable ASCII
    	    final char [] ca = str.substring(str.length()-1,str.length()).toCharArray();
    	    // Printable ASCII runs from space (32) to '~' (126). A typed tab (9) or 'é' (233) is
    	    // removed, while 'A' (65) stays.
    	    if(ca[0]<32 || ca[0]>126){               
    	        // Editing the Editable here fires afterTextChanged again. That call restarts the
    	        // timer and checks the new last character.
    	        s.delete(str.length()-1,str.length());
    	    }
    	} catch(Exception e) {}
    }

    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    	Logger.log(false, this, "beforeTextChanged: " + s.toString());
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Logger.log(false, this, "onTextChanged: " + s.toString());
    }
};
