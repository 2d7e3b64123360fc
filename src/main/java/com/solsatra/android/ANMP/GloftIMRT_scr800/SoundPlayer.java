package com.solsatra.android.ANMP.GloftIMRT_scr800;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * One sound on an android MediaPlayer, played from a temp file written from the stream.
 * playerState: 0 closed, 200 data set (realized), 300 prepared and not playing (prefetched),
 * 400 started. PlayerControl: prepare realizes, pause prefetches, reset deallocates, seekTo sets
 * the loop count (-1 endless).
 */
final class SoundPlayer implements ControllablePlayer {

	static final int CLOSED = 0;
	static final int REALIZED = 200;
	static final int PREFETCHED = 300;
	static final int STARTED = 400;

	int playerState;

	private MediaPlayer mediaPlayer;
	private File file;
	private int loopCount = 1;

	/**
	 * On a failure the player stays closed, and start does nothing.
	 */
	SoundPlayer(final String fileName, final InputStream data) {
		try {
			final Context context = GameContext.getContext();
			file = new File(context.getCacheDir(), fileName);
			final FileOutputStream out = new FileOutputStream(file);
			final byte[] buffer = new byte[4096];
			int n;
			while ((n = data.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.close();
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(new LoopOnCompletionListener(this));
			mediaPlayer.setDataSource(file.getAbsolutePath());
			playerState = REALIZED;
		} catch (Exception ex) {
			close();
		}
	}

	/**
	 * The player is realized when it is made, so there is nothing left to do.
	 */
	@Override
	public void prepare() {
	}

	@Override
	public void pause() {
		if (playerState == REALIZED) {
			try {
				mediaPlayer.prepare();
				playerState = PREFETCHED;
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void reset() {
		if (playerState >= PREFETCHED) {
			mediaPlayer.stop();
			playerState = REALIZED;
		}
	}

	@Override
	public void close() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (file != null) {
			file.delete();
			file = null;
		}
		playerState = CLOSED;
	}

	@Override
	public void seekTo(final int i) {
		loopCount = i;
		if (mediaPlayer != null) {
			mediaPlayer.setLooping(loopCount == -1);
		}
	}

	/**
	 * In microseconds; -1 while unknown.
	 */
	@Override
	public long getDuration() {
		if (playerState < PREFETCHED) {
			return -1L;
		}
		return mediaPlayer.getDuration() * 1000L;
	}

	/**
	 * Playing position in milliseconds.
	 */
	long getMediaTime() {
		if (playerState < PREFETCHED) {
			return 0L;
		}
		return mediaPlayer.getCurrentPosition();
	}

	@Override
	public int getState() {
		return playerState;
	}

	@Override
	public void start() {
		pause();
		if (playerState == PREFETCHED) {
			mediaPlayer.setLooping(loopCount == -1);
			mediaPlayer.start();
			playerState = STARTED;
		}
	}

	/**
	 * Keeps the position, so the next start goes on from there.
	 */
	@Override
	public void stop() {
		if (playerState == STARTED) {
			mediaPlayer.pause();
			playerState = PREFETCHED;
		}
	}

	/**
	 * level in percent, 0 to 100.
	 */
	void setLevel(final int level) {
		if (mediaPlayer != null) {
			mediaPlayer.setVolume(level / 100f, level / 100f);
		}
	}

	@Override
	public Object getControl(final String name) {
		if ("VolumeControl".equals(name)) {
			return new AudioVolumeLevel(GameContext.getContext().getSystemService(Context.AUDIO_SERVICE));
		}
		return null;
	}
}
