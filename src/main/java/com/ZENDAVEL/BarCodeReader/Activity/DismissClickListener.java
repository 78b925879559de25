/*
 * Dialog button listener that closes the dialog and sets the activity's dialog field back to null,
 * the same steps as the cancel listener.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final BarCodeReaderProfileListActivity activity;
    
    DismissClickListener(BarCodeReaderProfileListActivity activity) {
    	this.activity = activity;
    }
    
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.dialog = null;
    }
}
