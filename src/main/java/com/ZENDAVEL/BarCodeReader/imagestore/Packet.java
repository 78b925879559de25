/*
 * Builds and parses the fixed 1412-byte packets exchanged with a barcode reader, and turns their
 * payloads into images, status records and text. Each packet built here starts with the 16-bit key
 * 0x52CC and a 16-bit command code. Data packets add a 16-bit index, a 16-bit byte count and a
 * 32-bit word, followed by 32-bit data words. All multi-byte fields are little-endian and pass
 * through the shared readUInt16/readUInt32/writeUInt16/writeUInt32 helpers. Incoming bytes go
 * through parseReceivedPacket for the 12-byte header, then through parseInfoBlock,
 * parseResultPacket or parseReaderStatus for the payload, and the remaining helpers format the
 * parsed words or test single bits in them.
 */
package com.ZENDAVEL.BarCodeReader.imagestore;

import android.graphics.Bitmap;

import com.ZENDAVEL.common.log.Logger;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;

/**
 * All members are static and every field is a final constant, so no state is shared between calls.
 */
public class Packet {

	/**
	 * Width in bytes of each 16-bit header field (key, command, index, size); the offsets in the
	 * builders and parsers advance by it.
	 */
	private final static int CMD_BYTE_LEN = 2;
	/**
	 * Width in bytes of each 32-bit field and data word.
	 */
	private final static int BYTE_PER_WORD =	4;
	/**
	 * Every built packet is allocated at this length, with unused bytes left zero. It also caps
	 * the payload: (1412 - 12) / 4 = 350 data words at most.
	 */
	public final static int PACKET_SIZE = 1412;

	//define packet command type
	public final static int PTD_LANE_BROADCAST =  0x0800;
	public final static int PTD_CONNECT =  0x0801;
	public final static int PTD_CONNECT_CHECK =  0x0803;
	public final static int PTD_FIRMWARE_DEVICE_NAME_CHANGE =  0x0201;
	public final static int PTD_FIRMWARE_STATUS_GET =  0x0204;
	public final static int PTD_FIRMWARE_SETTING_SAVE =  0x0211;
	public final static int PTD_DISCONNECT =  0x0811;
	public final static int PTD_TRIGGER =  0x0101;
	public final static int PTD_TRIGGER_MODE =  0x0102;
	public final static int PTD_IMAGE_MODE =  0x0401;
	public final static int PTD_IMAGE_FORMAT_MODE =  0x0431;
	public final static int PTD_TRANSMIT_RESEND =  0x0911;
	public final static int PTD_TRANSMIT_FINISH =  0x0910;
	public final static int PTD_TRANSMIT_IMAGE_INFO =  0x0912;
	public final static int PTD_TRANSMIT_RESULT_FINISH =  0x0913;
	public final static int PTD_COMS_EXPOSURE_AUTO =  0x0301;

	//define device command type
	public final static int DTP_BROADCAST_ACK =  0x7800;
	/**
	 * Codes in this group are named by commandTypeName alongside the ones above;
	 * parseReceivedPacket stores whatever code it reads without checking it against either group.
	 */
	public final static int DTP_CONNECT_ACK =  0x7801;
	public final static int DTP_CONNECT_DENIED =  0x7802;
	public final static int DTP_DISCONNECT_ACK =  0x7831;
	public final static int DTP_COMMAND_ACK =  0x7811;
	public final static int DTP_ALGORITHM_RESULT =  0x7611;
	public final static int DTP_IMAGE_INFO =  0x7901;
	public final static int DTP_IMAGE_DATA =  0x7902;
	public final static int DTP_IMAGE_END =  0x7903;

	/**
	 * First 16-bit value of every packet built here, and the value parseReceivedPacket requires at
	 * offset 0; it is written as byte 0xCC then byte 0x52.
	 */
	private final static short DTP_INITIAL_KEY_CODE = 0x52CC;

	/**
	 * Reads two bytes at first_byte_index as a little-endian unsigned value in 0..65535. It
	 * returns 0 when buf is null, shorter than buf_length, or the second byte would fall at or
	 * past buf_length, so a real 0 and a rejected read look the same. Each byte is masked after
	 * shifting because Java bytes are signed, and byte 0xCC alone would widen to 0xFFFFFFCC.
	 * Example: bytes 0xCC, 0x52 give 0xCC | 0x5200 = 0x52CC.
	 */
	private static int readUInt16(byte buf[], int buf_length, int first_byte_index) {
		int uint16_value = 0;

		if (buf == null || buf.length < buf_length || first_byte_index < 0 || first_byte_index + 1 >= buf_length) {
			return uint16_value;
		}
		int byte_count = 2;
		for (int i = 0; i < byte_count; ++i) {
			uint16_value |= ((buf[first_byte_index + i] << (i * 8)) & (0xFF << (i * 8)));
		}
		return uint16_value;
	}

	/**
	 * Works like readUInt16 for four bytes, returning a long so values above 0x7FFFFFFF stay
	 * positive; 0 again stands for null, too-short or out-of-range input. The cast to long before
	 * shifting keeps the top byte out of the int sign bit. Example: bytes 0x01, 0x00, 0x00, 0x80
	 * give 0x80000001 = 2147483649.
	 */
	public static long readUInt32(byte buf[], int buf_length, int first_byte_index) {
		long uint32_value = 0;

		if (buf == null || buf.length < buf_length || first_byte_index < 0 || first_byte_index + 3 >= buf_length) {
			return uint32_value;
		}
		int byte_count = 4;
		for (int i = 0; i < byte_count; ++i) {
			uint32_value |= (((long) buf[first_byte_index + i] << (i * 8)) & (0xFFL << (i * 8)));
		}

		return uint32_value;
	}

	/**
	 * Stores the low 16 bits of value at first_byte_index, low byte first, and returns false
	 * without writing when the two bytes would not fit below buf_length. Higher bits are dropped,
	 * so 0x12345 is written as 0x45, 0x23. The builders ignore the result because their offsets
	 * stay inside PACKET_SIZE once the payload size check has passed.
	 */
	private static boolean writeUInt16(byte buf[], int buf_length, int first_byte_index, int value) {
		if (buf == null || buf.length < buf_length || first_byte_index < 0 || first_byte_index + 1 >= buf_length) {
			return false;
		}

		int byte_count = 2;

		for (int i = 0; i < byte_count; ++i) {
			buf[first_byte_index + i] = (byte)((value >> (i * 8)) & 0xFF);
		}

		return true;
	}

	/**
	 * Stores the low 32 bits of value at first_byte_index, low byte first, under the same bounds
	 * rule as writeUInt16. The long parameter lets callers pass the unsigned words that readUInt32
	 * returns.
	 */
	private static boolean writeUInt32(byte buf[], int buf_length, int first_byte_index, long value) {
		if (buf == null || buf.length < buf_length || first_byte_index < 0 || first_byte_index + 3 >= buf_length) {
			return false;
		}
		int byte_count = 4;
		for (int i = 0; i < byte_count; ++i) {
			buf[first_byte_index + i] = (byte)((value >> (i * 8)) & 0xFF);
		}

		return true;
	}


	/**
	 * Returns a zero-filled PACKET_SIZE buffer holding only the key at bytes 0-1 and cmd_type at
	 * bytes 2-3. The index, size and config fields that buildDataPacket fills stay zero.
	 */
	public static byte[] buildCommand(int cmd_type) {
		byte[] pkt = new byte[PACKET_SIZE];
		int pkt_idx = 0;
		writeUInt16(pkt, pkt.length, pkt_idx, DTP_INITIAL_KEY_CODE);
		pkt_idx += CMD_BYTE_LEN;

		writeUInt16(pkt, pkt.length, pkt_idx, cmd_type);
		pkt_idx += CMD_BYTE_LEN;

		Logger.log(false, null, "send: CommandType="+commandTypeName(cmd_type));
		return pkt;
	}


