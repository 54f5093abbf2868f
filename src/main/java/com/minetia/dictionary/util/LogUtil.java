/*
 * Static logging helpers that write under the tag "Dictionary" only while debug is true; e can
 * also throw instead of logging, depending on a rank.
 */
package com.minetia.dictionary.util;

import android.util.Log;

public class LogUtil {
	/**
	 * Gives the same output as v; im and wm likewise match i and w.
	 */
	public static void vm(String message) {
		if (debug) Log.v(TAG,message);
	}
	public static void im(String message) {
		if (debug) Log.i(TAG,message);
	}
	public static void wm(String message) {
		if (debug) Log.w(TAG,message);
	}
	public static void v(String message) {
		if (debug) Log.v(TAG,message);
	}
	public static void i(String message) {
		if (debug) Log.i(TAG,message);
	}
	public static void w(String message) {
		if (debug) Log.w(TAG,message);
	}
	public static void e(String message) {
		// LOG_RANK is fixed at DANDER_RANK, so this overload always logs at error level.
		if (debug) {
			switch (LOG_RANK) {
				case CLASH_RANK:
		            throw new IllegalArgumentException(message);
				case TOAST_RANK:
				case DANDER_RANK:
		            Log.e(TAG, message);
	                break;
			}
		}
		
	}
	public static void e(String message, int rank) {
		if (debug) {
			// Rank 0 (CLASH_RANK) throws IllegalArgumentException with the message, 1 or 2 logs at
			// error level, and any other value does nothing.
			switch (rank) {
				case CLASH_RANK:
		            throw new IllegalArgumentException(message);
				case TOAST_RANK:
				case DANDER_RANK:
		            Log.e(TAG, message);
	                break;
			}
		}
		
	}
	
	private static final boolean debug = true;
	private static final int CLASH_RANK = 0;
	private static final int TOAST_RANK = 1;
	private static final int DANDER_RANK = 2;
	private static final int LOG_RANK = DANDER_RANK;
	
	private static final String TAG="Dictionary";
}
