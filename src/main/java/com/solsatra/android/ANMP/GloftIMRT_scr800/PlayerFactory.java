/*
 * Turns a sound stream into a SoundPlayer, which copies the stream to a cache file named from the
 * stream's hash code and plays that file.
 */
package com.solsatra.android.ANMP.GloftIMRT_scr800;

import java.io.InputStream;

public final class PlayerFactory
{
    static int tempCounter = 0;

    public static SoundPlayer create(InputStream sndData, String format)
    {
        int tempSndCount = sndData.hashCode();
        String sndFileName = new String("SndDmp" + tempSndCount + ".tmp");

		SoundPlayer soundFile = new SoundPlayer(sndFileName,sndData);
		String s = "created temp file '" + sndFileName + "' for sound";
		return soundFile;
    }
}
