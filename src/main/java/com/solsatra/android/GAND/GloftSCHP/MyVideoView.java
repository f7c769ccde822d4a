/*
 * Plays an intro video full screen, taking its path from the "video_name" intent extra. When
 * playback completes or the skip button is tapped, it starts SCHP and finishes, and both paths set
 * the static isVideoComplete. The skip button starts hidden, and once playback passes
 * ENABLE_SKIP_TIME each touch toggles it. When the window loses focus the activity always
 * finishes; if it could pause, it first stores the position in static fields so a later instance
 * of the same video resumes there. A call-state listener is registered in onCreate and removed in
 * onDestroy, and it sends the task to the back when a call rings or goes off-hook.
 */
package com.solsatra.android.GAND.GloftSCHP;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.VideoView;

import java.io.File;

public class MyVideoView extends Activity
{

	private VideoView mVideoView;
	private ImageButton mSkip;
	/**
	 * Playback position in milliseconds before touches can toggle the skip button.
	 */
	private int ENABLE_SKIP_TIME = 8000;
	private String introVideo;
	private boolean isSkip = false;
	public static TelephonyManager m_TelephonyManager = null;
	/**
	 * Static flag for other code to read; cleared in onCreate.
	 */
	public static boolean isVideoComplete = false;
	/**
	 * Static, so a new instance of the activity resumes the intro from where the last one was
	 * paused. It is reset to 0 when playback reached the end, on skip, or when the video could not
	 * pause, and is used only for the video it was saved from.
	 */
	public static int pausedPos = 0;
	private static String pausedVideo = null;
	private int currentVolume = 0;
	/**
	 * Static, so the show/hide toggle carries over between instances; true means the next
	 * qualifying touch shows the button.
	 */
	private static boolean flagButton = true;
	private static final String TAG = "MyVideoView";
	static int videoCounter = 0;
	/**
	 * Static copy of the most recent call state, updated by the listener for every state, idle
	 * included.
	 */
	static int m_callState = 0;

	private static final String logo_movie = "/sdcard/solsatra/games/SCHP/data/intro/logo.mp4";

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		isVideoComplete = false;
		// The flags and the title feature are set before setContentView; requestWindowFeature has
		// no effect once content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.videoview);
		mSkip = findViewById(R.id.skip);
		introVideo = getIntent().getStringExtra("video_name");


		HideButton();
		mSkip.setOnClickListener(new View.OnClickListener()
		{

			public void onClick(View arg0)
			{
				// mVideoView is only set in playVideo, so the button does nothing if playback was
				// never started; isSkip stops onWindowFocusChanged from saving a position after
				// this.
				if (mVideoView != null) {
					isSkip = true;
					Intent i = new Intent(MyVideoView.this, SCHP.class);
					startActivity(i);
					finish();
					isVideoComplete = true;

				}

			}
		});

		m_TelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		m_TelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

