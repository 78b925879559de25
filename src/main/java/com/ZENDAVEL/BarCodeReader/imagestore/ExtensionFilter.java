/*
 * Accepts a file name that ends with a dot followed by any listed extension, e.g. "a.jpg" with
 * ["bmp","jpg"]. The check is case-sensitive, and a null or empty list accepts nothing.
 */
package com.ZENDAVEL.BarCodeReader.imagestore;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

class ExtensionFilter implements FilenameFilter
{
	final ScanThread owner;
	private String suffix;
	private List extensions;
	
	public ExtensionFilter(ScanThread scanThread, List exts)
	{
		owner = scanThread;
		suffix = null;
		extensions = exts;
	}
	
	/**
	 * Returns on the first matching extension.
	 */
	@Override
	public boolean accept(File dir, String name)
	{
		boolean accepted = false;
		if (suffix != null) {
			accepted = name.endsWith(suffix);
		} else {
			if (extensions != null && extensions.size() > 0)
			{
				int extCount = extensions.size();
				for (int i = 0; i < extCount; i++)
				{
					if (name.endsWith("." + extensions.get(i)))
						return true;	
				}				
			} else {
				return accepted;				
			}
		}
		return accepted;
	}
}
