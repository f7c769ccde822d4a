/*
 * Plays game audio through two backends: short clips go into a shared SoundPool keyed by source
 * index, and longer sounds each get an SCCMediaPlayer whose lifecycle is mirrored in
 * mSoundsStates, while indices picked by useSoundPool are handed to GLSoundPool instead. All state
 * is static arrays sized by mTotalSounds, so init() must run before any other call, and every
 * method indexes into those arrays by sound index. Index ranges split the sounds into SFX, music
 * and voice groups that drive volumes and the bulk stop methods. Fade-outs are armed by
 * stopSoundBig and carried out by repeated updateSoundVolume calls, which lower the volume one
 * step per call and then stop the player. The class also starts the video, GLive and browser
 * activities and reports a few device facts.
 */
package com.solsatra.android.GAND.GloftSCHP;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;

import java.util.Vector;

/**
 * Never instantiated in the code here; every member is static and shared by all callers.
 */
class GLMediaPlayer
{
	public static final float SP_LEFT_VOLUME = 1.0f;
	public static final float SP_RIGHT_VOLUME = 1.0f;
	public static final int SP_MAX_STREAMS = 20;
	public static final int SP_SOUND_QUALITY = 0;
	public static final int SP_PROPERTIES = 2;
	public static final int SP_STREAM_TYPE = AudioManager.STREAM_MUSIC;
	public static final float SP_SOUND_RATE = 1.0f;
	public static final int SP_LOAD_INDEX = 0;
	public static final int SP_PLAY_INDEX = 1;
	/**
	 * Per-index playing flag, kept in step by the play, pause, stop and listener code and read by
	 * isMediaPlaying.
	 */
	public static boolean[] isPlaying;
	
	public static float volumeMusic = 1.0f;
	public static float volumeSFX = 1.0f;
	/**
	 * Holds the last index whose player was built in loadSoundBig.
	 */
	static int currentIndex = 0;
	/**
	 * Only the no-argument init() sets this; the SoundPool methods return early while it is false.
	 */
	static boolean m_bInit = false;
	
	/**
	 * Category selectors for getVolumeBig and setVolumeBig, not sound indices; the octal literals
	 * equal 1 and 2.
	 */
	public static final int SOUND_SFX = 01;
	public static final int SOUND_MUSIC = 02;
	
	public static boolean isSoundSDCard = true;
	public static final String SDCARD_FOLDER = "/sdcard/solsatra/games/SCHP";
	public static final String SOUND_DIR = SDCARD_FOLDER+"/data/sound/";
	
	public static SoundPool mSoundPool;
	/**
	 * SoundPool sample ID per source index, -1 meaning not loaded.
	 */
	static int [] mSoundPoolIndexLoad;
	
	public static int mTotalSounds; 
	public static int mTotalSoundsSameInstance; 
	/**
	 * Per source, one SoundPool stream ID for each instance slot idx; unused slots hold -1.
	 */
	static Vector<Integer> [] mSoundPoolIndexPlay;
	/**
	 * fadeoutVolumes holds the current fading volume (-1 when no fade runs), and fadeoutAmounts
	 * the drop applied per updateSoundVolume call.
	 */
	public static float[] fadeoutVolumes;
	public static float[] fadeoutAmounts;
	
	/**
	 * Last start time in milliseconds, used by playSoundBig to drop restarts that come within 100
	 * ms.
	 */
	public static long[] mSoundStartTime;
	/**
	 * Per-index player state, using the STATE_ constants below.
	 */
	public static int[] mSoundsStates;
	
	public static final int STATE_IDLE = 0;
	public static final int STATE_END = 1;
	public static final int STATE_ERROR = 2;
	public static final int STATE_PREPARING = 3;

	public static final int STATE_INITIALIZED = 4;
	public static final int STATE_PREPARED = 5;
	public static final int STATE_STARTED = 6;
	public static final int STATE_STOPPED = 7;

	public static final int STATE_PAUSED = 8;
	public static final int STATE_PLAYBACK_COMPLETED = 9;
	
	public static SCCMediaPlayer [] mSounds;	// don't use SoundPool for big sounds
	
