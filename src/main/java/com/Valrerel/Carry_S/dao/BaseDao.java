/*
 * Gives each DAO subclass a writable handle to local_data.db, opened through DbHelper when the
 * subclass is constructed.
 */
package com.Valrerel.Carry_S.dao;

import android.database.sqlite.SQLiteDatabase;

import com.Valrerel.Carry_S.Expand.ApplicationEx;

/**
 * 数据访问基类
 */

public abstract class BaseDao {
	private String className = this.getClass().getName();
	protected SQLiteDatabase db;

	protected BaseDao() {
		db = new DbHelper(ApplicationEx.getAppContext()).getWritableDatabase();
	}
}
