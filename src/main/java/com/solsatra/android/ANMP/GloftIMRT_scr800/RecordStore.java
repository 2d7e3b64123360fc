package com.solsatra.android.ANMP.GloftIMRT_scr800;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;

/**
 * Named stores of numbered records (ids from 1), kept in the app's private storage: one
 * directory per store, one file per record, written at once so they survive a restart.
 */
public class RecordStore {

	private final File dir;

	private RecordStore(final File dir) {
		this.dir = dir;
	}

	/**
	 * Opens the store; a missing one is made when create is set, else ExtendedConfig is thrown.
	 */
	public static RecordStore open(final String name, final boolean create) {
		File dir = new File(GameContext.getContext().getDir("rms", Context.MODE_PRIVATE), name);
		if (!dir.isDirectory()) {
			if (!create) {
				throw new ExtendedConfig(name);
			}
			if (!dir.mkdirs()) {
				throw new BaseConfig(name);
			}
		}
		return new RecordStore(dir);
	}

	public void close() {
	}

	public int getNumRecords() {
		int count = 0;
		while (new File(dir, Integer.toString(count + 1)).isFile()) {
			count++;
		}
		return count;
	}

	public byte[] getRecord(final int id) {
		File file = new File(dir, Integer.toString(id));
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int done = 0;
			while (done < data.length) {
				int n = in.read(data, done, data.length - done);
				if (n < 0) {
					break;
				}
				done += n;
			}
			in.close();
			return data;
		} catch (IOException e) {
			throw new BaseConfig("record " + id);
		}
	}

	public void setRecord(final int id, final byte[] data, final int offset, final int length) {
		if (id < 1 || id > getNumRecords()) {
			throw new BaseConfig("record " + id);
		}
		write(id, data, offset, length);
	}

	public int addRecord(final byte[] data, final int offset, final int length) {
		int id = getNumRecords() + 1;
		write(id, data, offset, length);
		return id;
	}

	private void write(final int id, final byte[] data, final int offset, final int length) {
		try {
			FileOutputStream out = new FileOutputStream(new File(dir, Integer.toString(id)));
			try {
				out.write(data, offset, length);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			throw new BaseConfig("record " + id);
		}
	}
}
