/*
 * Hosts GameRenderer on a GL surface and forwards touches to native code as a type (0 up, 1 down,
 * 2 move), coordinates and a pointer id. m_FocusStatus moves from NORMAL to HIDE_NOTIFY on losing
 * focus and back on regaining it, so the game, its sounds and the native side pause and resume
 * once per change. The surface size is kept in static fields shared by all instances.
 */
package com.solsatra.android.GAND.GloftSCHP;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;

public class GameGLSurfaceView extends GLSurfaceView {
    public static int FOCUS_NORMAL = 0;
    public static int FOCUS_HIDE_NOTIFY = 1;
    public static int FOCUS_SHOW_NOTIFY = 2;
    /**
     * Stays -1 until the first onSizeChanged.
     */
    public static int mDevice_W = -1;
    public static int mDevice_H = -1;

    GameRenderer mRenderer;

    public int m_FocusStatus;

    public GameGLSurfaceView(Context context) {
        super(context);
        mRenderer = new GameRenderer(context);
        setRenderer(mRenderer);
        m_FocusStatus = FOCUS_NORMAL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handle = true;
        final int action = event.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        final int nCount = event.getPointerCount();
        // For example, action 0x0105 gives actionCode 5 (POINTER_DOWN) and index 1.
        final int nActionIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

        // On devices where isMotoPhone returns 11, events for pointer index 2 or above return
        // false, so they are not consumed.
        if ( GameRenderer.isMotoPhone() == 11 && nActionIndex > 1) {
            handle = false;
        } else {

            // Compared with the full action value; ACTION_UP has no index bits, and every pointer
            // still in the event is reported as lifted.
            if (action == MotionEvent.ACTION_UP) {
                for (int i = 0; i < nCount; i++) {
                    final int pointerId = event.getPointerId(i);
                    nativeOnTouch(0, (int) event.getX(i), (int) event.getY(i), pointerId);
                }
            }

            if (action == MotionEvent.ACTION_DOWN) {
                // The primary touch always uses finger 0 rather than the event's pointer id.
                nativeOnTouch(1, (int) event.getX(0), (int) event.getY(0), 0);
            }

            if (action == MotionEvent.ACTION_MOVE) {
                for (int i = 0; i < nCount; i++) {
                    final int pointerId = event.getPointerId(i);
                    nativeOnTouch(2, (int) event.getX(i), (int) event.getY(i), pointerId);
                }
            }

            if (actionCode == MotionEvent.ACTION_POINTER_UP) {
                nativeOnTouch(0, (int) event.getX(nActionIndex), (int) event.getY(nActionIndex), event.getPointerId(nActionIndex));
            }

            if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
                nativeOnTouch(1, (int) event.getX(nActionIndex), (int) event.getY(nActionIndex), event.getPointerId(nActionIndex));
            }
            if ( GameRenderer.isMotoPhone() != 11 ){
                try {
                    // Blocks the UI thread for 16 ms per event, limiting touch delivery to about
                    // 60 events per second, except on devices where isMotoPhone returns 11.
                    Thread.sleep( 16 );
                } catch (InterruptedException e) {
                }
            }
        }
        return handle;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        if (hasWindowFocus) {
            // While the GLive screen is marked running, regaining focus opens it again in its
            // current language.
            if (GLiveMain.gIsRunning == true) {
                try {
                    GLMediaPlayer.OpenGLive(GLiveMain.currentLanguage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            // Resumes only after a focus loss paused the game, so repeated focus gains do not
            // resume twice.
            if (m_FocusStatus == FOCUS_HIDE_NOTIFY) {
                Log.w("GameGLSurfaceView", "\n **************** onWindowFocusChanged: showNotify **************\n");
                // Resume the game

                mRenderer.m_isPause = false;
                nativeResume();

                m_FocusStatus = FOCUS_NORMAL;

                postInvalidate();

            }

        } else {
            // Pauses only from NORMAL, so repeated focus losses do not pause twice. The order is
            // renderer flag, then sounds, then native code.
            if (m_FocusStatus == FOCUS_NORMAL) {
                Log.w("Canvas", "\n ****************** onWindowFocusChanged: hideNotify **************** \n");
                // Pause the game
                mRenderer.m_isPause = true;
                m_FocusStatus = FOCUS_HIDE_NOTIFY;

                GLMediaPlayer.pauseAllSoundBig();

                nativePause();

                System.gc();
            }
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int ow, int oh) {
        // Stored without calling the superclass method.
        mDevice_W = w;
        mDevice_H = h;
    }

    // -------------------------------------------------------------------------
    // Native interface
    // -------------------------------------------------------------------------

    private static native void nativePause();

    private static native void nativeResume();

    /**
     * type is 0 for up, 1 for down and 2 for move; finger is the MotionEvent pointer id.
     */
    private static native void nativeOnTouch(int type, int x, int y, int finger);
}
