/*
 * Robolectric tests of how the app starts. Each test launches through AndroidHost, and tearDown
 * calls closeAll on it. The first test steps the clock in two 1000 ms halves, so nothing may start
 * before the full 2 s and the settings screen must start right after. The second runs under the
 * zh-rCN qualifier and checks which drawable the splash image was built from. The third builds a
 * SplashActivity that is not the task root and checks that it finishes at once and never starts
 * the next screen.
 */
package com.ZENDAVEL.BarCodeReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ImageView;

import com.ZENDAVEL.BarCodeReader.Activity.BarCodeReaderSettingsActivity;
import com.ZENDAVEL.BarCodeReader.Activity.SplashActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import host.AndroidHost;

/** The launcher starts the splash, which opens the settings screen after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest
{
	private final AndroidHost host = new AndroidHost();

	@After
	public void tearDown()
	{
		host.closeAll();
	}

	@Test
	public void launcherShowsSplashThenSettings()
	{
		Activity splash = host.launch();
		assertTrue(splash instanceof SplashActivity);
		assertNull(shadowOf(splash).peekNextStartedActivity());

		// After half the delay, the next activity must still not have been started.
		host.idleFor(1000);
		assertNull(shadowOf(splash).peekNextStartedActivity());
		host.idleFor(1000);
		// Unlike peek, get removes the intent from the queue of started activities.
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(BarCodeReaderSettingsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void simplifiedChineseGetsItsOwnSplash()
	{
		ImageView image = (ImageView) host.launch().findViewById(R.id.IDIV_SPLASH);
		assertEquals(R.drawable.splash_portrait_cn, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void secondLauncherStartFinishesAtOnce()
	{
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		ActivityController<SplashActivity> second = Robolectric.buildActivity(SplashActivity.class, launcher);
		// Set before create, so the activity already reports that it is not the task root when
		// onCreate runs.
		shadowOf(second.get()).setIsTaskRoot(false);
		second.create();
		assertTrue(second.get().isFinishing());

		// Idling past the 2 s delay shows that the finished instance left no delayed start
		// pending.
		host.idleFor(3000);
		assertNull(shadowOf(second.get()).getNextStartedActivity());
		// This activity was built directly with Robolectric rather than through host, so the test
		// destroys it itself.
		second.destroy();
	}
}
