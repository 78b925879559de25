/*
 * Keeps a bounded, oldest-first list of saved image files in a picture directory. The constructor
 * picks the directory and starts a daemon ScanThread, which loads the existing images sorted by
 * modification time into files and fileTimes. Each saveImage call starts a SaveThread that writes
 * one file and calls registerFile, and registerFile deletes the oldest files beyond maxFiles. The
 * listener hears about scan completion, additions and removals, and close() stops the scan before
 * asking the media scanner to index the files.
 */
package com.ZENDAVEL.BarCodeReader.imagestore;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ImageStore
{
	private Context context = null;
	String prefix = null;

	private int maxFiles = 0;
	StoreListener listener = null;
	
	String directory = null;
	private ScanThread scanner = null;
	
	List files = null;
	Map fileTimes = null;
	
	public ImageStore(Context context, String prefix, int maxImageCount, int type, StoreListener listener)
	{
		this.context = context;
		this.prefix = prefix;
		this.maxFiles = maxImageCount;
		this.listener = listener;
	
		// Type 1 selects the external SD card path only while storage reports as mounted.
		if (type == 1) { // external SD card
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				this.directory = "/storage/extSdCard/Pictures/barcode";			
			}
		} else {
			File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
			this.directory = directory.getAbsolutePath()+"/"+"barcode";		
		}
		
		// scan the already stored images in the background
		scanner = new ScanThread(this);
		scanner.setDaemon(true);
		scanner.start();
	}

	/**
	 * Synchronized so that concurrent SaveThreads do not interleave list updates. The new file
	 * goes at the end as the newest, and trimming removes from index 0, the oldest, because the
	 * scan sorts in ascending order. Example: with maxFiles 3 and three files tracked, a fourth
	 * file deletes files.get(0) and reports one removal.
	 */
	synchronized final void registerFile(File file)
	{
		files.add(file);
		fileTimes.put(file, Long.valueOf(file.lastModified()));
		if (listener != null) {
			listener.onStoreChanged(StoreListener.ACT_FILE_ADDED);
		}
		while (files.size() > maxFiles)
		{
			File first = (File)files.get(0);
			fileTimes.remove(first);
			files.remove(0);
			first.delete();
			
			if (listener != null) {
				listener.onStoreChanged(StoreListener.ACT_FILE_REMOVED);
			}
		}
	}
	
	/**
	 * Stops the scan and waits for it, then announces the stored pictures.
	 */
	public void close()
	{
		scanner.abortAndWait();
		notifyMediaScanner();
	}
	
	/**
	 * Passes the absolute path of every tracked file, with no MIME types or completion callback.
	 */
	public void notifyMediaScanner()
	{
		// Asks the media scanner to index the stored images
		String[] paths = new String[files.size()];
		for (int i = 0; i < paths.length; ++i) {
			paths[i] = ((File)files.get(i)).getAbsolutePath();
		}
		MediaScannerConnection.scanFile(context, paths, null, null);
	}
	
	/**
	 * Null data is ignored; each save runs on its own thread, so saves can finish, and be
	 * registered, in any order.
	 */
	public void saveImage(int imgType, byte[] imgData)
	{
		if (imgData != null) {
			SaveThread saver = new SaveThread(this, imgType, imgData);
			saver.start();
		}
	}
}
