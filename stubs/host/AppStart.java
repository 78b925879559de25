/*
 * The start: launches the app in its host (Robolectric) as a user would from the launcher, with
 * the stand-in reader answering on 127.0.0.2:3956: splash, settings, OK to the reader list, a tap
 * on the stand-in's row to the reader screen with its live image and one decode. It writes a PNG of each screen it reaches to
 * target/screens/. Run with: mvn test -Dtest=AppStart
 */
package host;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ZENDAVEL.BarCodeReader.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import reader.StandInReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart
{
	private final File screens = new File("target/screens");

	@Test
	public void start() throws Exception
	{
		AndroidHost host = new AndroidHost();
		host.wifi(true);
		host.registerService();
		try (StandInReader reader = new StandInReader(AndroidHost.READER, 3956, "Reader01", "00:11:22:33:44:55", 0)) {
			Activity splash = host.launch();
			show(host, splash, "1-splash");
			// Two seconds pass at once on Robolectric's looper clock, where a device would wait in
			// real time before the splash moves on.
			host.idleFor(2000);
			Activity settings = host.next(splash);
			show(host, settings, "2-settings");
			settings.findViewById(R.id.IDTV_OK).performClick();
			Activity list = host.next(settings);
			ListView readers = (ListView) list.findViewById(R.id.IDLV_READER);
			host.pumpUntil(() -> readers.getCount() > 0, 5000);
			host.pumpUntil(() -> false, 300);
			show(host, list, "3-reader-list");
			Activity screen = host.connectFirstRow(list);
			ImageView image = (ImageView) screen.findViewById(R.id.IDIV_BARCODE_IMAGE);
			host.pumpUntil(() -> image.getDrawable() != null, 5000);
			screen.findViewById(R.id.IDIV_DECODE_ONCE).performClick();
			ListView results = (ListView) screen.findViewById(R.id.IDLV_BARCODE_RESULT);
			host.pumpUntil(() -> results.getCount() > 0, 5000);
			show(host, screen, "4-reader");
			host.closeAll();
		}
	}

	private void show(AndroidHost host, Activity activity, String name) throws Exception
	{
		TextView title = (TextView) activity.findViewById(R.id.IDTEXT_TITLE);
		File png = host.screenshot(activity, screens, name);
		System.out.println("screen " + name + ": " + activity.getClass().getSimpleName()
				+ (title == null ? "" : " \"" + title.getText() + "\"") + " -> " + png);
	}
}
