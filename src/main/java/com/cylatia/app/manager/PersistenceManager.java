/*
 * Process-wide singleton that stores Java-serialized objects as files, one per key, in a
 * persistence folder under the app's files directory. putObject overwrites the key's file, and
 * getObject deserializes it back. I/O and class errors are printed and swallowed, and a write
 * reports no outcome.
 */
package com.cylatia.app.manager;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/** 对象缓存: 每个 key 一个文件, 存在应用私有目录下, 重启后仍在 */
public class PersistenceManager {

	private static PersistenceManager instance;
	private File dir;

	private PersistenceManager(Context context) {
		// The application context is used so the singleton does not keep an Activity alive.
		dir = new File(context.getApplicationContext().getFilesDir(), "persistence");
		dir.mkdirs();
	}

	public synchronized static PersistenceManager getInstance(Context context) {
		if (instance == null) {
			instance = new PersistenceManager(context);
		}
		return instance;
	}

	/** 从未保存过(或读不出)的 key 返回 null */
	public Object getObject(String key) {
		File file = new File(dir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void putObject(String key, Object value) {
		try {
			// The key is used directly as a file name, so it must be valid as one.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, key)));
			try {
				out.writeObject(value);
			} finally {
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