		// playVideo reads SCHP.m_sInstance for audio, so without an instance the video is bypassed
		// and SCHP is started directly.
		if (SCHP.m_sInstance != null) {
			playVideo();
		}
		else {
			Intent i = new Intent(this, SCHP.class);
			startActivity(i);
			finish();
		}

	}

	/**
	 * Back is handled only for the logo video: media is paused, both tasks go to the background,
	 * and false is returned. Volume and camera keys also return false; every other key returns
	 * true.
	 */
	public boolean onKeyUp(int iKeyCode, KeyEvent e)
	{
		boolean b = true;
		if (iKeyCode == KeyEvent.KEYCODE_BACK && introVideo.equals(logo_movie)) {
			GLMediaPlayer.PausedVideo();
			moveTaskToBack(true);
			SCHP.m_sInstance.moveTaskToBack(true);
			b = false;
		}
		else {
			if (iKeyCode == KeyEvent.KEYCODE_VOLUME_UP || iKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN || iKeyCode == KeyEvent.KEYCODE_CAMERA) {
				b = false;
			}
		}
		return b;
	} // onKeyUp

	/**
	 * Menu and camera long presses are reported as not handled; every other key returns true.
	 */
	public boolean onKeyLongPress(int keyCode, KeyEvent event)
	{
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU: // disable long press event for menu key
			ret = false;
			break;
		case KeyEvent.KEYCODE_CAMERA:
			ret = false;
			break;
		}
		return ret;
	} // onKeyLongPress

	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		boolean ret = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			// Tracking the menu key is what lets its long press reach onKeyLongPress.
			event.startTracking();
			ret = true;
			break;
		}
		return ret;
	} // onKeyDown


	/**
	 * Saves the music stream volume so the completion listener can unmute the stream and restore
	 * that level.
	 */
	private void playVideo()
	{
		System.out.println("**************playVideo *****************");
		// luu gia tri volume stream_music
		if(SCHP.m_sInstance != null)
		{
			AudioManager amanager = (AudioManager)(SCHP.m_sInstance.getSystemService(AUDIO_SERVICE));
			currentVolume = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
		}
		
		try
		{

			mVideoView = findViewById(R.id.surface_view);

			mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				public void onCompletion(MediaPlayer mp)
				{
					// tra lai gia tri volume stream music sau khi
					// player play xong video
					if(SCHP.m_sInstance != null)
					{
						AudioManager amanager = (AudioManager)(SCHP.m_sInstance.getSystemService(AUDIO_SERVICE));
						amanager.setStreamMute(AudioManager.STREAM_MUSIC,false);
						amanager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVolume,0);
					}
					
					Intent i = new Intent(MyVideoView.this, SCHP.class);
					startActivity(i);
					finish();
					isVideoComplete = true;
						
				}
			});
			
			mVideoView.setVideoPath(introVideo);
			mVideoView.start();
			mVideoView.requestFocus();
			// Seeks only after start and only for the same video; for example, with 12000 saved
			// for this path it resumes at 12 s. A different video starts from 0 but leaves
			// pausedPos unchanged.
			if (pausedPos > 0 && introVideo.equals(pausedVideo)) {
				System.out.println("pausedPos  === " + pausedPos);
				mVideoView.seekTo(pausedPos);
			}

		}
		catch (Exception e)
		{
			// On failure the error is logged and playback stopped, but the activity is neither
			// finished nor redirected.
			Log.e(TAG, "error: " + e.getMessage(), e);
			if (mVideoView != null) {
				mVideoView.stopPlayback();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Before 8000 ms, touches are ignored. Every touch returns true, so it is always consumed.
		if ((mVideoView.getCurrentPosition() > ENABLE_SKIP_TIME)) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				if (flagButton) {
					ShowButton();
					flagButton = false;
				}
				else {
					HideButton();
					flagButton = true;
				}
			}
		}

		return true;
	}

	public void HideButton()
	{
		mSkip.setVisibility(View.GONE);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		if (!hasFocus) {
			// On focus loss the activity always finishes. If it can pause and was not skipped, the
			// position is saved first so a later instance of the same video can seek back to it.
			if (!isSkip && mVideoView.canPause()) {

				pausedPos = mVideoView.getCurrentPosition();
				pausedVideo = introVideo;
				mVideoView.pause();
				finish();
				// A saved position at or past the duration counts as finished. For the logo video
				// a marker file is created, and any failure to create it is ignored.
				if (pausedPos >= mVideoView.getDuration()) {
					if (introVideo.equals(logo_movie)) {

						String file = "/sdcard/solsatra/games/SCHP/checkInst.dat";
						try
						{
							File f = new File(file);
							f.createNewFile();
						}
						catch (Exception ex)
						{

						}
					}

					pausedPos = 0;
					isVideoComplete = true;
					mVideoView.stopPlayback();

				}
			}
			else {
				// A skipped video or one that cannot pause leaves no position to resume from.
				finish();
				pausedPos = 0;
			}
		}
	}

	@Override
	protected void onDestroy()
	{
		// Unregisters the listener registered in onCreate.
		m_TelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		super.onDestroy();
	}

	public void ShowButton()
	{
		mSkip.setVisibility(View.VISIBLE);
	}

	private final PhoneStateListener mPhoneStateListener = new PhoneStateListener()
	{
		public void onCallStateChanged(int state, String incomingNumber)
		{
			String callState = "UNKNOWN";
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				callState = "IDLE";
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
			// Off-hook and ringing share this branch, so either one sends the task to the back.
			case TelephonyManager.CALL_STATE_RINGING:
				callState = "Ringing (" + incomingNumber + ")";
				System.out.println(" onCallStateChanged ======= " + callState);
				System.out.println(" onCallStateChanged My Video ======= ");
				MyVideoView.this.moveTaskToBack(true);
				break;
			}
			System.out.println(" onCallStateChanged ======= " + callState);
			m_callState = state;
			super.onCallStateChanged(state, incomingNumber);
		}
	};
}
