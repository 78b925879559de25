/*
 * Robolectric tests that drive the reader screen end to end. connect creates a StandInReader,
 * opens the list and lets AndroidHost tap its first row and start the screen the list requests.
 * Every press is then judged by the commands the reader records and by what the screen shows.
 * reader.received holds one long[] per command, with element 0 the command and element 2 the value
 * the tests check. Order checks compare positions in that shared list. All waits go through
 * pumpUntil with a timeout, because images, results and replies arrive asynchronously.
 */
package com.ZENDAVEL.BarCodeReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.ZENDAVEL.BarCodeReader.Activity.BarCodeReaderProfileListActivity;
import com.ZENDAVEL.BarCodeReader.Service.DatagramListener;
import com.ZENDAVEL.BarCodeReader.imagestore.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import host.AndroidHost;
import reader.StandInReader;

/** The reader screen, opened by the list's connect, working the stand-in reader. */
@RunWith(RobolectricTestRunner.class)
public class ReaderScreenTest
{
	private final AndroidHost host = new AndroidHost();
	private StandInReader reader;
	private Activity list;
	private Activity screen;

	@Before
	public void setUp() throws Exception
	{
		host.wifi(true);
		host.registerService();
	}

	@After
	public void tearDown()
	{
		host.closeAll();
		// Every test calls connect first, and connect sets reader.
		reader.close();
	}

	/** Finds the stand-in on the list, taps its row and starts the screen the list asks for. */
	private void connect(int administration) throws Exception
	{
		reader = new StandInReader(AndroidHost.READER, 3956, "Reader01", "00:11:22:33:44:55", administration);
		list = host.start(new Intent(RuntimeEnvironment.getApplication(), BarCodeReaderProfileListActivity.class));
		screen = host.connectFirstRow(list);
	}

	/** The same, then waits for the first live image. */
	private void connectLive() throws Exception
	{
		connect(0);
		assertTrue(host.pumpUntil(() -> liveImage() != null, 8000));
	}

	private Bitmap liveImage()
	{
		Drawable drawable = ((ImageView) screen.findViewById(R.id.IDIV_BARCODE_IMAGE)).getDrawable();
		// Gives null until the image view holds a bitmap, which is what the live waits poll for.
		return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
	}