	/**
	 * Lays out key (bytes 0-1), cmd_type (2-3), data_index (4-5), payload byte count (6-7) and
	 * config_id (8-11), then each data word from byte 12, all little-endian, in a PACKET_SIZE
	 * buffer. A null data array sends no words and a size of 0. The writers cut data_index to 16
	 * bits and config_id to 32 bits.
	 */
	public static byte[] buildDataPacket(int cmd_type, int data_index, long config_id, long[] data) {

		int len_data_words = (data==null) ? 0 : (data.length);

		// The header takes 12 bytes plus 4 per word. Example: 350 words give 12 + 1400 = 1412 and
		// pass; 351 words give 1416, and the method returns null instead of a packet.
		int data_payload_size = BYTE_PER_WORD + CMD_BYTE_LEN + CMD_BYTE_LEN + BYTE_PER_WORD + len_data_words*BYTE_PER_WORD;

		if (data_payload_size > PACKET_SIZE) {
			return null;
		}

		byte[] pkt = new byte[PACKET_SIZE];
		int pkt_idx = 0;
		writeUInt16(pkt, pkt.length, pkt_idx, DTP_INITIAL_KEY_CODE);
		pkt_idx += CMD_BYTE_LEN;

		writeUInt16(pkt, pkt.length, pkt_idx, cmd_type);
		pkt_idx += CMD_BYTE_LEN;

		writeUInt16(pkt, pkt.length, pkt_idx, data_index);
		pkt_idx += CMD_BYTE_LEN;

		// Data size: current data words
		writeUInt16(pkt, pkt.length, pkt_idx, len_data_words*BYTE_PER_WORD);
		pkt_idx += CMD_BYTE_LEN;

		// config_id fills the 32-bit slot that parseReceivedPacket reads back as the virtual
		// field, and the log below prints it through commandTypeName as if it were a command code.
		writeUInt32(pkt, pkt.length, pkt_idx, config_id);
		pkt_idx += BYTE_PER_WORD;

		for (int data_i=0; data_i<len_data_words; ++data_i) {
			writeUInt32(pkt, pkt.length, pkt_idx, data[data_i]);
			pkt_idx += BYTE_PER_WORD;
		}

		// DataSize here equals the byte count written into bytes 6-7; config_id is cast to int
		// only to pick a name for it.
		Logger.log(false, null, "send: CommandType="+commandTypeName(cmd_type)+", DataIndex="+data_index+", DataSize="+((data==null) ? 0 : (data.length*BYTE_PER_WORD))+", Virtual="+commandTypeName((int) config_id));
		return pkt;
	}

	/**
	 * Uses the same layout as buildDataPacket, but the payload is the words of data0, data1, data2
	 * and data3 concatenated in that order, with null arrays adding nothing; the size field and
	 * the 350-word limit apply to their total. Example: arrays of 2, 0, 3 and 1 words give a size
	 * field of 24, data0 at bytes 12 and 16, data2 at 20, 24 and 28, and data3 at 32.
	 */
	public static byte[] buildMultiDataPacket(int cmd_type, int data_index, long config_id, long[] data0, long[] data1, long[] data2, long[] data3) {

		int len_data_words0 = (data0==null) ? 0 : (data0.length);
		int len_data_words1 = (data1==null) ? 0 : (data1.length);
		int len_data_words2 = (data2==null) ? 0 : (data2.length);
		int len_data_words3 = (data3==null) ? 0 : (data3.length);
		int len_data_words  = len_data_words0 + len_data_words1 + len_data_words2 + len_data_words3;
		int data_payload_size = BYTE_PER_WORD + CMD_BYTE_LEN + CMD_BYTE_LEN + BYTE_PER_WORD + len_data_words*BYTE_PER_WORD;

		// The header takes 12 bytes plus 4 per word across all four arrays; a total over 1412
		// returns null.
		if (data_payload_size > PACKET_SIZE) {
			return null;
		}

		byte[] pkt = new byte[PACKET_SIZE];
		int pkt_idx = 0;
		writeUInt16(pkt, pkt.length, pkt_idx, DTP_INITIAL_KEY_CODE);
		pkt_idx += CMD_BYTE_LEN;

		writeUInt16(pkt, pkt.length, pkt_idx, cmd_type);
		pkt_idx += CMD_BYTE_LEN;

		writeUInt16(pkt, pkt.length, pkt_idx, data_index);
		pkt_idx += CMD_BYTE_LEN;

		// Data size
		writeUInt16(pkt, pkt.length, pkt_idx, len_data_words*BYTE_PER_WORD);
		pkt_idx += CMD_BYTE_LEN;

		writeUInt32(pkt, pkt.length, pkt_idx, config_id);
		pkt_idx += BYTE_PER_WORD;

		for (int data_i=0; data_i<len_data_words0; ++data_i) {
			writeUInt32(pkt, pkt.length, pkt_idx, data0[data_i]);
			pkt_idx += BYTE_PER_WORD;
		}
		for (int data_i=0; data_i<len_data_words1; ++data_i) {
			writeUInt32(pkt, pkt.length, pkt_idx, data1[data_i]);
			pkt_idx += BYTE_PER_WORD;
		}
		for (int data_i=0; data_i<len_data_words2; ++data_i) {
			writeUInt32(pkt, pkt.length, pkt_idx, data2[data_i]);
			pkt_idx += BYTE_PER_WORD;
		}
		for (int data_i=0; data_i<len_data_words3; ++data_i) {
			writeUInt32(pkt, pkt.length, pkt_idx, data3[data_i]);
			pkt_idx += BYTE_PER_WORD;
		}

		// The DataSize printed here counts data0 alone, so it differs from the packet's size field
		// whenever the other arrays hold words.
		Logger.log(false, null, "send: CommandType="+commandTypeName(cmd_type)+", DataIndex="+data_index+", DataSize="+((data0==null) ? 0 : (data0.length*BYTE_PER_WORD))+", Virtual="+commandTypeName((int) config_id));
		return pkt;
	}

	/**
	 * Expands one gray byte per pixel into an opaque ARGB int by copying the byte into the red,
	 * green and blue channels and setting alpha to 0xFF, so 0x80 becomes 0xFF808080. An empty
	 * array returns null, and a null array throws on the length read.
	 */
	public static int[] toArgbPixels(byte[] pixels)
	{
		int length = pixels.length;
		if (length == 0)
			return null;

		int array[] = new int[length];
		for (int i = 0; i < array.length; i++) {
			// Masking turns the signed byte into 0..255; without it 0x80 would widen to a negative
			// int whose set high bits would overwrite the other channels when shifted and ORed.
			int gray = pixels[i] & 0xFF;
			array[i] = gray | gray << 8 | gray << 16 | 0xFF000000;
		}

		return array;
	}

