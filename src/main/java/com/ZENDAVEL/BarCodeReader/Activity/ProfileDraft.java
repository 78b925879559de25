package com.ZENDAVEL.BarCodeReader.Activity;

import com.ZENDAVEL.BarCodeReader.imagestore.ReaderConfig;

/**
 * Data for one connect request. The address constructor fills only readerIp. The config
 * constructor copies name, IP and MAC, with the MAC going into readerMacAddress.
 */
class ProfileDraft
{
	final BarCodeReaderProfileListActivity owner;
	
	public String readerName;
	public String readerIp;
	public String readerMacAddress;
	public String password;
	
	public ProfileDraft(BarCodeReaderProfileListActivity owner, String address)
	{
		this.owner = owner;

		readerIp = address;
	}
	
	public ProfileDraft(BarCodeReaderProfileListActivity owner, ReaderConfig readerConfig)
	{
		this.owner = owner;
		
		readerName = readerConfig.readerName;
		readerIp = readerConfig.readerIpAddress;
		readerMacAddress = readerConfig.readerMacAddress;
	}
}
