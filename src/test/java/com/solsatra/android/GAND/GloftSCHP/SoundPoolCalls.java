package com.solsatra.android.GAND.GloftSCHP;

import android.media.SoundPool;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** ShadowSoundPool that also records what is asked of each stream (pause, resume, stop, rate, volume) and release. */
@Implements(SoundPool.class)
public class SoundPoolCalls extends ShadowSoundPool
{
	/**
	 * Shared by every pool and never cleared in this class, so a test comparing the whole list
	 * needs it empty first.
	 */
	public static final List<String> calls = new ArrayList<>();

	@Implementation
	protected void pause(int stream)
	{
		calls.add("pause " + stream);
	}

	@Implementation
	protected void resume(int stream)
	{
		calls.add("resume " + stream);
	}

	@Implementation
	protected void stop(int stream)
	{
		calls.add("stop " + stream);
	}

	@Implementation
	protected void setRate(int stream, float rate)
	{
		calls.add("rate " + stream + " " + rate);
	}

	@Implementation
	protected void setVolume(int stream, float left, float right)
	{
		// Only the left volume is recorded.
		calls.add("volume " + stream + " " + left);
	}

	@RealObject
	private SoundPool pool;

	/** Pools released, also by a finalizer, so the list is safe across threads. */
	public static final List<SoundPool> released = new CopyOnWriteArrayList<>();

	/**
	 * Records the pool instead of freeing it.
	 */
	@Implementation
	protected void release()
	{
		released.add(pool);
	}
}
