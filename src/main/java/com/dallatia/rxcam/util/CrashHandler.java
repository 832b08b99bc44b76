/*
 * Crash text goes through one static method that keeps no state between calls: each call opens the
 * log, writes one line and closes it.
 */
package com.dallatia.rxcam.util;

import com.dallatia.rxcam.db.ApplicationAttr;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler {

	/** Appends the marker, with a time stamp, to crash.log in the crash-log folder. */
	public static void saveCrashInfo2File(String info) {
		// Four-digit year, month and day, then 24-hour time to the second; Locale.US keeps the
		// digits ASCII whatever the device language.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		try {
			// The folder path is joined straight to the file name, so it must end with a
			// separator; the true flag appends instead of truncating.
			FileWriter writer = new FileWriter(ApplicationAttr.getCrashLogSaveDir() + "crash.log", true);
			writer.write(time + " " + info + "\n");
			writer.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
