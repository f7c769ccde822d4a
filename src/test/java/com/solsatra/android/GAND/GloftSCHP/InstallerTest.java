/*
 * Robolectric tests of the install check and the installer's helpers. Manifest files are created
 * sparse in the SD folder at their listed sizes, or one is left out or made short. Then
 * GameInstaller runs, and its started intent, finishing state, message and warnings are checked.
 * Device and GLDebug are checked against phone state set through shadows and against the log
 * levels they write.
 */
package com.solsatra.android.GAND.GloftSCHP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsatra.android.GAND.GloftSCHP.installer.GameInstaller;
import com.solsatra.android.GAND.GloftSCHP.installer.GameResourcesPVRT;
import com.solsatra.android.GAND.GloftSCHP.installer.utils.Device;
import com.solsatra.android.GAND.GloftSCHP.installer.utils.GLDebug;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class InstallerTest extends GameTestBase
{
	/**
	 * Creates every manifest file at its listed size except index skipped; -1 skips none.
	 */
	private static void installAllBut(int skipped) throws Exception
	{
		for (int i = 0; i < GameResourcesPVRT.mResourcesFiles.length; i++)
			if (i != skipped)
				sdFile(GameResourcesPVRT.mResourcesFiles[i], GameResourcesPVRT.mResourcesFilesSize[i]);
	}

	@Test
	public void installerStartsTheGameWhenEveryFileHasItsSize() throws Exception
	{
		installAllBut(-1);
		// setup runs create, start and resume, so the check in onCreate runs here.
		GameInstaller installer = Robolectric.buildActivity(GameInstaller.class).setup().get();
		assertTrue(GameInstaller.sbStarted);
		assertTrue(installer.isFinishing());
		assertEquals(SCHP.class.getName(), shadowOf(installer).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void installerTellsWhatIsMissingOrOfAnotherSizeAndStartsNothing() throws Exception
	{
		// File 3 is absent and file 5 is one byte short; both count as missing.
		installAllBut(3);
		sdFile(GameResourcesPVRT.mResourcesFiles[5], GameResourcesPVRT.mResourcesFilesSize[5] - 1);
		GameInstaller installer = Robolectric.buildActivity(GameInstaller.class).setup().get();
		assertFalse(GameInstaller.sbStarted);
		assertFalse(installer.isFinishing());
		assertNull(shadowOf(installer).getNextStartedActivity());
		TextView text = (TextView) ((ViewGroup) installer.findViewById(android.R.id.content)).getChildAt(0);
		// The two listed sizes are added as long, matching the installer's long sum, so the
		// message reads 2 files.
		long bytes = (long) GameResourcesPVRT.mResourcesFilesSize[3] + GameResourcesPVRT.mResourcesFilesSize[5];
		assertTrue(text.getText().toString().startsWith("2 files (" + bytes + " bytes)"));
		// The warnings come in manifest order, 3 before 5, each with the full SD path.
		List<String> warned = ShadowLog.getLogsForTag("GameInstaller").stream().map(item -> item.msg).collect(Collectors.toList());
		assertEquals(List.of("missing " + SD + "/" + GameResourcesPVRT.mResourcesFiles[3], "missing " + SD + "/" + GameResourcesPVRT.mResourcesFiles[5]), warned);
	}

	@Test
	public void deviceReadsThePhoneAndMakesNamesUrlSafe() throws Exception
	{
		TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		// Phone values are set on the shadow first; the installer's onCreate then stores its
		// context in SUtils before Device is made.
		shadowOf(phone).setNetworkOperator("31026");
		shadowOf(phone).setNetworkOperatorName("T Mobile & Co");
		shadowOf(phone).setSimOperator("31027");
		shadowOf(phone).setSimOperatorName("My SIM");
		shadowOf(phone).setNetworkCountryIso("us");
		shadowOf(phone).setSimCountryIso("ca");
		shadowOf(phone).setIsNetworkRoaming(true);
		Robolectric.buildActivity(GameInstaller.class).setup();
		Device device = new Device();
		assertEquals("356938035643809", device.getIMEI());
		assertEquals("31026", device.getNetworkOperator());
		// Names come back percent-encoded: a space as %20 and & as %26.
		assertEquals("T%20Mobile%20%26%20Co", device.getNetworkOperatorName());
		assertEquals("31027", device.getSimOperator());
		assertEquals("My%20SIM", device.getSimOperatorName());
		// No line number is set on the shadow, yet 00 is expected.
		assertEquals("00", device.getLineNumber());
		assertEquals("us", device.getNetworkCountryIso());
		assertEquals("ca", device.getSimCountryIso());
		assertTrue(device.getIsRoaming());
		assertTrue(device.getUserAgent() != null);
		// The code falls between 1111 and 9999 inclusive.
		int code = device.createUniqueCode();
		assertTrue(code >= 1111 && code <= 9999);
	}

	@Test
	public void debugLogWritesEachLevelUnderItsTag()
	{
		GLDebug.DBG("t", "d");
		GLDebug.INFO("t", "i");
		GLDebug.WARN("t", "w");
		GLDebug.ERR("t", "e");
		// Levels LOG_DEBUG to LOG_VERBOSE in turn; the expected list maps 0 to 4 onto debug, info,
		// warn, error and verbose.
		for (int level = GLDebug.LOG_DEBUG; level <= GLDebug.LOG_VERBOSE; level++)
			GLDebug.debugMessage(level, "t", "m" + level);
		// Priority followed by the message: Log.DEBUG is 3, so d is recorded as 3d.
		List<String> logged = ShadowLog.getLogsForTag("t").stream().map(item -> item.type + item.msg).collect(Collectors.toList());
		assertEquals(List.of(Log.DEBUG + "d", Log.INFO + "i", Log.WARN + "w", Log.ERROR + "e",
				Log.DEBUG + "m0", Log.INFO + "m1", Log.WARN + "m2", Log.ERROR + "m3", Log.VERBOSE + "m4"), logged);
	}
}
