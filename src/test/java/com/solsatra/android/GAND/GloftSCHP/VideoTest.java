/*
 * Robolectric tests for the video screen. GLMediaPlayer.loadMovie asks for MyVideoView by intent,
 * and the helper builds that activity from the captured intent. The tests then drive touches,
 * seeks, keys, focus changes and a phone call. They check when skip appears, the return to SCHP
 * with the completion flag, and how the logo keeps its paused position and writes checkInst.dat at
 * its end.
 */
package com.solsatra.android.GAND.GloftSCHP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class VideoTest extends GameTestBase
{
	private static final String LOGO = GLMediaPlayer.SDCARD_FOLDER + "/data/intro/logo.mp4";

	/** The video screen that the engine's loadMovie asked for, started as Android would. */
	private static MyVideoView video(String movie)
	{
		GLMediaPlayer.loadMovie(movie);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(MyVideoView.class, next).setup().get();
	}

	private static String started()
	{
		// Each read takes the next queued intent, so this names the activity started since the
		// last read.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void videoPlaysTheNamedFileShowsSkipLateAndReturnsToTheGame() throws Exception
	{
		SCHP game = startGame();
		AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
		// Music is set to 3 here so the second playback can check that it gets restored.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
		String story = GLMediaPlayer.SDCARD_FOLDER + "/data/intro/story.mp4";
		MyVideoView video = video(story);
		VideoView screen = video.findViewById(R.id.surface_view);
		View skip = video.findViewById(R.id.skip);
		assertEquals(story, shadowOf(screen).getVideoPath());
		assertEquals(View.GONE, skip.getVisibility());
		// A touch at the start leaves skip hidden. Only after seeking to 9000 does a touch show
		// it.
		video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.GONE, skip.getVisibility());
		screen.seekTo(9000);
		video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertTrue(video.isFinishing());
		assertEquals(SCHP.class.getName(), started());
		assertEquals(1, GLMediaPlayer.isVideoCompleted());
		GLMediaPlayer.resetVideo();
		assertEquals(0, GLMediaPlayer.isVideoCompleted());

		MyVideoView again = video(story);
		// Completion is expected to restore the volume of 3 set before the screen opened, even
		// though music was turned to 0 in between.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		shadowOf((VideoView) again.findViewById(R.id.surface_view)).getOnCompletionListener().onCompletion(null);
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(SCHP.class.getName(), started());
		assertEquals(1, GLMediaPlayer.isVideoCompleted());
	}

	@Test
	public void logoGoesToTheBackgroundOnBackAndCallsAndMarksTheInstallAtItsEnd() throws Exception
	{
		SCHP game = startGame();
		MyVideoView logo = video(LOGO);
		// Back is not consumed, and it must move both the logo and the game to the background.
		assertFalse(logo.onKeyUp(KeyEvent.KEYCODE_BACK, null));
		assertTrue(shadowOf(logo).isTaskMovedToBack());
		assertTrue(shadowOf(game).isTaskMovedToBack());

		VideoView screen = logo.findViewById(R.id.surface_view);
		shadowOf(screen).setDuration(5000);
		screen.seekTo(1200);
		// Losing focus mid-logo must finish the screen and store 1200 in pausedPos, and the next
		// logo must resume from 1200.
		logo.onWindowFocusChanged(false);
		assertTrue(logo.isFinishing());
		assertEquals(1200, MyVideoView.pausedPos);
		screen = video(LOGO).findViewById(R.id.surface_view);
		assertEquals(1200, screen.getCurrentPosition());

		MyVideoView end = video(LOGO);
		screen = end.findViewById(R.id.surface_view);
		shadowOf(screen).setDuration(5000);
		// At full duration, losing focus must write checkInst.dat, reset pausedPos to 0 and mark
		// the video completed.
		screen.seekTo(5000);
		assertFalse(new File(SD, "checkInst.dat").exists());
		end.onWindowFocusChanged(false);
		assertTrue(new File(SD, "checkInst.dat").exists());
		assertEquals(0, MyVideoView.pausedPos);
		assertEquals(1, GLMediaPlayer.isVideoCompleted());

		MyVideoView ringing = video(LOGO);
		// A ringing call must move the logo to the background.
		shadowOf((TelephonyManager) ringing.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
		assertTrue(shadowOf(ringing).isTaskMovedToBack());
	}
}
