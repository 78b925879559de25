/*
 * Lets the user pick the image format, the maximum recorded image count and the recording image
 * path, each from a spinner whose labels and int values come from paired resource arrays. init
 * inflates the layouts first. Each spinner init method then preselects the position whose value
 * equals the one read from reader. The format and path spinners are hidden but still carry that
 * selection. Pressing OK goes through onClick to onBtnClickedOK, which writes the three selected
 * values back to reader, commits them and starts the profile list screen.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import com.ZENDAVEL.BarCodeReader.R;
import com.ZENDAVEL.common.log.Logger;

public class BarCodeReaderSettingsActivity extends BaseActivity
{
	/**
	 * Ids passed to setClickListeners in init, so these views route their clicks to onClick.
	 */
	private static final int[] okButtonIds = { R.id.IDTV_OK };
	
	private void initImageFormatSpinner()
	{
		Logger.log(false, this, "initImageFormatSpinner");
		
		Spinner spinner = (Spinner) findViewById(R.id.IDSPINNER_IMAGE_FORMAT);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.image_format_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		int initPosition = 0;
		int format = reader.getImageFormat();
		int[] values = getResources().getIntArray(R.array.image_format_values_array);
		
		// Linear search for the stored value. When the value is absent, the loop ends with
		// initPosition equal to values.length, which the next check turns into 0.
		for (initPosition = 0; initPosition < values.length; ++initPosition)
		{
			if (format == values[initPosition])
			{
				break;
			}
		}
		
		if (initPosition >= values.length)
		{
			initPosition = 0;
		}
		
		spinner.setAdapter(adapter);
		spinner.setSelection(initPosition);
		// Hidden, yet onBtnClickedOK still reads its selection, so the preselected value is
		// written back unchanged on OK. If the stored format was not in the array, position 0 is
		// selected and values[0] replaces it on save.
		spinner.setVisibility(View.GONE);
	}
	
	private void initMaxRecordingImageSpinner()
	{
		Logger.log(false, this, "initMaxRecordingImageSpinner");
		
		Spinner spinner = (Spinner) findViewById(R.id.IDSPINNER_MAX_RECORD_IMAGE);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.image_counts_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		int initPosition = 0;
		// Same lookup as the image format spinner. This spinner stays visible, so it is the only
		// one of the three the user can change here.
		int count = reader.getMaxRecImage();
		int[] values = getResources().getIntArray(R.array.image_count_values_array);
		
		for (initPosition = 0; initPosition < values.length; ++initPosition)
		{
			if (count == values[initPosition])
			{
				break;
			}
		}
		
		if (initPosition >= values.length)
		{
			initPosition = 0;
		}
		
		spinner.setAdapter(adapter);
		spinner.setSelection(initPosition);
	}
	
	private void initRecordingImagePathSpinner()
	{
		Logger.log(false, this, "initRecordingImagePathSpinner");
		
		Spinner spinner = (Spinner) findViewById(R.id.IDSPINNER_RecordingImagePath);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.recording_image_path_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		int initPosition = 0;
		int path = reader.getRecImagePath();
		int[] values = getResources().getIntArray(R.array.recording_image_path_value_array);
		for (initPosition = 0; initPosition < values.length; ++initPosition)
		{
			if (path == values[initPosition])
			{
				break;
			}
		}
		
		if (initPosition >= values.length)
		{
			initPosition = 0;
		}
		
		spinner.setAdapter(adapter);
		spinner.setSelection(initPosition);
		// Hidden like the format spinner, so OK saves whatever value was preselected here.
		spinner.setVisibility(View.GONE);
	}
	
	/**
	 * Each label array must line up index for index with its values array, since the selected
	 * position indexes the values directly. While getWifiIpAddress returns null, only the toast
	 * shows and nothing is saved.
	 */
	private void onBtnClickedOK()
	{
		Logger.log(false, this, "onBtnClickedOK");
		
		String wifiIpAddress = BarCodeReaderProfileListActivity.getWifiIpAddress(this);
		
		if (wifiIpAddress == null) {
			Toast.makeText(this, R.string.WiFiIsNotConnected, Toast.LENGTH_LONG).show();
		} else {
			Spinner spinner = (Spinner) findViewById(R.id.IDSPINNER_IMAGE_FORMAT);
			int position = spinner.getSelectedItemPosition();
			int[] values = getResources().getIntArray(R.array.image_format_values_array);
			reader.setImageFormat(values[position]);
			
			spinner = (Spinner) findViewById(R.id.IDSPINNER_MAX_RECORD_IMAGE);
			position = spinner.getSelectedItemPosition();
			values = getResources().getIntArray(R.array.image_count_values_array);
			reader.setMaxRecImage(values[position]);
			
			spinner = (Spinner) findViewById(R.id.IDSPINNER_RecordingImagePath);
			position = spinner.getSelectedItemPosition();
			values = getResources().getIntArray(R.array.recording_image_path_value_array);
			reader.setRecImagePath(values[position]);
			
			// commit() runs after all three setters, so the values are stored together before
			// returning to the profile list.
			reader.commit();
			
			// The profile list is started as a new activity; this settings screen is not finished
			// here.
			Intent intent = new Intent();
			intent.setClass(this, BarCodeReaderProfileListActivity.class);
			this.startActivity(intent);
		}
	}
	
	@Override
	protected boolean init()
	{
		super.init();
		
		// Layouts must be set before the spinner init methods run, because those methods look the
		// spinners up with findViewById.
		setLayouts(R.layout.main_settings, R.layout.header_settings, R.layout.footer_settings);
		
		setHeaderBarTitleRes(R.string.Settings);
		
		initImageFormatSpinner();
		initMaxRecordingImageSpinner();
		initRecordingImagePathSpinner();
		
		setClickListeners(okButtonIds);
		
		return true;
	}
	
	@Override
	protected void deinit()
	{
		super.deinit();
	}
	
	@Override
	public void onClick(View v)
	{
		// The base class sees every click first. Only the OK id is handled here; other ids fall
		// through to the empty default.
		super.onClick(v);
		
		Logger.log(false, this, "onClick");
		
		switch (v.getId())
		{
			case R.id.IDTV_OK:
				onBtnClickedOK();
				break;
			default:
				break;
		}
	}
}
