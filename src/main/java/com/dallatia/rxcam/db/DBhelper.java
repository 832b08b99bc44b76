/*
 * Opens one database file on first use and keeps it in a shared instance until destroy. Every open
 * runs createTables, so a new or recreated file gets all five tables while an existing one keeps
 * its data. Favourites are queried and changed by device name and channel. loadFavoriteChannels
 * matches them in memory against the given devices to build display entries.
 */
package com.dallatia.rxcam.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton around the app's SQLite database, a file in ApplicationAttr.getEyehomedbdir().
 * Channels are stored 0-based in favorites and 1-based in images and videos, as their callers
 * write them. The reserved columns are filled with placeholders by the inserts and read by nothing.
 */
public class DBhelper {
	private static final String DB_NAME = "app.db";
	private static DBhelper instance;
	private final Context mContext;
	private SQLiteDatabase mDb;

	private DBhelper(Context context) {
		// The application context is kept so the long-lived singleton does not hold on to an
		// activity.
		mContext = context.getApplicationContext();
		open();
	}

	public static synchronized DBhelper getInstance(Context context) {
		if (instance == null) {
			instance = new DBhelper(context);
		}
		return instance;
	}

	private File getDBFile() {
		// The folder is set up on demand. Its path must end with '/', because the file name is
		// appended without a separator.
		if (ApplicationAttr.getEyehomedbdir() == null || "".equals(ApplicationAttr.getEyehomedbdir())) {
			AppUtil.initDBPath(mContext);
		}
		return new File(ApplicationAttr.getEyehomedbdir() + DB_NAME);
	}

	private void open() {
		mDb = SQLiteDatabase.openOrCreateDatabase(getDBFile(), null);
		createTables();
	}

	public void createTables() {
		// "if not exists" lets this run on every open without touching tables or rows that are
		// already there.
		mDb.execSQL("create table if not exists dvr_usr(id integer primary key autoincrement, devicename text,"
				+ " deviceip text, deviceport integer, usrname text, usrpwd text, chnum integer, ddnsid text,"
				+ " useddnsid integer, pushid text, reserved1 text, reserved2 text)");
		mDb.execSQL("create table if not exists channelinfo(id integer primary key autoincrement, devicename text,"
				+ " channel integer, channelname text, reserved1 text, reserved2 text, reserved3 text, reserved4 text,"
				+ " reserved5 text, reserved6 text)");
		mDb.execSQL("create table if not exists images(id integer primary key autoincrement, devname text,"
				+ " channel integer, path text)");
		mDb.execSQL("create table if not exists videos(id integer primary key autoincrement, devname text,"
				+ " channel integer, file text, reserved text)");
		mDb.execSQL("create table if not exists favorites(id integer primary key autoincrement, devname text,"
				+ " channel integer)");
	}

	/** Deletes the database file and creates it again with empty tables. */
	public void recreate() {
		mDb.close();
		// The connection is closed before the file is deleted; open() then creates a new file with
		// empty tables at the same path.
		SQLiteDatabase.deleteDatabase(getDBFile());
		open();
	}

	public SQLiteDatabase getSqlDB() {
		return mDb;
	}

	public void destroy() {
		mDb.close();
		// After destroy, the next getInstance opens a new connection. Any reference still held to
		// this object points at the closed database.
		instance = null;
	}

	public boolean isFavorite(String devName, int channel) {
		Cursor cursor = mDb.rawQuery("select count(*) from favorites where devname=? and channel=?",
				new String[] { devName, String.valueOf(channel) });
		// count(*) always returns exactly one row, so moveToFirst succeeds even when nothing
		// matches.
		cursor.moveToFirst();
		boolean exist = cursor.getInt(0) > 0;
		cursor.close();
		return exist;
	}

	public void saveFavorite(String devName, int channel) {
		// Saving the same pair twice stores two rows. isFavorite stays true while either remains,
		// and deleteFavorite removes both.
		mDb.execSQL("insert into favorites(devname, channel) values(?, ?)", new Object[] { devName, channel });
	}

	public void deleteFavorite(String devName, int channel) {
		mDb.execSQL("delete from favorites where devname=? and channel=?", new Object[] { devName, channel });
	}

	public void updateFavorite(String newName, String oldName) {
		mDb.execSQL("update favorites set devname=? where devname=?", new Object[] { newName, oldName });
	}

	public void deleteAllFavorites(String devName) {
		mDb.execSQL("delete from favorites where devname=?", new Object[] { devName });
	}

	/**
	 * The favourite channels, in the order they were saved, of the devices in the array; favourites
	 * of other names are left out. Returns null when there is none.
	 */
	public List<ChildInfo> loadFavoriteChannels(EyeHomeDevice[] devices) {
		if (devices == null) {
			return null;
		}
		List<ChildInfo> list = new ArrayList<ChildInfo>();
		Cursor cursor = mDb.rawQuery("select devname, channel from favorites order by id", null);
		while (cursor.moveToNext()) {
			String devName = cursor.getString(0);
			int channel = cursor.getInt(1);
			for (EyeHomeDevice dev : devices) {
				if (devName.equals(dev.getDeviceName())) {
					int analogChNum = 0;
					// The analog channel count goes to getChannelName only for type 6 devices that
					// have a login response; every other device passes 0.
					if (dev.getLoginRsp() != null && AppUtil.getDeviceType(dev) == 6) {
						analogChNum = dev.getLoginRsp().getAnalogChNum();
					}
					list.add(new ChildInfo(devName, AppUtil.getChannelName(mContext, channel, analogChNum), channel, null));
					break;
				}
			}
		}
		cursor.close();
		// An empty result becomes null, as does a null device array, so callers must test for null
		// rather than for an empty list.
		return list.isEmpty() ? null : list;
	}
}
