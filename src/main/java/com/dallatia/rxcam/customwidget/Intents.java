/*
 * Static flags, shared across the whole process, that track library setup and release.
 */
package com.dallatia.rxcam.customwidget;

/** Process-wide start flags. */
public class Intents {
	/** The library setup and device loading have run. */
	public static boolean isInitLib = false;
	/** The library was released before exit. */
	public static boolean isDeInitLib = false;
	public static boolean isStartInit = false;
}
