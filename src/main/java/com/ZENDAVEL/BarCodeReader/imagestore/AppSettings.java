package com.ZENDAVEL.BarCodeReader.imagestore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ZENDAVEL.BarCodeReader.R;

/**
 * Thin layer over the default shared preferences. Setters only stage values in one shared editor,
 * and nothing is stored until commit().
 */
public class AppSettings
{
	private Context context = null;
	private SharedPreferences prefs = null;
	private SharedPreferences.Editor editor = null;
	
	public AppSettings(Context context)
	{
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * The editor is created on first use and then reused, so several puts go out together in one
	 * commit.
	 */
	private void putInt(String key, int value)
	{
		if (editor == null) {
			editor = prefs.edit();
		}
		editor = editor.putInt(key, value);
	}
	
	/**
	 * After release() prefs is null, and every getter returns its default.
	 */
	private int getInt(String key, int defValue)
	{
		if (prefs == null) {
			return defValue;
		} else {
			return prefs.getInt(key, defValue);
		}
	}
	
	private void putBoolean(String key, boolean value)
	{
		if (editor == null) {
			editor = prefs.edit();
		}
			editor = editor.putBoolean(key, value);
	}
	
	private boolean getBoolean(String key, boolean defValue)
	{
		if (prefs == null) {
			return defValue;
		} else {
			return prefs.getBoolean(key, defValue);
		}
	}
	private void putString(String key, String value)
	{
		if (editor == null) {
			editor = prefs.edit();
		}
		editor = editor.putString(key, value);
	}
	private String getString(String key, String defValue)
	{
		if (prefs == null) {
			return defValue;
		} else {
			return prefs.getString(key, defValue);
		}
	}
	
	/**
	 * Also drops any staged changes that were not yet committed.
	 */
	public void release()
	{
		prefs = null;
		editor = null;
	}
		
	/**
	 * -1 means never set. In that case the first entry of the resource array is used.
	 */
	public int getImageFormat()
	{
		String key = "ImageFormat";
		int value = getInt(key, -1);
		if (value == -1) {
			int[] vals = context.getResources().getIntArray(R.array.image_format_values_array);
			if (vals != null) {
				value = vals[0];
			} else {
				value = 0;
			}
		}
		return value;
	}
	public void setImageFormat(int value)
	{
		String key = "ImageFormat";
		putInt(key, value);
	}

	/**
	 * Only name, IP address, MAC address and administration state are filled in. Every other field
	 * keeps its reset value.
	 */
	public ReaderConfig getReaderConfig()
	{
		ReaderConfig config = new ReaderConfig();
		config.readerName = getReaderName();
		config.readerIpAddress = getReaderIpAddress();
		config.readerMacAddress = getReaderMacAddress();
		config.administrationState = getAdministrationState();
		
		return config;
	}
	
	/**
	 * Stages the same four fields as getReaderConfig. Call commit() to store them. A null config
	 * is ignored.
	 */
	public void saveConfig(ReaderConfig config)
	{
		if (config != null) {
			setReaderName(config.readerName);
			setReaderIpAddress(config.readerIpAddress);
			setReaderMacAddress(config.readerMacAddress);
			setAdministrationState(config.administrationState);
		}
	}

	/**
	 * Live mode is on when it has never been saved.
	 */
	public boolean isLiveMode()
	{
		String key = "LiveMode";
		return getBoolean(key, true /*default value*/);
	}
	public void setLiveMode(boolean value)
	{
		String key = "LiveMode";
		putBoolean(key, value);
	}
	
	public String getReaderName()
	{
		String key = "ReaderName";
		return getString(key, null);
	}
	public void setReaderName(String value)
	{
		String key = "ReaderName";
		putString(key, value);
	}
	
	public String getReaderIpAddress()
	{
		String key = "ReaderIPAddr";
		return getString(key, null);		
	}
	public void setReaderIpAddress(String value)
	{
		String key = "ReaderIPAddr";
		putString(key, value);		
	}
	
	public String getReaderMacAddress()
	{
		String key = "ReaderMACAddr";
		return getString(key, null);
	}
	public void setReaderMacAddress(String value)
	{
		String key = "ReaderMACAddr";
		putString(key, value);		
	}
	
	public int getAdministrationState()
	{
		String key = "AdministrationState";
		return getInt(key, 0);		
	}
	public void setAdministrationState(int index)
	{
		String key = "AdministrationState";
		putInt(key, index);		
	}
	
	public boolean isReaderNameChanged()
	{
		String key = "ReaderNameChanged";
		return getBoolean(key, false);
	}
	
	public void setReaderNameChanged(boolean value)
	{
		String key = "ReaderNameChanged";
		putBoolean(key, value);
	}

	public int getMaxRecImage()
	{
		String key = "MaxRecImage";
		int value = getInt(key, -1);
		if (value == -1) {
			int[] vals = context.getResources().getIntArray(R.array.image_count_values_array);
			if (vals != null) {
				value = vals[0];
			} else {
				value = 0;
			}
		}
		return value;
	}
	public void setMaxRecImage(int value)
	{
		String key = "MaxRecImage";
		putInt(key, value);
	}
	
	public int getRecImagePath()
	{
		String key = "RecImagePath";
		int value = getInt(key, -1);
		if (value == -1) {
			int[] vals = context.getResources().getIntArray(R.array.recording_image_path_array);
			if (vals != null) {
				value = vals[0];
			} else {
				value = 0;
			}
		}
		return value;
	}
	public void setRecImagePath(int value)
	{
		String key = "RecImagePath";
		putInt(key, value);
	}

	public void setImageMode(int value)
	{
		String key = "ImageMode";
		putInt(key, value);		
	}
	public int getImageMode()
	{
		String key = "ImageMode";
		int value = getInt(key, -1);
		// Unlike the other lookups, the default here is the third array entry, so the array needs
		// at least three values.
		if (value == -1) {
			int[] vals = context.getResources().getIntArray(R.array.image_mode_values_array);
			if (vals != null) {
				value = vals[2];
			} else {
				value = 0;
			}
		}
		return value;
	}
	
	/**
	 * Unset server switches read false, and unset server texts read an empty string.
	 */
	public boolean getServerSwitch0()
	{
		String key = "SERVER_FN_SWITCH_0";
		return getBoolean(key, false);
	}
	public void setServerSwitch0(boolean value)
	{
		String key = "SERVER_FN_SWITCH_0";
		putBoolean(key, value);
	}
	
	public boolean getServerSwitch1()
	{
		String key = "SERVER_FN_SWITCH_1";
		return getBoolean(key, false);
	}
	public void setServerSwitch1(boolean value)
	{
		String key = "SERVER_FN_SWITCH_1";
		putBoolean(key, value);
	}
	
	public boolean getServerSwitch2()
	{
		String key = "SERVER_FN_SWITCH_2";
		return getBoolean(key, false);
	}
	public void setServerSwitch2(boolean value)
	{
		String key = "SERVER_FN_SWITCH_2";
		putBoolean(key, value);
	}
	
	public String getServerText0()
	{
		String key = "SERVER_FN_EDITTEXT_0";
		return getString(key, "");
	}
	public void setServerText0(String value)
	{
		String key = "SERVER_FN_EDITTEXT_0";
		putString(key, value);
	}
	
	public String getServerText1()
	{
		String key = "SERVER_FN_EDITTEXT_1";
		return getString(key, "");
	}
	public void setServerText1(String value)
	{
		String key = "SERVER_FN_EDITTEXT_1";
		putString(key, value);
	}
	
	public String getServerText2()
	{
		String key = "SERVER_FN_EDITTEXT_2";
		return getString(key, "");
	}
	public void setServerText2(String value)
	{
		String key = "SERVER_FN_EDITTEXT_2";
		putString(key, value);
	}
	
	public String getServerText3()
	{
		String key = "SERVER_FN_EDITTEXT_3";
		return getString(key, "");
	}
	public void setServerText3(String value)
	{
		String key = "SERVER_FN_EDITTEXT_3";
		putString(key, value);
	}
	
	public String getServerText4()
	{
		String key = "SERVER_FN_EDITTEXT_4";
		return getString(key, "");
	}
	public void setServerText4(String value)
	{
		String key = "SERVER_FN_EDITTEXT_4";
		putString(key, value);
	}
	
	/**
	 * Stages any key, just like the named setters. It is stored only on commit().
	 */
	public void setString(String key, String value)
	{
		putString(key, value);
	}
	
	/**
	 * Writes the staged batch synchronously, then clears the editor so the next put starts a new
	 * batch.
	 */
	public void commit()
	{
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
