/*
 * Runnable that calls the activity's refreshReaderList when run, so a list refresh can be handed
 * over and executed later.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import com.ZENDAVEL.common.log.Logger;

class RefreshListRunnable implements Runnable {
    final BarCodeReaderProfileListActivity activity;
    
    RefreshListRunnable(BarCodeReaderProfileListActivity activity) {
    	this.activity = activity;
    }
    
    public void run() {
        Logger.log(false, this, "mBarCodeReaderProfileListActivity R.id.MSG_REFRESH_LIST");
        activity.refreshReaderList();
    }
}
