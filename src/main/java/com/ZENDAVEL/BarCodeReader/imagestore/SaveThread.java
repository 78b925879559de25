/*
 * Writes one image byte array to a new file in the store's directory and then registers it with
 * the store. The file name is the optional prefix plus an underscore, a timestamp and an extension
 * chosen from the format.
 */
package com.ZENDAVEL.BarCodeReader.imagestore;

import com.ZENDAVEL.BarCodeReader.Service.AbortableThread;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

class SaveThread extends AbortableThread
{
	final ImageStore owner;
	
	private int format = ImageBuffer.FMT_IMAGE_JPEG;
	private byte[] data = null;
	
	public SaveThread(ImageStore store, int format, byte[] imgData)
	{
		owner = store;
		this.format = format;
		data = imgData;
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
		String ext = "";
		String prefixTok = "";
		// The pattern adds milliseconds after the date and seconds, e.g. prefix "scan" gives
		// "scan_<date>_<time>_<ms>.jpg".
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss_S");
		String timeTok = dateFormat.format(new Date());
		
		// Only BMP gets "bmp"; JPEG, RAW and any other format are saved as "jpg".
		switch (format) {			
			case ImageBuffer.FMT_IMAGE_BMP: ext = "bmp"; break;
			default: ext = "jpg";
		}
		
		if (owner.prefix != null) {
			prefixTok = owner.prefix + "_";
		}
		
		String fileName = prefixTok + timeTok + "." + ext;
		
		try
		{
			File saveFile = new File(owner.directory, fileName);
			FileOutputStream fos = new FileOutputStream(saveFile);
			// The finally block closes the stream even if the write throws, and registerFile runs
			// only after a complete write, so a failed save is never tracked or counted toward the
			// limit.
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
			owner.registerFile(saveFile); // track the file and drop the oldest ones
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
