/*
 * End-to-end Robolectric tests of BarCodeReaderProfileListActivity against StandInReader objects
 * on loopback addresses. setUp turns Wi-Fi on and registers the service through AndroidHost. Each
 * test creates its readers through reader(), which records them so that tearDown closes each one
 * after the host's activities. The helpers open the list and wait for a row count, build rows
 * straight from the adapter, call the long-click listener directly, and wait for a toast or a
 * started activity. All of this waits through pumpUntil because discovery and replies arrive
 * asynchronously.
 */
package com.ZENDAVEL.BarCodeReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZENDAVEL.BarCodeReader.Activity.BarCodeReaderActivity;
import com.ZENDAVEL.BarCodeReader.Activity.BarCodeReaderProfileListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import host.AndroidHost;
import reader.StandInReader;

/** The reader list finds, adds, connects to, and edits stand-in readers. */
@RunWith(RobolectricTestRunner.class)
public class ReaderListTest
{
	/**
	 * The shared MAC, which is also the preference key the password test reads back.
	 */
	private static final String MAC = "00:11:22:33:44:55";
	private final AndroidHost host = new AndroidHost();
	private final List<StandInReader> readers = new ArrayList<>();
	private Activity list;
	private ListView listView;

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
		for (StandInReader reader : readers)
			reader.close();
	}

	/**
	 * administration picks the row's kind in these tests: 1 shows usb_on, 2 shows lan_on and
	 * answers a long press with the status_link_lan toast, and 0 is a plain reader that can be
	 * edited.
	 */
	private StandInReader reader(String address, String name, String mac, int administration) throws Exception
	{
		// Every reader uses port 3956 at its own address.
		StandInReader reader = new StandInReader(address, 3956, name, mac, administration);
		readers.add(reader);
		return reader;
	}

	private void openList(int rows)
	{
		list = host.start(new Intent(RuntimeEnvironment.getApplication(), BarCodeReaderProfileListActivity.class));
		listView = (ListView) list.findViewById(R.id.IDLV_READER);
		// Fails the test if the count is not reached within 5 s. Waiting for the exact count also
		// catches duplicate rows.
		assertTrue(host.pumpUntil(() -> listView.getCount() == rows, 5000));
	}

	private View row(int position)
	{
		// Builds a fresh row view from the adapter instead of reading laid-out children, so it
		// works without a layout pass and always shows the current data.
		return listView.getAdapter().getView(position, null, listView);
	}

	private String text(View view, int id)
	{
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private void longPress(int position)
	{
		// Calls the listener directly and passes the position as the id too.
		listView.getOnItemLongClickListener().onItemLongClick(listView, row(position), position, position);
	}

	private boolean toasted(int stringId)
	{
		// Compares only against the latest toast, so a later toast hides an earlier match.
		return host.pumpUntil(() -> list.getString(stringId).equals(ShadowToast.getTextOfLatestToast()), 3000);
	}

	private void type(EditText edit, String text)
	{
		edit.setText(text);
		// Idles after each edit so that whatever reacts to the text has run before the test
		// checks.
		host.idleFor(600);
	}

	private Intent connected()
	{
		// peek does not remove the intent while waiting; get then takes it, so the next call waits
		// for a new start.
		assertTrue(host.pumpUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 5000));
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void refreshListsEveryReaderSortedByLastOctet() throws Exception
	{
		// Passed so discovery reaches both 127.0.0.x readers; the single-reader tests use the
		// default.
		host.wifi(true, "127.255.255.255");
		// Created out of order, so the rows below prove the sort by last octet: .2 comes before
		// .3.
		reader("127.0.0.3", "Second", "00:11:22:33:44:66", 2);
		reader("127.0.0.2", "First", MAC, 1);
		openList(2);

		View first = row(0);
		assertEquals("First", text(first, R.id.IDTV_READER_NAME));
		assertEquals("127.0.0.2 [" + MAC + "]", text(first, R.id.IDTV_READER_IP));
		assertEquals("", text(first, R.id.IDTV_READER_WARNING_INFO));
		assertEquals(R.drawable.usb_on, shadowOf(((ImageView) first.findViewById(R.id.IDIV_EDIT_READER_INFO)).getDrawable()).getCreatedFromResId());
		View second = row(1);
		assertEquals("127.0.0.3 [00:11:22:33:44:66]", text(second, R.id.IDTV_READER_IP));
		assertEquals(R.drawable.lan_on, shadowOf(((ImageView) second.findViewById(R.id.IDIV_EDIT_READER_INFO)).getDrawable()).getCreatedFromResId());

		list.findViewById(R.id.IDIV_REFRESH).performClick();
		// The condition never holds, so this just lets a second pass. The count of 2 then shows
		// the refresh replaced the rows rather than adding duplicates.
		host.pumpUntil(() -> false, 1000);
		assertEquals(2, listView.getCount());

		// With Wi-Fi off, the refresh fails at once, so the toast is checked without waiting.
		host.wifi(false);
		list.findViewById(R.id.IDIV_REFRESH).performClick();
		assertEquals(list.getString(R.string.FailToAccessWiFiIPAddr), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addDialogConnectsToTheTypedAddress() throws Exception
	{
		StandInReader reader = reader(AndroidHost.READER, "Reader01", MAC, 0);
		openList(1);
		list.findViewById(R.id.IDIV_ADD).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText[] octets = {
			(EditText) dialog.findViewById(R.id.IDET_INPUT_0), (EditText) dialog.findViewById(R.id.IDET_INPUT_1),
			(EditText) dialog.findViewById(R.id.IDET_INPUT_2), (EditText) dialog.findViewById(R.id.IDET_INPUT_3) };

		// 224 is above 223, so the first octet is cleared and the INFO223 toast is shown. The
		// leading zero in 07 is rejected the same way, with the INFO255 toast.
		type(octets[0], "224");
		assertEquals("", octets[0].getText().toString());
		assertEquals(list.getString(R.string.ErrorBarCodeReaderIPAddrEditINFO223), ShadowToast.getTextOfLatestToast());
		type(octets[1], "07");
		assertEquals("", octets[1].getText().toString());
		assertEquals(list.getString(R.string.ErrorBarCodeReaderIPAddrEditINFO255), ShadowToast.getTextOfLatestToast());

		type(octets[0], "127");
		type(octets[1], "0");
		type(octets[2], "0");
		type(octets[3], "2");
		// OK is enabled once all four octets hold accepted values.
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Intent intent = connected();
		assertEquals(BarCodeReaderActivity.class.getName(), intent.getComponent().getClassName());
		// The reader received exactly one 2049, so connecting sent that command once.
		assertEquals(1, reader.received(2049).size());
	}

	@Test
	public void rowClickConnectsOrShowsTheReadersError() throws Exception
	{
		StandInReader reader = reader(AndroidHost.READER, "Reader01", MAC, 0);
		openList(1);

		// With refuseCode 1, the tap ends in the ErrorBarCodeReaderSystemBusy toast, and no screen
		// is started.
		reader.refuseCode = 1;
		listView.performItemClick(row(0), 0, 0);
		assertTrue(toasted(R.string.ErrorBarCodeReaderSystemBusy));
		assertFalse(shadowOf(list).peekNextStartedActivity() != null);

		WifiInfo moved = ShadowWifiInfo.newInstance();
		shadowOf(moved).setInetAddress(InetAddress.getByName("127.0.0.4"));
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(WifiManager.class)).setConnectionInfo(moved);
		list.findViewById(R.id.IDIV_REFRESH).performClick();
		assertTrue(host.pumpUntil(() -> listView.getCount() == 1, 3000));

		reader.refuseCode = 0;
		listView.performItemClick(row(0), 0, 0);
		byte[] status = connected().getByteArrayExtra("KeyReaderStatus");
		// The status bytes passed on in the intent carry the command 30721, read little-endian
		// from bytes 2 and 3.
		assertEquals(30721, (status[2] & 0xFF) | (status[3] & 0xFF) << 8);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(list);
		// A successful connect stores the reader's name and MAC in the default preferences.
		assertEquals("Reader01", prefs.getString("ReaderName", null));
		assertEquals(MAC, prefs.getString("ReaderMACAddr", null));

		// A silent reader never answers. The test sees 2049 sent three times and then 2051 once,
		// and only after the later idle does the FailToConnect toast with the reader's address
		// appear, with no screen started.
		reader.silent = true;
		listView.performItemClick(row(0), 0, 0);
		host.pumpUntil(() -> reader.received(2049).size() == 3, 3000);
		host.idleFor(1500);
		assertTrue(host.pumpUntil(() -> reader.received(2051).size() == 1, 3000));
		host.idleFor(3500);
		assertEquals(list.getString(R.string.FailToConnectBarCodeReaderFormat, AndroidHost.READER), ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(list).peekNextStartedActivity() != null);
	}

	@Test
	public void passwordDialogConnectsAndStoresThePassword() throws Exception
	{
		StandInReader reader = reader(AndroidHost.READER, "Reader01", MAC, 0);
		// The reader demands this password, so the first tap fails with the password toast and
		// opens the password dialog.
		reader.password = "4321";
		openList(1);

		listView.performItemClick(row(0), 0, 0);
		assertTrue(toasted(R.string.ErrorBarCodeReaderPasswordFunctionEnable));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) dialog.findViewById(R.id.IDET_INPUT);
		assertNotNull(input);
		// OK stays disabled when the field is empty or holds three digits, and it enables once all
		// four are typed.
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		type(input, "432");
		assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		type(input, "4321");
		assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		connected();
		// The retried 2049 carries the password as the number 4321 in element 2.
		assertEquals(4321, reader.received(2049).get(1)[2]);
		// The password is saved under the reader's MAC as the key.
		assertEquals("4321", PreferenceManager.getDefaultSharedPreferences(list).getString(MAC, null));
	}

	@Test
	public void editRenamesOrDeletesAPlainRowAndRefusesALinkedOne() throws Exception
	{
		host.wifi(true, "127.255.255.255");
		StandInReader plain = reader("127.0.0.2", "Reader01", MAC, 0);
		reader("127.0.0.3", "Linked", "00:11:22:33:44:66", 2);
		openList(2);

		// The linked row, with administration 2, answers a long press with the status_link_lan
		// toast.
		longPress(1);
		assertEquals(list.getString(R.string.status_link_lan), ShadowToast.getTextOfLatestToast());

		longPress(0);
		// The negative button changes nothing. After a connect through row 1, both names are still
		// in their places.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		listView.performItemClick(row(1), 1, 1);
		connected();
		assertEquals("Reader01", text(row(0), R.id.IDTV_READER_NAME));
		assertEquals("Linked", text(row(1), R.id.IDTV_READER_NAME));

		longPress(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		type((EditText) dialog.findViewById(R.id.IDET_NAME), "Renamed");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Starts the screen the list asked for. The test then waits for 529 and checks the name
		// words that went out with 513.
		host.start(connected());
		assertTrue(host.pumpUntil(() -> plain.received(529).size() == 1, 5000));
		// Renamed is sent four bytes per word, lowest byte first, so the second word holds only
		// the last three bytes.
		assertEquals(0x616E6552L, plain.received(513).get(0)[2]);
		assertEquals(0x64656DL, plain.received(513).get(0)[3]);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(list);
		assertEquals("Renamed", prefs.getString("ReaderName", null));
		// The changed flag is stored along with the new name, and the row shows it.
		assertTrue(prefs.getBoolean("ReaderNameChanged", false));
		assertEquals("Renamed", text(row(0), R.id.IDTV_READER_NAME));

		longPress(0);
		// The neutral button deletes the row, and the linked reader moves up to position 0.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		host.pumpUntil(() -> false, 100);
		assertEquals(1, listView.getCount());
		assertEquals("Linked", text(row(0), R.id.IDTV_READER_NAME));
	}
}
