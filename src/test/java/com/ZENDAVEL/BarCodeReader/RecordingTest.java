/*
 * Each test opens the settings screen through AndroidHost, picks a spinner position, presses OK,
 * connects to the StandInReader's row and presses decode once per shot. A new row in the reader
 * screen's result list marks each decode as finished. The test then polls the public
 * Pictures/barcode folder for a file name it has not seen yet. Names already seen are kept in
 * order, so the newest file and the pruning can be checked.
 */
package com.ZENDAVEL.BarCodeReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.Spinner;

import com.ZENDAVEL.BarCodeReader.Activity.BarCodeReaderSettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import host.AndroidHost;
import reader.StandInReader;

/** Decoded images are recorded under Pictures/barcode, pruned to the count set on the settings screen. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest
{
	private final AndroidHost host = new AndroidHost();
	private StandInReader reader;
	private File folder;

	@Before
	public void setUp() throws Exception
	{
		host.wifi(true);
		host.registerService();
		// The reader listens on READER, the address that wifi(true) advertises, on port 3956 with
		// the name Reader01, so saved files are expected to start with Reader01_.
		reader = new StandInReader(AndroidHost.READER, 3956, "Reader01", "00:11:22:33:44:55", 0);
		// setUp only computes the folder and never creates it; countZeroSavesNothing never makes
		// it either, which is why names() has to handle a missing folder.
		folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "barcode");
	}

	@After
	public void tearDown()
	{
		host.closeAll();
		reader.close();
	}

	/** Settings (count at the spinner position), OK, the stand-in's row, the reader screen. */
	private Activity openReader(int countPosition)
	{
		Activity settings = host.start(new Intent(RuntimeEnvironment.getApplication(), BarCodeReaderSettingsActivity.class));
		((Spinner) settings.findViewById(R.id.IDSPINNER_MAX_RECORD_IMAGE)).setSelection(countPosition);
		settings.findViewById(R.id.IDTV_OK).performClick();
		return host.connectFirstRow(host.next(settings));
	}

	private void decodeOnce(Activity screen, int results)
	{
		ListView history = (ListView) screen.findViewById(R.id.IDLV_BARCODE_RESULT);
		screen.findViewById(R.id.IDIV_DECODE_ONCE).performClick();
		// Waits for exactly `results` rows, so callers pass the running decode count; a wrong
		// count makes pumpUntil time out after 8 s and the assert fail.
		assertTrue(host.pumpUntil(() -> history.getCount() == results, 8000));
	}

	private String newName(List<String> saved)
	{
		// The backdated file is skipped so it never counts as new, and the first unseen name is
		// returned; two files appearing together would be picked up over two calls.
		for (String name : names())
			if (!name.equals("Reader01_old.jpg") && !saved.contains(name))
				return name;
		return null;
	}

	private String[] names()
	{
		String[] names = folder.list();
		// File.list() gives null when the folder does not exist, as before any image is written
		// with count zero.
		return names == null ? new String[0] : names;
	}

	@Test
	public void keepsTheNewestImagesUpToTheCount() throws Exception
	{
		folder.mkdirs();
		File old = new File(folder, "Reader01_old.jpg");
		assertTrue(old.createNewFile());
		// Backdated by one day (86400000 ms), so it is the oldest file and must be the first one
		// pruned.
		old.setLastModified(System.currentTimeMillis() - 86400000L);

		// Position 1 is stored as a count of 2, as the settings test asserts, so only two images
		// may remain after three shots.
		Activity screen = openReader(1);
		List<String> saved = new ArrayList<>();
		for (int shot = 1; shot <= 3; shot++) {
			decodeOnce(screen, shot);
			assertTrue(host.pumpUntil(() -> newName(saved) != null, 5000));
			saved.add(newName(saved));
		}
		// The condition never holds, so this simply runs the looper for 300 ms to let any late
		// pruning finish before the folder is read.
		host.pumpUntil(() -> false, 300);

		assertFalse(old.exists());
		// Trace: the old file plus three shots exceed the count of 2, so the old file and shot 1
		// go, and the folder must hold exactly saved[1] and saved[2].
		assertEquals(new HashSet<>(saved.subList(1, 3)), new HashSet<>(Arrays.asList(names())));
		assertTrue(saved.get(2).startsWith("Reader01_"));
		BufferedImage picture = ImageIO.read(new File(folder, saved.get(2)));
		// The newest file must read back as an image of the reader's 64x48 size.
		assertEquals(reader.width, picture.getWidth());
		assertEquals(reader.height, picture.getHeight());
	}

	@Test
	public void countZeroSavesNothing()
	{
		Activity screen = openReader(0);
		decodeOnce(screen, 1);
		// Allows 500 ms for a file that might still be written before asserting the folder is
		// empty or missing.
		host.pumpUntil(() -> false, 500);
		assertEquals(0, names().length);
	}
}
