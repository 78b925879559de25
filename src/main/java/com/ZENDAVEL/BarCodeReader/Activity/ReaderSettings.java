package com.ZENDAVEL.BarCodeReader.Activity;

/**	reader settings stores the settings to connect to server	*/
class ReaderSettings
{
	//	parent activity
	final BarCodeReaderActivity owner;

	//	settings
	public boolean enabled			= false;
	/**
	 * null and 0 mean unset. reset restores them but leaves enabled unchanged.
	 */
	public String ipAddress			= null;
	public int port					= 0;
	public String password			= null;

	/**	create reader settings from the passed activity	*/
	public ReaderSettings( BarCodeReaderActivity activity )
	{
		owner			= activity;
		
		reset();
	}
	
	/**	clear address and password to null and port to 0	*/
	public void reset()
	{
		ipAddress		= null;
		password		= null;
		port			= 0;
	}
}
