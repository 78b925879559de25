/*
 * The host's part, which Android does and Robolectric does not: Wi-Fi on loopback (the phone is
 * 127.0.0.1, the broadcast address is the stand-in reader's 127.0.0.2), the real
 * DuplexUDPDatagramService binder registered for its intent, activities started from the intents
 * the app starts, the main looper run while replies arrive, and a PNG of a screen.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;


import com.ZENDAVEL.BarCodeReader.Service.DuplexUDPDatagramService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class AndroidHost
{
	public static final String PHONE = "127.0.0.1";
	public static final String READER = "127.0.0.2";

	private final android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
	private final List<ActivityController<?>> started = new ArrayList<>();

	/** Wi-Fi on with the phone's address, and a DhcpInfo whose broadcast address is the reader's. */
	public void wifi(boolean on) throws IOException
	{
		wifi(on, READER);
	}

	/** The same with another broadcast address (127.255.255.255 reaches every stand-in). */
	public void wifi(boolean on, String broadcast) throws IOException
	{
		WifiManager wifi = app.getSystemService(WifiManager.class);
		wifi.setWifiEnabled(on);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(PHONE));
		shadowOf(wifi).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		byte[] reader = InetAddress.getByName(broadcast).getAddress();
		dhcp.ipAddress = (reader[0] & 0xFF) | (reader[1] & 0xFF) << 8 | (reader[2] & 0xFF) << 16 | (reader[3] & 0xFF) << 24;
		dhcp.netmask = 0xFFFFFFFF;
		shadowOf(wifi).setDhcpInfo(dhcp);
	}

	/** As Android would: binding the service's intent hands out the real service's binder. */
	public void registerService()
	{
		DuplexUDPDatagramService service = Robolectric.setupService(DuplexUDPDatagramService.class);
		// onBind gets null where Android would pass the binding intent, and every bind receives
		// this one binder.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DuplexUDPDatagramService.class), service.onBind(null));
	}

	/** The launcher's intent for the app, started as a user's tap on its icon would. */
	public Activity launch()
	{
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Starts the activity an intent names. */
	public Activity start(Intent intent)
	{
		try {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
			started.add(controller);
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts the activity that `from` asked for last; null when it asked for none. */
	public Activity next(Activity from)
	{
		Intent intent = shadowOf(from).getNextStartedActivity();
		return intent == null ? null : start(intent);
	}

	/** Taps the reader list's first row once it shows and starts the reader screen the list asks for; null on timeout. */
	public Activity connectFirstRow(Activity list)
	{
		android.widget.ListView rows = (android.widget.ListView) list.findViewById(com.ZENDAVEL.BarCodeReader.R.id.IDLV_READER);
		if (!pumpUntil(() -> rows.getCount() > 0, 5000))
			return null;
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		pumpUntil(() -> shadowOf(list).peekNextStartedActivity() != null, 5000);
		return next(list);
	}

	/** Hands a finished activity's result back to the activity that started it, and destroys it. */
	public void returnResult(Activity caller, Activity finished)
	{
		Intent request = shadowOf(caller).peekNextStartedActivity();
		shadowOf(caller).receiveResult(request == null ? finished.getIntent() : request,
				shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		for (ActivityController<?> controller : started)
			if (controller.get() == finished && !finished.isDestroyed())
				controller.pause().stop().destroy();
	}

	/** Lets time pass on the app's clock. */
	public void idleFor(long millis)
	{
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Runs the main looper until the condition holds, while the network threads work; false on timeout. */
	public boolean pumpUntil(BooleanSupplier condition, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		do {
			// Robolectric's paused main looper runs posted work only when idle() is called, unlike
			// a device, so replies from network threads show only while pumpUntil, idleFor or
			// closeAll runs.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return true;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		} while (System.currentTimeMillis() < end);
		return condition.getAsBoolean();
	}

	/** Destroys every started activity, newest first, so their sockets close. */
	public void closeAll()
	{
		for (int i = started.size() - 1; i >= 0; i--) {
			ActivityController<?> controller = started.get(i);
			if (!controller.get().isDestroyed())
				controller.pause().stop().destroy();
		}
		started.clear();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Writes a PNG of the activity's window (under a native graphics mode). */
	public File screenshot(Activity activity, File dir, String name) throws IOException
	{
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		dir.mkdirs();
		File file = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
