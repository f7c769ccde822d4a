/*
 * Starts the native game that lives in the "schp" library, drawing it in a GameGLSurfaceView
 * inside a full-screen activity. On first launch it checks for a marker file on the SD card and
 * hands off to the installer activity when the file is missing. Key events go to native code, and
 * so do accelerometer and orientation samples. A call-state listener and onResume both use the
 * shared m_callState to push the task to the background during phone calls. Static helpers reach
 * the running activity through m_sInstance, so they only work once onCreate has set it.
 */
package com.solsatra.android.GAND.GloftSCHP;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.solsatra.android.GAND.GloftSCHP.installer.GameInstaller;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class SCHP extends Activity
	implements SensorListener
{
	
	
	/**
	 * Written by the listener on every call-state change. It is static so that onResume can read
	 * it and skip resuming while a call is off-hook.
	 */
	static int m_callState = TelephonyManager.CALL_STATE_IDLE;
	
	private final PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        
        public void onCallStateChanged(int state, String incomingNumber) {
        	
        	String strMyResult = "UNKNOWN";
        	
        	// Stored before the switch so the latest state is kept even for values no case
        	// matches.
        	m_callState = state;
        	
        	switch (state) {
        		
                case TelephonyManager.CALL_STATE_IDLE:
                	strMyResult = "IDLE";
                	break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                	strMyResult = "Offhook";
                    break;
                    
                case TelephonyManager.CALL_STATE_RINGING:
                	
                	strMyResult = "Ringing (" + incomingNumber + ")";
                	
                	System.out.println (" onCallStateChanged 1 ======= "+ strMyResult);
                    
                	// On ringing, the task is moved back only when GLiveMain.gIsRunning is false;
                	// otherwise nothing happens here.
                	if (( GLiveMain.gIsRunning == false)   )
                	{
                		
                		m_sInstance.moveTaskToBack(true);
                		
                	}
                	
                    break;

                default:
                	break;
        	}
        	
        	System.out.println (" onCallStateChanged 3 ======= "+ strMyResult);
        	
            super.onCallStateChanged(state, incomingNumber);
        }
	};
    
	
    private static WifiManager mWifiManager;
    

    static {
        // Loaded in the static initializer, so the native methods are bound before any instance or
        // static helper runs.
        System.loadLibrary("schp");

    }
    private SensorManager mSensorManager;
    /**
     * Only onAccuracyChanged sets this flag. Until the system reports medium or high accuracy,
     * every sensor sample is dropped.
     */
    private boolean sensorOk;
    public SCHP()
    {
        sensorOk = false;
    }

    protected void onCreate(Bundle bundle)
    {

        super.onCreate(bundle);
        // When GameInstaller.sbStarted is set, the marker check is skipped and startup goes
        // straight to the window setup.
        if (!GameInstaller.sbStarted) 
        {
            String   path = "/sdcard/solsatra/games/SCHP/checkInst.dat" ;
			File file = new File(path);
			
			try
			{
	            // If the marker is missing, the activity named by the package plus
	            // ".installer.GameInstaller" is launched and this one finishes before any view
	            // exists. If the marker exists, it is deleted, so each marker lets exactly one
	            // launch pass. Exceptions are swallowed and startup continues.
	            if (!file.exists())
	            { 
	            	Intent i = new Intent ();
	            	i.setClassName(this.getPackageName(), this.getPackageName()+".installer.GameInstaller");

	                startActivity(i);
	                finish();
	                return ;
	            }
	            else
	            {
	            	file.delete();
	            }
			}
			catch(Exception e)
			{
				
			}
        }

         Window  w = getWindow();
         w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
         WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Android requires requestWindowFeature before setContentView and throws otherwise, so
        // this call must stay above the view setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Set before anything else runs, because sendAppToBackground and sendTrackingInfo
        // dereference m_sInstance.
        m_sInstance = this;
        mGLView = new GameGLSurfaceView(this);
        setContentView(mGLView);
        String country = Locale.getDefault().getCountry();
        TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
        String UDID = tm.getDeviceId();
        String deviceType = Build.MANUFACTURER + "_" + Build.MODEL;
        String deviceFW = Build.VERSION.RELEASE;
        // Sends the locale country, the telephony device ID, "manufacturer_model" and the OS
        // release string to native code once per create.
        nativeGetInfo(country, UDID, deviceType, deviceFW);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        
		m_TelephonyManager = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);

		// Call-state updates start here and stop in onDestroy.
		m_TelephonyManager.listen (mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);        



    }

    /**
     * Checks nativeCanInterrupt every 20 ms and only reaches super.onPause once it returns
     * nonzero. The UI thread stays in this loop until then, and interrupted sleeps are ignored.
     */
    protected void onPause()
    {
        // Wait until the native side allows the game to be interrupted
        while (nativeCanInterrupt() == 0)  {
        	
            try {
            	
                Thread.sleep(20L);
                
            }catch(Exception e) {
            
            }
            
        }
        
        super.onPause();
        mGLView.onPause();
    }
	

    protected void onResume()
    {
    	super.onResume();
        
        // While a call is off-hook, the activity is pushed back at once, and the sensor, Wi-Fi and
        // GL view resume steps below are all skipped.
        if (m_callState == TelephonyManager.CALL_STATE_OFFHOOK)
        {
        	
        	m_sInstance.moveTaskToBack(true) ;
        }
        else
        {
	        // Registration runs only when mSensorManager is null. That is true on the first resume
	        // and after onStop clears it, so a pause without a stop does not register twice. A
	        // failed registration is followed by an unregister of the accelerometer.
	        if (mSensorManager == null)
	        {
	            mSensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
	            boolean registered = mSensorManager.registerListener(this, SensorManager.SENSOR_ACCELEROMETER, SensorManager.SENSOR_DELAY_GAME);
	            if (!registered)
	            {
	            	mSensorManager.unregisterListener(this, SensorManager.SENSOR_ACCELEROMETER);
	            }
	        }
	        
	        // mWifiManager is static and is cleared in onStop, so isWifiEnabled and enableWifi see
	        // a manager only between onResume and onStop.
	        if (mWifiManager == null) {
	            mWifiManager = (WifiManager)getSystemService(WIFI_SERVICE);
	        }
	        
	        mGLView.onResume();
	        System.gc();
        }
    }

    protected void onRestart() {
        super.onRestart();

    }

    protected void onStart() {
        super.onStart();
    }

    protected void onDestroy()
    {
        if (m_TelephonyManager != null)
            m_TelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    protected void onStop()
    {
        // Removes this listener from every sensor and drops the manager, so the next onResume
        // registers again.
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
        mWifiManager = null;
        super.onStop();
    }
    
    // ----------- SENSORS ------------------------------
    public void onSensorChanged(int sensor, float values[]) {
    	 // Synchronized on the activity. Only accelerometer and orientation samples are forwarded,
    	 // only while sensorOk is true, with values passed in array order.
    	 synchronized (this) {
    	 if (sensor == SensorManager.SENSOR_ACCELEROMETER && sensorOk)
         {
             nativeAccelerator(values[0], values[1], values[2]);
             
             
         } 
    	 else
    	 {
    	if (sensor == SensorManager.SENSOR_ORIENTATION && sensorOk)
		{
			nativeOrientation(values[0], values[1], values[2]);
		}
         
    	 }
    	 }
    }

    public void onAccuracyChanged(int sensor, int accuracy) {
		// High or medium accuracy turns forwarding on. Any other status, such as low or
		// unreliable, turns it off.
		if ((accuracy == SensorManager.SENSOR_STATUS_ACCURACY_HIGH) || (accuracy == SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM))
		{
			sensorOk = true;
		} 
		else
		{
			sensorOk = false;
		}
        
    }

    // ------------------- Native Functions -------------------
    private static native void nativeAccelerator(float x, float y, float z);
    private static native void nativeOrientation(float x, float y, float z);
    private static native void nativeOnKeyDown(int keyCode);
    private static native void nativeOnKeyUp(int keyCode);

    /**
     * Returns nonzero when the native game may be paused (see onPause).
     */
    private static native int nativeCanInterrupt();
    
    public static native void nativeInit();
    public static native void nativeGetInfo(String country, String UDID, String deviceType, String deviceFW);
    
    // ----------- Other Methods ------------------------------

    public static void openBrowser(String url)
    {
        Intent launchBrowser = null;
        // A null or empty URL is ignored. Failures while parsing or starting the view intent are
        // printed, not thrown.
        if (url != null && url.length() > 0) 
        {
			try
			{
	            launchBrowser = new Intent("android.intent.action.VIEW", Uri.parse(url));
	            GameRenderer.mContext.startActivity(launchBrowser);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
        }
    }
    
    public static void sendAppToBackground(){
        	
    	m_sInstance.moveTaskToBack(true);
    	
    } 

    public static int GetDeviceLanguage() {
        Locale locale = Locale.getDefault();
        // Matches substrings of the upper-cased language code, in this order. For example "de"
        // becomes "DE" and returns 2, "ja" returns 5, and a code that matches nothing returns 0.
        String lang = locale.getLanguage().toUpperCase();
        if(lang.indexOf("FR") != -1)
            return 1;
        if(lang.indexOf("GE") != -1 || lang.indexOf("DE") != -1)
            return 2;
        if(lang.indexOf("SP") != -1 || lang.indexOf("ES") != -1)
            return 3;
        if(lang.indexOf("IT") != -1)
            return 4;
        return lang.indexOf("JP") == -1 && lang.indexOf("JA") == -1 ? 0 : 5;
    }

    public static void Exit() {
    	
    	// The static references are cleared before System.exit(0) ends the whole process.
    	mGLView = null;
    	m_sInstance = null;
    	System.exit(0);
    }

    public static void DebugLog(String s) {
        Log.w("Solsatra", s);
    }

    public static long GetCurrentTime() {
        return System.currentTimeMillis();
    }

    public static void sendTrackingInfo() {
		final String   GAME_CODE = "SCHP";
		final String   IGP_VERSION = "2.1";		
		final String   TRACK_SERVER = "http://tracking.example/redir/hdloading.php?game=#GAME#&country=#COUNTRY#&lg=#LANG#&ver=#IGP_VERSION#&device=#DEVICE#&f=#FIRMWARE#&udid=#ID#&g_ver=#VERSION#";
		try {

			String serverURL;
			URL url;
			Locale mLocale = Locale.getDefault();
			String lang = mLocale.getLanguage();
			String country = mLocale.getCountry();
			String device = Build.MANUFACTURER + "_" + Build.MODEL;
			String android_firmware = Build.VERSION.RELEASE;
			TelephonyManager tm = (TelephonyManager) SCHP.m_sInstance.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// Fills each placeholder, with g_ver fixed at "320", and then strips every space from
			// the result. For example, manufacturer "X" and model "Ab Cd" give "X_AbCd".
			serverURL = TRACK_SERVER.replace("#GAME#", GAME_CODE)
									.replace("#COUNTRY#", country)
									.replace("#LANG#", lang)
									.replace("#VERSION#", "320")
									.replace("#DEVICE#", device)
									.replace("#FIRMWARE#", android_firmware)
									.replace("#ID#", imei)
									.replace("#IGP_VERSION#", IGP_VERSION)
									.replace(" ", "");
			System.out.println("TRACK_SERVER, serverURL" + serverURL);
			url = new URL(serverURL);
			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			// Sets a 1000 ms connect timeout. getResponseCode is what actually sends the GET; the
			// body is never read before disconnecting. An unknown host is logged as no internet,
			// and other failures are printed.
			http.setConnectTimeout( 1000 );
			http.setRequestMethod("GET");
			http.getResponseCode();
			http.disconnect();
			System.out.println("TRACK_SERVER, Success");
		} catch (UnknownHostException e) {
			System.out.println("TRACK_SERVER, no internet available");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    // ----------- SYSTEM ------------------------------

    public boolean onKeyDown(int keyCode, KeyEvent e)
    {
        nativeOnKeyDown(keyCode);
        // Every key reaches native code. Returning false for volume up, volume down and camera
        // leaves those keys to the system, so volume adjusts the music stream chosen in onCreate.
        // All other keys are consumed.
        return keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_CAMERA;
    }

    public boolean onKeyUp(int keyCode, KeyEvent e)
    {
        nativeOnKeyUp(keyCode);
        return keyCode != KeyEvent.KEYCODE_VOLUME_UP && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_CAMERA;
    }
    
    public boolean onKeyLongPress(int keyCode, KeyEvent event) 
    {
        // A long press on menu is reported as unhandled; every other long press is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU)
            return false;
        return true;
    }

    // ----------- WIFI/3G ------------------------------
    public static int isWifiEnabled()
    {
    	// Returns 1 when Wi-Fi is on and 0 otherwise, using the manager held between onResume and
    	// onStop.
    	if (mWifiManager.isWifiEnabled() == true)
    		return 1;
    	
    	return 0;
    }
    
    public static void enableWifi(int theValue)
    {
    	try {
    		// Nonzero enables Wi-Fi and zero disables it. Nothing happens when no manager is held,
    		// and exceptions are ignored.
    		if (mWifiManager != null ) {
    			if (theValue != 0)
    			{
    				mWifiManager.setWifiEnabled(true);
    			}
    			else
    			{
    				mWifiManager.setWifiEnabled(false);
    			}
    		}
    	} catch (Exception e) {}
    }

    
    public static void Pause() {
    	
    	// Opens the home screen through the context in GameRenderer.mContext. The game leaves the
    	// foreground, but this activity is not finished.
    	Intent myIntent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");

    	GameRenderer.mContext.startActivity(myIntent);
    	
    	
    }

    /**
     * Set in onCreate and cleared by Exit.
     */
    public static  SCHP m_sInstance;

    private static GLSurfaceView mGLView;
    
    public static TelephonyManager m_TelephonyManager = null;
	
	
}
