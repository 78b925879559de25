package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.DialogInterface;
import android.widget.EditText;

class SaveProfileClickListener implements DialogInterface.OnClickListener {
    final BarCodeReaderProfileListActivity activity;
    
    private final EditText input;
    
    SaveProfileClickListener(BarCodeReaderProfileListActivity activity, EditText input) {
    	this.activity = activity;
    	this.input = input;
    }
    
    /**
     * Writes the typed password into the activity's own connectInfo and then sends it. connectInfo
     * must already be set.
     */
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.dialog = null;
        
        ProfileDraft connectInfo = activity.connectInfo;
        connectInfo.password = input.getText().toString();
        activity.sendConnectMessage(connectInfo);
    }
}
