package com.ZENDAVEL.BarCodeReader.imagestore;

/**
 * Plain holder for reader settings. The constructor applies reset(), so a new instance starts with
 * these defaults.
 */
public class ReaderConfig
{
	public String readerName;
	public String readerIpAddress;
	public String readerMacAddress;
	public boolean ipAddressConflict;
	public int administrationState;
	public boolean legacyFirmware;
	
	public String firmwareVersion;
	public int imageMode;
	
	public boolean serverSwitch0;  // function switch 0
	public boolean serverSwitch1;  // function switch 1
	public boolean serverSwitch2;  // function switch 2
	public String serverText0;     // function text 0
	public String serverText1;     // function text 1
	public String serverText2;     // function text 2
	public String serverText3;     // function text 3
	public String serverText4;     // function text 4
	
	public ReaderConfig()
	{
		reset();
	}
	
	public void reset()
	{
		// Names and addresses start as null, while the server texts start as empty strings.
		readerName = null;
		readerIpAddress = null;
		readerMacAddress = null;
		ipAddressConflict = false;
		administrationState = 0;
		legacyFirmware = false;
		
		firmwareVersion = null;
		// imageMode starts at 2, not 0. AppSettings neither reads nor writes this field.
		imageMode = 2;
		
		serverSwitch0 = false;  // function switch 0
		serverSwitch1 = false;  // function switch 1
		serverSwitch2 = false;  // function switch 2
		serverText0 = "";      // function text 0
		serverText1 = "";      // function text 1
		serverText2 = "";      // function text 2
		serverText3 = "";      // function text 3
		serverText4 = "";      // function text 4
	}
}
