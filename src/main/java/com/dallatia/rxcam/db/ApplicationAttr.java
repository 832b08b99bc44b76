/*
 * Static holders for the storage folder paths. Each getter returns null until its setter has run.
 * DBhelper calls AppUtil.initDBPath when the database folder is still null or empty.
 */
package com.dallatia.rxcam.db;

/**
 * The app's storage folders, set by AppUtil.initProgramName / initDBPath. Each path ends with '/',
 * so callers append a file name to it.
 */
public class ApplicationAttr {
	private static String snapshotImageDir;
	private static String recordVideoDir;
	private static String crashLogSaveDir;
	/**
	 * Read by DBhelper.getDBFile, which appends the database file name directly to it.
	 */
	private static String eyehomedbdir;

	public static String getSnapshotImageDir() {
		return snapshotImageDir;
	}

	public static void setSnapshotImageDir(String dir) {
		snapshotImageDir = dir;
	}

	public static String getRecordVideoDir() {
		return recordVideoDir;
	}

	public static void setRecordVideoDir(String dir) {
		recordVideoDir = dir;
	}

	public static String getCrashLogSaveDir() {
		return crashLogSaveDir;
	}

	public static void setCrashLogSaveDir(String dir) {
		crashLogSaveDir = dir;
	}

	/** The folder that holds the database file. */
	public static String getEyehomedbdir() {
		return eyehomedbdir;
	}

	public static void setEyehomedbdir(String dir) {
		eyehomedbdir = dir;
	}
}
