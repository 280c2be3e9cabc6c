package com.zalralor.helpers;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Writes objects to the app's private files (the data cache that DataAccess checks) or to its
 * cache folder with Java serialization, and reads them back. A file is written under a temporary
 * name and then renamed, so a reader never sees half a file.
 */
public class FileSystemAccessor {

	public static final String TAG = FileSystemAccessor.class.getName();

	private static FileSystemAccessor instance;

	private FileSystemAccessor() {
	}

	public static synchronized FileSystemAccessor getInstance() {
		if (instance == null) instance = new FileSystemAccessor();
		return instance;
	}

	/** Writes object to filename in the files folder; false when it could not be written. */
	public boolean putObjectToFile(Context context, String filename, Object object) {
		return putObject(new File(context.getFilesDir(), filename), object);
	}

	/** Writes object to filename in the cache folder; false when it could not be written. */
	public boolean putObjectToCache(Context context, String filename, Object object) {
		return putObject(new File(context.getCacheDir(), filename), object);
	}

	/** Reads the object that putObjectToFile wrote to filename. */
	public Object getObjectFromFile(Context context, String filename) throws Exception {
		// Throws when the file is missing or its contents cannot be read back as an object.
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(context.getFilesDir(), filename)));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * Synchronized on the single instance so two writes never share the same temporary file.
	 */
	private synchronized boolean putObject(File file, Object object) {
		// The temporary file sits in the same folder, so the rename never crosses file systems.
		File temp = new File(file.getParentFile(), StringHelper.build(file.getName(), ".tmp"));
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(temp));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
			// If the rename fails while the target still exists, the target is deleted and the
			// rename tried once more.
			if (!temp.renameTo(file)) {
				file.delete();
				if (!temp.renameTo(file)) throw new Exception(StringHelper.build("cannot rename to ", file.getPath()));
			}
			return true;
		} catch (Exception e) {
			Logger.loge(TAG, StringHelper.build("cannot write ", file.getPath(), ": ", String.valueOf(e)));
			// On any failure the partial temporary file is removed; the target is replaced only by
			// a complete write.
			temp.delete();
			return false;
		}
	}
}
