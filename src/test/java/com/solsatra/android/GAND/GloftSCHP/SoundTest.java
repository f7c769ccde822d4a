/*
 * Robolectric tests for GLMediaPlayer's sound paths. Big sounds play on MediaPlayers held in
 * mSounds, or on GLSoundPool streams when no file was written. Small sounds play as numbered
 * instances on GLMediaPlayer's own SoundPool. Each test starts the game, writes any sound files it
 * needs, drives the static GLMediaPlayer methods, then checks the shadows, the static arrays and
 * the calls that SoundPoolCalls recorded.
 */
package com.solsatra.android.GAND.GloftSCHP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.Arrays;
import java.util.List;

public class SoundTest extends GameTestBase
{
	/**
	 * Returns the shadow of the player in slot sound, so tests can read its volume or set its
	 * position.
	 */
	private static ShadowMediaPlayer player(int sound)
	{
		return shadowOf(GLMediaPlayer.mSounds[sound]);
	}

	/**
	 * Each number becomes a zero-padded three-digit name, so 30 is written as raw_030.ogg.
	 */
	private static void soundFiles(int... sounds) throws Exception
	{
		for (int sound : sounds)
			sdFile(String.format("data/sound/raw_%03d.ogg", sound), 100);
	}

	@Test
	public void bigSoundsPlayAtTheirVolumesRestartPauseAndFadeOut() throws Exception
	{
		startGame();
		soundFiles(30, 31, 300);
		GLMediaPlayer.volumeSFX = 0.5f;
		GLMediaPlayer.volumeMusic = 0.8f;
		// With SFX at 0.5 and music at 0.8, the test expects sound 30 played with 600 to start at
		// 0.05, sound 31 played with 4000 to start at 0, and looping sound 300 to start at 0.8.
		GLMediaPlayer.playSoundBig(30, 600, false);
		GLMediaPlayer.playSoundBig(31, 4000, false);
		GLMediaPlayer.playSoundBig(300, 4000, true);
		assertEquals(0.05f, player(30).getLeftVolume(), 1e-6);
		assertEquals(0f, player(31).getLeftVolume(), 0);
		assertEquals(0.8f, player(300).getLeftVolume(), 0);
		assertTrue(GLMediaPlayer.mSounds[300].isLooping());
		assertEquals(1, GLMediaPlayer.isMediaPlaying(30));

		// Replaying right after the start must keep the position at 500. Once the start time is
		// moved back by 200, the same replay must rewind to 0.
		player(30).setCurrentPosition(500);
		GLMediaPlayer.playSoundBig(30, 0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(500, GLMediaPlayer.mSounds[30].getCurrentPosition());
		GLMediaPlayer.mSoundStartTime[30] -= 200;
		GLMediaPlayer.playSoundBig(30, 0, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, GLMediaPlayer.mSounds[30].getCurrentPosition());

		GLMediaPlayer.pauseAllSoundBig();
		assertFalse(GLMediaPlayer.mSounds[300].isPlaying());
		GLMediaPlayer.resumeAllSoundBig();
		assertTrue(GLMediaPlayer.mSounds[300].isPlaying());

		// Stopping 300 with 500 fades it. Two volume updates are expected to take it from 0.8 to
		// 0.64, and five more must end the fade and null the slot.
		call(GLMediaPlayer.class, "stopSoundBig", 300, 500);
		GLMediaPlayer.updateSoundVolume();
		GLMediaPlayer.updateSoundVolume();
		assertEquals(0.64f, player(300).getLeftVolume(), 1e-6);
		for (int step = 0; step < 5; step++)
			GLMediaPlayer.updateSoundVolume();
		assertNull(GLMediaPlayer.mSounds[300]);
	}

	@Test
	public void bigSoundsAreReleasedOnCompletionErrorStopAllAndUnload() throws Exception
	{
		startGame();
		soundFiles(30, 31, 32, 300, 400);
		for (int sound : new int[] { 30, 31, 32, 300, 400 })
			GLMediaPlayer.playSoundBig(sound, 0, false);
		// Completion must release the player and report nativeSetStopOnMusic 30 to the engine. An
		// error must release the player and set its state to STATE_END.
		player(30).invokeCompletionListener();
		assertNull(GLMediaPlayer.mSounds[30]);
		assertTrue(engine().contains("nativeSetStopOnMusic 30"));
		player(31).invokeErrorListener(1, 0);
		assertNull(GLMediaPlayer.mSounds[31]);
		assertEquals(GLMediaPlayer.STATE_END, GLMediaPlayer.mSoundsStates[31]);

		GLMediaPlayer.stopAllMusic();
		assertNull(GLMediaPlayer.mSounds[300]);
		GLMediaPlayer.stopAllVoice();
		assertNull(GLMediaPlayer.mSounds[400]);
		call(GLMediaPlayer.class, "unloadSoundBig", 32);
		assertNull(GLMediaPlayer.mSounds[32]);
		assertEquals(0, GLMediaPlayer.isMediaPlaying(32));

		// The indices -1 and mTotalSounds carry no assertion, so the test passes only if load,
		// play and stop all return without throwing.
		for (int outside : new int[] { -1, GLMediaPlayer.mTotalSounds }) {
			call(GLMediaPlayer.class, "loadSoundBig", outside);
			GLMediaPlayer.playSoundBig(outside, 0, false);
			call(GLMediaPlayer.class, "stopSoundBig", outside, 0);
		}
	}

	@Test
	public void poolSoundsPlayLoopPauseStopAndReload() throws Exception
	{
		startGame();
		// Sound 5 has no file written, and its looped play is expected on GLSoundPool's pool with
		// loop -1, SoundPool's value for endless repeat.
		call(GLMediaPlayer.class, "loadSoundBig", 5);
		GLMediaPlayer.playSoundBig(5, 0, true);
		ShadowSoundPool pool = shadowOf(GLSoundPool.mSoundPool);
		List<ShadowSoundPool.Playback> plays = pool.getPathPlaybacks(GLSoundPool.SOUND_DIR + "raw_005.ogg");
		assertEquals(-1, plays.get(0).loop);
		// The stream id is read first, because stopping resets mSoundStreamID[5] to 0.
		int stream = GLSoundPool.mSoundStreamID[5];
		GLMediaPlayer.pauseAllSoundBig();
		GLMediaPlayer.resumeAllSoundBig();
		call(GLMediaPlayer.class, "stopSoundBig", 5, 0);
		assertEquals(0, GLSoundPool.mSoundStreamID[5]);
		assertTrue(SoundPoolCalls.calls.containsAll(Arrays.asList("pause " + stream, "resume " + stream, "stop " + stream)));

		GLMediaPlayer.mSoundStartTime[5] -= 200;
		GLMediaPlayer.playSoundBig(5, 0, true);
		GLMediaPlayer.stopAllSfx();
		assertEquals(0, GLSoundPool.mSoundStreamID[5]);

		// Unloading makes isSoundLoadedBig return -1, and refreshSoundPool must bring it back to
		// 0.
		call(GLMediaPlayer.class, "unloadSoundBig", 5);
		assertEquals(-1, GLSoundPool.isSoundLoadedBig(5));
		GLMediaPlayer.refreshSoundPool();
		assertEquals(0, GLSoundPool.isSoundLoadedBig(5));
	}

	@Test
	public void smallSoundsPlayEachInstanceOnGLMediaPlayersOwnPool() throws Exception
	{
		startGame();
		assertEquals(-1, call(GLMediaPlayer.class, "isSoundLoaded", 40, 0));
		GLMediaPlayer.loadSound(40, 0, RuntimeEnvironment.getApplication());
		GLMediaPlayer.playSound(40, 2, 0.5f);
		ShadowSoundPool.Playback play = shadowOf(GLMediaPlayer.mSoundPool).getPathPlaybacks(GLMediaPlayer.SOUND_DIR + "raw_040.ogg").get(0);
		assertEquals(0.5f, play.leftVolume, 0);
		// Each instance keeps its own stream id here, so playing only instance 2 leaves -1 in
		// instances 0 and 1.
		int stream = GLMediaPlayer.mSoundPoolIndexPlay[40].get(2);
		assertEquals(Arrays.asList(-1, -1, stream), GLMediaPlayer.mSoundPoolIndexPlay[40]);

		// Each call must reach the pool with that stream id. stopAllPool(-1) stops it a second
		// time, and the recorded volume holds only the left value.
		call(GLMediaPlayer.class, "pauseSound", 40, 2);
		call(GLMediaPlayer.class, "resumeSound", 40, 2);
		call(GLMediaPlayer.class, "setPitch", 40, 2, 1.5f);
		call(GLMediaPlayer.class, "setVolume", 40, 2, 0.25f);
		call(GLMediaPlayer.class, "stopSound", 40, 2);
		call(GLMediaPlayer.class, "stopAllPool", -1);
		assertEquals(Arrays.asList("pause " + stream, "resume " + stream, "rate " + stream + " 1.5", "volume " + stream + " 0.25",
				"stop " + stream, "stop " + stream), SoundPoolCalls.calls);

		// After an unload, playSound must reload the sound by itself, so isSoundLoaded goes from
		// -1 to 0.
		call(GLMediaPlayer.class, "unloadSound", 40, 2);
		assertEquals(-1, call(GLMediaPlayer.class, "isSoundLoaded", 40, 0));
		GLMediaPlayer.playSound(40, 0, 1f);
		assertEquals(0, call(GLMediaPlayer.class, "isSoundLoaded", 40, 0));
	}

	@Test
	public void volumesAreSetAndReadAndPlayingSoundsFollowUnlessFading() throws Exception
	{
		startGame();
		soundFiles(30, 31, 300);
		for (int sound : new int[] { 30, 31, 300 })
			GLMediaPlayer.playSoundBig(sound, 0, false);
		// Sound 31 is fading from a 1000 stop, so it must stay at 1 while sounds 30 and 300 take
		// the new SFX and music volumes.
		call(GLMediaPlayer.class, "stopSoundBig", 31, 1000);
		call(GLMediaPlayer.class, "setVolumeBig", GLMediaPlayer.SOUND_SFX, 0.4f);
		call(GLMediaPlayer.class, "setVolumeBig", GLMediaPlayer.SOUND_MUSIC, 0.7f);
		assertEquals(0.4f, call(GLMediaPlayer.class, "getVolumeBig", GLMediaPlayer.SOUND_SFX));
		assertEquals(0.7f, call(GLMediaPlayer.class, "getVolumeBig", GLMediaPlayer.SOUND_MUSIC));
		assertEquals(0.4f, player(30).getLeftVolume(), 0);
		assertEquals(1f, player(31).getLeftVolume(), 0);
		assertEquals(0.7f, player(300).getLeftVolume(), 0);
	}
}
