package com.solsatra.android.GAND.GloftSCHP;

import android.telephony.TelephonyManager;

import com.solsatra.android.GAND.GloftSCHP.installer.GameInstaller;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Collectors;

/** One Robolectric sandbox for every test: the engine's library binds to one class loader. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	/**
	 * The tests' SD folder is the game's own SDCARD_FOLDER, emptied after each test.
	 */
	public static final File SD = new File(GLMediaPlayer.SDCARD_FOLDER);

	@Before
	public void resetGame()
	{
		// Statics outlive a test inside the one sandbox, so each is reset before every test.
		GameInstaller.sbStarted = false;
		GLiveMain.gIsRunning = false;
		SCHP.m_callState = TelephonyManager.CALL_STATE_IDLE;
		GameGLSurfaceView.mDevice_W = GameGLSurfaceView.mDevice_H = -1;
		GLMediaPlayer.m_bInit = false;
		GLMediaPlayer.mSoundPool = GLSoundPool.mSoundPool = null;
		SoundPoolCalls.calls.clear();
		GLMediaPlayer.volumeSFX = GLMediaPlayer.volumeMusic = 1.0f;
		MyVideoView.pausedPos = 0;
		// Shadows start fresh for each test, so the phone's answers are set again.
		GameStart.phone();
	}

	@After
	public void clearSd()
	{
		delete(SD);
	}

	private static void delete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		// Deletes SD itself as well, after its contents.
		file.delete();
	}

	/** A file of the SD folder with the given size (sparse). */
	public static File sdFile(String name, long size) throws IOException
	{
		File file = new File(SD, name);
		file.getParentFile().mkdirs();
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// setLength gives the file its size without writing it, so manifest sizes cost no
			// time.
			raf.setLength(size);
		}
		return file;
	}

	/** The game past its first-run gate, laid out, its surface created and one frame drawn. */
	public static SCHP startGame() throws IOException
	{
		sdFile("checkInst.dat", 0);
		SCHP game = GameStart.launch(SCHP.class, null);
		GameStart.playGl(GameStart.view(game), 1);
		return game;
	}

	/** What reached the engine stand-in, in order. */
	public static List<String> engine()
	{
		return ShadowLog.getLogsForTag("Solsatra").stream().map(item -> item.msg.replace("engine: ", "")).collect(Collectors.toList());
	}

	/** Calls a static method by name, as the engine does through JNI, whatever its access. */
	public static Object call(Class<?> type, String name, Object... args) throws Exception
	{
		for (Method method : type.getDeclaredMethods()) {
			// The first method with that name and parameter count wins; overloads of the same
			// count are not told apart.
			if (method.getName().equals(name) && method.getParameterCount() == args.length) {
				method.setAccessible(true);
				return method.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}
}