	static void init()
	{
    	// The native side runs first because the two counts read next come from it.
    	nativeInit(0);
    
		mTotalSounds = nativeGetTotalSounds(); 
		mTotalSoundsSameInstance = nativeGetTotalSoundsOfSameInstance();

		mSoundPoolIndexLoad = new int[mTotalSounds];
		// Every source starts as not loaded, so the first loadSound for it goes ahead.
		java.util.Arrays.fill(mSoundPoolIndexLoad, -1);
    	mSoundPoolIndexPlay = new Vector[mTotalSounds];
    	// An existing pool is kept across repeated calls.
    	if (mSoundPool == null)
    		mSoundPool = new SoundPool(SP_MAX_STREAMS, SP_STREAM_TYPE, SP_SOUND_QUALITY);
    	
    	{
    		// The load and play tables above are rebuilt on each call, but the player arrays are
    		// allocated only on the first call, so players created earlier stay in place.
    		if (!m_bInit)
    		{
    			mSounds = new SCCMediaPlayer[mTotalSounds];
    			mSoundsStates = new int[mTotalSounds];
    			fadeoutVolumes = new float[mTotalSounds];
    			fadeoutAmounts = new float[mTotalSounds];
    			mSoundStartTime = new long[mTotalSounds];
    			isPlaying = new boolean[mTotalSounds];
    			for (int index = 0; index < mTotalSounds; index++)
    			{
   					fadeoutVolumes[index] = -1;
   					fadeoutAmounts[index] = 0;
   					isPlaying[index] = false;
   					mSoundStartTime[index] = 0; 
    			}
    		}
    	}
    	
    	m_bInit = true;
	}
	
	/**
	 * Takes the counts from the caller; it does not call nativeInit, create the SoundPool or set
	 * m_bInit, and it reallocates every array, mSounds included, on each call.
	 */
	public static void init(int maxNumberOfSound,int maxNumberSameInstance)
	{
		mTotalSounds = maxNumberOfSound;
		mTotalSoundsSameInstance = maxNumberSameInstance;

		mSoundPoolIndexLoad = new int[mTotalSounds];
    	mSoundPoolIndexPlay = new Vector[mTotalSounds];
    	
    	{
    		mSounds = new SCCMediaPlayer[mTotalSounds];
    		mSoundsStates = new int[mTotalSounds];
    		fadeoutVolumes = new float[mTotalSounds];
    		fadeoutAmounts = new float[mTotalSounds];
    		mSoundStartTime = new long[mTotalSounds];
    		isPlaying = new boolean[mTotalSounds];
    		for (int index = 0; index < mTotalSounds; index++)
    		{
    			fadeoutVolumes[index] = -1;
    			fadeoutAmounts[index] = 0;
    			isPlaying[index] = false;
    			mSoundStartTime[index] = 0; 
    		}
    	}
	}
	
	private static native void nativeInit(int maxNumberOfSound);
	private static native int nativeGetTotalSounds(); 
	private static native int nativeGetTotalSoundsOfSameInstance(); 
	private static native void nativeSetStopOnMusic(int soundIdx);
	
	// sounds handled by GLSoundPool instead of a MediaPlayer
	public static boolean useSoundPool(int idx)
	{
    	// Chooses the backend for every *Big call: an index in one of these ranges or lists goes
    	// to GLSoundPool, any other to an SCCMediaPlayer; for example 80 returns true and 23
    	// returns false.
    	if ((idx >= 74 && idx <= 85) ||	//sfx
    		(idx >= 3 && idx <=22) ||	//snd
    		idx == 68 || idx == 70 ||
    		idx == 100 || idx == 101) //hkf
    		return true;
    	
    	if(idx >= 117 && idx <= 119)	//hud
    		return true;
  	
    	//[STINGERS]
    	if (idx >= 139 && idx <= 144 || idx == 149)
    		return true;
    	
    	if (idx >= 151 && idx <= 165)
    		return true;
  
    	if (idx >= 168 && idx <= 175)
    		return true;
    	
    	if (idx == 210 || idx == 224)
      		return true;
		
		return false;
	}

    /**
     * Returns 0 when a sample ID is recorded for the source and -1 otherwise; idx is not used.
     */
    private static  int isSoundLoaded(int soundSource, int idx)
    {
    	if (!m_bInit)
        	return -1;

		if (mSoundPoolIndexLoad[soundSource] < 0)
 			return -1;  // sound already unloaded

  		return 0;
    }
    
    private static int isSoundLoadedBig(int idx)
    {
		int result = -1;
		
		if (useSoundPool(idx))
			result = GLSoundPool.isSoundLoadedBig(idx);
		else
		{
			boolean bIsPrepared = false;

			// The states not excluded here are PREPARING, PREPARED, STARTED, PAUSED and
			// PLAYBACK_COMPLETED, and only these report 0.
			if (mSounds[idx] != null && mSoundsStates[idx] != STATE_IDLE && mSoundsStates[idx] != STATE_END 
					&& mSoundsStates[idx] != STATE_INITIALIZED && mSoundsStates[idx] != STATE_STOPPED && mSoundsStates[idx] != STATE_ERROR) 
				bIsPrepared = true;

			result = bIsPrepared? 0:-1;
		}

		return result;
    }

	private static void loadSound(int soundSource, int idx)
    {
    	// The Context argument is not used by the loader, so null is passed.
    	loadSound(soundSource, idx, null);
    }

