/*
 * Holds plain mutable fields that callers fill in after construction. Only owner is fixed, and it
 * is set from the constructor argument.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

/**
 * One row of the scan history: the decoded text or failure text, when it arrived, whether it
 * decoded, and the screen mode it was shot in (ScanHistoryAdapter colours the row by mode).
 */
class DecodeResult
{
	final BarCodeReaderActivity owner;
	
	public String text;
	public String time;
	public boolean success;
	public int mode;
	
	public DecodeResult(BarCodeReaderActivity owner)
	{
		this.owner = owner;
	}
}
