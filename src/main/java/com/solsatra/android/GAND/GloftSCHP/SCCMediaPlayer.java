package com.solsatra.android.GAND.GloftSCHP;

import android.media.MediaPlayer;

/**
 * The media player of one big sound; index is the sound it plays, so the shared listeners can
 * find its slot.
 */
class SCCMediaPlayer extends MediaPlayer
{
	public int index;

	public SCCMediaPlayer(int soundIndex)
	{
		super();
		// Must equal the sound's slot, or callbacks reach another sound.
		index = soundIndex;
	}
}
