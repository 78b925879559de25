package com.ZENDAVEL.common.log;

import android.util.Log;

public class Logger {
	private static String TAG = "BarCodeReader";

	public Logger() {
	}

	/**
	 * Logs at debug level when forced or the tag is loggable; returns Log.d's result, or -1 when
	 * skipped.
	 */
	public static int log(boolean forceToLog, Object object, String msg) {
		final String tag = getTag();
		if (forceToLog || isLoggable(tag)) {
			return Log.d(tag, tagOf(object) + ": " + msg);
		}
		return -1;
	}

	public static String getTag() {
		return TAG;
	}

	private static String getClassName(Object obj) {
		return (obj == null) ? null : obj.getClass().getName();
	}

	public static boolean isLoggable(String tag) {
		// Unforced messages need DEBUG enabled for this tag.
		return Log.isLoggable(tag, Log.DEBUG);
	}

	private static String tagOf(Object obj) {
		return getSimpleName(obj);
	}

	private static String getSimpleName(Object obj) {
		String tag = null;
		if (obj != null) {
			final String className = getClassName(obj);
			if (className != null) {
				// Keeps the text after the last dot; without one the name is null and prints as
				// "null".
				final int pos = className.lastIndexOf( '.' );
				if (pos != -1)
					tag = className.substring(pos + 1);
			}
		}
		return tag;
	}
}
