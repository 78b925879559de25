/*
 * Drives the settings screen and its options menu, with AndroidHost supplying Wi-Fi and the bound
 * service. Every test starts from a fresh settings activity. Pressing OK either stores the chosen
 * values through AppSettings and starts the reader list, or, with Wi-Fi off, only shows a toast.
 * Menu items are clicked by index (0 About, 1 the quick guide, 2 feedback), and the dialog,
 * activity or intent that results is read back through Robolectric's shadows.
 */
package com.ZENDAVEL.BarCodeReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.ZENDAVEL.BarCodeReader.Activity.BarCodeReaderProfileListActivity;
import com.ZENDAVEL.BarCodeReader.Activity.BarCodeReaderSettingsActivity;
import com.ZENDAVEL.BarCodeReader.Activity.QuickGuideActivity;
import com.ZENDAVEL.BarCodeReader.imagestore.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.AndroidHost;

/** App settings and the options menu (About, How-to, Feedback). */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndMenuTest
{
	private final AndroidHost host = new AndroidHost();
	private Activity settings;

	@Before
	public void setUp() throws Exception
	{
		host.wifi(true);
		host.registerService();
		settings = host.start(new Intent(RuntimeEnvironment.getApplication(), BarCodeReaderSettingsActivity.class));
	}

	@After
	public void tearDown()
	{
		host.closeAll();
	}

	@Test
	public void okStoresTheSettingsAndOpensTheReaderList()
	{
		((Spinner) settings.findViewById(R.id.IDSPINNER_MAX_RECORD_IMAGE)).setSelection(1);
		settings.findViewById(R.id.IDTV_OK).performClick();

		AppSettings stored = new AppSettings(RuntimeEnvironment.getApplication());
		// Spinner position 1 is stored as 2, so the spinner's values are not its positions; the
		// image format 2 and path 0 are stored without their controls being touched here.
		assertEquals(2, stored.getMaxRecImage());
		assertEquals(2, stored.getImageFormat());
		assertEquals(0, stored.getRecImagePath());
		// The keys must really exist in the default shared preferences, so a getter that merely
		// returns a default value cannot pass the test.
		assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(settings).contains("ImageFormat"));
		assertTrue(android.preference.PreferenceManager.getDefaultSharedPreferences(settings).contains("RecImagePath"));
		assertEquals(BarCodeReaderProfileListActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void okWithoutWifiOnlyToasts() throws Exception
	{
		// Wi-Fi goes off only after the activity has started, so the check being tested is the one
		// made when OK is pressed.
		host.wifi(false);
		settings.findViewById(R.id.IDTV_OK).performClick();

		assertEquals(settings.getString(R.string.WiFiIsNotConnected), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());
		// Robolectric gives each test fresh preferences, so 0 here shows that OK wrote nothing.
		assertEquals(0, new AppSettings(RuntimeEnvironment.getApplication()).getMaxRecImage());
	}

	@Test
	public void aboutShowsTheManifestVersion() throws Exception
	{
		assertTrue(shadowOf(settings).clickMenuItem(0));
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The expected text is built from the installed package's versionName at run time, so no
		// version is fixed in the test.
		String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
		assertEquals(settings.getString(R.string.Version) + ": " + version,
				((TextView) about.findViewById(R.id.IDTV_VERSION)).getText().toString());
	}

	@Test
	public void howToPagesAreSelectedByTheirButtonsAndBackCloses()
	{
		assertTrue(shadowOf(settings).clickMenuItem(1));
		Activity guide = host.next(settings);
		assertTrue(guide instanceof QuickGuideActivity);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.IDVP_QUICK_GUIDE_CONTAINER);
		assertEquals(6, pager.getAdapter().getCount());

		// Button 16 + 5 must have been laid out, with a width above zero, before it is clicked;
		// the click must then select page 5.
		assertTrue(guide.findViewById(16 + 5).getWidth() > 0);
		guide.findViewById(16 + 5).performClick();
		assertEquals(5, pager.getCurrentItem());
		// Only the selected page's button is drawn from page_active; the other five must be drawn
		// from page_deactive.
		for (int page = 0; page < 6; page++)
			assertEquals(page == 5 ? R.drawable.page_active : R.drawable.page_deactive,
					shadowOf(((ImageButton) guide.findViewById(16 + page)).getDrawable()).getCreatedFromResId());

		// Backward finishes the guide rather than paging back.
		guide.findViewById(R.id.IDIV_BACKWARD).performClick();
		assertTrue(guide.isFinishing());
	}

	@Test
	public void feedbackOffersAnEmailWithTheVersion() throws Exception
	{
		assertTrue(shadowOf(settings).clickMenuItem(2));
		// Feedback starts a chooser that wraps an ACTION_SEND of type message/rfc822, the MIME
		// type for a mail message.
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("message/rfc822", mail.getType());
		String version = settings.getPackageManager().getPackageInfo(settings.getPackageName(), 0).versionName;
		// The body must contain "Version: <versionName>]", closing bracket included.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Version: " + version + "]"));
	}
}
