/*
 * Stand-in for the network barcode reader, a device this machine lacks. It binds a UDP socket on
 * the loopback address it is given and answers the reader's protocol as the app reads it: every
 * reply is built from the request and this stand-in's current state, with its own encoder. It
 * also hears discovery sent to the loopback broadcast address 127.255.255.255, so that several
 * stand-ins answer one refresh. Its image is a generated grey test pattern, and its "decode"
 * reports the barcode text it was given.
 */
package reader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

public class StandInReader implements AutoCloseable
{
	// status word positions, in the order the app's parser reads them (111 words)
	public static final int DSP_VERSION = 0, NAME1 = 2, NAME2 = 3, IMAGE_MODE = 4, IMAGE_FORMAT = 10, GAIN = 12,
			EXPOSURE = 14, DECODE_TIMEOUT = 21, ILLUMINATION = 23, CAPABILITY = 43, LOCAL_IP = 44,
			MAC1 = 47, MAC2 = 48, SERVER_IP = 49, SERVER_PORT = 50,
			TCP_SERVER = 103, ADMINISTRATION = 106, STATUS_WORDS = 111;
	static final int PAGE_BYTES = 1400;

	public final int width = 64;
	public final int height = 48;

	/** Error code 2049 is refused with (1 busy, 3 already connected, 5 unknown); 0 accepts. */
	public volatile int refuseCode = 0;
	/** When set, a connect without this password is refused (4 without one, 2 with a wrong one). */
	public volatile String password = null;
	/** The text a decode reports; null reports "not decoded". */
	public volatile String barcode = "STAND-IN-0123456789";
	/** Decodes and trainings time out. */
	public volatile boolean timeout = false;
	/** Never answers; only records what it is sent. */
	public volatile boolean silent = false;

	/** Every command received, as {command, virtual, word0, word1}. */
	public final List<long[]> received = new ArrayList<>();

	private final long[] status = new long[STATUS_WORDS];
	private final DatagramSocket socket;
	private final DatagramSocket broadcastSocket;
	private final Thread thread;
	private final Thread broadcastThread;
	private boolean training = false;
	private byte[] image = null;
	private SocketAddress imagePeer = null;

	public StandInReader(String address, int port, String name, String mac, int administration) throws IOException
	{
		InetAddress inet = InetAddress.getByName(address);
		socket = new DatagramSocket(new InetSocketAddress(inet, port));
		byte[] ip = inet.getAddress();
		byte[] macBytes = new byte[6];
		String[] macParts = mac.split(":");
		for (int i = 0; i < 6; i++)
			macBytes[i] = (byte) Integer.parseInt(macParts[i], 16);
		status[DSP_VERSION] = 0x20150301L;
		setName(name);
		status[IMAGE_MODE] = 0;
		status[IMAGE_FORMAT] = 0;
		status[GAIN] = 32;
		status[EXPOSURE] = 500;
		status[DECODE_TIMEOUT] = 1000;
		status[ILLUMINATION] = 100;
		status[CAPABILITY] = 0x05;
		status[LOCAL_IP] = word(ip, 0);
		status[SERVER_IP] = word(new byte[] { 10, 0, 0, 5 }, 0);
		status[SERVER_PORT] = 9000;
		status[MAC1] = word(macBytes, 0);
		status[MAC2] = (macBytes[4] & 0xFF) | (macBytes[5] & 0xFF) << 8;
		status[ADMINISTRATION] = administration;
		broadcastSocket = new DatagramSocket(null);
		broadcastSocket.setReuseAddress(true);
		broadcastSocket.bind(new InetSocketAddress(InetAddress.getByName("127.255.255.255"), port));
		thread = serve(socket, address);
		broadcastThread = serve(broadcastSocket, address + " broadcast");
	}

	public synchronized long status(int word)
	{
		return status[word];
	}

	/** The commands received so far with this command code, oldest first. */
	public List<long[]> received(int command)
	{
		List<long[]> list = new ArrayList<>();
		synchronized (received) {
			for (long[] r : received)
				if (r[0] == command)
					list.add(r);
		}
		return list;
	}

