/*
 * Forwards each message this Handler receives to the activity's dispatchMessage, after the base
 * Handler's handleMessage, so the activity holds all message logic.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.os.Handler;
import android.os.Message;

class ActivityHandler extends Handler {
    private BarCodeReaderActivity activity = null;
    
    public ActivityHandler(BarCodeReaderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        this.activity.dispatchMessage(msg);
    }
}
