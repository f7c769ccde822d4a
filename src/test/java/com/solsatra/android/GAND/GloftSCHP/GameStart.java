package com.solsatra.android.GAND.GloftSCHP;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;

/**
 * The start: runs the game under Robolectric as Android would. It launches SCHP, follows each
 * activity that the game starts, plays the GL thread's part and feeds the events of the system
 * property schp.events, e.g. "down:100,200 move:120,210 up:120,210 key:down:82 key:up:82
 * tilt:0.5,9.8,0.1 focus:off focus:on call:ringing call:idle". The log goes to standard output.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart
{
	/**
	 * Frames drawn after the surface is set up, before events are fed.
	 */
	static final int FRAMES = 3;

	/** Answers for the phone's devices: an accelerometer, a device id, media files that exist. The start also reports the accelerometer's accuracy, as a phone does. */
	static void phone()
	{
		Context app = RuntimeEnvironment.getApplication();
		// Without this sensor getDefaultSensor gives null, and tilt events carry no sensor.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// Only files that exist get media info, 2000 ms long; other paths get none.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new File(path(source)).isFile() ? new ShadowMediaPlayer.MediaInfo(2000, 0) : null);
	}

	/** The path that a player was given; DataSource keeps it private. */
	private static String path(DataSource source)
	{
		try {
			// Bound to the private field's name in Robolectric's DataSource; if it is not found,
			// this throws IllegalStateException.
			Field field = DataSource.class.getDeclaredField("dataSource");
			field.setAccessible(true);
			return (String) field.get(source);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Starts an activity as Android does: one that finishes in onCreate goes no further. */
	static <T extends Activity> T launch(Class<T> type, Intent intent)
	{
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
		// An activity that finished in onCreate, as SCHP does when it sends the player to the
		// installer, is neither started nor resumed.
		if (!controller.get().isFinishing())
			controller.start().postCreate(null).resume().visible();
		return controller.get();
	}

	/** Starts each activity that the game asked for, as Android would; returns the last one. */
	static Activity follow(Activity current)
	{
		Intent next;
		// Drains every queued start, so a chain of activities is followed to its end.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			ComponentName target = next.getComponent();
			System.out.println("started: " + (target != null ? target.getClassName() : next));
			// Browser, home and other packages' intents are printed, not launched.
			if (target == null || !target.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName()))
				continue;
			try {
				Class<? extends Activity> type = Class.forName(target.getClassName()).asSubclass(Activity.class);
				// The launched activity may start more; the loop picks them up.
				current = launch(type, next);
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		return current;
	}

	/** The game's view, the one child of its content. */
	static GameGLSurfaceView view(SCHP game)
	{
		// Relies on the game setting its view as the only child of the content.
		return (GameGLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The GL thread's part: the surface is created, takes the view's size, and draws frames. */
	static void playGl(GameGLSurfaceView view, int frames)
	{
		// Called on the test thread with null GL objects, in the order a GL thread uses.
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		for (int i = 0; i < frames; i++)
			view.mRenderer.onDrawFrame(null);
	}

	static void feed(String event, SCHP game, GameGLSurfaceView view)
	{
		String[] part = event.split(":");
		// The value is the last colon part: key:down:82 gives 82, and down:100,200 gives 100 and
		// 200.
		String[] value = part[part.length - 1].split(",");
		switch (part[0]) {
		case "down":
		case "move":
		case "up":
			int action = part[0].equals("down") ? MotionEvent.ACTION_DOWN : part[0].equals("move") ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			// One pointer at time 0; a missing coordinate throws.
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, Float.parseFloat(value[0]), Float.parseFloat(value[1]), 0));
			break;
		case "key":
			int code = Integer.parseInt(value[0]);
			// Goes to the activity, not the view, as a hardware key does.
			game.dispatchKeyEvent(new KeyEvent(part[1].equals("down") ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code));
			break;
		case "tilt":
			SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
			Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			float[] xyz = { Float.parseFloat(value[0]), Float.parseFloat(value[1]), Float.parseFloat(value[2]) };
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setAccuracy(SensorManager.SENSOR_STATUS_ACCURACY_HIGH).setValues(xyz).setTimestamp(System.nanoTime()).build());
			break;
		case "focus":
			view.dispatchWindowFocusChanged(part[1].equals("on"));
			break;
		case "call":
			TelephonyManager phone = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
			shadowOf(phone).setCallState(part[1].equals("ringing") ? TelephonyManager.CALL_STATE_RINGING
					: part[1].equals("offhook") ? TelephonyManager.CALL_STATE_OFFHOOK : TelephonyManager.CALL_STATE_IDLE, "5550100");
			break;
		default:
			System.out.println("unknown event: " + event);
		}
	}

	@Test
	public void run()
	{
		ShadowLog.stream = System.out;
		phone();
		Activity current = follow(launch(SCHP.class, new Intent(Intent.ACTION_MAIN)));
		// The installer, or a finished SCHP, means there is nothing to play.
		if (!(current instanceof SCHP) || current.isFinishing()) {
			System.out.println("the game did not start; on screen: " + current.getClass().getSimpleName());
			return;
		}
		SCHP game = (SCHP) current;
		GameGLSurfaceView view = view(game);
		playGl(view, FRAMES);
		SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
		// Sensor events carry no accuracy change on their own, and the game passes tilt on only at
		// medium or high accuracy.
		for (SensorEventListener listener : shadowOf(sensors).getListeners())
			listener.onAccuracyChanged(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
		// An empty property splits to one empty string, which is skipped below.
		for (String event : System.getProperty("schp.events", "").trim().split("\\s+")) {
			if (event.isEmpty())
				continue;
			System.out.println("event: " + event);
			feed(event, game, view);
			// Followed after each event, so a portal or another activity it starts is launched.
			follow(game);
		}
	}
}
