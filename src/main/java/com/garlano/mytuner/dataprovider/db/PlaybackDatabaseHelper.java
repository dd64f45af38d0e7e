/*
 * Opens the playback database through greenDAO, creating all tables when the database is created
 * and adding columns on upgrade. Each step checks oldVersion on its own, so upgrading from 1039000
 * adds both columns while upgrading from 1045000 adds only regional_slug.
 */
package com.garlano.mytuner.dataprovider.db;

import android.content.Context;

import com.garlano.mytuner.dataprovider.db.greendao.DaoMaster;

import org.greenrobot.greendao.database.Database;

public class PlaybackDatabaseHelper extends DaoMaster.OpenHelper {

	public PlaybackDatabaseHelper(Context context, String name) {
		super(context, name, null);
	}

	@Override
	public void onCreate(Database db) {
		DaoMaster.createAllTables(db, true);
	}

	@Override
	public void onUpgrade(Database db, int oldVersion, int newVersion) {
		if (oldVersion < 1040000) {
			db.execSQL("ALTER TABLE \"stream\" ADD COLUMN 'params_json' TEXT NOT NULL DEFAULT '';");
		}
		if (oldVersion < 1047000) {
			db.execSQL("ALTER TABLE \"radio\" ADD COLUMN 'regional_slug' TEXT NOT NULL DEFAULT '';");
		}
	}
}
