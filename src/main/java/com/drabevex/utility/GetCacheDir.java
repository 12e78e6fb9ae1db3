package com.drabevex.utility;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** Text files kept in the app's cache folder (last typed sign-in fields). */
public class GetCacheDir {

	/** The file's text, or "" when it isn't there. */
	public static String readAllCachedText(Context context, String fileName) {
		File file = new File(context.getCacheDir(), fileName);
		if (!file.exists()) {
			return "";
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				read += in.read(data, read, data.length - read);
			}
			in.close();
			return new String(data, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public static void writeAllCachedText(Context context, String fileName, String text) {
		try {
			FileOutputStream out = new FileOutputStream(new File(context.getCacheDir(), fileName));
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Deletes everything in the cache folder. */
	public void trimCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	private void deleteContents(File folder) {
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteContents(file);
			file.delete();
		}
	}
}
