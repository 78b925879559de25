/*
 * Launcher screen that shows a splash image chosen by the default locale and sends message 256 to
 * SplashHandler with a 2000 ms delay. When it is started from the launcher on top of an existing
 * task, it finishes at once instead. startSettingsActivity opens the settings screen and finishes
 * the splash. onDestroy cancels the pending message.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.ZENDAVEL.BarCodeReader.R;
import com.ZENDAVEL.common.log.Logger;

import java.util.Locale;

public class SplashActivity extends Activity
{
	private SplashHandler splashHandler = null;
	
	private boolean isFirstInstance()
	{
		Logger.log(false, this, "isFisrtInstance");
		
		// A launcher MAIN intent that reaches an activity which is not the task root means the
		// app's task already exists. Returning false lets onCreate finish this copy and leaves the
		// existing screen in front.
		if (!isTaskRoot())
		{
			Intent intent = getIntent();
			String intentAction = intent.getAction();
			if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN))
			{
				return false;
			}
		}
		
		return true;
	}
	
	final void startSettingsActivity()
	{
		Intent intent = new Intent(this, BarCodeReaderSettingsActivity.class);
		startActivity(intent);
		// finish takes the splash off the back stack, so Back from settings does not return here.
		finish();
	}
	
	private void showSplashImage()
	{
		final ImageView splashImage = (ImageView) findViewById(R.id.IDIV_SPLASH);
		
		Logger.log(false, this, "Locale.getDefault().getLanguage() = " + Locale.getDefault().getLanguage());
		
		// Language "zh" gets the _tw image, except in country "CN", which gets the _cn image; any
		// other language gets the _en image.
		if (Locale.getDefault().getLanguage().equals("zh") && !Locale.getDefault().getCountry().equals("CN"))
		{
			Logger.log(false, this, "TRADITIONAL_CHINESE");
			splashImage.setImageResource(R.drawable.splash_portrait_tw);
		} else if (Locale.getDefault().getLanguage().equals("zh"))
		{
			Logger.log(false, this, "SIMPLIFIED_CHINESE");
			splashImage.setImageResource(R.drawable.splash_portrait_cn);
		} else
		{
			Logger.log(false, this, "En");
			splashImage.setImageResource(R.drawable.splash_portrait_en);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Logger.log(false, this, "onCreate");
		
		if (!isFirstInstance())
		{
			finish();
		} else
		{
			setContentView(R.layout.splash);
			showSplashImage();
			
			splashHandler = new SplashHandler(this);
			splashHandler.sendEmptyMessageDelayed(256, 2000);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		Logger.log(false, this, "onDestroy");
		
		if (splashHandler != null)
		{
			// Removing the pending message keeps the delayed callback from running after the
			// activity is gone.
			splashHandler.removeMessages(256);
			splashHandler = null;
		}
	}
}
