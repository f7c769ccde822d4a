/*
 * Wraps android.util.Log behind one compile-time switch. Each method returns at once when DEBUG is
 * false and otherwise logs at its level; debugMessage picks the level from an int code.
 */
package com.solsatra.android.GAND.GloftSCHP.installer.utils;

import android.util.Log;

public class GLDebug{
	public static final int LOG_DEBUG = 0;
	public static final int LOG_INFO = 1;
	public static final int LOG_WARN = 2;
	public static final int LOG_ERROR= 3;
	public static final int LOG_VERBOSE = 4;
	/**
	 * Because DEBUG is a true constant, every call here reaches Log.
	 */
	public static final boolean DEBUG=true;
	
	public static void DBG (String tag, String msg){
		if(!DEBUG) return;
		Log.d(tag, msg);
	}
	
	public static void INFO (String tag, String msg){
		if(!DEBUG) return;
		Log.i(tag, msg);
	}

	public static void WARN (String tag, String msg){
		if(!DEBUG) return;
		Log.w(tag, msg);
	}

	public static void ERR (String tag, String msg){
		if(!DEBUG) return;
		Log.e(tag, msg);
	}

	public static void debugMessage(int type, String tag, String msg){
		if (!DEBUG) return;
		// A type outside 0 to 4 matches no case and logs nothing.
		switch (type){
			case LOG_DEBUG:
				Log.d(tag, msg);
				break;
			case LOG_INFO:
				Log.i(tag, msg);
				break;
			case LOG_WARN:				
				Log.w(tag, msg);
				break;
			case LOG_ERROR:				
				Log.e(tag, msg);
				break;
			case LOG_VERBOSE:
				Log.v(tag, msg);
				break;
		}
	}

}
