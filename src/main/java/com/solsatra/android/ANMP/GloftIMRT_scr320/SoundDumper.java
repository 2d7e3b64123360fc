package com.solsatra.android.ANMP.GloftIMRT_scr320;

import java.io.InputStream;

public final class SoundDumper
{
    static int tempCounter = 0;

    public static MediaPlayer2 createTempSound(InputStream sndData, String format) throws PlayerException
    {
        // The file name comes from the stream's hash code, which may be negative, for example
        // "SndDmp-42.tmp".
        int tempSndCount = sndData.hashCode();
        String sndFileName = new String("SndDmp" + tempSndCount + ".tmp");

		SoundFile soundFile = new SoundFile(sndFileName,sndData);
		String s = "created temp file '" + sndFileName + "' for sound";
		return soundFile;
    }
}
