package com.solsatra.android.GAND.GloftSCHP.installer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftSCHP.installer.utils.GLDebug;
import com.solsatra.android.GAND.GloftSCHP.installer.utils.SUtils;

import java.io.File;

/**
 * Checks that every file of the install manifest (GameResourcesPVRT) lies in the SD folder with
 * its listed size. All there: the game is started; otherwise a plain screen says what is missing.
 */
public class GameInstaller extends Activity
{
	/**
	 * Set only when every file checks; SCHP's first-run gate also lets the game through on it.
	 */
	public static boolean sbStarted = false;
	public static final String SD_FOLDER = "/sdcard/solsatra/games/SCHP/";
	private static final String TAG = "GameInstaller";

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		SUtils.setContext(this);

		int missingFiles = 0;
		long missingBytes = 0;
		for (int i = 0; i < GameResourcesPVRT.mResourcesFiles.length; i++)
		{
			File file = new File(SD_FOLDER + GameResourcesPVRT.mResourcesFiles[i]);
			// A directory, or a file of any other size, larger or smaller, counts as missing.
			if (!file.isFile() || file.length() != GameResourcesPVRT.mResourcesFilesSize[i])
			{
				missingFiles++;
				// Adds the full listed size, not the shortfall; long keeps the sum of many sizes
				// from overflowing.
				missingBytes += GameResourcesPVRT.mResourcesFilesSize[i];
				GLDebug.WARN(TAG, "missing " + file.getPath());
			}
		}

		if (missingFiles == 0)
		{
			sbStarted = true;
			Intent i = new Intent();
			// The game activity is named after the package, so it follows the package name.
			i.setClassName(getPackageName(), getPackageName() + ".SCHP");
			startActivity(i);
			// Finishing keeps the installer off the back stack once the game runs.
			finish();
			return;
		}

		TextView text = new TextView(this);
		text.setText(missingFiles + " files (" + missingBytes + " bytes) of the game's data are missing or incomplete.\n"
				+ "Copy them to " + SD_FOLDER + " and start the game again.");
		setContentView(text);
	}
}
