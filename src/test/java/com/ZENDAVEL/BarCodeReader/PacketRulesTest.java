/*
 * Unit tests for the wire-format helpers in Packet and ImageBuffer, for the send callbacks of
 * DuplexUDPChannel, and for the capability helper in BarCodeReaderActivity. They run under
 * Robolectric, which gives toBitmap and setupService the Android classes they use. The packet
 * helper builds little-endian bytes in the shape the parsers read: a 12-byte header followed by
 * 32-bit words. Each test feeds hand-built bytes to one parser and checks either the decoded
 * fields or that bad input gives null or false.
 */
package com.ZENDAVEL.BarCodeReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ZENDAVEL.BarCodeReader.Activity.BarCodeReaderActivity;
import com.ZENDAVEL.BarCodeReader.imagestore.DeviceStatus;
import com.ZENDAVEL.BarCodeReader.imagestore.ImageBuffer;
import com.ZENDAVEL.BarCodeReader.imagestore.ImageHeader;
import com.ZENDAVEL.BarCodeReader.imagestore.Packet;
import com.ZENDAVEL.BarCodeReader.Service.DatagramListener;
import com.ZENDAVEL.BarCodeReader.Service.DuplexUDPChannel;
import com.ZENDAVEL.BarCodeReader.Service.DuplexUDPDatagramService;
import com.ZENDAVEL.BarCodeReader.Service.SendOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.atomic.AtomicInteger;