	private int icon(int id)
	{
		// Reads back the drawable resource an icon was made from, to check button states.
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void click(int id)
	{
		screen.findViewById(id).performClick();
		// A short 50 ms pump, so work the click started can run before the test looks.
		host.pumpUntil(() -> false, 50);
	}

	private Dialog serverDialog()
	{
		// Picks the showing dialog that contains the first switch, since other dialogs may have
		// been shown earlier.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog.findViewById(R.id.IDSW_INPUT_0) != null)
				return dialog;
		return null;
	}

	private ListView history()
	{
		return (ListView) screen.findViewById(R.id.IDLV_BARCODE_RESULT);
	}

	private String historyText(int position, int textId)
	{
		View row = history().getAdapter().getView(position, null, history());
		return ((TextView) row.findViewById(textId)).getText().toString();
	}

	private boolean waitFor(int command, int count)
	{
		return host.pumpUntil(() -> reader.received(command).size() >= count, 8000);
	}

	private int indexOf(int command, int from)
	{
		List<long[]> all;
		// Copied under the same lock as received, so the scan works on a snapshot while commands
		// keep arriving.
		synchronized (reader.received) {
			all = new java.util.ArrayList<>(reader.received);
		}
		// Gives -1 when the command does not occur from index from onward. Callers chain the calls
		// to find later occurrences.
		for (int i = from; i < all.size(); i++)
			if (all.get(i)[0] == command)
				return i;
		return -1;
	}

	@Test
	public void liveImageShowsAndTheLiveButtonStopsIt() throws Exception
	{
		connect(0);
		// Connecting sends 769, 1073 and 1809. 1073 goes out with value 2, and by the time the
		// image shows, 1025 has gone out with value 1.
		assertTrue(waitFor(769, 1) && waitFor(1073, 1) && waitFor(1809, 1));
		assertEquals(2, reader.received(1073).get(0)[2]);
		assertTrue(host.pumpUntil(() -> liveImage() != null, 8000));
		// The bitmap has the reader's own width and height.
		assertEquals(reader.width, liveImage().getWidth());
		assertEquals(reader.height, liveImage().getHeight());
		assertEquals(1, reader.received(1025).get(0)[2]);

		click(R.id.IDIV_LIVE);
		// Stopping live sends 276 with value 1 and swaps the live and decode-once icons.
		assertTrue(host.pumpUntil(() -> reader.received(276).stream().anyMatch(r -> r[2] == 1), 3000));
		assertEquals(R.drawable.btn_live, icon(R.id.IDIV_LIVE));
		assertEquals(R.drawable.btn_footer_decode_once_n_1008, icon(R.id.IDIV_DECODE_ONCE));
	}

	@Test
	public void decodeOnceAddsTheResultOrTheFailure() throws Exception
	{
		connectLive();
		click(R.id.IDIV_DECODE_ONCE);
		assertTrue(host.pumpUntil(() -> history().getCount() == 1, 8000));
		assertEquals(reader.barcode, historyText(0, android.R.id.text1));
		assertFalse(historyText(0, android.R.id.text2).isEmpty());
		// Two more 257 sends pass after the result while the history keeps one row, so decode once
		// does not repeat.
		int shots = reader.received(257).size();
		assertTrue(waitFor(257, shots + 2));
		assertEquals(1, history().getCount());

		// A null barcode gives a FailToDecode row. With timeout set, the newest row becomes
		// FailToDecodeTimedOut.
		reader.barcode = null;
		click(R.id.IDIV_DECODE_ONCE);
		assertTrue(host.pumpUntil(() -> history().getCount() >= 2, 8000));
		assertEquals(screen.getString(R.string.FailToDecode), historyText(1, android.R.id.text1));
		reader.timeout = true;
		assertTrue(host.pumpUntil(() -> historyText(history().getCount() - 1, android.R.id.text1)
				.equals(screen.getString(R.string.FailToDecodeTimedOut)), 8000));
	}

	@Test
	public void resultsBehindAnotherPacketInOneDatagramAreRead() throws Exception
	{
		connectLive();
		click(R.id.IDIV_DECODE_ONCE);
		// Waits for 1025 with value 0, then hands a built datagram straight to onReceived.
		assertTrue(host.pumpUntil(() -> reader.received(1025).stream().anyMatch(r -> r[2] == 0), 5000));
		byte[] text = "BUNDLED".getBytes(StandardCharsets.UTF_8);
		// Three packets back to back: a header with no payload, a result of 72 zero bytes plus the
		// text, and a packet with a 4-byte payload. That totals 12 + 12 + 72 + 7 + 16 = 119 bytes.
		ByteBuffer datagram = ByteBuffer.allocate(12 + 12 + 72 + text.length + 16).order(ByteOrder.LITTLE_ENDIAN);
		datagram.putShort((short) 0x52CC).putShort((short) 30737).putShort((short) 0).putShort((short) 0).putInt(288);
		datagram.putShort((short) 0x52CC).putShort((short) 30225).putShort((short) 0).putShort((short) (72 + text.length)).putInt(0);
		// Skips the 72 bytes, leaving them zero as the result's fixed words.
		datagram.position(datagram.position() + 72).put(text);
		datagram.putShort((short) 0x52CC).putShort((short) 31042).putShort((short) 0).putShort((short) 4).putInt(0).putInt(1);
		((DatagramListener) screen).onReceived(null, InetAddress.getByName(AndroidHost.READER), datagram.array(), datagram.capacity());
		assertTrue(host.pumpUntil(() -> history().getCount() >= 1, 3000));
		// The text from the middle packet and the SuccToAutoDetect toast show the parser read all
		// three packets.
		assertEquals("BUNDLED", historyText(0, android.R.id.text1));
		assertEquals(screen.getString(R.string.SuccToAutoDetect), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void serialDecodeRepeatsUntilPressedAgain() throws Exception
	{
		connectLive();
		click(R.id.IDIV_DECODE_SERIAL);
		// While serial decoding runs, the button shows the stop icon.
		assertEquals(R.drawable.btn_footer_stop_decode_serial, icon(R.id.IDIV_DECODE_SERIAL));
		assertTrue(host.pumpUntil(() -> history().getCount() >= 3, 10000));
		click(R.id.IDIV_DECODE_SERIAL);
		// Stopping sends 257 with value 0. The row count is then sampled twice, 1.5 s apart, so no
		// row may arrive after the stop.
		assertTrue(waitFor(257, 1) && host.pumpUntil(() -> reader.received(257).stream().anyMatch(r -> r[2] == 0), 3000));
		host.pumpUntil(() -> false, 1500);
		int rows = history().getCount();
		host.pumpUntil(() -> false, 1500);
		assertEquals(rows, history().getCount());
	}

	@Test
	public void trainingSucceedsOrTimesOut() throws Exception
	{
		connectLive();
		// With timeout set, training sends 1794, and the icon falls back to btn_footer_training
		// once the wait ends.
		reader.timeout = true;
		click(R.id.IDIV_TRAINING);
		assertEquals(R.drawable.btn_footer_stop_training, icon(R.id.IDIV_TRAINING));
		assertTrue(waitFor(1794, 1));
		assertTrue(host.pumpUntil(() -> icon(R.id.IDIV_TRAINING) == R.drawable.btn_footer_training, 3000));

		reader.timeout = false;
		// Without the timeout, training succeeds with a toast and the checked icon.
		click(R.id.IDIV_TRAINING);
		assertTrue(host.pumpUntil(() -> screen.getString(R.string.SuccToTrainingMode).equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertEquals(R.drawable.btn_footer_training_checked, icon(R.id.IDIV_TRAINING));
	}

	@Test
	public void settingsFooterAutoDetectsAndSlidersAreSavedOnLeaving() throws Exception
	{
		connectLive();
		click(R.id.IDIV_SETTINGS);
		click(R.id.IDIV_SETTINGS_AUTO);
		// Auto detect ends in the SuccToAutoDetect toast and a 516 sent to the reader.
		assertTrue(host.pumpUntil(() -> screen.getString(R.string.SuccToAutoDetect).equals(ShadowToast.getTextOfLatestToast()), 8000));
		assertTrue(waitFor(516, 1));

		click(R.id.IDIV_SETTINGS_BRIGHTNESS);
		SeekBar slider = (SeekBar) screen.findViewById(R.id.IDSB_VALUE);
		// The slider must span more than half the window's width.
		assertTrue(slider.getWidth() > screen.getWindow().getDecorView().getWidth() / 2);
		// onStopTrackingTouch is called directly, since setProgress alone does not end a drag.
		// Progress 99 goes out as value 100 in 1282 and is shown as 50%.
		slider.setProgress(99);
		((SeekBar.OnSeekBarChangeListener) screen).onStopTrackingTouch(slider);
		assertTrue(waitFor(1282, 1));
		assertEquals(100, reader.received(1282).get(0)[2]);
		assertEquals("50%", ((TextView) screen.findViewById(R.id.IDTV_SLIDER_VALUE)).getText().toString());

		// Leaving must save first, so 529 comes before 2065.
		click(R.id.IDIV_BACKWARD);
		assertTrue(waitFor(2065, 1));
		int save = indexOf(529, 0);
		assertTrue(save >= 0 && save < indexOf(2065, 0));
	}

	@Test
	public void serverSettingsDialogSendsItsValues() throws Exception
	{
		connect(0);
		click(R.id.IDIV_SETTING_TO_SERVER_ISSUE);
		Dialog dialog = serverDialog();
		EditText[] fields = new EditText[5];
		int[] ids = { R.id.IDET_INPUT_0, R.id.IDET_INPUT_1, R.id.IDET_INPUT_2, R.id.IDET_INPUT_3, R.id.IDET_INPUT_4 };
		for (int i = 0; i < 5; i++)
			fields[i] = (EditText) dialog.findViewById(ids[i]);
		// These are the prefilled values the dialog shows for this reader.
		assertEquals("10", fields[0].getText().toString());
		assertEquals("5", fields[3].getText().toString());
		assertEquals("9000", fields[4].getText().toString());

		String[] typed = { "192", "168", "1", "20", "8080" };
		for (int i = 0; i < 5; i++)
			fields[i].setText(typed[i]);
		dialog.findViewById(R.id.IDButton_INPUT_0).performClick();
		assertTrue(waitFor(2083, 1));
		// The typed address is packed with the first octet in the lowest byte: 192 is 0xC0 at the
		// bottom and 20 is 0x14 at the top.
		assertEquals(0x1401A8C0L, reader.status(StandInReader.SERVER_IP));
		assertEquals(8080, reader.status(StandInReader.SERVER_PORT));
		// An empty port is refused with ErrorBarCodeReaderIPorPortINFO.
		fields[4].setText("");
		dialog.findViewById(R.id.IDButton_INPUT_0).performClick();
		assertEquals(screen.getString(R.string.ErrorBarCodeReaderIPorPortINFO), ShadowToast.getTextOfLatestToast());

		((Switch) dialog.findViewById(R.id.IDSW_INPUT_0)).setChecked(true);
		// Switch 0 sends 2082 with 0x07. Turning switches 1 and 2 off sends 2085 with 1 and 3, and
		// turning 2 back on sends a third 2085.
		assertTrue(waitFor(2082, 1));
		assertEquals(0x07, reader.received(2082).get(0)[2]);
		((Switch) dialog.findViewById(R.id.IDSW_INPUT_1)).setChecked(false);
		assertTrue(waitFor(2085, 1));
		assertEquals(1, reader.received(2085).get(0)[2]);
		((Switch) dialog.findViewById(R.id.IDSW_INPUT_2)).setChecked(false);
		assertTrue(waitFor(2085, 2));
		assertEquals(3, reader.received(2085).get(1)[2]);
		((Switch) dialog.findViewById(R.id.IDSW_INPUT_2)).setChecked(true);
		assertTrue(waitFor(2085, 3));

		((Spinner) dialog.findViewById(R.id.IDSP_INPUT_IMAGE_MODE)).setSelection(1);
		// The spinner's choice is written to AppSettings, and a new AppSettings instance reads it
		// back.
		host.pumpUntil(() -> false, 100);
		assertEquals(1, new AppSettings(screen).getImageMode());
		dialog.dismiss();
		click(R.id.IDIV_BACKWARD);
		assertTrue(waitFor(2065, 1));
		// Finds the last 1025 after 2083 and before 2065, and requires that leaving sent it with
		// value 1.
		int leave = indexOf(1025, indexOf(2083, 0));
		while (indexOf(1025, leave + 1) >= 0 && indexOf(1025, leave + 1) < indexOf(2065, 0))
			leave = indexOf(1025, leave + 1);
		assertEquals(1, reader.received.get(leave)[2]);

		assertTrue(host.pumpUntil(screen::isFinishing, 8000));
		// Returns the result to the list and reconnects. The switch states from before must
		// survive on the new screen: 1 off, 2 on.
		host.returnResult(list, screen);
		host.idleFor(1000);
		screen = host.connectFirstRow(list);
		click(R.id.IDIV_SETTING_TO_SERVER_ISSUE);
		dialog = serverDialog();
		assertFalse(((Switch) dialog.findViewById(R.id.IDSW_INPUT_1)).isChecked());
		assertTrue(((Switch) dialog.findViewById(R.id.IDSW_INPUT_2)).isChecked());
	}

	@Test
	public void serverSettingsAreReadOnlyOverUsb() throws Exception
	{
		// With administration 1, the text field, the switch and the send button are all disabled.
		connect(1);
		click(R.id.IDIV_SETTING_TO_SERVER_ISSUE);
		Dialog dialog = serverDialog();
		assertFalse(dialog.findViewById(R.id.IDET_INPUT_0).isEnabled());
		assertFalse(dialog.findViewById(R.id.IDSW_INPUT_0).isEnabled());
		assertFalse(dialog.findViewById(R.id.IDButton_INPUT_0).isEnabled());
	}

	@Test
	public void backDisconnectsAndTheListRediscovers() throws Exception
	{
		connectLive();
		click(R.id.IDIV_BACKWARD);
		assertTrue(host.pumpUntil(screen::isFinishing, 8000));
		// Finds the first 276 with value 1 after 1073. Leaving must send it, then 1025, then 2065,
		// in that order.
		int stop = indexOf(276, indexOf(1073, 0));
		while (stop >= 0 && reader.received.get(stop)[2] != 1)
			stop = indexOf(276, stop + 1);
		assertTrue(stop >= 0 && stop < indexOf(1025, stop) && indexOf(1025, stop) < indexOf(2065, 0));
		// The screen returns MSG_REFRESH_LIST. On getting it, the list empties at once and then
		// refills through discovery within 5 s.
		assertEquals(R.id.MSG_REFRESH_LIST, shadowOf(screen).getResultCode());

		ListView rows = (ListView) list.findViewById(R.id.IDLV_READER);
		host.returnResult(list, screen);
		assertEquals(0, rows.getAdapter().getCount());
		host.idleFor(1000);
		assertTrue(host.pumpUntil(() -> rows.getCount() == 1, 5000));
	}
}
