/*
 * Typed access to the app's default SharedPreferences for image, recording, reader and server
 * settings. Every put helper stages its value in one shared editor that is created on first use,
 * and nothing reaches storage until commit() is called. Getters read the stored preferences
 * directly, so they do not see values staged since the last commit. Several int settings treat -1
 * as "unset" and then fall back to an entry of a resource integer array. getReaderConfig and
 * saveConfig move four reader fields between a ReaderConfig and these keys.
 */
package com.ZENDAVEL.BarCodeReader.imagestore;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ZENDAVEL.BarCodeReader.R;

public class AppSettings
{
	private Context context = null;
	private SharedPreferences prefs = null;
	/**
	 * Pending edits shared by all put helpers; null means nothing is staged, and commit() writes
	 * the edits and resets this field.
	 */
	private SharedPreferences.Editor editor = null;
	
	public AppSettings(Context context)
	{
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	/**
	 * Stages the value only; it is written when commit() runs, and later puts to the same key
	 * before that replace it.
	 */
	private void putInt(String key, int value)
	{
		if (editor == null) {
			editor = prefs.edit();
		}
		editor = editor.putInt(key, value);
	}
	
	/**
	 * Returns defValue once release() has cleared prefs.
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
	 * Drops any edits that were staged but not committed; getters then return their defaults.
	 */
	public void release()
	{
		prefs = null;
		editor = null;
	}
		
	/**
	 * -1 marks "never stored", so a stored -1 is handled the same way. With nothing stored, getInt
	 * returns -1 and the first entry of image_format_values_array is used.
	 */
	public int getImageFormat()
	{
		int value = getInt("ImageFormat", -1);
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
		putInt("ImageFormat", value);
	}

	/**
	 * Fills only name, IP address, MAC address and administration state; every other field keeps
	 * the default that ReaderConfig.reset() gives it.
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
	 * A null config is ignored; the four values are only staged, so the caller must still call
	 * commit().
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

	public boolean isLiveMode()
	{
		return getBoolean("LiveMode", true /*default value*/);
	}
	public void setLiveMode(boolean value)
	{
		putBoolean("LiveMode", value);
	}
	
	/**
	 * A null result means no reader name has been stored.
	 */
	public String getReaderName()
	{
		return getString("ReaderName", null);
	}
	public void setReaderName(String value)
	{
		putString("ReaderName", value);
	}
	
	public String getReaderIpAddress()
	{
		return getString("ReaderIPAddr", null);		
	}
	public void setReaderIpAddress(String value)
	{
		putString("ReaderIPAddr", value);		
	}
	
	public String getReaderMacAddress()
	{
		return getString("ReaderMACAddr", null);
	}
	public void setReaderMacAddress(String value)
	{
		putString("ReaderMACAddr", value);		
	}
	
	public int getAdministrationState()
	{
		return getInt("AdministrationState", 0);		
	}
	public void setAdministrationState(int index)
	{
		putInt("AdministrationState", index);		
	}
	
	public boolean isReaderNameChanged()
	{
		return getBoolean("ReaderNameChanged", false);
	}
	
	public void setReaderNameChanged(boolean value)
	{
		putBoolean("ReaderNameChanged", value);
	}

	/**
	 * Uses the same -1 fallback as getImageFormat, but takes the first entry of
	 * image_count_values_array.
	 */
	public int getMaxRecImage()
	{
		int value = getInt("MaxRecImage", -1);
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
		putInt("MaxRecImage", value);
	}
	
	/**
	 * Uses the same -1 fallback, taking the first entry of recording_image_path_array.
	 */
	public int getRecImagePath()
	{
		int value = getInt("RecImagePath", -1);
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
		putInt("RecImagePath", value);
	}

	public void setImageMode(int value)
	{
		putInt("ImageMode", value);		
	}
	/**
	 * Unlike the other fallbacks, this one takes the entry at index 2 of image_mode_values_array,
	 * not the first.
	 */
	public int getImageMode()
	{
		int value = getInt("ImageMode", -1);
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
	
	public boolean getServerSwitch0()
	{
		return getBoolean("SERVER_FN_SWITCH_0", false);
	}
	public void setServerSwitch0(boolean value)
	{
		putBoolean("SERVER_FN_SWITCH_0", value);
	}
	
	public boolean getServerSwitch1()
	{
		return getBoolean("SERVER_FN_SWITCH_1", false);
	}
	public void setServerSwitch1(boolean value)
	{
		putBoolean("SERVER_FN_SWITCH_1", value);
	}
	
	public boolean getServerSwitch2()
	{
		return getBoolean("SERVER_FN_SWITCH_2", false);
	}
	public void setServerSwitch2(boolean value)
	{
		putBoolean("SERVER_FN_SWITCH_2", value);
	}
	
	/**
	 * The server text getters return an empty string, not null, when nothing is stored.
	 */
	public String getServerText0()
	{
		return getString("SERVER_FN_EDITTEXT_0", "");
	}
	public void setServerText0(String value)
	{
		putString("SERVER_FN_EDITTEXT_0", value);
	}
	
	public String getServerText1()
	{
		return getString("SERVER_FN_EDITTEXT_1", "");
	}
	public void setServerText1(String value)
	{
		putString("SERVER_FN_EDITTEXT_1", value);
	}
	
	public String getServerText2()
	{
		return getString("SERVER_FN_EDITTEXT_2", "");
	}
	public void setServerText2(String value)
	{
		putString("SERVER_FN_EDITTEXT_2", value);
	}
	
	public String getServerText3()
	{
		return getString("SERVER_FN_EDITTEXT_3", "");
	}
	public void setServerText3(String value)
	{
		putString("SERVER_FN_EDITTEXT_3", value);
	}
	
	public String getServerText4()
	{
		return getString("SERVER_FN_EDITTEXT_4", "");
	}
	public void setServerText4(String value)
	{
		putString("SERVER_FN_EDITTEXT_4", value);
	}
	
	/**
	 * Stages a value under any key the caller chooses, in the same pending editor as the typed
	 * setters.
	 */
	public void setString(String key, String value)
	{
		putString(key, value);
	}
	
	/**
	 * Writes synchronously and does nothing if no edit is staged; clearing the editor makes the
	 * next put start a new batch.
	 */
	public void commit()
	{
		if (editor != null) {
			editor.commit();
			editor = null;
		}
	}
}
