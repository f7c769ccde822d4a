/*
 * Stand-in for GLiveMain, the online portal that the game opens (OpenGLive). The real portal is a
 * sign-in service and is not rebuilt here: this activity only shows a plain screen with the
 * language it was given, and is running from its start until it finishes.
 */
package com.solsatra.android.GAND.GloftSCHP;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class GLiveMain extends Activity
{
	public static boolean gIsRunning = false;
	public static int currentLanguage = 0;

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		gIsRunning = true;
		currentLanguage = getIntent().getIntExtra("language", 0);
		TextView text = new TextView(this);
		text.setText("Online portal (stand-in)\nlanguage: " + currentLanguage);
		setContentView(text);
	}

	@Override
	protected void onDestroy()
	{
		gIsRunning = false;
		super.onDestroy();
	}
}