	/**
	 * Builds an ARGB_8888 bitmap from gray bytes in row order with a stride of width, returning
	 * null for an empty array. Bitmap.createBitmap needs at least width*height entries, so the
	 * byte count must cover the whole frame.
	 */
	public static Bitmap toBitmap(byte[] pixels, int width, int height)
	{
		int[] argb = toArgbPixels(pixels);
		if (argb == null)
			return null;

		return Bitmap.createBitmap(argb, 0, width, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Converts by printing the value in decimal and parsing it back, so values in int range come
	 * through unchanged. Anything outside it, such as the unsigned word 0xFFFFFFFF (4294967295),
	 * makes Integer.parseInt throw NumberFormatException.
	 */
	public static int longToInt(long value)
	{
		return Integer.parseInt(String.format("%d", value));
	}

	/**
	 * Reads 18 little-endian words from first_byte_index, errorCode and then word1 to word17, 72
	 * bytes in all, and treats every byte after them up to data_size as text. data_size bounds
	 * each read, so a word that does not fit below it reads as 0 instead of failing. The method
	 * returns null only when data is null or shorter than data_size.
	 */
	public static DecodeResultInfo parseResultPacket(byte[] data, int data_size, int first_byte_index)
	{
		DecodeResultInfo result = null;
		if (data == null || data.length < data_size)
			return result; 

		int packet_idx = first_byte_index;

		result = new DecodeResultInfo();
		// All 18 words are read whatever errorCode holds; nothing here stops early on a non-zero
		// code.
		result.errorCode = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word1 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word2 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word3 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word4 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word5 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word6 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word7 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word8 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word9 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word10 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word11 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word12 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word13 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word14 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word15 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word16 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		result.word17 = readUInt32(data, data_size, packet_idx);
		packet_idx += BYTE_PER_WORD;

		// the remaining bytes hold the decoded text
		int length_left = (data_size - packet_idx);
		// When data_size ends within the 72 words, extra and barcodeText are left unassigned.
		if (length_left > 0) {
			// Example: data_size 100 with first_byte_index 12 puts the end of the 72 bytes at 84,
			// so bytes 84..99 (16 bytes) are copied into extra and decoded.
			result.extra = new byte[length_left];
			System.arraycopy(data, packet_idx, result.extra, 0, length_left);

			// extra keeps the raw bytes, and barcodeText holds the ECI-aware decoding of the same
			// bytes.
			result.barcodeText = decodeEciText(result.extra);
		}

		return result;
	}

	/**
	 * Parses the 12-byte header that buildDataPacket writes: key, eventType, dataIndex and
	 * dataLength as 16-bit values, and the 32-bit virtual word. It returns null when data is null,
	 * when data is shorter than data_size, when data_size is below 12, or when the key is not
	 * 0x52CC.
	 */
	public static ImageHeader parseReceivedPacket(byte[] data, int data_size, int pkt_index)
	{
		ImageHeader header = null;

		if (data == null || data.length < data_size)
			return header; 

		// 2 + 10 = 12, the full header length.
		if (data_size < CMD_BYTE_LEN + 10) {
			return header;
		}

		// The key is read from offset 0 whatever pkt_index is, while the other fields are read
		// from pkt_index + 2 onward, so a non-zero pkt_index moves only the fields, not the key
		// check.
		int data_key = readUInt16(data, data_size, 0);
		if (data_key != DTP_INITIAL_KEY_CODE) 
			return header;

		pkt_index += CMD_BYTE_LEN;

		header = new ImageHeader();

		// With pkt_index 0, eventType comes from byte 2, dataIndex from 4, dataLength from 6 and
		// virtual from 8-11.
		header.eventType = readUInt16(data, data_size, pkt_index);
		pkt_index += CMD_BYTE_LEN;

		header.dataIndex = readUInt16(data, data_size, pkt_index);
		pkt_index += CMD_BYTE_LEN;

		header.dataLength = readUInt16(data, data_size, pkt_index);
		pkt_index += CMD_BYTE_LEN;

		header.virtual = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		Logger.log(false, null, "recv: CommandType="+commandTypeName(header.eventType)+", DataIndex="+header.dataIndex+", DataSize="+header.dataLength+", Virtual="+commandTypeName((int) header.virtual));

		return header;
	}

	/**
	 * Reads six consecutive 32-bit words from pkt_index: size, format, width, height, byteLength
	 * and expectedPages. It returns null when data is null, when data is shorter than data_size,
	 * or when the 24 bytes would pass data_size. Example: pkt_index 12 needs a data_size of at
	 * least 36.
	 */
	public static ImageBuffer parseInfoBlock(byte[] data, int data_size, int pkt_index)
	{
		ImageBuffer buff = null;
		if (data == null || data.length < data_size)
			return buff; 

		if (pkt_index + BYTE_PER_WORD * 6 > data_size) {
			return buff;
		}

		buff = new ImageBuffer();
		buff.size = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		buff.format = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		buff.width = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		buff.height = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		buff.byteLength = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		buff.expectedPages = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		return buff;
	}

	/**
	 * Reads the status words one after another from pkt_index into a new record, in the order the
	 * fields appear below. No length check is made beyond null, so any word past data_size reads
	 * as 0. The local IP word is replaced by the address parsed from in_ip, and eight further
	 * words are read only when dspVersion passes the test near the end.
	 */
	public static DeviceStatus parseReaderStatus(String in_ip, byte[] data, int data_size, int pkt_index) {

		if (data == null) {
			return null; 
		}

		DeviceStatus status = new DeviceStatus();

		// Each read advances pkt_index by 4, so inserting, removing or reordering one read shifts
		// every later field; the read order has to match the word order in the device's reply.
		status.dspVersion = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algVersion = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.deviceName1 = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.deviceName2 = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.imageMode = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.imageResize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.imageFovHorizontalStart = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.imageFovHorizontalEnd = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.imageFovVerticalStart = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.imageFovVerticalEnd = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.imageFormat = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.imageJpgQuality = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.exposureGain = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.exposureMode = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.exposureValue = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.exposureMaxvalue = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.triggerMode = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.triggerSerialTimeout = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.triggerBatchNum = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.triggerBatchOutputNum = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.triggerInterval = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.triggerDecodeTimeout = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.illumination = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.illuminationValue = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.externalLedOnoff = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.externalLedLevel = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.externalLedMode = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.aimer = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.buzzer = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algRoiHorizontalStart = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algRoiHorizontalEnd = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algRoiVerticalStart = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algRoiVerticalEnd = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algTrainModuleWidth = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algTrainType = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algTrainLength = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algTrainEnable = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algTrainAreaSize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algTrainEcLevel = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algTrainRow = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algTrainCol = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algTrainOrientation = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.algTrainDirection = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.ethernetCapability = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		// This read stays, even though its value is overwritten below, so that pkt_index steps
		// past the word and the gateway IP is taken from the next offset.
		status.ethernetLocalIp = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		// the local ip is taken from the given address string instead
		status.ethernetLocalIp = 0;
		int ip_string_index = 0;
		for (int i = 0; i < 4; ++i) {

			long ip_n4_value = 0;

			int dotIndex = in_ip.indexOf('.', ip_string_index);

			// Each of the first three parts needs a following dot, and the fourth takes the rest
			// of the string. With too few dots the loop stops early and the missing higher bytes
			// stay 0. A non-numeric part makes Integer.parseInt throw, and a null in_ip throws on
			// indexOf.
			if (dotIndex != -1) {
				String new_str = in_ip.substring(ip_string_index, dotIndex);
				ip_n4_value = Integer.parseInt(new_str);
			} else if (i+1 == 4) {
				String new_str = in_ip.substring(ip_string_index);
				ip_n4_value = Integer.parseInt(new_str);
			} else {
				break;
			}

			// The mask keeps each part within its own byte, so a part of 256 or more loses its
			// higher bits instead of spilling into the next byte; 300 contributes 300 & 0xFF = 44.
			status.ethernetLocalIp |= ip_n4_value << (i * 8)  & (0xFFL << (i * 8)); 

			// After the fourth part, taken without a dot, dotIndex is -1 and this sets the index
			// to 0, but the loop ends there, so the value goes unused.
			ip_string_index = dotIndex + 1; // skip ".", so move to next shift value
		}

		status.ethernetGatewayIp = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.ethernetLocalmaskIp = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.ethernetMacAddress1 = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.ethernetMacAddress2 = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.ethernetServerIp = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.ethernetDnsServer = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeDecodeNum = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeTypeEnable = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeSymbologyCapability = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeC128AnySize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeC128MinSize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeC128MaxSize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeI25CheckCharacter = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeI25TransmitCheckCharacter = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeI25AnySize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeI25MinSize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeI25MaxSize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeC39CheckCharacter = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeC39TransmitCheckCharacter = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeC39FullAscii = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeC39AnySize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeC39MinSize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeC39MaxSize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeC93AnySize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeC93MinSize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeC93MaxSize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeUpceanExpanded = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeUpceanSupplemental = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeUpceanDeleteLeadingZero = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeUpceanAllowEan8Supplementals = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeUpceanUpce1 = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeEanuccDataTransmissionMode = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeEanuccCcC = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeCodabarCheckCharacter = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeCodabarTransmitCheckCharacter = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeCodabarAnySize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeCodabarMinSize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeCodabarMaxSize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeMsiCheckCharacter = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeMsiTransmitCheckCharacter = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeMsiAnySize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeMsiMinSize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeMsiMaxSize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodePharmacodeAnySize = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodePharmacodeSizeMin = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodePharmacodeSizeMax = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodePharmacodeOrientation = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodePharmacodeHDirection = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodePharmacodeVDirection = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeDataMatrixIdMaxQuick = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeDataMatrixIdMaxUsageType = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeDataMatrixQuickUsageType = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeDataMatrixExtremePrintGrowth = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeQrCodeModel = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.barcodeQrCodeMicro = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.reserved0 = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.passwordEnable = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		status.passwordModifyFlag = readUInt32(data, data_size, pkt_index);
		pkt_index += BYTE_PER_WORD;

		// newer firmware versions send additional fields
		String strDspVersion = String.format("%08X", status.dspVersion);
		// The hex digits of dspVersion are read as a decimal number: 0x20141013 becomes "20141013"
		// and then 20141013, which passes the test below. A version word containing any of A-F
		// makes Integer.parseInt throw NumberFormatException.
		int iDspVersion = Integer.parseInt(strDspVersion);
		// The eight extra words are read only when the value is above 20141012. Otherwise this
		// method leaves those fields unassigned and does not advance pkt_index past them.
		if ( iDspVersion > 20141012 )
		{
			status.tcpServerReception = readUInt32(data, data_size, pkt_index);
			pkt_index += BYTE_PER_WORD;

			status.hidPrefixWords = readUInt32(data, data_size, pkt_index);
			pkt_index += BYTE_PER_WORD;

			status.hidSuffixWords = readUInt32(data, data_size, pkt_index);
			pkt_index += BYTE_PER_WORD;

			status.administration = readUInt32(data, data_size, pkt_index);
			pkt_index += BYTE_PER_WORD;

			status.triggerExternalSwitch = readUInt32(data, data_size, pkt_index);
			pkt_index += BYTE_PER_WORD;

			status.model = readUInt32(data, data_size, pkt_index);
			pkt_index += BYTE_PER_WORD;

			status.reserved3 = readUInt32(data, data_size, pkt_index);
			pkt_index += BYTE_PER_WORD;

			status.reserved4 = readUInt32(data, data_size, pkt_index);
			pkt_index += BYTE_PER_WORD;
		}

		return status;
	}

	public static String formatIpAddress(long n4_address) {
		String sIp = String.format("%d.%d.%d.%d", 
				(n4_address)       & 0xFF, 
				(n4_address >>  8) & 0xFF,
				(n4_address >> 16) & 0xFF,
				(n4_address >> 24) & 0xFF);

		return sIp;
	}

	/**
	 * Joins six bytes as uppercase hex pairs: all four of n4_address1, low byte first, then the
	 * two low bytes of n4_address2. Example: 0x33221100 and 0x5544 give "00:11:22:33:44:55". The
	 * top two bytes of n4_address2 are not shown.
	 */
	public static String formatMacAddress(long n4_address1, long n4_address2) {

		String sMacAddr = String.format("%02X:%02X:%02X:%02X:%02X:%02X",
				(n4_address1)       & 0xFF, 
				(n4_address1 >>  8) & 0xFF,
				(n4_address1 >> 16) & 0xFF,
				(n4_address1 >> 24) & 0xFF,
				(n4_address2)       & 0xFF,
				(n4_address2 >>  8) & 0xFF);

		return sMacAddr;
	}

	/**
	 * Returns the decimal value of byte 0, the lowest byte; formatByte1 to formatByte3 return
	 * bytes 1 to 3 the same way, so 0x0A01A8C0 gives "192", "168", "1" and "10".
	 */
	public static String formatByte0(long n4_address1) {

		String sByteString = String.format("%d",
				(n4_address1)       & 0xFF);
		
		return sByteString;
	}

	public static String formatByte1(long n4_address1) {

		String sByteString = String.format("%d",
				(n4_address1 >>  8) & 0xFF);

		return sByteString;
	}

	public static String formatByte2(long n4_address1) {

		String sByteString = String.format("%d",
				(n4_address1 >> 16) & 0xFF);

		return sByteString;
	}

	public static String formatByte3(long n4_address1) {

		String sByteString = String.format("%d",
				(n4_address1 >> 24) & 0xFF);

		return sByteString;
	}

	/**
	 * Plain decimal text, so an unsigned word such as 0xFFFFFFFF prints as 4294967295 rather than
	 * -1.
	 */
	public static String formatDecimal(long n4_value) {

		String sDec = String.format("%d", n4_value);

		return sDec;
	}

	/**
	 * Builds a name of up to eight characters from the bytes of device_name1 and then
	 * device_name2, low byte first, taking each byte as the char with that code. A byte is
	 * appended while it or any byte above it in the same word is non-zero. So trailing zero bytes
	 * end each word, but a zero byte between non-zero ones becomes a NUL character. Example:
	 * 0x00004241 and 0 give "AB".
	 */
	public static String decodeDeviceName(long device_name1, long device_name2) {

		String sDeviceName;

		// A zero first word yields "Error_DN" in place of its characters, and the bytes of
		// device_name2 are still appended after it.
		if( device_name1 == 0 ) 
			sDeviceName = "Error_DN"; 
		else
			sDeviceName = String.format("%c",  (char)((device_name1      ) & 0xFF));

		// The shifted value keeps all higher bytes, so this test is true when byte 1, 2 or 3 is
		// non-zero, not only byte 1.
		if ((device_name1 >>  8) != 0) {

			String sTemp = String.format("%c",  (char)((device_name1 >>  8) & 0xFF));
			sDeviceName = sDeviceName + sTemp;
		}
		if ((device_name1 >> 16) != 0){

			String sTemp = String.format("%c",  (char)((device_name1 >> 16) & 0xFF));
			sDeviceName = sDeviceName + sTemp;
		}
		if ((device_name1 >> 24) != 0){

			String sTemp = String.format("%c",  (char)((device_name1 >> 24) & 0xFF));
			sDeviceName = sDeviceName + sTemp;
		}

		// device_name2
		if ((device_name2      ) != 0){

			String sTemp = String.format("%c",  (char)((device_name2      ) & 0xFF));
			sDeviceName = sDeviceName + sTemp;

		}
		if ((device_name2 >>  8) != 0){

			String sTemp = String.format("%c",  (char)((device_name2 >>  8) & 0xFF));
			sDeviceName = sDeviceName + sTemp;
		}
		if ((device_name2 >> 16) != 0){

			String sTemp = String.format("%c",  (char)((device_name2 >> 16) & 0xFF));
			sDeviceName = sDeviceName + sTemp;
		}
		if ((device_name2 >> 24) != 0){

			String sTemp = String.format("%c",  (char)((device_name2 >> 24) & 0xFF));
			sDeviceName = sDeviceName + sTemp;
		}

		return sDeviceName;
	}

	/**
	 * Writes each status field to the log as a hex word, plus the name from decodeDeviceName,
	 * between a header and a footer line, all with isGlobal true. A null status logs nothing. The
	 * fields after passwordModifyFlag are logged even when parseReaderStatus skipped reading them.
	 */
	public static void logReaderStatus(String tag, DeviceStatus status) {
		if (status == null) {
			return;
		}

		boolean isGlobal = true;
		String caller = null;

		Logger.log(isGlobal, caller, "========= "+tag+" [ReaderStatus] =========");

		String sByte;

		//dsp_version
		sByte = String.format("dsp_version=0x%08X", status.dspVersion);
		Logger.log(isGlobal, caller, sByte);

		//alg_version
		sByte = String.format("alg_version=0x%08X", status.algVersion);
		Logger.log(isGlobal, caller, sByte);

		//device_name1
		sByte = String.format("device_name1=0x%08X", status.deviceName1);
		Logger.log(isGlobal, caller, sByte);

		//device_name2
		sByte= String.format("device_name2=0x%08X", status.deviceName2);
		Logger.log(isGlobal, caller, sByte);

		// DeviceName(device_name1,device_name2)
		String sDeviceName = decodeDeviceName(status.deviceName1, status.deviceName2);

		sByte= "DeviceName(device_name1 + device_name2)=" + sDeviceName;
		Logger.log(isGlobal, caller, sByte);

		//image_mode
		sByte = String.format("image_mode=0x%08X", status.imageMode);
		Logger.log(isGlobal, caller, sByte);

		//image_resize
		sByte= String.format("image_resize=0x%08X", status.imageResize);
		Logger.log(isGlobal, caller, sByte);

		//image_fov_horizontal_start
		sByte= String.format("image_fov_horizontal_start=0x%08X", status.imageFovHorizontalStart);
		Logger.log(isGlobal, caller, sByte);

		//image_fov_horizontal_end
		sByte= String.format("image_fov_horizontal_end=0x%08X", status.imageFovHorizontalEnd);
		Logger.log(isGlobal, caller, sByte);

		//image_fov_vertical_start
		sByte= String.format("image_fov_vertical_start=0x%08X", status.imageFovVerticalStart);
		Logger.log(isGlobal, caller, sByte);

		//image_fov_vertical_end
		sByte= String.format("image_fov_vertical_end=0x%08X", status.imageFovVerticalEnd);
		Logger.log(isGlobal, caller, sByte);

		//image_format
		sByte= String.format("image_format=0x%08X", status.imageFormat);
		Logger.log(isGlobal, caller, sByte);

		//image_jpg_quality
		sByte= String.format("image_jpg_quality=0x%08X", status.imageJpgQuality);
		Logger.log(isGlobal, caller, sByte);

		//exposure_gain
		sByte= String.format("exposure_gain=0x%08X", status.exposureGain);
		Logger.log(isGlobal, caller, sByte);

		//exposure_mode
		sByte= String.format("exposure_mode=0x%08X", status.exposureMode);
		Logger.log(isGlobal, caller, sByte);

		//exposure_value
		sByte= String.format("exposure_value=0x%08X", status.exposureValue);
		Logger.log(isGlobal, caller, sByte);

		//exposure_maxvalue
		sByte=  String.format("exposure_maxvalue=0x%08X", status.exposureMaxvalue);
		Logger.log(isGlobal, caller, sByte);

		//trigger_mode
		sByte=  String.format("trigger_mode=0x%08X", status.triggerMode);
		Logger.log(isGlobal, caller, sByte);

		//trigger_serial_timeout
		sByte=  String.format("trigger_serial_timeout=0x%08X", status.triggerSerialTimeout);
		Logger.log(isGlobal, caller, sByte);

		//trigger_batch_num
		sByte=  String.format("trigger_batch_num=0x%08X", status.triggerBatchNum);
		Logger.log(isGlobal, caller, sByte);

		//trigger_batch_output_num
		sByte=  String.format("trigger_batch_output_num=0x%08X", status.triggerBatchOutputNum);
		Logger.log(isGlobal, caller, sByte);

		//trigger_interval
		sByte=  String.format("trigger_interval=0x%08X", status.triggerInterval);
		Logger.log(isGlobal, caller, sByte);

		//trigger_decode_timeout
		sByte=  String.format("trigger_decode_timeout=0x%08X", status.triggerDecodeTimeout);
		Logger.log(isGlobal, caller, sByte);

		//illumination
		sByte=  String.format("illumination=0x%08X", status.illumination);
		Logger.log(isGlobal, caller, sByte);

		//illumination_value
		sByte=  String.format("illumination_value=0x%08X", status.illuminationValue);
		Logger.log(isGlobal, caller, sByte);

		//external_led_onoff
		sByte=  String.format("external_led_onoff=0x%08X", status.externalLedOnoff);
		Logger.log(isGlobal, caller, sByte);

		//external_led_level
		sByte=  String.format("external_led_level=0x%08X", status.externalLedLevel);
		Logger.log(isGlobal, caller, sByte);

		//external_led_mode
		sByte=  String.format("external_led_mode=0x%08X", status.externalLedMode);
		Logger.log(isGlobal, caller, sByte);

		//aimer
		sByte=  String.format("aimer=0x%08X", status.aimer);
		Logger.log(isGlobal, caller, sByte);

		//Buzzer
		sByte=  String.format("Buzzer=0x%08X", status.buzzer);
		Logger.log(isGlobal, caller, sByte);

		//alg_roi_horizontal_start
		sByte=  String.format("alg_roi_horizontal_start=0x%08X", status.algRoiHorizontalStart);
		Logger.log(isGlobal, caller, sByte);

		//alg_roi_horizontal_end
		sByte=  String.format("alg_roi_horizontal_end=0x%08X", status.algRoiHorizontalEnd);
		Logger.log(isGlobal, caller, sByte);

		//alg_roi_vertical_start
		sByte=  String.format("alg_roi_vertical_start=0x%08X", status.algRoiVerticalStart);
		Logger.log(isGlobal, caller, sByte);

		//alg_roi_vertical_end
		sByte=  String.format("alg_roi_vertical_end=0x%08X", status.algRoiVerticalEnd);
		Logger.log(isGlobal, caller, sByte);

		//alg_Train_Module_Width
		sByte=  String.format("alg_Train_Module_Width=0x%08X", status.algTrainModuleWidth);
		Logger.log(isGlobal, caller, sByte);

		//alg_Train_Type
		sByte=  String.format("alg_Train_Type=0x%08X", status.algTrainType);
		Logger.log(isGlobal, caller, sByte);

		//alg_Train_Length
		sByte=  String.format("alg_Train_Length=0x%08X", status.algTrainLength);
		Logger.log(isGlobal, caller, sByte);

		//alg_Train_Enable
		sByte=  String.format("alg_Train_Enable=0x%08X", status.algTrainEnable);
		Logger.log(isGlobal, caller, sByte);

		//alg_Train_Area_Size
		sByte=  String.format("alg_Train_Area_Size=0x%08X", status.algTrainAreaSize);
		Logger.log(isGlobal, caller, sByte);

		//alg_Train_ECLevel
		sByte=  String.format("alg_Train_ECLevel=0x%08X", status.algTrainEcLevel);
		Logger.log(isGlobal, caller, sByte);

		//alg_Train_Row
		sByte=  String.format("alg_Train_Row=0x%08X", status.algTrainRow);
		Logger.log(isGlobal, caller, sByte);

		//alg_Train_Col
		sByte=  String.format("alg_Train_Col=0x%08X", status.algTrainCol);
		Logger.log(isGlobal, caller, sByte);

		//alg_Train_Orientation
		sByte=  String.format("alg_Train_Orientation=0x%08X", status.algTrainOrientation);
		Logger.log(isGlobal, caller, sByte);

		//alg_Train_Direction
		sByte=  String.format("alg_Train_Direction=0x%08X", status.algTrainDirection);
		Logger.log(isGlobal, caller, sByte);

		//ethernet_capability
		sByte=  String.format("ethernet_capability=0x%08X", status.ethernetCapability);
		Logger.log(isGlobal, caller, sByte);

		//ethernet_local_ip
		sByte=  String.format("ethernet_local_ip=0x%08X", status.ethernetLocalIp);
		Logger.log(isGlobal, caller, sByte);

		//ethernet_gateway_ip
		sByte=  String.format("ethernet_gateway_ip=0x%08X", status.ethernetGatewayIp);
		Logger.log(isGlobal, caller, sByte);

		//ethernet_localmask_ip
		sByte=  String.format("ethernet_localmask_ip=0x%08X", status.ethernetLocalmaskIp);
		Logger.log(isGlobal, caller, sByte);

		//ethernet_mac_address1
		sByte=  String.format("ethernet_mac_address1=0x%08X", status.ethernetMacAddress1);
		Logger.log(isGlobal, caller, sByte);

		//ethernet_mac_address2
		sByte=  String.format("ethernet_mac_address2=0x%08X", status.ethernetMacAddress2);
		Logger.log(isGlobal, caller, sByte);

		//ethernet_server_ip
		sByte=  String.format("ethernet_server_ip=0x%08X", status.ethernetServerIp);
		Logger.log(isGlobal, caller, sByte);

		//ethernet_dns_server
		sByte=  String.format("ethernet_dns_server=0x%08X", status.ethernetDnsServer);
		Logger.log(isGlobal, caller, sByte);

		//barcode_decode_num
		sByte=  String.format("barcode_decode_num=0x%08X", status.barcodeDecodeNum);
		Logger.log(isGlobal, caller, sByte);

		//barcode_type_enable
		sByte=  String.format("barcode_type_enable=0x%08X", status.barcodeTypeEnable);
		Logger.log(isGlobal, caller, sByte);

		//barcode_symbology_capability
		sByte=  String.format("barcode_symbology_capability=0x%08X", status.barcodeSymbologyCapability);
		Logger.log(isGlobal, caller, sByte);

		//barcode_c128_any_size
		sByte=  String.format("barcode_c128_any_size=0x%08X", status.barcodeC128AnySize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_c128_min_size
		sByte=  String.format("barcode_c128_min_size=0x%08X", status.barcodeC128MinSize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_c128_max_size
		sByte=  String.format("barcode_c128_max_size=0x%08X", status.barcodeC128MaxSize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_i25_check_character
		sByte=  String.format("barcode_i25_check_character=0x%08X", status.barcodeI25CheckCharacter);
		Logger.log(isGlobal, caller, sByte);

		//barcode_i25_transmit_check_character
		sByte=  String.format("barcode_i25_transmit_check_character=0x%08X", status.barcodeI25TransmitCheckCharacter);
		Logger.log(isGlobal, caller, sByte);

		//barcode_i25_any_size
		sByte=  String.format("barcode_i25_any_size=0x%08X", status.barcodeI25AnySize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_i25_min_size
		sByte=  String.format("barcode_i25_min_size=0x%08X", status.barcodeI25MinSize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_i25_max_size
		sByte=  String.format("barcode_i25_max_size=0x%08X", status.barcodeI25MaxSize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_c39_check_character
		sByte=  String.format("barcode_c39_check_character=0x%08X", status.barcodeC39CheckCharacter);
		Logger.log(isGlobal, caller, sByte);

		//barcode_c39_transmit_check_character
		sByte=  String.format("barcode_c39_transmit_check_character=0x%08X", status.barcodeC39TransmitCheckCharacter);
		Logger.log(isGlobal, caller, sByte);

		//barcode_c39_full_ascii
		sByte=  String.format("barcode_c39_full_ascii=0x%08X", status.barcodeC39FullAscii);
		Logger.log(isGlobal, caller, sByte);

		//barcode_c39_any_size
		sByte=  String.format("barcode_c39_any_size=0x%08X", status.barcodeC39AnySize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_c39_min_size
		sByte=  String.format("barcode_c39_min_size=0x%08X", status.barcodeC39MinSize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_c39_max_size
		sByte=  String.format("barcode_c39_max_size=0x%08X", status.barcodeC39MaxSize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_c93_any_size
		sByte=  String.format("barcode_c93_any_size=0x%08X", status.barcodeC93AnySize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_c93_min_size
		sByte=  String.format("barcode_c93_min_size=0x%08X", status.barcodeC93MinSize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_c93_max_size
		sByte=  String.format("barcode_c93_max_size=0x%08X", status.barcodeC93MaxSize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_upcean_expanded
		sByte=  String.format("barcode_upcean_expanded=0x%08X", status.barcodeUpceanExpanded);
		Logger.log(isGlobal, caller, sByte);

		//barcode_upcean_supplemental
		sByte=  String.format("barcode_upcean_supplemental=0x%08X", status.barcodeUpceanSupplemental);
		Logger.log(isGlobal, caller, sByte);

		//barcode_upcean_delete_leading_zero
		sByte=  String.format("barcode_upcean_delete_leading_zero=0x%08X", status.barcodeUpceanDeleteLeadingZero);
		Logger.log(isGlobal, caller, sByte);

		//barcode_upcean_allow_ean8_supplementals
		sByte=  String.format("barcode_upcean_allow_ean8_supplementals=0x%08X", status.barcodeUpceanAllowEan8Supplementals);
		Logger.log(isGlobal, caller, sByte);

		//barcode_upcean_upce1
		sByte=  String.format("barcode_upcean_upce1=0x%08X", status.barcodeUpceanUpce1);
		Logger.log(isGlobal, caller, sByte);

		//barcode_eanucc_data_transmission_mode
		sByte=  String.format("barcode_eanucc_data_transmission_mode=0x%08X", status.barcodeEanuccDataTransmissionMode);
		Logger.log(isGlobal, caller, sByte);

		//barcode_eanucc_cc_c
		sByte=  String.format("barcode_eanucc_cc_c=0x%08X", status.barcodeEanuccCcC);
		Logger.log(isGlobal, caller, sByte);

		//barcode_codabar_check_character
		sByte=  String.format("barcode_codabar_check_character=0x%08X", status.barcodeCodabarCheckCharacter);
		Logger.log(isGlobal, caller, sByte);

		//barcode_codabar_transmit_check_character
		sByte=  String.format("barcode_codabar_transmit_check_character=0x%08X", status.barcodeCodabarTransmitCheckCharacter);
		Logger.log(isGlobal, caller, sByte);

		//barcode_codabar_any_size
		sByte=  String.format("barcode_codabar_any_size=0x%08X", status.barcodeCodabarAnySize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_codabar_min_size
		sByte=  String.format("barcode_codabar_min_size=0x%08X", status.barcodeCodabarMinSize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_codabar_max_size
		sByte=  String.format("barcode_codabar_max_size=0x%08X", status.barcodeCodabarMaxSize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_msi_check_character
		sByte=  String.format("barcode_msi_check_character=0x%08X", status.barcodeMsiCheckCharacter);
		Logger.log(isGlobal, caller, sByte);

		//barcode_msi_transmit_check_character
		sByte=  String.format("barcode_msi_transmit_check_character=0x%08X", status.barcodeMsiTransmitCheckCharacter);
		Logger.log(isGlobal, caller, sByte);

		//barcode_msi_any_size
		sByte=  String.format("barcode_msi_any_size=0x%08X", status.barcodeMsiAnySize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_msi_min_size
		sByte=  String.format("barcode_msi_min_size=0x%08X", status.barcodeMsiMinSize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_msi_max_size
		sByte=  String.format("barcode_msi_max_size=0x%08X", status.barcodeMsiMaxSize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_pharmacode_any_size
		sByte=  String.format("barcode_pharmacode_any_size=0x%08X", status.barcodePharmacodeAnySize);
		Logger.log(isGlobal, caller, sByte);

		//barcode_pharmacode_size_min
		sByte=  String.format("barcode_pharmacode_size_min=0x%08X", status.barcodePharmacodeSizeMin);
		Logger.log(isGlobal, caller, sByte);

		//barcode_pharmacode_size_max
		sByte=  String.format("barcode_pharmacode_size_max=0x%08X", status.barcodePharmacodeSizeMax);
		Logger.log(isGlobal, caller, sByte);

		//barcode_pharmacode_orientation
		sByte=  String.format("barcode_pharmacode_orientation=0x%08X", status.barcodePharmacodeOrientation);
		Logger.log(isGlobal, caller, sByte);

		//barcode_pharmacode_h_direction
		sByte=  String.format("barcode_pharmacode_h_direction=0x%08X", status.barcodePharmacodeHDirection);
		Logger.log(isGlobal, caller, sByte);

		//barcode_pharmacode_v_direction
		sByte=  String.format("barcode_pharmacode_v_direction=0x%08X", status.barcodePharmacodeVDirection);
		Logger.log(isGlobal, caller, sByte);

		//barcode_data_matrix_id_max_quick
		sByte=  String.format("barcode_data_matrix_id_max_quick=0x%08X", status.barcodeDataMatrixIdMaxQuick);
		Logger.log(isGlobal, caller, sByte);

		//barcode_data_matrix_id_max_usage_type
		sByte=  String.format("barcode_data_matrix_id_max_usage_type=0x%08X", status.barcodeDataMatrixIdMaxUsageType);
		Logger.log(isGlobal, caller, sByte);

		//barcode_data_matrix_quick_usage_type
		sByte=  String.format("barcode_data_matrix_quick_usage_type=0x%08X", status.barcodeDataMatrixQuickUsageType);
		Logger.log(isGlobal, caller, sByte);

		//barcode_data_matrix_extreme_print_growth
		sByte=  String.format("barcode_data_matrix_extreme_print_growth=0x%08X", status.barcodeDataMatrixExtremePrintGrowth);
		Logger.log(isGlobal, caller, sByte);

		//barcode_qr_code_model
		sByte=  String.format("barcode_qr_code_model=0x%08X", status.barcodeQrCodeModel);
		Logger.log(isGlobal, caller, sByte);

		//barcode_qr_code_micro
		sByte=  String.format("barcode_qr_code_micro=0x%08X", status.barcodeQrCodeMicro);
		Logger.log(isGlobal, caller, sByte);

		//reserved0
		sByte=  String.format("reserved0=0x%08X", status.reserved0);
		Logger.log(isGlobal, caller, sByte);

		//password_enable
		sByte=  String.format("password_enable=0x%08X", status.passwordEnable);
		Logger.log(isGlobal, caller, sByte);

		//password_modify_flag
		sByte=  String.format("password_modify_flag=0x%08X", status.passwordModifyFlag);
		Logger.log(isGlobal, caller, sByte);

		//tcp_server_reception
		sByte=  String.format("tcp_server_reception=0x%08X", status.tcpServerReception);
		Logger.log(isGlobal, caller, sByte);

		//HID_prefix_words
		sByte=  String.format("HID_prefix_words=0x%08X", status.hidPrefixWords);
		Logger.log(isGlobal, caller, sByte);

		//HID_suffix_words
		sByte=  String.format("HID_suffix_words=0x%08X", status.hidSuffixWords);
		Logger.log(isGlobal, caller, sByte);

		//administration
		sByte=  String.format("administration=0x%08X", status.administration);
		Logger.log(isGlobal, caller, sByte);

		//trigger_external_switch
		sByte=  String.format("trigger_external_switch=0x%08X", status.triggerExternalSwitch);
		Logger.log(isGlobal, caller, sByte);

		//model
		sByte=  String.format("model=0x%08X", status.model);
		Logger.log(isGlobal, caller, sByte);

		//reserved3
		sByte=  String.format("reserved3=0x%08X", status.reserved3);
		Logger.log(isGlobal, caller, sByte);

		//reserved4
		sByte=  String.format("reserved4=0x%08X", status.reserved4);
		Logger.log(isGlobal, caller, sByte);

		Logger.log(isGlobal, caller, "================================");
	}

	/**
	 * The image mode word as the value image_mode_values_array holds and 1025 sends back (0 barcode
	 * and image, 1 image only).
	 */
	public static int getImageModeState(long image_mode_value) {
		// The value passes through longToInt, so a word above the int range throws
		// NumberFormatException rather than wrapping.
		return longToInt(image_mode_value);
	}

	/**
	 * Tests bit 1 of the word by formatting it as 8 hex digits, turning that into a binary string
	 * of at least 8 digits, and reading the second-to-last digit. Example: 0x00000002 gives
	 * "00000010", digit '1', so true; 0x00000001 gives "00000001", digit '0', so false. The two
	 * log calls do not affect the result.
	 */
	public static boolean isEthernetCapable(long ethernet_capability_value) {

		Logger.log(false, null, "getEnternetCapabilityState = " + String.format("0x%08X", ethernet_capability_value));
		Logger.log(false, null, "getEnternetCapabilityState HexToBinary = " + hexToBinary( String.format("%08X", ethernet_capability_value)));

		String sEthernetCapabilityState = hexToBinary( String.format("%08X", ethernet_capability_value) );
		// The substring cannot go out of range, because hexToBinary never returns fewer than 8
		// characters.
		int iEthernetCapabilityState = Integer.parseInt( sEthernetCapabilityState.substring(sEthernetCapabilityState.length() - 2, sEthernetCapabilityState.length() - 1) );

		boolean isEthernetCapable = false;
		if ( iEthernetCapabilityState == 1)
			isEthernetCapable = true;

		return isEthernetCapable;
	}

	/**
	 * Tests bit 0, the last binary digit, and returns true when it is 0: values 0 and 2 give true,
	 * 1 and 3 give false. Unlike isEthernetCapable, it logs with isGlobal true.
	 */
	public static boolean isTcpServerReceptionEnabled(long tcp_server_reception_value) {

		Logger.log(true, null, "getTcpServerReceptionStateToSS = " + String.format("0x%08X", tcp_server_reception_value));
		Logger.log(true, null, "getTcpServerReceptionStateToSS HexToBinary = " + hexToBinary( String.format("%08X", tcp_server_reception_value)));

		String sStateToSS = hexToBinary( String.format("%08X", tcp_server_reception_value) );
		int iStateToSS = Integer.parseInt( sStateToSS.substring(sStateToSS.length()-1, sStateToSS.length()) );

		boolean isStateToSS = false;
		if ( iStateToSS == 0)
			isStateToSS = true;

		return isStateToSS;
	}

	/**
	 * Returns true when bit 1 is 0, the opposite of isEthernetCapable on the same word: 0x00000001
	 * gives true, 0x00000003 gives false.
	 */
	public static boolean isCapabilityBitClear(long capability_value) {

		String sBinaryNumber = hexToBinary( String.format("%08X", capability_value) );
		int iState_N1 = Integer.parseInt( sBinaryNumber.substring(sBinaryNumber.length()-2, sBinaryNumber.length()-1) );

		boolean isStateZero = false;

		if ( iState_N1 == 0)
			isStateZero = true;

		return isStateZero;
	}

	/**
	 * BigInteger(hex, 16) throws NumberFormatException on text that is not hexadecimal. A value of
	 * 0 comes out as "00000000". Values needing more than eight binary digits are returned at full
	 * length with no leading zeros, so "00000100" becomes "100000000".
	 */
	public static String hexToBinary(String hex) {
		// The binary digits are zero-padded to at least 8 characters without parsing them as a
		// number; for example "00000002" becomes "00000010".
		final String binary = new BigInteger(hex, 16).toString(2);
		return binary.length() >= 8 ? binary : String.format("%8s", binary).replace(' ', '0');
	}

	/**
	 * Maps a command code to its constant's name for log lines, and falls back to at least four
	 * hex digits, such as "0x1234", for codes not listed. The same function names sent codes,
	 * received codes and the 32-bit virtual word cast to int.
	 */
	private static String commandTypeName(int type)
	{
		String name = null;
		switch (type)
		{
		case Packet.PTD_LANE_BROADCAST: name="PTD_LANE_BROADCAST"; break;
		case Packet.PTD_CONNECT: name="PTD_CONNECT"; break;
		case Packet.PTD_CONNECT_CHECK: name="PTD_CONNECT_CHECK"; break;
		case Packet.PTD_FIRMWARE_DEVICE_NAME_CHANGE: name="PTD_FIRMWARE_DEVICE_NAME_CHANGE"; break;
		case Packet.PTD_FIRMWARE_STATUS_GET: name="PTD_FIRMWARE_STATUS_GET"; break;
		case Packet.PTD_FIRMWARE_SETTING_SAVE: name="PTD_FIRMWARE_SETTING_SAVE"; break;
		case Packet.PTD_DISCONNECT: name="PTD_DISCONNECT"; break;
		case Packet.PTD_TRIGGER: name="PTD_TRIGGER"; break;
		case Packet.PTD_TRIGGER_MODE: name="PTD_TRIGGER_MODE"; break;
		case Packet.PTD_IMAGE_MODE: name="PTD_IMAGE_MODE"; break;
		case Packet.PTD_TRANSMIT_RESEND: name="PTD_TRANSMIT_RESEND"; break;
		case Packet.PTD_TRANSMIT_FINISH: name="PTD_TRANSMIT_FINISH"; break;
		case Packet.PTD_TRANSMIT_IMAGE_INFO: name="PTD_TRANSMIT_IMAGE_INFO"; break;
		case Packet.PTD_TRANSMIT_RESULT_FINISH: name="PTD_TRANSMIT_RESULT_FINISH"; break;
		case Packet.PTD_COMS_EXPOSURE_AUTO: name="PTD_COMS_EXPOSURE_AUTO"; break;
		case Packet.PTD_IMAGE_FORMAT_MODE: name="PTD_IMAGE_FORMAT_MODE"; break;

		case Packet.DTP_BROADCAST_ACK: name="DTP_BROADCAST_ACK"; break;
		case Packet.DTP_CONNECT_ACK: name="DTP_CONNECT_ACK"; break;
		case Packet.DTP_CONNECT_DENIED: name="DTP_CONNECT_DENIED"; break;
		case Packet.DTP_DISCONNECT_ACK: name="DTP_DISCONNECT_ACK"; break;
		case Packet.DTP_COMMAND_ACK: name="DTP_COMMAND_ACK"; break;
		case Packet.DTP_ALGORITHM_RESULT: name="DTP_ALGORITHM_RESULT"; break;
		case Packet.DTP_IMAGE_INFO: name="DTP_IMAGE_INFO"; break;
		case Packet.DTP_IMAGE_DATA: name="DTP_IMAGE_DATA"; break;
		case Packet.DTP_IMAGE_END: name="DTP_IMAGE_END"; break;
		default: 
			name = String.format("0x%04X", type);
			break;
		}
		return name;
	}

	// Decodes text that may contain 8-byte ECI markers switching the charset
	private static String decodeEciText(byte[] bytesText) {
		String text = null;
		if (bytesText != null)
		{
			// Arrays under 7 bytes cannot hold a marker and are decoded whole as UTF-8. A 7-byte
			// array gets the same result through the tail step below, because the scan loop then
			// does not run.
			if (bytesText.length < 7)
			{
				try {
					text = new String(bytesText, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return text;
			}

			String extra = null;
			String charsetName = "UTF-8";
			int arrayLength = bytesText.length;
			int idx = 0;
			int idx_left = 0;

			text = "";

			// i stops at length - 8 so that all eight marker bytes, i to i+7, lie inside the
			// array.
			for (int i=0; i<=arrayLength-8; ++i)
			{
				if (bytesText[i] == (byte)0xF1 && bytesText[i+1] == (byte)0x00)
				{
					if (bytesText[i+2] == (byte)0x00 || bytesText[i+2] == (byte)0x01)
					{
						if (bytesText[i+3] == (byte)0xFF && bytesText[i+7] == (byte)0xFF)
						{
							// A third byte of 0x01 does not change how the bytes are split; it
							// only adds the " ( unknown ECI )" suffix once at the end, however
							// many such markers appear.
							if (bytesText[i+2] == (byte)0x01)
							{
								extra = " ( unknown ECI )";
							}
						}
						else
							continue;
					}
					else
						continue;
				}
				else
					continue;

				// idx is the last byte before the marker. When a marker starts at byte 0 or
				// directly follows the previous one, idx is below idx_left and nothing is
				// appended.
				idx = i - 1;
				if (idx_left <= idx)
				{
					try {
						// If the charset name is unsupported, this segment is dropped after the
						// stack trace is printed, and the scan goes on.
						String str = new String(bytesText, idx_left, idx-idx_left+1, charsetName);
						text = text + str;
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}

				// Codes not listed, including 0, 1 and 2, fall back to UTF-8, and the choice holds
				// until the next marker.
				switch(bytesText[i+6])
				{
				case 3:		charsetName = "ISO-8859-1";break;
				case 4:		charsetName = "ISO-8859-2";break;
				case 5:		charsetName = "ISO-8859-3";break;
				case 6:		charsetName = "ISO-8859-4";break;
				case 7:		charsetName = "ISO-8859-5";break;
				case 8:		charsetName = "ISO-8859-6";break;
				case 9:		charsetName = "ISO-8859-7";break;
				case 10:	charsetName = "ISO-8859-8";break;
				case 11:	charsetName = "ISO-8859-9";break;
				case 12:	charsetName = "ISO-8859-10";break;
				case 13:	charsetName = "ISO-8859-11";break;
				case 15:	charsetName = "ISO-8859-13";break;
				case 16:	charsetName = "ISO-8859-14";break;
				case 17:	charsetName = "ISO-8859-15";break;
				case 18:	charsetName = "ISO-8859-16";break;
				case 20:	charsetName = "SHIFT_JIS";break;
				case 21:	charsetName = "CP1250";break;
				case 22:	charsetName = "CP1251";break;
				case 23:	charsetName = "CP1252";break;
				case 24:	charsetName = "CP1256";break;
				case 25:	charsetName = "UCS-2";break;
				case 28:	charsetName = "BIG5";break;
				case 29:	charsetName = "GBK";break;
				case 30:	charsetName = "EUC-KR";break;
				default:	charsetName = "UTF-8";break;
				}

				// Text resumes after the 8-byte marker; setting i to i + 7 lets the loop's ++i
				// continue at i + 8 so marker bytes are not scanned again. Example: "AB", a marker
				// with code 3, then "C" yields "AB" decoded as UTF-8 followed by "C" decoded as
				// ISO-8859-1.
				idx_left = i + 8;
				i = i + 7;
			}

			// The tail after the last marker, or the whole array when there is no marker, is
			// appended when any bytes remain.
			if(idx_left < arrayLength)
			{
				try {
					Logger.log(true, null, "charsetName=" + charsetName);
					// The tail uses whatever charset the last marker chose, or UTF-8 when no
					// marker was found, and that name is logged each time a tail remains.
					String str2 = new String(bytesText, idx_left, arrayLength-idx_left, charsetName);
					text = text + str2;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

			if (extra!=null)
			{
				// The suffix comes after all decoded text, including the tail.
				text = text + extra;
			}

		}
		return text;
	}
}
