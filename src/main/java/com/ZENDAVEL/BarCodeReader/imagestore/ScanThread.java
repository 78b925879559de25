/*
 * Background scan that builds the store's initial file list. It makes sure the directory exists,
 * lists the bmp and jpg entries, drops directories, records each file's modification time once,
 * and sorts the files oldest first. It then publishes the list and the time map to the owner and
 * reports ACT_SCAN_COMPLETE.
 */
package com.ZENDAVEL.BarCodeReader.imagestore;

import com.ZENDAVEL.BarCodeReader.Service.AbortableThread;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class ScanThread extends AbortableThread
{
	final ImageStore owner;
	
	ScanThread(ImageStore store)
	{
		owner = store;
	}
	
	@Override
	public void onAbort(){}
	@Override
	public void beforeWait(){}
	@Override
	public void afterWait(){}
	@Override
	public void onUserAbort(){}
	
	@Override
	public void run()
	{
		super.run();
		File dir = new File(owner.directory);
		// Creates the directory so that both the listing and later saves have a target; it has no
		// effect if the directory already exists.
		dir.mkdirs();
		
		List exts = new ArrayList();
		exts.add("bmp");
		exts.add("jpg");
		
		File files[] = dir.listFiles(new ExtensionFilter(this, exts));
		List newFiles = new ArrayList();
		Map newFileTimes = new HashMap();
		
		
		if (files != null && files.length > 0)
		{	// filter out directories
			for (int i = 0; i < files.length; ++i) {
				if (!files[i].isDirectory()) {
					newFiles.add(files[i]);
				}
			}
			// retrieve and map the modification time of each contained file
			Iterator itFile = newFiles.iterator();
			while (itFile.hasNext())
			{
				File file = (File)itFile.next();
				// Each time is read once here, so the sort compares fixed values even if a file
				// changes meanwhile.
				newFileTimes.put(file, Long.valueOf(file.lastModified()));
			}
			// finally sort the pictures by modification time in ascending order
			if (newFiles.size() > 0) {
				Collections.sort(newFiles, new FileTimeComparator(this, newFileTimes));
			}
		}
		// New collections are assigned even when nothing was found or listFiles returned null, so
		// the owner gets empty lists rather than stale ones.
		owner.files = newFiles;
		owner.fileTimes = newFileTimes;
		
		if (owner.listener != null) {
			owner.listener.onStoreChanged(StoreListener.ACT_SCAN_COMPLETE);
		}
	}
}
