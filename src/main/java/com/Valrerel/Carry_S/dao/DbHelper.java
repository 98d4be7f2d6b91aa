/*
 * Creates local_data.db at version 1, with per-id read flags for waybills and owners and a message
 * table indexed by id and time.
 */
package com.Valrerel.Carry_S.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库辅助类
 */

public class DbHelper extends SQLiteOpenHelper {
	public DbHelper(Context context) {
		super(context, "local_data.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the file is first created. With version 1 and an empty onUpgrade, schema
		// edits here reach existing databases only if both are changed.
		db.execSQL("CREATE TABLE main.waybill (id INTEGER,read INTEGER);");
		db.execSQL("CREATE TABLE main.owner (id INTEGER,read INTEGER);");
		db.execSQL("CREATE TABLE main.message (" +
				"id INTEGER PRIMARY KEY," +
				"type INTEGER," +
				"title TEXT," +
				"info TEXT," +
				"data TEXT," +
				"time INTEGER," +
				"read INTEGER" +
				");");
		db.execSQL("CREATE INDEX 'main'.'index' ON message (id ASC, time ASC);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
