/*
 * Manages game sound effects in a static SoundPool, addressed by instance numbers below
 * mTotalSounds. Three parallel arrays hold shared state per instance: the loaded sound id (-1 when
 * not loaded), the last stream id (0 when none) and the sound type. init(Context) allocates these
 * arrays, so it must run before any *Big method or the pause/resume loops.
 * GLMediaPlayer.useSoundPool decides which instances use the pool, and a null pool turns every
 * *Big call into a no-op. The class also launches a video activity, the GLive screen and a
 * browser, and reports the device maker.
 */
package com.solsatra.android.GAND.GloftSCHP;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;

class GLSoundPool
{
    public static final String SDCARD_FOLDER = "/sdcard/solsatra/games/SCHP";
    /**
     * loadSoundBig prefixes the names from getSoundName with this directory.
     */
    public static final String SOUND_DIR = "/sdcard/solsatra/games/SCHP/data/sound/";
    // Sound pool
    public static SoundPool mSoundPool;
    public static AudioManager mAudioManager;
    public static Context mContext;

    public static final int SP_STREAM_TYPE = AudioManager.STREAM_MUSIC;
    public static int SP_MAX_STREAMS = 20;

    public static final int SOUND_TYPE_UNKNOWN = 0;
    public static final int SOUND_TYPE_MUSIC = SOUND_TYPE_UNKNOWN + 1;
    public static final int SOUND_TYPE_SFX = SOUND_TYPE_MUSIC + 1;
    /**
     * Length of all three per-instance arrays; an instance at or above this value is out of range.
     */
    static public int mTotalSounds = 681;
    static public int mSoundSource[];
    static public int mSoundStreamID[];
    static int mSoundType[];

    GLSoundPool() {
    }

    public static void init() {
    }

    /**
     * Releases any earlier pool before replacing it, then marks every slot as unloaded, idle and
     * of unknown type. The pool allows 20 simultaneous streams on the music stream with source
     * quality 0.
     */
    public static void init(Context context) {
        mContext = context;
        if (mSoundPool != null)
            mSoundPool.release();
        mSoundPool = new SoundPool(SP_MAX_STREAMS, SP_STREAM_TYPE, 0);
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mSoundSource = new int[mTotalSounds];
        mSoundType = new int[mTotalSounds];
        mSoundStreamID = new int[mTotalSounds];
        for (int i = 0; i < mTotalSounds; i++) {
            mSoundSource[i] = -1;
            mSoundStreamID[i] = 0;
            mSoundType[i] = SOUND_TYPE_UNKNOWN;
        }
    }

    public static void init(int max_number_of_sound, int max_number_same_instance) {
    }

    /**
     * Zero-pads to three digits: 7 gives raw_007.ogg, 42 gives raw_042.ogg and 123 gives
     * raw_123.ogg.
     */
    static String getSoundName(int instance) {
        String sound_Name = null;
        if (instance < 10) {
            sound_Name = "raw_00" + instance + ".ogg";
        } else if (instance < 100) {
            sound_Name = "raw_0" + instance + ".ogg";
        } else {
            sound_Name = "raw_" + instance + ".ogg";
        }
        return sound_Name;
    }

    public static boolean useSoundPool(int instance) {
        if (GLMediaPlayer.useSoundPool(instance))
            return true;
        return false;
    }

    private static void loadSound(int type, int instance) {
    }

    public static void loadSound(int type, int instance, Context context) {
    }

