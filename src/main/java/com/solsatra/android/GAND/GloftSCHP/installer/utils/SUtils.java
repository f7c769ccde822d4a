/*
 * Keeps one static Context: getContext returns whatever setContext stored last, or null before the
 * first call.
 */
package com.solsatra.android.GAND.GloftSCHP.installer.utils;

import android.content.Context;

public class SUtils {
	private static Context mContext;

	public static void setContext(Context context){
		mContext = context;
	}

	public static Context getContext(){
		return mContext;
	}
}
