/*
 * Stores each constructor argument in the field of the same name. Every field except owner stays
 * writable, so callers can change the value, the range or the view later. The constructor takes
 * the maximum before the minimum.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.widget.TextView;

/**
 * Tag of the settings slider: the mode it sets (7 brightness, 8 exposure, 9 gain, 10 decode
 * time), its range, the current value and the view that shows that value.
 */
class SliderTag
{
	final BarCodeReaderActivity owner;
	
	public int mode;
	public int maxValue;
	public int minValue;
	public int value;
	public TextView valueView;
	
	public SliderTag(BarCodeReaderActivity owner, int mode, int maxValue, int minValue, int value, TextView valueView)
	{
		this.owner = owner;
		this.mode = mode;
		this.maxValue = maxValue;
		this.minValue = minValue;
		this.value = value;
		this.valueView = valueView;
	}
}
