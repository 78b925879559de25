/*
 * Collects an image that arrives as numbered pages into one byte stream, then decodes it into a
 * Bitmap once every expected page is present. The caller sets format, width, height, expectedPages
 * and byteLength, then feeds the pages in order through addImageData.
 */
package com.ZENDAVEL.BarCodeReader.imagestore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ZENDAVEL.common.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageBuffer
{
	public final static int FMT_IMAGE_RAW = 0;
	public final static int FMT_IMAGE_BMP = 1;
	public final static int FMT_IMAGE_JPEG = 2;
	
	public long format;
	public long size;
	public long width;
	public long height;
	
	public long pageIndex = 0;
	public long expectedPages;
	public long byteLength;
	
	public ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	
	public void close()
	{
		if (buffer != null) {
			try {
				buffer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Accepts only the page whose number equals pageIndex, so pages that are out of order or
	 * repeated are logged and rejected with nothing written. It copies actualSize bytes starting
	 * just after the header, e.g. headerSize 8 and actualSize 100 append packet[8..107].
	 */
	public boolean addImageData(int pageNumber, byte[] packet, int actualSize, int headerSize)
	{
		boolean added = false;
		
		if (pageIndex != pageNumber) {
			Logger.log(
				false, 
				null, 
				"!!!!! addImagePackageData: PageIndex="+pageIndex+
				", pageNum="+pageNumber
			);
			return false;
		}
		
		try {
			buffer.write(packet, headerSize, actualSize);
			++pageIndex;
			added = true;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
		return added;
	}
	
	
	public byte[] toByteArray() {
		return buffer.toByteArray();
	}
	

	public Bitmap toBitmap()
	{
		Bitmap bitmap = null;
		// Returns null while pages are still missing, i.e. until pageIndex has reached
		// expectedPages.
		if (expectedPages != pageIndex || buffer == null) {
			return null;
		}
		// BMP and JPEG are decoded by BitmapFactory over byteLength bytes, and RAW pixels go to
		// Packet.toBitmap with the width and height; any other format returns null.
		switch ((int)format) {
			case FMT_IMAGE_BMP:
			case FMT_IMAGE_JPEG:
				try {
					bitmap = BitmapFactory.decodeByteArray(buffer.toByteArray(), 0, (int)byteLength);
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				break;
			case FMT_IMAGE_RAW:
				try {
					bitmap = Packet.toBitmap(buffer.toByteArray(), (int)width, (int)height);
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				break;
		}
		return bitmap;
	}
}
