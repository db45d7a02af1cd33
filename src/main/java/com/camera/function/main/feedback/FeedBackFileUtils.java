/*
 * Keeps the feedback chat as one UTF-8 text file per product on external storage, which can be
 * created, read whole or overwritten. Failures are swallowed, so a write can silently do nothing,
 * and a read returns "" both for a missing file and for a read error.
 */
package com.camera.function.main.feedback;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The feedback chat file, kept in a folder named for the product on external storage.
 */
public class FeedBackFileUtils {

	public static String getDirPath(String productName) {
		// For example, product "Cam" gives the external storage root, then /Cam/feedback.
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + productName + File.separator + "feedback";
	}

	public static void createFile(String dir, String name) {
		File file = new File(dir, name);
		try {
			// Makes the folder first; createNewFile leaves an existing file as it is.
			file.getParentFile().mkdirs();
			file.createNewFile();
		} catch (IOException e) {
		}
	}

	/** The file's text, or "" when it can't be read. */
	public static String readFile(String dir, String name) {
		File file = new File(dir, name);
		// A missing file has length 0, and opening it below then fails into the "" return.
		byte[] data = new byte[(int) file.length()];
		try {
			InputStream in = new FileInputStream(file);
			try {
				int read = 0;
				while (read < data.length) {
					int n = in.read(data, read, data.length - read);
					// Stops early if the file ends before the expected length; any bytes not read
					// stay zero.
					if (n < 0) break;
					read += n;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return "";
		}
		return new String(data, java.nio.charset.Charset.forName("UTF-8"));
	}

	public static void writeFile(String text, String dir, String name) {
		try {
			// The folder is made if needed, and FileOutputStream replaces the file's text instead
			// of appending to it.
			new File(dir).mkdirs();
			OutputStream out = new FileOutputStream(new File(dir, name));
			try {
				out.write(text.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
		}
	}
}
