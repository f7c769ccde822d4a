/*
 * Robolectric tests that drive SCHP and its GL view through the entry points Android and the
 * native engine use. What reached the engine is read back from the log lines that
 * GameTestBase.engine collects. Most tests begin with startGame, then feed touches, keys, sensor
 * events, focus changes, call states or direct static calls. They then compare the engine calls,
 * the intents started and the activity state. Static flags such as GameInstaller.sbStarted and
 * GLiveMain.gIsRunning, along with Build values, are set by the tests themselves and read by the
 * game's classes.
 */
package com.solsatra.android.GAND.GloftSCHP;

import static com.solsatra.android.GAND.GloftSCHP.GameStart.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solsatra.android.GAND.GloftSCHP.installer.GameInstaller;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class GameTest extends GameTestBase
{
	/**
	 * Pops the next intent started anywhere in the application, or null once none is left; each
	 * call consumes one.
	 */
	private static Intent nextStarted()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void firstRunGoesToTheInstallerUntilItPassed() throws Exception
	{
		// With no checkInst.dat and sbStarted false, SCHP finishes in onCreate and starts
		// GameInstaller instead.
		SCHP first = GameStart.launch(SCHP.class, null);
		assertTrue(first.isFinishing());
		assertEquals(GameInstaller.class.getName(), nextStarted().getComponent().getClassName());

		// The marker lets one launch through; the game deletes it, so later launches need
		// sbStarted.
		File marker = sdFile("checkInst.dat", 0);
		SCHP game = GameStart.launch(SCHP.class, null);
		assertFalse(marker.exists());
		assertFalse(game.isFinishing());
		assertTrue(view(game) instanceof GameGLSurfaceView);
		// The first five engine lines: the info call, then country, the device id set in
		// GameStart.phone, manufacturer_model and the release.
		assertEquals(Arrays.asList("nativeGetInfo", "country=US", "udid=356938035643809",
				"deviceType=" + android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL, "deviceFW=" + android.os.Build.VERSION.RELEASE), engine());
		// SCHP registers a phone state listener on start; the call-state test depends on it.
		assertTrue(shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).getListener() != null);

		// The other way past the gate: sbStarted set as GameInstaller sets it, with the marker
		// already gone.
		GameInstaller.sbStarted = true;
		assertFalse(GameStart.launch(SCHP.class, null).isFinishing());
	}

	@Test
	public void renderLoopInitsTheEngineThenRendersPacedUnlessPaused() throws Exception
	{
		SCHP game = startGame();
		GameGLSurfaceView view = view(game);
		// Skips the five info lines; the rest is the init order on surface creation, then one
		// resize and one render from startGame's single frame.
		List<String> calls = engine().subList(5, engine().size());
		assertEquals(Arrays.asList("GameRenderer.nativeInit 0 " + GameRenderer.m_iWidth + " " + GameRenderer.m_iHeight + " 0",
				"GLMediaPlayer.nativeInit 0", "nativeGetTotalSounds", "nativeGetTotalSoundsOfSameInstance", "SCHP.nativeInit",
				"nativeResize " + view.getWidth() + " " + view.getHeight(), "nativeRender"), calls);
		assertEquals(681, GLMediaPlayer.mTotalSounds);

		// While paused, onDrawFrame still waits about one frame, at least MS_PER_FRAME minus 5 ms
		// here, but calls no nativeRender.
		view.mRenderer.m_isPause = true;
		long start = System.currentTimeMillis();
		view.mRenderer.onDrawFrame(null);
		assertTrue(System.currentTimeMillis() - start >= GameRenderer.MS_PER_FRAME - 5);
		assertEquals("nativeRender", engine().get(engine().size() - 1));
		// Still only the one render from startGame.
		assertEquals(1, engine().stream().filter("nativeRender"::equals).count());

		android.media.SoundPool pool = GLSoundPool.mSoundPool;
		// A second surface creation releases the SoundPool made by the first, as SoundPoolCalls
		// records.
		view.mRenderer.onSurfaceCreated(null, null);
		assertTrue(SoundPoolCalls.released.contains(pool));
	}

	/**
	 * One pointer per id, placed at 10(n+1), 20(n+1): id 0 at 10,20 and id 2 at 30,60, so each
	 * engine line shows which finger it came from.
	 */
	private static MotionEvent touch(int action, int... ids)
	{
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 10 * (ids[i] + 1);
			coords[i].y = 20 * (ids[i] + 1);
		}
		// Zero times, meta state, buttons, device, edge flags, source and flags; precision 1 on
		// both axes.
		return MotionEvent.obtain(0, 0, action, ids.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Packs the pointer index into the action: ACTION_POINTER_DOWN (5) with index 1 gives 5 | 1<<8
	 * = 261.
	 */
	private static int pointer(int action, int index)
	{
		return action | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	@Test
	public void touchesReachTheEngineByFingerId() throws Exception
	{
		GameGLSurfaceView view = view(startGame());
		int before = engine().size();
		view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0));
		view.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 1), 0, 1));
		view.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_DOWN, 2), 0, 1, 2));
		view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 1, 2));
		view.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 0, 1, 2));
		view.onTouchEvent(touch(pointer(MotionEvent.ACTION_POINTER_UP, 1), 0, 2));
		view.onTouchEvent(touch(MotionEvent.ACTION_UP, 0));
		// The engine gets 1 for down, 2 for move and 0 for up, with x, y and the finger id, not
		// the index. In the second pointer-up, index 1 holds finger 2 because finger 1 is gone, so
		// the line names 2. A move reports every finger.
		assertEquals(Arrays.asList("nativeOnTouch 1 10 20 0", "nativeOnTouch 1 20 40 1", "nativeOnTouch 1 30 60 2",
				"nativeOnTouch 2 10 20 0", "nativeOnTouch 2 20 40 1", "nativeOnTouch 2 30 60 2",
				"nativeOnTouch 0 20 40 1", "nativeOnTouch 0 30 60 2", "nativeOnTouch 0 10 20 0"), engine().subList(before, engine().size()));
	}

	@Test
	public void keysReachTheEngineAndSystemKeysAreLeftToTheSystem() throws Exception
	{
		SCHP game = startGame();
		// Game keys return true and reach the engine. Volume and camera also reach the engine but
		// return false, leaving them to the system. A menu long press returns false and sends
		// nothing.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, null));
		assertTrue(game.onKeyUp(KeyEvent.KEYCODE_DPAD_CENTER, null));
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
		assertFalse(game.onKeyUp(KeyEvent.KEYCODE_CAMERA, null));
		assertFalse(game.onKeyLongPress(KeyEvent.KEYCODE_MENU, null));
		List<String> calls = engine();
		assertEquals(Arrays.asList("nativeOnKeyDown 23", "nativeOnKeyUp 23", "nativeOnKeyDown 24", "nativeOnKeyUp 27"), calls.subList(calls.size() - 4, calls.size()));
	}

	@Test
	public void tiltReachesTheEngineOnlyOnceAccuracyIsMediumOrHigh() throws Exception
	{
		SCHP game = startGame();
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		SensorEventListener listener = shadowOf(sensors).getListeners().get(0);
		// The old SensorListener API that SCHP uses hands on the values turned to the screen: negated.
		GameStart.feed("tilt:0.5,9.8,0.1", game, view(game));
		// No accuracy reported yet, so the tilt is dropped.
		assertFalse(engine().contains("nativeAccelerator -0.50 -9.80 -0.10"));
		listener.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM);
		GameStart.feed("tilt:0.5,9.8,0.1", game, view(game));
		// Values reach the engine negated, with two decimals.
		assertTrue(engine().contains("nativeAccelerator -0.50 -9.80 -0.10"));
		// Dropping back to low accuracy stops forwarding again.
		listener.onAccuracyChanged(accelerometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
		GameStart.feed("tilt:1,2,3", game, view(game));
		assertFalse(engine().contains("nativeAccelerator -1.00 -2.00 -3.00"));
	}

	@Test
	public void focusPausesAndResumesOnceAndReopensThePortal() throws Exception
	{
		SCHP game = startGame();
		GameGLSurfaceView view = view(game);
		// A file at big sound 30's path, so the media info provider from GameStart.phone lets its
		// player prepare.
		sdFile("data/sound/raw_030.ogg", 100);
		GLMediaPlayer.playSoundBig(30, 0, false);
		view.dispatchWindowFocusChanged(false);
		// A repeated loss of focus is ignored: nativePause appears once.
		view.dispatchWindowFocusChanged(false);
		assertEquals(1, engine().stream().filter("nativePause"::equals).count());
		// The big sound that was playing is paused along with the game.
		assertEquals(GLMediaPlayer.STATE_PAUSED, GLMediaPlayer.mSoundsStates[30]);
		assertTrue(view.mRenderer.m_isPause);

		// With the portal marked running and a language set, regaining focus starts GLiveMain
		// again with that language as an extra.
		GLiveMain.gIsRunning = true;
		GLiveMain.currentLanguage = 3;
		view.dispatchWindowFocusChanged(true);
		// A repeated gain of focus is ignored: nativeResume appears once.
		view.dispatchWindowFocusChanged(true);
		assertEquals(1, engine().stream().filter("nativeResume"::equals).count());
		assertFalse(view.mRenderer.m_isPause);
		Intent portal = nextStarted();
		assertEquals(GLiveMain.class.getName(), portal.getComponent().getClassName());
		assertEquals(3, portal.getIntExtra("language", -1));

		game.onPause();
		// onPause asks the engine whether it can be interrupted.
		assertTrue(engine().contains("nativeCanInterrupt"));
	}

	@Test
	public void ringingOrOffHookSendsTheGameToTheBackgroundUnlessThePortalIsOpen() throws Exception
	{
		SCHP game = startGame();
		TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
		GLiveMain.gIsRunning = true;
		// While the portal runs, a ringing call leaves the game in front; once it has stopped, the
		// same call moves the task back.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertFalse(shadowOf(game).isTaskMovedToBack());
		GLiveMain.gIsRunning = false;
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertTrue(shadowOf(game).isTaskMovedToBack());

		SCHP other = startGame();
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		// A second game resumed while a call is off hook moves its own task back in onResume.
		other.onResume();
		assertTrue(shadowOf(other).isTaskMovedToBack());
	}

	@Test
	public void browserOpensOnlyANonEmptyUrl() throws Exception
	{
		startGame();
		SCHP.openBrowser("");
		GLMediaPlayer.openBrowser(null);
		// Empty and null URLs start nothing.
		assertNull(nextStarted());
		SCHP.openBrowser("http://example.com/a");
		GLMediaPlayer.openBrowser("http://example.com/b");
		GLSoundPool.openBrowser("http://example.com/c");
		// Each call pops the newest intent, so c comes back before a.
		for (String page : new String[] { "c", "b", "a" }) {
			Intent view = nextStarted();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://example.com/" + page, view.getDataString());
		}
	}

	@Test
	public void portalOpensWithTheLanguage() throws Exception
	{
		SCHP game = startGame();
		GLMediaPlayer.OpenGLive(5);
		// OpenGLive asks for GLiveMain; follow launches it and returns that activity.
		GLiveMain portal = (GLiveMain) GameStart.follow(game);
		assertEquals(5, portal.getIntent().getIntExtra("language", -1));
	}

	@Test
	public void wifiCanBeSwitchedAndRead() throws Exception
	{
		startGame();
		// 0 turns Wi-Fi off and 1 on; isWifiEnabled reads back the same codes.
		SCHP.enableWifi(0);
		assertEquals(0, SCHP.isWifiEnabled());
		SCHP.enableWifi(1);
		assertEquals(1, SCHP.isWifiEnabled());
	}

	@Test
	public void trackingSendsOneFilledGetOrSaysThereIsNoNetwork() throws Exception
	{
		startGame();
		List<String> requests = new java.util.ArrayList<>();
		// A local server set as the plain-HTTP proxy receives the absolute URL of each GET, so the
		// request is recorded without reaching the real host.
		com.sun.net.httpserver.HttpServer proxy = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		proxy.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
		try {
			SCHP.sendTrackingInfo();
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			proxy.stop(0);
		}
		// The query carries the device name with its spaces removed.
		String device = (android.os.Build.MANUFACTURER + "_" + android.os.Build.MODEL).replace(" ", "");
		assertEquals(Arrays.asList("GET http://tracking.example/redir/hdloading.php?game=SCHP&country=US&lg=en&ver=2.1&device=" + device
				+ "&f=" + android.os.Build.VERSION.RELEASE + "&udid=356938035643809&g_ver=320"), requests);

		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Standard output is captured and restored in finally; the second call, made after the
		// proxy has stopped, is expected to print the no-internet line.
		System.setOut(new PrintStream(printed, true));
		try {
			SCHP.sendTrackingInfo();
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("TRACK_SERVER, no internet available"));
	}

	@Test
	public void deviceQueriesAnswerTheEngine() throws Exception
	{
		SCHP game = startGame();
		// ShadowBuild changes the Build fields the game reads; each assert pins the code returned
		// for one manufacturer, model and product.
		ShadowBuild.setManufacturer("motorola");
		ShadowBuild.setModel("DROIDX");
		assertEquals(3, GameRenderer.isMotoPhone());
		ShadowBuild.setModel("DROID Pro");
		assertEquals(2, GameRenderer.isMotoPhone());
		ShadowBuild.setManufacturer("HTC");
		ShadowBuild.setModel("T-Mobile G2");
		ShadowBuild.setProduct("htc_vision");
		assertEquals(13, GameRenderer.isMotoPhone());
		assertEquals(2, GLMediaPlayer.detectPhoneManufacturer());
		ShadowBuild.setManufacturer("motorola");
		assertEquals(0, GLSoundPool.detectPhoneManufacturer());

		Locale locale = Locale.getDefault();
		// The default locale is restored in finally so later tests see the original.
		try {
			Locale.setDefault(Locale.JAPAN);
			assertEquals(5, SCHP.GetDeviceLanguage());
			Locale.setDefault(Locale.GERMANY);
			assertEquals(2, SCHP.GetDeviceLanguage());
			Locale.setDefault(Locale.UK);
			assertEquals(0, SCHP.GetDeviceLanguage());
		} finally {
			Locale.setDefault(locale);
		}
		assertTrue(Math.abs(SCHP.GetCurrentTime() - System.currentTimeMillis()) < 1000);
		SCHP.DebugLog("hello");
		// DebugLog passes its text to the engine log unchanged.
		assertEquals("hello", engine().get(engine().size() - 1));

		// Pause starts a CATEGORY_HOME intent, while GLMediaPlayer.Paused moves the task back.
		SCHP.Pause();
		assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
		GLMediaPlayer.Paused();
		assertTrue(shadowOf(game).isTaskMovedToBack());
	}
}
