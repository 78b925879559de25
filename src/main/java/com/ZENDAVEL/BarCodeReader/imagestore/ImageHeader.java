package com.ZENDAVEL.BarCodeReader.imagestore;

/**
 * Header of one received packet as Packet.parseReceivedPacket fills it: the command or event
 * type, the data index, the payload size and the virtual word.
 */
public class ImageHeader
{
	public int eventType;
	public int dataIndex;
	public int dataLength;
	public long virtual;
}
