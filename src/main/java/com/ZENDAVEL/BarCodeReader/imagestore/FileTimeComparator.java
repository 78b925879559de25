/*
 * Orders files by their modification times as looked up in a map built beforehand, not by reading
 * the disk during the sort, so each compared file needs an entry in that map.
 */
package com.ZENDAVEL.BarCodeReader.imagestore;

import java.io.File;
import java.util.Comparator;
import java.util.Map;

class FileTimeComparator implements Comparator
{
	final ScanThread scanner;
	private final Map timestamps;
	
	FileTimeComparator(ScanThread scanThread, Map ts)
	{
		scanner = scanThread;
		timestamps = ts;
	}
	
	public int compareModified(File src, File dst)
	{
		Long stime = (Long)timestamps.get(src);
		Long dtime = (Long)timestamps.get(dst);
		return stime.compareTo(dtime);
	}
	
	@Override
	public int compare(Object obj, Object obj1)
	{
		return compareModified((File)obj, (File)obj1);
	}
}
