/*
 * Callback for store changes, where action is one of the three ACT_ codes.
 */
package com.ZENDAVEL.BarCodeReader.imagestore;

public interface StoreListener
{
	final static int ACT_SCAN_COMPLETE = 0;
	final static int ACT_FILE_ADDED = 1;
	final static int ACT_FILE_REMOVED = 2;
	
	public void onStoreChanged(int action);
}
