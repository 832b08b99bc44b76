/*
 * Static helpers used at startup and across screens. At startup, init sets the storage folders and
 * starts the SDK, initTable creates the tables, and loadAllDevicesFromDB registers and logs in
 * every saved device. The other methods are plain helpers for channel names, DDNS ids, rights
 * masks, file names and SQL text.
 */
package com.dallatia.rxcam.util;

import android.content.Context;
import android.database.Cursor;
import android.os.PowerManager;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AppUtil {

	/** Library setup: the storage folders, the SDK and its observer hub. */
	public static void init(Context context) {
		initProgramName(context);
		SCDevice scDevice = SCDevice.getInstance();
		scDevice.init();
		// SCDevice already starts with this hub; setting it again replaces any other hub set
		// earlier.
		scDevice.setDataUpdater(DataUpdater.getInstance());
	}

	public static void initTable(Context context) {
		DBhelper.getInstance(context).createTables();
	}

	/** Puts every saved device into DevicesManager (dvrId = its row id) and logs it in. */
	public static void loadAllDevicesFromDB(Context context) {
		DevicesManager manager = DevicesManager.getInstance(context);
		Cursor cursor = DBhelper.getInstance(context).getSqlDB().rawQuery("select id, devicename, deviceip, deviceport,"
				+ " usrname, usrpwd, chnum, ddnsid, useddnsid, pushid from dvr_usr order by id", null);
		// Rows come in id order; each one is built, registered and logged in before the next is
		// read.
		while (cursor.moveToNext()) {
			EyeHomeDevice dev = new EyeHomeDevice();
			dev.setDvrId(cursor.getInt(0));
			dev.setDeviceName(cursor.getString(1));
			dev.setDeviceIP(cursor.getString(2));
			dev.setDevicePort(cursor.getInt(3));
			dev.setUsrName(cursor.getString(4));
			dev.setUsrPassword(cursor.getString(5));
			dev.setChannelNum(cursor.getInt(6));
			dev.setDdnsid(cursor.getString(7));
			// Stored as an int; only 1 counts as true.
			dev.setUseDDNSid(cursor.getInt(8) == 1);
			dev.setPushId(cursor.getString(9));
			// Devices reached by address keep P2P type 0.
			if (dev.isUseDDNSid()) {
				dev.setP2pType(checkDDNSIDType(dev.getDdnsid()));
			}
			manager.insertDevice(dev);
			manager.deviceLogin(dev);
		}
		cursor.close();
	}

	/** Sets the snapshot, record, crash-log and database folders under the app's own storage. */
	public static void initProgramName(Context context) {
		File base = getBaseDir(context);
		ApplicationAttr.setSnapshotImageDir(makeDir(base, "snapshot"));
		ApplicationAttr.setRecordVideoDir(makeDir(base, "record"));
		ApplicationAttr.setCrashLogSaveDir(makeDir(base, "crashlog"));
		initDBPath(context);
	}

	public static void initDBPath(Context context) {
		ApplicationAttr.setEyehomedbdir(makeDir(getBaseDir(context), "database"));
	}

	private static File getBaseDir(Context context) {
		// getExternalFilesDir returns null when shared storage is not available, and the internal
		// files folder is used then.
		File base = context.getExternalFilesDir(null);
		return base != null ? base : context.getFilesDir();
	}

	private static String makeDir(File base, String name) {
		File dir = new File(base, name);
		// mkdirs also creates the base folder when it is missing, and does nothing when the folder
		// already exists.
		dir.mkdirs();
		// The trailing slash lets callers append a file name: base /data/x gives
		// /data/x/snapshot/.
		return dir.getPath() + "/";
	}

	public static int getDeviceType(EyeHomeDevice dev) {
		return dev.getDeviceType();
	}

	/**
	 * Channel 0 is "Channel 1". When the device reports analog channels, the channels after them
	 * are "IP Channel 1", "IP Channel 2", ...
	 */
	public static String getChannelName(Context context, int channel, int analogChNum) {
		// With analogChNum 4, channel 5 gives "IP Channel 2" and channel 2 gives "Channel 3"; with
		// analogChNum 0 every channel n is "Channel n+1".
		if (analogChNum > 0 && channel >= analogChNum) {
			return context.getString(R.string.ip_channel) + " " + (channel - analogChNum + 1);
		}
		return context.getString(R.string.channel) + " " + (channel + 1);
	}

	/** The name depends only on the channel and the analog channel count. */
	public static String getChannelName(Context context, int channel, EyeHomeDevice dev, int analogChNum) {
		return getChannelName(context, channel, analogChNum);
	}

	/** Doubles single quotes for use inside an SQL string literal. */
	public static String sqliteEscape(String str) {
		// O'Neil becomes O''Neil; a null str throws NullPointerException.
		return str.replace("'", "''");
	}

	/**
	 * The P2P type of a DDNS id: an id of digits only is type 1, reached at the recorder's port;
	 * an id holding a letter is type 0, which needs no port. Type 2 is never returned.
	 */
	public static int checkDDNSIDType(String id) {
		// "123456" gives 1 and "ab12" gives 0; an empty id fails the match and gives 0.
		return checkStrIsNum(id) ? 1 : 0;
	}

	/** True when the text is only letters and digits. */
	public static boolean checkStrIsNumChar(String str) {
		// The + makes an empty string give false.
		return str.matches("[0-9A-Za-z]+");
	}

	public static boolean checkStrIsNum(String str) {
		return str.matches("[0-9]+");
	}

	/**
	 * Bit n of a rights mask stands for 0-based channel n; the EX words use the same bit positions
	 * (channel 40 is bit 40 of PreviewChannelEX[0]).
	 */
	public static boolean checkChannelRight(long rightMask, int channel) {
		// >> binds before &, so the mask is shifted right by channel and its low bit read: mask 5
		// with channel 2 gives true, with channel 1 false.
		return (rightMask >> channel & 1) != 0;
	}

	/** kind "IMAGE" gives a .jpg name, "VIDEO" an .mp4 name, stamped to the millisecond. */
	public static String getMediaFileName(String kind, String suffix) {
		// Locale.US keeps the digits ASCII whatever the device language.
		String time = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
		// An empty suffix adds nothing, and any kind other than "IMAGE" ends in .mp4. IMAGE with
		// suffix ch1 gives IMAGE_yyyyMMdd_HHmmss_SSS_ch1.jpg, with the current time filled in.
		return kind + "_" + time + ("".equals(suffix) ? "" : "_" + suffix) + ("IMAGE".equals(kind) ? ".jpg" : ".mp4");
	}

	/** With overwrite, the database file is deleted and created again with empty tables. */
	public static void copyDatabase(Context context, boolean overwrite) {
		// Without overwrite nothing happens.
		if (overwrite) {
			DBhelper.getInstance(context).recreate();
		}
	}

	public static String getLocaleLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static boolean isScreenOn(Context context) {
		// isInteractive reports whether the device is ready for the user to interact with it,
		// which holds while the screen is on.
		return ((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
	}
}
