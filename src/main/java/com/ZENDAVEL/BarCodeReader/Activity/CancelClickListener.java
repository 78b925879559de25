/*
 * Dialog button listener that dismisses the dialog and clears the activity's dialog field, so the
 * activity stops holding a closed dialog.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final BarCodeReaderProfileListActivity activity;
    
    CancelClickListener(BarCodeReaderProfileListActivity activity) {
    	this.activity = activity;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.dialog = null;  
    }
}