	public static void loadSound(int soundSource, int idx, Context ctx)
    {
		try
		{
			// Returns when not initialised or already loaded.
			if (!m_bInit || mSoundPoolIndexLoad[soundSource] >= 0)
	        	return;
			// SoundPool.load returns a sample ID and loads in the background, with priority 1; the
			// file name comes from GLSoundPool.getSoundName.
			mSoundPoolIndexLoad[soundSource] = mSoundPool.load(SOUND_DIR + GLSoundPool.getSoundName(soundSource), 1);
			// The play vector is created only after a load succeeds, and playSound requires it to
			// exist.
			mSoundPoolIndexPlay[soundSource] = new Vector<Integer>();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }
    private static void loadSoundBig(int soundSource)
    {
    	// Out-of-range indices are ignored, as in playSoundBig and stopSoundBig.
    	if(soundSource >= mTotalSounds || soundSource <0)
    		return;

    	if (useSoundPool(soundSource)) 
    		GLSoundPool.loadSoundBig(soundSource);
    	else
    	{
			try 
			{
    			// An existing player is reused untouched; a new one is built only after the slot
    			// was nulled by release or never filled.
    			if (mSounds[soundSource] == null) 
				{
    				mSounds[soundSource] = new SCCMediaPlayer(soundSource);
    				mSoundsStates[soundSource] = STATE_IDLE;

					// Pads the index to three digits: 7 gives raw_007.ogg, 42 gives raw_042.ogg,
					// 130 gives raw_130.ogg.
					if(soundSource < 10) 	
						sound_Name = "raw_00" + soundSource + ".ogg";
    				else if(soundSource < 100)
						sound_Name = "raw_0" + soundSource + ".ogg";
					else
    					sound_Name = "raw_" + soundSource + ".ogg";

					// After setDataSource the player is only initialized; playSoundBig calls
					// prepare before the first start.
					mSounds[soundSource].setDataSource(SOUND_DIR+sound_Name);
    				mSoundsStates[soundSource] = STATE_INITIALIZED;
    				
   					if(mSounds[soundSource] != null)
    				{
   						currentIndex = soundSource;
    					// On completion the native side is told first, then the player is released
    					// and the slot nulled so the next playSoundBig builds a fresh one; a
    					// looping player does not complete.
    					mSounds[soundSource].setOnCompletionListener(new SCCMediaPlayer.OnCompletionListener() 
    						{
    							public void onCompletion(MediaPlayer mp)
    							{
    								SCCMediaPlayer smp = (SCCMediaPlayer)mp;
    								// The slot index is read back from the player, so the same
    								// listener code serves every slot.
    								int smpindex = smp.index;

    								nativeSetStopOnMusic(smpindex);    							

    								if(mSounds[smpindex] != null)
    									mSounds[smpindex].release();
    								mSounds[smpindex] = null;
    								mSoundsStates[smpindex] = STATE_END;
    	    					    isPlaying[smpindex] = false;
	    						}
    						});	

    					mSounds[soundSource].setOnPreparedListener(new SCCMediaPlayer.OnPreparedListener() 
						{
    						public void onPrepared(MediaPlayer mp) 
    						{
    							SCCMediaPlayer smp = (SCCMediaPlayer)mp;
    							int smpindex = smp.index;
    							mSoundsStates[smpindex] = STATE_PREPARED;
    						    // Records whether the player was already running when preparation
    						    // finished.
    						    isPlaying[smpindex] = mSounds[smpindex].isPlaying();
    						}
    					});	

    					mSounds[soundSource].setOnErrorListener(new SCCMediaPlayer.OnErrorListener() 
    				
    						{
    							// The slot is released and nulled here, so the completion listener
    							// that follows finds it null and only notifies native code and
    							// resets the flags.
    							public boolean onError(MediaPlayer mp, int what, int extra)
    							{
    								SCCMediaPlayer smp = (SCCMediaPlayer)mp;
    								int smpindex = smp.index;

    								if(mSounds[smpindex] != null)
    									mSounds[smpindex].release();
    								mSounds[smpindex] = null;
    							
    								mSoundsStates[smpindex] = STATE_END;
   	    					    	isPlaying[smpindex] = false;

    								// returning false also triggers the completion listener
    								return false;
    							}	
    						});					
    				}
				}
    		}
    		catch (Exception e)
    		{
    			e.printStackTrace();
    		}
    	}
    }

	/**
	 * Scratch file name shared by every loadSoundBig call.
	 */
	static String sound_Name = "";
	
	/**
	 * idx picks the instance slot within the source, so one sample can play in several slots at
	 * once.
	 */
	public static void playSound(int soundSource, int idx, float fVolume)
    {
		try
		{
			// Needs init and a play vector for this source, which loadSound() gives it.
			if (m_bInit && mSoundPoolIndexPlay != null && mSoundPoolIndexPlay[soundSource] != null)
			{
				// After unloadSound the play vector remains while the sample ID is -1, so the
				// sample is loaded again here.
				if (mSoundPoolIndexLoad[soundSource] < 0)	// sound not loaded
					loadSound(soundSource, idx);
				
				if (mSoundPoolIndexLoad[soundSource] > -1)
				{
					// A new slot: the vector is padded with -1 up to idx and the new stream ID is
					// appended at idx; for example, size 1 and idx 3 adds -1 at 1 and 2, then the
					// stream at 3.
					if (idx >= mSoundPoolIndexPlay[soundSource].size())
					{ 
						while (idx > mSoundPoolIndexPlay[soundSource].size())
							mSoundPoolIndexPlay[soundSource].addElement(new Integer(-1));
						mSoundPoolIndexPlay[soundSource].addElement(new Integer(mSoundPool.play(mSoundPoolIndexLoad[soundSource], fVolume, fVolume,
							0 /* priority */, 0 /* loop */, SP_SOUND_RATE) ));	
					}
					else
					{
						// A used slot: its old stream is stopped before the new stream ID replaces
						// it.
						isPlaying[soundSource] = false;
						stopSound(soundSource,idx);
	 					mSoundPoolIndexPlay[soundSource].setElementAt(new Integer(mSoundPool.play(mSoundPoolIndexLoad[soundSource], fVolume, fVolume,
	 						0 /* priority */, 0 /* loop */, SP_SOUND_RATE) ), idx);	
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
    }

	public static void playSoundBig(int soundSource, float distance, boolean looping)
    {
		if (soundSource >= mTotalSounds || soundSource < 0)
    		return;
				
    	// Drops restarts within 100 ms of the last start, for both backends; started at 1000 ms, a
    	// call at 1050 is ignored and one at 1100 plays. A clock that moved backwards just resets
    	// the start time.
    	long now = System.currentTimeMillis();
    	if (now < mSoundStartTime[soundSource])
    	{
    		mSoundStartTime[soundSource] = now;
    	}
    	else
    	{
    		if (now-mSoundStartTime[soundSource] < 100)
    			return;
    		else
    			mSoundStartTime[soundSource] = now;
    	}
    	
    	if (useSoundPool(soundSource))
    		GLSoundPool.playSoundBig(soundSource, distance, looping);
    	else 
    	{
    		// Stays 1 for a distance of 1 or less; for example 200 is above 125 and at most 512,
    		// which gives 0.3.
    		float volumeratio = 1;

			{
    			// Distance is compared with cubes (15^3 = 3375, 8^3 = 512, 5^3 = 125, 2^3 = 8), so
    			// the caller passes a value on that scale; beyond 15^3 the sound is silent.
    			if (distance > 15.0f*15.0f*15.0f)
    				volumeratio = 0;
				else if (distance > 8.0f*8.0f*8.0f)
					volumeratio = 0.1f;
				else if (distance > 5.0f*5.0f*5.0f)
					volumeratio = 0.3f;
				else if (distance > 2.0f*2.0f*2.0f)
					volumeratio = 0.6f;
				else if (distance > 1.0f)
					volumeratio = 0.8f;
			}

    		try 
    		{
    			// Builds the player when the slot is empty, such as after a completion released
    			// it.
    			loadSoundBig(soundSource);

    			// Music is 282..394 and above 681, as in stopSoundBig and setVolumeBig; keep them in
    			// step if the ranges change.
    			if (soundSource >= 282 && (soundSource < 395 || soundSource > 681))	// music
    				mSounds[soundSource].setVolume(volumeMusic, volumeMusic);
    			else
    			{ 	
    				// Only SFX uses distance; with volumeSFX 0.5 and ratio 0.6 this gives 0.3, and
    				// indices 35..42 scale it again to 0.24.
    				float _3dvolumeSFX = volumeSFX*volumeratio;
    				if (soundSource >= 35 && soundSource <= 42)
    					_3dvolumeSFX *= 0.8f;
    				mSounds[soundSource].setVolume(_3dvolumeSFX, _3dvolumeSFX);
    			} 
    			
				// Index 147 always plays at full volume, overriding both settings above.
				if (soundSource == 147)
					mSounds[soundSource].setVolume(1.0f, 1.0f);
                            				
    			// Starting a sound cancels any fade still pending for it.
    			fadeoutVolumes[soundSource] = -1;
   				fadeoutAmounts[soundSource] = 0;

    			// A sound already playing is restarted from the beginning instead of started
    			// again; 223 and 130 skip this and go through the start branch below.
    			if (isMediaPlaying(soundSource)>0 && soundSource != 223 && soundSource != 130)
    			{
    				// When GameRenderer.isMotoPhone() returns 11 the player is stopped, prepared
    				// again and started; otherwise it only seeks to 0 and keeps playing.
    				if (GameRenderer.isMotoPhone() == 11)
       				{
    					mSounds[soundSource].stop();
    					mSounds[soundSource].prepare();
    					mSounds[soundSource].setLooping(looping);
    					mSounds[soundSource].start();
    					isPlaying[soundSource] = true;
						mSoundsStates[soundSource] = STATE_STARTED;
    				}
	      			else
	      			{	      				
		    			mSounds[soundSource].seekTo(0);
    					mSounds[soundSource].setLooping(looping);
       				}
      			}
    			else
    			{
    				// Only a freshly built player needs prepare, which runs synchronously; a
    				// paused or completed player starts directly.
    				if(mSoundsStates[soundSource] == STATE_INITIALIZED)
    				{
    					mSounds[soundSource].prepare();
    				}
    				
    				mSounds[soundSource].setLooping(looping);
    				mSounds[soundSource].start();
   					isPlaying[soundSource] = true;

   					mSoundsStates[soundSource] = STATE_STARTED;    					
    			}
    		}
    		catch (Exception e)
    		{
    			// On any failure the sound is marked not playing and its state is left as it was.
    			isPlaying[soundSource] = false;
    			e.printStackTrace();
    		}
    	}
    }

	private static void pauseSound(int soundSource, int idx)
    {
    	try
    	{
    		if (!m_bInit)
	    	   return;

    		// Stream IDs of 0 or below, including the -1 padding, are skipped.
    		if (mSoundPoolIndexPlay[soundSource] != null && mSoundPoolIndexPlay[soundSource].size() > 0 && idx < mSoundPoolIndexPlay[soundSource].size() && mSoundPoolIndexPlay[soundSource].elementAt(idx) > 0)
    		{
    			isPlaying[soundSource] = false;
    			mSoundPool.pause(mSoundPoolIndexPlay[soundSource].elementAt(idx));
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    /**
     * Each index is dispatched by useSoundPool in pauseSoundBig.
     */
    public static void pauseAllSoundBig()
    {
    	for (int index = 0; index < mTotalSounds; index++)
    	{
        	pauseSoundBig(index);
    	}
    }
    
    private static void pauseSoundBig(int soundSource)
    {
    	if (useSoundPool(soundSource))
    		GLSoundPool.pauseSoundBig(soundSource);
    	else
    	{
			try
	        {
				// Only a player that is actually running is paused, and the PAUSED state set here
				// is what resumeSoundBig checks for.
				if (mSounds[soundSource] != null && mSounds[soundSource].isPlaying()) 
				{
					isPlaying[soundSource] = false;
					mSounds[soundSource].pause();
					mSoundsStates[soundSource] = STATE_PAUSED;
				}
	    	}
	    	catch (Exception e)
	    	{
	    		e.printStackTrace();
	    	}
    	}
    }

    private static void resumeSound(int soundSource, int idx)
    {
   		try
    	{
    		if (!m_bInit)
		    	return;

   			if (mSoundPoolIndexPlay[soundSource] != null && mSoundPoolIndexPlay[soundSource].size() > 0 && idx < mSoundPoolIndexPlay[soundSource].size() && mSoundPoolIndexPlay[soundSource].elementAt(idx) > 0)
    		{
    			mSoundPool.resume(mSoundPoolIndexPlay[soundSource].elementAt(idx));
    			isPlaying[soundSource] = true;
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    private static void resumeSoundBig(int soundSource)
    {
    	if (useSoundPool(soundSource))
    		GLSoundPool.resumeSoundBig(soundSource);
    	else
    	{
			try
	        {
				// Resumes only players left PAUSED by pauseSoundBig.
				if (mSounds[soundSource] != null && mSoundsStates[soundSource] == STATE_PAUSED)
				{
					mSounds[soundSource].start();
					mSoundsStates[soundSource] = STATE_STARTED;
					isPlaying[soundSource] = true;
   				}
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
    	}
    }
    public static void resumeAllSoundBig()
    {
    	for (int index = 0; index < mTotalSounds; index++)
    	{
        	resumeSoundBig(index);
    	}
    }

    private static void stopSound(int soundSource, int idx)
    {
   		try
    	{
    		if (!m_bInit)
		    	return;
   			if (mSoundPoolIndexPlay[soundSource] != null && mSoundPoolIndexPlay[soundSource].size() > 0 && idx < mSoundPoolIndexPlay[soundSource].size() && mSoundPoolIndexPlay[soundSource].elementAt(idx) > 0)
    		{
    			// The flag is cleared for the whole source, though only the one instance slot is
    			// stopped.
    			isPlaying[soundSource] = false;
    			mSoundPool.stop(mSoundPoolIndexPlay[soundSource].elementAt(idx));
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    /**
     * fadeOutTime above 0 arms a fade and returns; a time of 0, or a call while a fade is already
     * armed, stops and releases the player at once.
     */
    private static void stopSoundBig(int soundSource, int fadeOutTime)
    {
    	if(soundSource >= mTotalSounds || soundSource < 0)
    		return;

    	if (useSoundPool(soundSource))
    		GLSoundPool.stopSoundBig(soundSource, fadeOutTime);
    	else
    	{
    		if(mSounds[soundSource] == null)
    			return;

    		// A fade starts only for a playing sound when none is active yet.
    		if (isMediaPlaying(soundSource)>0 && fadeOutTime > 0 && fadeoutVolumes[soundSource] <= 0.0f && fadeoutAmounts[soundSource] <= 0.0f)
            {
       			if (soundSource >= 282 && soundSource < 395 || soundSource > 681) 
       				fadeoutVolumes[soundSource] = volumeMusic;
       			else 
                   	fadeoutVolumes[soundSource] = volumeSFX;

       			// the fade itself is applied step by step in updateSoundVolume()
       			fadeoutAmounts[soundSource] = fadeoutVolumes[soundSource]*1000.0f/(fadeOutTime*10);
       			
            	// With the group volume at 0 no fade can run, so execution falls through to an
            	// immediate stop.
            	if (fadeoutVolumes[soundSource] > 0.0f && fadeoutAmounts[soundSource] > 0.0f)
                	return;
           	}
  	
           	try
        	{
           		// Only playing or paused players are stopped; a player in any other state keeps
           		// its slot.
           		if ((isMediaPlaying(soundSource)>0) || mSoundsStates[soundSource] == STATE_PAUSED)
           		{
           			isPlaying[soundSource] = false;
    				{
               			mSounds[soundSource].stop();
               			mSoundsStates[soundSource] = STATE_STOPPED;
   
               			// Releasing and nulling the slot makes the next playSoundBig build a new
               			// player.
               			mSounds[soundSource].release();
                   		mSounds[soundSource] = null;
                       	mSoundsStates[soundSource] = STATE_END;
      				}            	   				
           		}
        	}
        	catch (Exception e)
        	{
        	}
    	}
    }

    private static void unloadSound(int soundSource, int idx)
    {
    	try
    	{
    		if (mSoundPoolIndexLoad[soundSource] > -1)
    		{
    			// The play vector is kept, so a later playSound reloads the sample.
    			mSoundPool.unload(mSoundPoolIndexLoad[soundSource]);
    			mSoundPoolIndexLoad[soundSource] = -1;
    		}
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

	private static void unloadSoundBig(int soundSource)
    {
		if (useSoundPool(soundSource))
			GLSoundPool.unloadSoundBig(soundSource);
		else
		{
			try 
	        {
	        	// Leaves the slot null and END whether or not a player existed.
	        	if (mSounds[soundSource] != null)
	        		mSounds[soundSource].release();
	          	mSounds[soundSource] = null;

    			isPlaying[soundSource] = false;
              	mSoundsStates[soundSource] = STATE_END;
	        }
	        catch (Exception e)
	        {
	        	e.printStackTrace();
	        }
		}
    }

    private static void setVolume(int soundSource, int idx, float fVolume)
    {
    	try
    	{
    		if (!m_bInit)
    			return;

    		if (mSoundPoolIndexPlay[soundSource] != null && mSoundPoolIndexPlay[soundSource].size() > 0 && idx < mSoundPoolIndexPlay[soundSource].size() && mSoundPoolIndexPlay[soundSource].elementAt(idx) > 0)
    	    		mSoundPool.setVolume(mSoundPoolIndexPlay[soundSource].elementAt(idx), fVolume, fVolume);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    private static float getVolumeBig(int soundSource)
    {
    	// Takes a category, not a sound index: SOUND_SFX (1) returns the SFX volume, SOUND_MUSIC
    	// (2) the music volume, anything else 0.
    	if(soundSource == SOUND_SFX)
    		return volumeSFX;
    	else if(soundSource == SOUND_MUSIC)
	    	return volumeMusic;
    	else
    		return 0.0f;
    }

    private static void setVolumeBig(int soundSource, float fVolume)
     {
    	try
    	{

            if(soundSource == SOUND_SFX)
            {
            	// The stored value also sets the volume of SFX players started later by
            	// playSoundBig.
            	volumeSFX = fVolume;
            	
            	// SFX covers indices 0..281 and 395..681; 282..394 and above 681 are music and are
            	// left at their own volume.
            	for(int index = 0; index < 282; index++)
                {
    				if (mSounds[index] != null)
    				{
    	    			// skip sounds that are fading out
                		if (fadeoutVolumes[index] > 0.0f || fadeoutAmounts[index] > 0.0f)
                			continue;
    	    			mSounds[index].setVolume(volumeSFX, volumeSFX);    				
    				}           	   	                    	  
                }
            	
            	// The upper SFX range is capped by mTotalSounds as well as by 681.
            	for(int index = 395; index < mTotalSounds && index <= 681; index++)
                {
    				if (mSounds[index] != null)
    				{
                		if (fadeoutVolumes[index] > 0.0f || fadeoutAmounts[index] > 0.0f)
                			continue;
             			mSounds[index].setVolume(volumeSFX, volumeSFX);
    				}           	   	                    	  
                }            	
            }
            else if(soundSource == SOUND_MUSIC)
            {
            
            	// Music covers 282..394 and every index above 681, matching the test in
            	// playSoundBig.
            	volumeMusic = fVolume;
            	
            	for(int index = 282; index < mTotalSounds; index++)
                {
    				if (mSounds[index] != null && (index < 395 || index > 681))
    				{
                		if (fadeoutVolumes[index] > 0.0f || fadeoutAmounts[index] > 0.0f)
                			continue;

                		mSounds[index].setVolume(volumeMusic, volumeMusic);
    				}           	   	                    	  
                }
            }
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

	private static void resetSound(int soundSource)
    {
    }

    private static void setPitch(int soundSource, int idx, float pitch)
    {
    	try
    	{
    		if (!m_bInit)
    			return;

    		// The value is passed to SoundPool.setRate as the playback rate for that stream.
    		if (mSoundPoolIndexPlay[soundSource] != null && mSoundPoolIndexPlay[soundSource].size() > 0 && idx < mSoundPoolIndexPlay[soundSource].size() && mSoundPoolIndexPlay[soundSource].elementAt(idx) > 0)
    	    		mSoundPool.setRate(mSoundPoolIndexPlay[soundSource].elementAt(idx), pitch);
    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    public static void stopAllSounds()
    {
    	if (mSounds != null)
    	{
    		for (int index = 0; index < mTotalSounds; index++)
    		{
    			// stopSoundBig with time 0 stops at once; slots in IDLE or STOPPED are skipped.
    			if (mSoundsStates[index] != STATE_IDLE && mSoundsStates[index] != STATE_STOPPED)
    				stopSoundBig(index, 0);
    		}
    	}
    }

    /**
     * Stops every instance slot of every loaded source except ignoreIndex.
     */
    private static void stopAllPool(int ignoreIndex)
    {
    	if (!m_bInit)
    		return;

    	for (int index = 0; index < mTotalSounds; index++)
    	{
    		if(index == ignoreIndex)
    			continue;
    		
    		if (mSoundPoolIndexLoad != null && mSoundPoolIndexLoad[index] > -1 && mSoundPoolIndexPlay != null && mSoundPoolIndexPlay[index] != null)
    		{
				int count = mSoundPoolIndexPlay[index].size();
				for (int idx = 0; idx < count; idx++)
					stopSound(index,idx);
    		}
    	}
    }

    private static void stopAllBig(int ignoreIndex)
    {
    	if (mSounds != null)
    	{
    		for (int index = 0; index < mTotalSounds; index++)
    		{
    			if (index == ignoreIndex)
    				continue;

    			if (mSoundsStates[index] != STATE_IDLE && mSoundsStates[index] != STATE_STOPPED)
    				stopSoundBig(index, 0);
    		}
    	}
    }
    
    public static void stopAllSfx()
    {
    	if (mSounds != null)
    	{
    		for (int index = 0; index < 282; index++)
    		{
    			// Covers indices 0..281 only, 276..281 included, which stopAllVoice also stops.
    			stopSoundBig(index, 0);
    		}
    	}
    }

    public static void stopAllMusic()
    {
    	if (mSounds != null)
    	{
    		// Covers 282..394 only; music above 681 is not stopped here.
    		for (int index = 282; index < 395; index++)
    		{
    			stopSoundBig(index, 0);
    		}
    	}
    }

    public static void stopAllVoice()
    {
    	if (mSounds != null)
    	{
    		// Voice is taken as 276..281 and 395..680.
    		for (int index = 276; index < 282; index++)
    		{
    			stopSoundBig(index, 0);
    		}
    
    		for (int index = 395; index < 681; index++)
    		{
    			stopSoundBig(index, 0);
    		}
    	}
    }

    public static void PausedVideo()
    {
    }
    
    public static String mMovieName = null;

    // plays the video in its own activity
    public static void loadMovie(String movie)
    {
    	if(SCHP.m_sInstance == null)
    		return;
    	
    	try 
   		{
    		// The video name travels as the "video_name" extra, and any failure to start the
    		// activity is dropped.
    		Intent tostart = new Intent(SCHP.m_sInstance, MyVideoView.class);
    		tostart.putExtra("video_name", movie);
    		SCHP.m_sInstance.startActivity(tostart);
		} 
    	
    	catch (Exception e) 
		{
		}
    	
    }

    public static int isVideoCompleted()
    {
    	// Reads the flag MyVideoView keeps for the current video.
    	if (MyVideoView.isVideoComplete == true)
    	{
    		return 1;
    	}
    	else
    	{
    		return 0;
    	}
    }

    public static void resetVideo()
    {
		// Clears the saved position and completion flag before the next video.
		MyVideoView.pausedPos = 0;
		MyVideoView.isVideoComplete = false;
    }
   
    public static int isMediaPlaying(int i)
	{
    	// Out-of-range indices report 0.
    	if (i < 0 || i >= mTotalSounds)
    		return 0;
    	
    	// An empty slot clears a flag that may still be set from before.
    	if (mSounds[i] == null)
    		isPlaying[i] = false;
		
    	return (isPlaying[i])?1:0;
	}
    
	public static void updateSoundVolume()
	{
		// Carries out fades one step per call, so it must be called repeatedly for stopSoundBig
		// fades to finish.
		for (int index = 0; index < mTotalSounds; index++)
		{
			if (mSounds[index] != null)
			{
	           	// Applies the current volume, then lowers it; with 1.0 and 0.2 the volumes set are
	           	// 1.0, 0.8, 0.6, 0.4 and about 0.2, and the next call after that stops the sound.
	           	if(fadeoutVolumes[index] > 0.0f && fadeoutAmounts[index] > 0.0f)
				{
					mSounds[index].setVolume(fadeoutVolumes[index], fadeoutVolumes[index]);
					fadeoutVolumes[index] -= fadeoutAmounts[index];
				}
	           	else if(fadeoutVolumes[index] <= 0.0f && fadeoutAmounts[index] > 0.0f)
				{
					// The fade markers are cleared before stopping, so the next play of this slot
					// starts with no fade.
					fadeoutVolumes[index] = -1;
	    	   		fadeoutAmounts[index] = 0;

					stopSoundBig(index, 0);
	    		}
       			else if(fadeoutVolumes[index] > 0.0f && fadeoutAmounts[index] <= 0.0f)
				{
           			// A volume with no step cannot fade, so the sound is stopped at once.
           			fadeoutVolumes[index] = -1;
        	   		fadeoutAmounts[index] = 0;

           			stopSoundBig(index, 0);
           		}
				else if (fadeoutVolumes[index] <= 0.0f && fadeoutAmounts[index] <= 0.0f)
				{
				}
			}
		}
	}
	
	/**
	 * Stops and releases every media player; SoundPool streams and samples are left alone.
	 */
	public static void destroySoundPool()
    {
       	for (int index = 0; index < mTotalSounds; index++)
        {
           	if (mSounds[index] != null)
           	{
           		isPlaying[index] = false;
           		try {
           			mSounds[index].stop();
           		} catch (IllegalStateException e) {
           			// a player whose prepare failed cannot stop; it is still released below
           		}
           		// The state steps through STOPPED to END as the player is released and the slot
           		// nulled.
           		mSoundsStates[index] = STATE_STOPPED;

           		mSounds[index].release();
           		mSounds[index] = null;
           		mSoundsStates[index] = STATE_END;
           	}
        }
    }
      
	static void releaseSoundPool()
    {
    	GLSoundPool.releaseSoundPool();
    }

	static void initSoundPoolArray()
    {
		GLSoundPool.initSoundPoolArray();
    }

    /**
     * The pool is released before its arrays are set up again.
     */
    static void refreshSoundPool()
    {
    	releaseSoundPool();
    	initSoundPoolArray();
    }
  
	public static void Paused()
    {
		// Sends the game's task to the background.
		SCHP.m_sInstance.moveTaskToBack(true);
    }

    public static int detectPhoneLang()
    {
		// Always reports -1.
		return -1;
    }
    
    public static int detectPhoneManufacturer()
    {
    	// Compares Build.MANUFACTURER with two fixed strings and returns 2 or 1 on a match,
    	// otherwise 0.
    	return "HTC".equals(Build.MANUFACTURER) ? 2 : ("Motorola".equals(Build.MANUFACTURER) ? 1 : 0);
    }

    public static void OpenGLive(int arg)
    {
		// Passes the language and a fixed gginame as extras; FLAG_ACTIVITY_NEW_TASK lets
		// startActivity run from a Context that is not an Activity.
		Intent myIntent = new Intent(GameRenderer.mContext, GLiveMain.class);
		myIntent.putExtra("language", arg);
		myIntent.putExtra("gginame", "YOUR_GGI_NAME");
		myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		GameRenderer.mContext.startActivity(myIntent);
    }

    public static void openBrowser(String arg)
    {
        // A null or empty address is ignored, and a failure to open the viewer is logged.
        if (arg != null && arg.length() > 0)
	    {
	       	try 
	        {
				Intent i = new Intent("android.intent.action.VIEW", Uri.parse(arg));
	    		GameRenderer.mContext.startActivity(i);	    		
			} 
	    	
	    	catch (Exception e) 
			{
				e.printStackTrace();
			}
	    }
    }
}
