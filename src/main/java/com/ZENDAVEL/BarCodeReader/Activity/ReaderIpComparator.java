package com.ZENDAVEL.BarCodeReader.Activity;

import java.util.Comparator;

class ReaderIpComparator implements Comparator
{
	final ReaderListAdapter adapter;
	
	ReaderIpComparator(ReaderListAdapter adapter)
	{
		this.adapter = adapter;
	}
	
	public int compareReaders(ReaderEntry info1, ReaderEntry info2)
	{
		int result = 1;
		int miniNumber1 = 0;
		int miniNumber2 = 0;
		
		// Each address needs at least four dot-separated parts with a numeric fourth part, or
		// parsing throws.
		String[] array1 = info1.readerInfo.readerIpAddress.split("\\.");
		String[] array2 = info2.readerInfo.readerIpAddress.split("\\.");
		
		miniNumber1 = Integer.parseInt(array1[3]);
		miniNumber2 = Integer.parseInt(array2[3]);
		
		result = miniNumber1 < miniNumber2 ? -1 : (miniNumber1 == miniNumber2 ? 0 : 1);
		
		return result;
	}
	
	@Override
	public int compare(Object object1, Object object2)
	{
		ReaderEntry entry1 = (ReaderEntry) object1;
		ReaderEntry entry2 = (ReaderEntry) object2;
		
		return compareReaders(entry1, entry2);
	}
}
