package com.ZENDAVEL.BarCodeReader.imagestore;

/**
 * Plain holder for image size, depth and timestamp. The caller fills in every field.
 */
public class ImageHeader
{
	public int width;
	public int height;
	public int depth;
	public long timestamp;
}
