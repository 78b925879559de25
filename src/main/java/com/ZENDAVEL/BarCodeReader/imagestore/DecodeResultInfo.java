/*
 * A plain data holder with no behaviour: every field is public and mutable and nothing is set on
 * construction. A fresh instance therefore has errorCode and all words at 0, and both extra and
 * barcodeText null, until a parser fills them.
 */
package com.ZENDAVEL.BarCodeReader.imagestore;

/**
 * One algorithm or training result as Packet.parseResultPacket fills it: 18 words (the first is
 * the error code), then the text bytes and their decoded text, both null when nothing was decoded.
 */
public class DecodeResultInfo
{
	public long errorCode;
	public long word1;
	public long word2;
	public long word3;
	public long word4;
	public long word5;
	public long word6;
	public long word7;
	public long word8;
	public long word9;
	public long word10;
	public long word11;
	public long word12;
	public long word13;
	public long word14;
	public long word15;
	public long word16;
	public long word17;
	public byte[] extra;
	public String barcodeText;
}