	@Override
	public void close()
	{
		socket.close();
		broadcastSocket.close();
		try {
			thread.join(2000);
			broadcastThread.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void setName(String name)
	{
		byte[] b = java.util.Arrays.copyOf(name.getBytes(StandardCharsets.UTF_8), 8);
		status[NAME1] = word(b, 0);
		status[NAME2] = word(b, 4);
	}

	private static long word(byte[] b, int at)
	{
		return ByteBuffer.wrap(b, at, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
	}

	private Thread serve(DatagramSocket from, String name)
	{
		Thread t = new Thread(() -> {
			byte[] buffer = new byte[2048];
			while (!from.isClosed()) {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				try {
					from.receive(packet);
					handle(packet);
				} catch (IOException e) {
					return;
				}
			}
		}, "stand-in reader " + name);
		t.setDaemon(true);
		t.start();
		return t;
	}

	private synchronized void handle(DatagramPacket packet) throws IOException
	{
		ByteBuffer in = ByteBuffer.wrap(packet.getData(), 0, packet.getLength()).order(ByteOrder.LITTLE_ENDIAN);
		if (packet.getLength() < 12 || (in.getShort(0) & 0xFFFF) != 0x52CC)
			return;
		int command = in.getShort(2) & 0xFFFF;
		int size = in.getShort(6) & 0xFFFF;
		long virtual = in.getInt(8) & 0xFFFFFFFFL;
		long word0 = size >= 4 ? in.getInt(12) & 0xFFFFFFFFL : 0;
		long word1 = size >= 8 ? in.getInt(16) & 0xFFFFFFFFL : 0;
		long word2 = size >= 12 ? in.getInt(20) & 0xFFFFFFFFL : 0;
		synchronized (received) {
			received.add(new long[] { command, virtual, word0, word1 });
		}
		if (silent)
			return;
		SocketAddress peer = packet.getSocketAddress();
		switch (command) {
		case 2048: // discovery
			send(peer, 30720, 0, 0, statusBytes());
			break;
		case 2049: // connect: password, 1, password given, 0
			int error = refuseCode;
			if (error == 0 && password != null)
				error = word2 == 0 ? 4 : (Long.parseLong(password) == word0 ? 0 : 2);
			if (error != 0)
				send(peer, 30722, 0, 0, words(error));
			else
				send(peer, 30721, 0, 0, statusBytes());
			break;
		case 2051: // probe
			send(peer, 30721, 0, 0, statusBytes());
			break;
		case 2065: // disconnect
			send(peer, 30769, 0, 0, new byte[0]);
			break;
		case 516: // status
			send(peer, 29188, 0, 0, statusBytes());
			break;
		default:
			apply(command, word0, word1);
			// Every command not listed, known or not, is acknowledged with 30737 and its virtual
			// word echoed; apply ignores unknown codes, so nothing here rejects them.
			send(peer, 30737, 0, virtual, new byte[0]);
			afterAck(peer, command, word0);
			break;
		}
	}

	/** Commands that change a status word. */
	private void apply(int command, long word0, long word1)
	{
		switch (command) {
		case 513: status[NAME1] = word0; status[NAME2] = word1; break;
		case 770: status[EXPOSURE] = word0; break;
		case 772: status[GAIN] = word0; break;
		case 1282: status[ILLUMINATION] = word0; break;
		case 261: status[DECODE_TIMEOUT] = word0; break;
		case 2082: status[CAPABILITY] = word0; break;
		case 2083: status[SERVER_IP] = word0; status[SERVER_PORT] = word1; break;
		case 2085: status[TCP_SERVER] = word0; break;
		case 1025: status[IMAGE_MODE] = word0; break;
		case 1073: status[IMAGE_FORMAT] = word0; break;
		case 2561: training = word0 == 1; break;
		default: break;
		}
	}

	/** What a command starts once it is acknowledged. */
	private void afterAck(SocketAddress peer, int command, long word0) throws IOException
	{
		switch (command) {
		case 257: // shot
			if (word0 == 1) {
				image = encodeImage((int) status[IMAGE_FORMAT]);
				imagePeer = peer;
				// The size and page count come from the fixed 64x48 generated image: raw format
				// gives 3072 bytes, and (3072 + 1399) / 1400 = 3 pages.
				send(peer, 30977, 0, 0, words(image.length, status[IMAGE_FORMAT], width, height, image.length,
						(image.length + PAGE_BYTES - 1) / PAGE_BYTES));
			}
			break;
		case 2322: // send the pages
			sendPages(0);
			break;
		case 2321: // resend from a page
			sendPages((int) word0);
			break;
		case 2320: // image received: the decode or training result follows
			if (training) {
				training = false;
				if (timeout)
					send(peer, 31234, 0, 0, new byte[0]);
				else
					send(peer, 31233, 0, 0, result());
			} else if (status[IMAGE_MODE] == 0) {
				send(peer, 30225, 0, 0, result());
			}
			break;
		case 288: // auto detect
			if (word0 == 1)
				send(peer, 31042, 0, 0, words(1));
			break;
		default:
			break;
		}
	}

	private void sendPages(int from) throws IOException
	{
		if (image == null)
			return;
		int pages = (image.length + PAGE_BYTES - 1) / PAGE_BYTES;
		for (int page = from; page < pages; page++) {
			int start = page * PAGE_BYTES;
			int end = Math.min(image.length, start + PAGE_BYTES);
			send(imagePeer, 30978, page, 0, java.util.Arrays.copyOfRange(image, start, end));
		}
		send(imagePeer, 30979, 0, 0, new byte[0]);
	}

	/** 18 words, word0 the error code, then the text bytes (none when not decoded). */
	private byte[] result()
	{
		String text = timeout ? null : barcode;
		byte[] textBytes = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
		ByteBuffer out = ByteBuffer.allocate(72 + textBytes.length).order(ByteOrder.LITTLE_ENDIAN);
		// Only the error word and the text from byte 72 on carry data; the other 17 result words
		// are always zero here.
		out.putInt(timeout ? 0xFFFFFFFF : (text == null ? 1 : 0));
		out.position(72);
		out.put(textBytes);
		return out.array();
	}

	/** A grey gradient test image in the format 1073 set: 0 raw 8-bit grey, 1 BMP, 2 JPEG. */
	private byte[] encodeImage(int format) throws IOException
	{
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
		byte[] raw = new byte[width * height];
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				raw[y * width + x] = (byte) ((x * 4 + y) & 0xFF);
		if (format == 0)
			return raw;
		img.getRaster().setDataElements(0, 0, width, height, raw);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, format == 1 ? "bmp" : "jpeg", out);
		return out.toByteArray();
	}

	private byte[] statusBytes()
	{
		return words(status);
	}

	private static byte[] words(long... values)
	{
		ByteBuffer out = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (long v : values)
			out.putInt((int) v);
		return out.array();
	}

	private void send(SocketAddress peer, int command, int index, long virtual, byte[] payload) throws IOException
	{
		ByteBuffer out = ByteBuffer.allocate(12 + payload.length).order(ByteOrder.LITTLE_ENDIAN);
		out.putShort((short) 0x52CC).putShort((short) command).putShort((short) index)
				.putShort((short) payload.length).putInt((int) virtual).put(payload);
		socket.send(new DatagramPacket(out.array(), out.capacity(), peer));
	}
}