    /**
     * Loads only while the slot holds a negative id, so repeated calls do not reload. The SFX type
     * it sets is what isSoundLoadedBig and getVolumeBig read. Exceptions, including a bad index,
     * are printed and swallowed.
     */
    public static void loadSoundBig(int instance) {
        if (useSoundPool(instance) && mSoundPool != null) {
            try {
                if (mSoundSource[instance] < 0) {
                    String sound_name = SOUND_DIR + getSoundName(instance);
                    mSoundSource[instance] = mSoundPool.load(sound_name, 1);
                    mSoundType[instance] = SOUND_TYPE_SFX;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static void playSound(int instance, int group, float volume) {
    }

    /**
     * Plays only when isSoundLoadedBig reports 0. Looping passes -1 (repeat forever), otherwise 0
     * (play once), at priority 1 and normal rate. The stored stream id is overwritten on each
     * play, so later pause, resume and stop calls reach only the latest stream of this instance.
     */
    public static void playSoundBig(int instance, float distance, boolean loop) {
        if (useSoundPool(instance) && mSoundPool != null) {
            if (isSoundLoadedBig(instance) >= 0) {
                float speed = 1.0f;
                mSoundStreamID[instance] = mSoundPool.play(
                        mSoundSource[instance],
                        getVolumeBig(mSoundType[instance]),
                        getVolumeBig(mSoundType[instance]),
                        1, (loop == true) ? -1 : 0, speed);
            }
        }
    }

    public static void stopAllSounds() {
    }

    private static void pauseSound(int type, int instance) {
    }

    public static void pauseSoundBig(int instance) {
        if (useSoundPool(instance) && mSoundPool != null)
            mSoundPool.pause(mSoundStreamID[instance]);
    }

    private static void resumeSound(int type, int instance) {
    }

    public static void resumeSoundBig(int instance) {
        if (useSoundPool(instance) && mSoundPool != null)
            mSoundPool.resume(mSoundStreamID[instance]);
    }

    public static boolean isMediaPlaying(int type) {
        return true;
    }

    private static void stopAllPool(int type) {
    }

    private static void stopAllBig(int type) {
    }

    private static void stopSound(int instance, int fadeOutTime) {
    }

    public static void stopSoundBig(int instance, int fadeOutTime) {
        // fadeOutTime unused
        if (useSoundPool(instance) && mSoundPool != null) {
            mSoundPool.stop(mSoundStreamID[instance]);
            // Clearing the id makes later pause and resume calls target stream 0 instead of the
            // stopped stream.
            mSoundStreamID[instance] = 0;
        }
    }

    private static void setVolume(int type, int instance, float volume) {
    }

    public static void updateSoundVolume() {
    }

    private static void setVolumeBig(int instance, float volume) {
    }

    /**
     * Both SFX and MUSIC read GLMediaPlayer.volumeSFX; any other type, including UNKNOWN, gives 0.
     */
    private static float getVolumeBig(int instance_type) {
        float volume = 0.0f;
        if (instance_type == SOUND_TYPE_SFX) {
            volume = GLMediaPlayer.volumeSFX;
        } else if (instance_type == SOUND_TYPE_MUSIC) {
            volume = GLMediaPlayer.volumeSFX;
        }
        return volume;
    }

    private static int isSoundLoaded(int type, int instance) {
        return 0;
    }

    /**
     * Returns 0 when loaded and -1 otherwise. It counts as loaded only with a live pool, a known
     * type and a non-negative sound id.
     */
    public static int isSoundLoadedBig(int instance) {
        boolean isLoaded = false;
        if (mSoundPool != null && mSoundType[instance] != SOUND_TYPE_UNKNOWN && mSoundSource[instance] >= 0) {
            isLoaded = true;
        }
        return isLoaded ? 0 : -1;
    }

    public static void destroySoundPool() {
    }

    private static void unloadSound(int type, int instance) {
    }

    private static void resetSound(int instance) {
    }

    private static void setPitch(int type, int instance, float pitch) {
    }

    /**
     * Resetting the slot lets loadSoundBig load this instance again later.
     */
    public static void unloadSoundBig(int instance) {
        if (useSoundPool(instance) && mSoundPool != null) {
            mSoundPool.unload(mSoundSource[instance]);
            mSoundSource[instance] = -1;
            mSoundType[instance] = SOUND_TYPE_UNKNOWN;
        }
    }

    /**
     * Unloads each pooled instance and resets every slot, pooled or not, before releasing the
     * pool. Setting it to null disables all *Big calls until init or initSoundPoolArray recreates
     * it.
     */
    static void releaseSoundPool() {
        if (mSoundPool != null) {
            for (int i = 0; i < mTotalSounds; i++) {
                if (useSoundPool(i)) {
                    unloadSoundBig(i);
                }
                mSoundSource[i] = -1;
                mSoundStreamID[i] = 0;
                mSoundType[i] = SOUND_TYPE_UNKNOWN;
            }
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    public static void pauseAllSoundBig() {
        for (int i = 0; i < mTotalSounds; ++i) {
            pauseSoundBig(i);
        }
    }

    public static void resumeAllSoundBig() {
        for (int i = 0; i < mTotalSounds; ++i) {
            resumeSoundBig(i);
        }
    }

    /**
     * Recreates only the pool, not the arrays, so init(Context) must have allocated them first. It
     * then preloads every instance that useSoundPool accepts.
     */
    static void initSoundPoolArray() {
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(SP_MAX_STREAMS, SP_STREAM_TYPE, 0);
        }
        for (int i = 0; i < mTotalSounds; i++) {
            if (useSoundPool(i)) {
                loadSoundBig(i);
            }
        }
    }

    public static void stopAllSfx() {
    }

    /**
     * Does nothing without a current SCHP instance. The name reaches MyVideoView through the
     * "video_name" extra, and launch failures are silently ignored.
     */
    public static void loadMovie(String video) {
        if (SCHP.m_sInstance != null) {
            try {
                Intent tostart = new Intent(SCHP.m_sInstance, MyVideoView.class);
                tostart.putExtra("video_name", video);
                SCHP.m_sInstance.startActivity(tostart);
            } catch (Exception ex) {
            }
        }
    }

    public static void Paused() {
        SCHP.m_sInstance.moveTaskToBack(true);
    }

    public static void PausedVideo() {
    }

    public static int detectPhoneLang() {
        return -1;
    }

    /**
     * Uses exact, case-sensitive matches on Build.MANUFACTURER: "HTC" gives 2, "Motorola" gives 1,
     * and anything else gives 0.
     */
    public static int detectPhoneManufacturer() {
        int nFlag;
        if ("HTC".equals(Build.MANUFACTURER)) {
            nFlag = 2;
        } else if ("Motorola".equals(Build.MANUFACTURER)) {
            nFlag = 1;
        } else {
            nFlag = 0;
        }
        return nFlag;
    }

    public static void OpenGLive(int language) {
        Intent myIntent = new Intent(GameRenderer.mContext, GLiveMain.class);
        myIntent.putExtra("language", language);
        myIntent.putExtra("gginame", "YOUR_GGI");
        // Starting an activity from a non-Activity context needs this flag, so the launch works
        // whichever context GameRenderer holds.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GameRenderer.mContext.startActivity(myIntent);
    }

    public static void openBrowser(String link) {
        // Null or empty links are ignored. A failure to start a viewer, such as no app handling
        // the URI, is printed rather than thrown.
        if (link != null && link.length() > 0) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                GameRenderer.mContext.startActivity(i);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
