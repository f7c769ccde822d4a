/*
 * Drives the game's per-frame rendering from the GLSurfaceView render callbacks into native code.
 * The constructor stores the default display size in static fields, and onSurfaceCreated later
 * passes that size to nativeInit. Initialization runs in a fixed order: nativeInit, GLMediaPlayer,
 * GLSoundPool, then SCHP.nativeInit. m_isPause stays true during initialization, and while it is
 * true onDrawFrame skips nativeRender. onDrawFrame also caps the frame rate by sleeping out the
 * rest of each frame. isMotoPhone turns the build strings into the device code that nativeInit
 * receives.
 */
package com.solsatra.android.GAND.GloftSCHP;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.Display;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GameRenderer implements GLSurfaceView.Renderer
{

	/**
	 * Static, so the size written by the latest constructed renderer is the one nativeInit
	 * receives.
	 */
	public static int m_iWidth=0, m_iHeight=0;
	/**
	 * Minimum frame time in milliseconds; 1000 / 55 is about 18.2, the rate MAX_CPS rounds to.
	 */
	public static final int MS_PER_FRAME = 55;
	public static final int MAX_CPS = 18;
	public static Context mContext = null;

	/**
	 * Needs SCHP.m_sInstance to be set already, since it reads the display size through its window
	 * manager.
	 */
	public GameRenderer(Context context)
	{
		mContext = context;
		Display display = SCHP.m_sInstance.getWindowManager().getDefaultDisplay();
		GameRenderer.m_iWidth = display.getWidth();
		GameRenderer.m_iHeight = display.getHeight();
	}

	private long m_cycleStartTime = 0L; // cycle start
	private long m_timeSinceStart = 0L; // time since start of cycle

	public boolean m_isPause = true;

	private static native void nativeInit(int motoType, int iWidth, int iHeight, int iDeviceLanguage);

	private static native void nativeResize(int iWidth, int iHeight);

	private static native void nativeRender();

	private static native void nativeDone();

	@Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
		m_isPause = true;
		// important for initialize game width,height
		while (GameGLSurfaceView.mDevice_W == -1 || GameGLSurfaceView.mDevice_H == -1) {
			try {
				Thread.sleep(50);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		// The size passed here is the constructor's display size, not the GameGLSurfaceView values
		// waited on above.
		nativeInit(isMotoPhone(), m_iWidth, m_iHeight, SCHP.GetDeviceLanguage());

		GLMediaPlayer.init();
		GLSoundPool.init(mContext);
		SCHP.nativeInit();

		m_isPause = false;
    }

	@Override
    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
		nativeResize(w, h);
    }

	@Override
    public void onDrawFrame(GL10 gl)
    {
		// cycle start
		m_cycleStartTime = System.currentTimeMillis();
		// render content
		if (!m_isPause)
			nativeRender();

		// time since start of cycle
		m_timeSinceStart = System.currentTimeMillis() - m_cycleStartTime;
		// If rendering took 20 ms the thread sleeps 35 ms; if it took 70 ms there is no sleep, so
		// frames are never shorter than 55 ms but can be longer. An interrupt just ends the sleep
		// early.
		if (m_timeSinceStart < MS_PER_FRAME) {
			try {
				Thread.sleep(MS_PER_FRAME - m_timeSinceStart);
			}
			catch (InterruptedException e) { }
		}
    }

	/**
	 * Tests run in order and the first match wins, comparing upper-cased substrings of
	 * MANUFACTURER, MODEL and PRODUCT; 0 means no rule matched.
	 */
	public static int isMotoPhone()
	{
		String MANUFACTURER = Build.MANUFACTURER;
		String MODEL = Build.MODEL;
		String PRODUCT = Build.PRODUCT;
		if (MANUFACTURER.toUpperCase().indexOf("HTC") != -1 && PRODUCT.toUpperCase().indexOf("INC") != -1)
			return 1;
		// Must come before the broader DROID test below, because a model containing DROIDX or
		// DROID2 also contains DROID and would otherwise get 2.
		if (MANUFACTURER.toUpperCase().indexOf("MOTOROLA") != -1
				&& (MODEL.toUpperCase().indexOf("DROIDX") != -1 || (MODEL.toUpperCase().indexOf("MB810") != -1) || (MODEL.toUpperCase().indexOf("DROID2") != -1)))
			return 3;
		if (MANUFACTURER.toUpperCase().indexOf("MOTOROLA") != -1 && MODEL.toUpperCase().indexOf("DROID") != -1)
			return 2;
		if (MANUFACTURER.toUpperCase().indexOf("SAMSUNG") != -1
				&& (MODEL.toUpperCase().indexOf("GT-I9000") != -1 || MODEL.toUpperCase().indexOf("SCH-I500") != -1 || MODEL.toUpperCase().indexOf("SCH-I400") != -1 || MODEL
						.toUpperCase().indexOf("SHW-M110S") != -1))
			return 4;
		if (MANUFACTURER.toUpperCase().indexOf("SAMSUNG") != -1
				&& (MODEL.toUpperCase().indexOf("SEC_SUPERSONIC") != -1 || MODEL.toUpperCase().indexOf("SGH-T959") != -1))
			return 5;
		if (MANUFACTURER.toUpperCase().indexOf("SAMSUNG") != -1 && MODEL.toUpperCase().indexOf("SPH-D700") != -1)
			return 6;
		if (MANUFACTURER.toUpperCase().indexOf("MOTOROLA") != -1 && MODEL.toUpperCase().indexOf("MILESTONE") != -1)
			return 7;
		if (MANUFACTURER.toUpperCase().indexOf("HTC") != -1 && PRODUCT.toUpperCase().indexOf("HTC_SUPERSONIC") != -1)
			return 8;
		if (MANUFACTURER.toUpperCase().indexOf("MOTOROLA") != -1
				&& (PRODUCT.toUpperCase().indexOf("UMTS_JORDAN") != -1 || MODEL.toUpperCase().indexOf("MB525") != -1))
			return 9;
		// Checked before the rule that returns 10, which also matches a HTC_VISION product and
		// would otherwise hide this case.
		if (MANUFACTURER.toUpperCase().indexOf("HTC") != -1 && MODEL.toUpperCase().indexOf("T-MOBILE G2") != -1 && PRODUCT.toUpperCase().indexOf("HTC_VISION") != -1)
			return 13;
		if (MANUFACTURER.toUpperCase().indexOf("HTC") != -1 && (PRODUCT.toUpperCase().indexOf("HTC_BRAVO") != -1 || PRODUCT.toUpperCase().indexOf("HTC_VISION") != -1))
			return 10;
		if (MANUFACTURER.toUpperCase().indexOf("HTC") != -1 && (PRODUCT.toUpperCase().indexOf("HTC_ACE") != -1 || PRODUCT.toUpperCase().indexOf("HTC_LEXIKON") != -1))
			return 11;
		if (MANUFACTURER.toUpperCase().indexOf("HTC") != -1 && PRODUCT.toUpperCase().indexOf("HTC_GLACIER") != -1)
			return 12;
		return 0;
	}
}
