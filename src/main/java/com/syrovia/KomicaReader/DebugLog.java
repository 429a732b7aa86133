/*
 * Wraps android.util.Log, dropping each call whose severity flag, derived from level, is off.
 */
package com.syrovia.KomicaReader;

import android.util.Log;

public final class DebugLog {
	// Log Level Error, Warning, Info, Debug, Verbose
	private static int level = 2;

	private static boolean errorEnabled = level > 0;

	private static boolean warnEnabled = level > 1;

	private static boolean infoEnabled = level > 2;

	private static boolean debugEnabled = level > 3;
	
	private static boolean verboseEnabled = level > 4  ;

	public static void logDebug(String tag, String msg) {
		if (debugEnabled) {
			Log.d(tag, msg);
		}
	}

	public static void logError(String tag, String error, Throwable t) {
		if (errorEnabled) {
			Log.e(tag, error, t);
		}
	}
}
