/*
 * One row of the reader list: a config, a device status and a valid flag. The constructor calls
 * reset, so each entry starts invalid with both references null.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import com.ZENDAVEL.BarCodeReader.imagestore.DeviceStatus;
import com.ZENDAVEL.BarCodeReader.imagestore.ReaderConfig;

class ReaderEntry
{
	final BarCodeReaderProfileListActivity owner;
	
	public ReaderConfig readerInfo;
	public DeviceStatus deviceInfo;
	
	public boolean valid;
	
	public ReaderEntry(BarCodeReaderProfileListActivity owner)
	{
		this.owner = owner;
		
		reset();
	}
	
	public void reset()
	{
		readerInfo = null;
		deviceInfo = null;
		
		valid = false;
	}
}