/** The protocol rules the jobs rest on: packet headers, status words, pages of an image, capability bits. */
@RunWith(RobolectricTestRunner.class)
public class PacketRulesTest
{
	/**
	 * Header order: key, command, a fixed 7 in the index field, the payload length in bytes, then
	 * the int 0x401. Each word keeps only its low 32 bits. For example, packet(0x52CC, 30977, 1,
	 * 2) gives 12 + 8 = 20 bytes with a length field of 8.
	 */
	private static byte[] packet(int key, int command, long... words)
	{
		ByteBuffer out = ByteBuffer.allocate(12 + words.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		out.putShort((short) key).putShort((short) command).putShort((short) 7).putShort((short) (words.length * 4)).putInt(0x401);
		for (long w : words)
			out.putInt((int) w);
		return out.array();
	}

	@Test
	public void headersNeedTheKeyAndTwelveBytes()
	{
		byte[] ok = packet(0x52CC, 30977, 1, 2);
		ImageHeader header = Packet.parseReceivedPacket(ok, ok.length, 0);
		assertEquals(30977, header.eventType);
		assertEquals(7, header.dataIndex);
		assertEquals(8, header.dataLength);
		assertEquals(0x401, header.virtual);

		byte[] wrongKey = packet(0x52CD, 30977);
		assertNull(Packet.parseReceivedPacket(wrongKey, wrongKey.length, 0));
		// Eleven bytes is one short of the header, so even a packet with the right key is
		// rejected.
		assertNull(Packet.parseReceivedPacket(ok, 11, 0));
	}

	@Test
	public void statusExtensionIsReadOnlyFromNewerFirmware()
	{
		// 111 words, so that index 106 exists. The offset of 12 passed below skips the header,
		// which puts words[i] at byte 12 + 4*i.
		long[] words = new long[111];
		words[2] = 0x64616552L; // "Read"
		words[3] = 0x31307265L; // "er01"
		// The MAC comes from word 47 and then the low two bytes of word 48, lowest byte first,
		// which gives the 00:11:22:33:44:55 asserted below.
		words[47] = 0x33221100L;
		words[48] = 0x5544L;
		words[106] = 2;
		// Word 0 decides whether the extension is read. With 0x20150301, word 106 lands in
		// administration; with 0x20141012 below, administration stays 0.
		words[0] = 0x20150301L;
		byte[] newer = packet(0x52CC, 30720, words);
		DeviceStatus status = Packet.parseReaderStatus("192.168.1.7", newer, newer.length, 12);
		assertEquals(2, status.administration);
		// The payload holds no address words, so the local IP asserted here can only come from the
		// sender string passed in.
		assertEquals("192.168.1.7", Packet.formatIpAddress(status.ethernetLocalIp));
		assertEquals("Reader01", Packet.decodeDeviceName(status.deviceName1, status.deviceName2));
		assertEquals("00:11:22:33:44:55", Packet.formatMacAddress(status.ethernetMacAddress1, status.ethernetMacAddress2));

		words[0] = 0x20141012L;
		byte[] older = packet(0x52CC, 30720, words);
		assertEquals(0, Packet.parseReaderStatus("192.168.1.7", older, older.length, 12).administration);
		// Two zero words decode to the fixed marker Error_DN rather than to an empty name.
		assertEquals("Error_DN", Packet.decodeDeviceName(0, 0));
		// The high byte 0xE9 in the lowest position comes back as é after C, a, f.
		assertEquals("Caf\u00e9", Packet.decodeDeviceName(0xE9666143L, 0));
	}

	@Test
	public void resultTextKeepsSingleBytesAroundACharsetMarker()
	{
		byte[] text = { 'A', (byte) 0xF1, 0, 0, (byte) 0xFF, 0, 0, 3, (byte) 0xFF, (byte) 0xE9 };
		// The first 72 bytes are the result's 18 fixed 4-byte words, as in DecodeResultInfo, so
		// the text starts at byte 72. Only 'A' and the final 0xE9 are expected to survive into
		// barcodeText.
		byte[] data = new byte[72 + text.length];
		System.arraycopy(text, 0, data, 72, text.length);
		assertEquals("A\u00e9", Packet.parseResultPacket(data, data.length, 0).barcodeText);
	}

	@Test
	public void imagePagesArriveInOrderAndTheImageNeedsThemAll()
	{
		ImageBuffer image = new ImageBuffer();
		image.format = ImageBuffer.FMT_IMAGE_RAW;
		image.width = 4;
		image.height = 2;
		// At 4×2 raw pixels of one byte each, the image is 8 bytes, so two 4-byte pages fill it.
		image.expectedPages = 2;
		byte[] page = packet(0x52CC, 30978, 0x80808080L);
		// The arguments are the page index, the packet, the payload length 4 and the offset 12
		// past the header. Page 1 before page 0 is refused, because pages must arrive in order.
		assertFalse(image.addImageData(1, page, 4, 12));
		assertTrue(image.addImageData(0, page, 4, 12));
		// With only one of the two pages stored, no bitmap is made yet.
		assertNull(image.toBitmap());
		assertTrue(image.addImageData(1, page, 4, 12));
		// Each raw 0x80 byte becomes the opaque gray pixel 0xFF808080. (3,1) is the last pixel, so
		// this also checks that the second page was placed.
		assertEquals(0xFF808080, image.toBitmap().getPixel(3, 1));
	}

	@Test
	public void aSentBatchIsReportedDoneOnce() throws Exception
	{
		AtomicInteger done = new AtomicInteger();
		DuplexUDPChannel channel = Robolectric.setupService(DuplexUDPDatagramService.class)
				.createChannel(InetAddress.getByName("127.0.0.1"), 3958);
		channel.start(new DatagramListener() {
			public void onSendStart(DuplexUDPChannel c, SendOptions o) {}
			public void onSendDone(DuplexUDPChannel c, SendOptions o) { done.incrementAndGet(); }
			public void onReceived(DuplexUDPChannel c, InetAddress from, byte[] data, int length) {}
		});
		channel.send(false, Packet.buildCommand(2048), InetAddress.getByName("127.0.0.1"), 3959, null);
		// Allows 600 ms for the single send to finish before closing. Exactly one onSendDone must
		// have come for it.
		Thread.sleep(600);
		channel.close();
		assertEquals(1, done.get());
	}

	@Test
	public void dhcpOffClearsOnlyTheCapabilityBit()
	{
		// 0x07 with DHCP off becomes 0x05, so only bit 0x02 is cleared.
		assertEquals(0x05, BarCodeReaderActivity.buildCapabilityValue(0x07, false));
		assertTrue(Packet.isEthernetCapable(BarCodeReaderActivity.buildCapabilityValue(0x05, true)));
		// 0x402 counts as Ethernet capable. 0x401, the header default in packet, has TCP server
		// reception off.
		assertTrue(Packet.isEthernetCapable(0x402));
		assertFalse(Packet.isTcpServerReceptionEnabled(0x401));
	}
}
