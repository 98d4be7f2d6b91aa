/*
 * Reads vehicle-length types from the type_length table of the database opened through
 * DatabaseManager, kept as a lazily created singleton. getAllLengthTypes returns every row as
 * VehicleTypeFilter objects, and getLengthType finds one by id, answering id 0 without a query.
 */
package com.Valrerel.Carry_S.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Valrerel.Carry_S.Tools.DatabaseManager;
import com.Valrerel.Carry_S.model.VehicleTypeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 车长要求相关数据访问类
 */

public class LengthTypeDao {
	private String className = this.getClass().getName();
	private SQLiteDatabase db;
	private static LengthTypeDao instance;
	private List<VehicleTypeFilter> lengthTypes;

	private LengthTypeDao() {
		db = DatabaseManager.getInstance().openDatabase("Data_v100.db");
	}

	public static LengthTypeDao getInstance() {
		if (instance == null) {
			instance = new LengthTypeDao();
		}
		return instance;
	}

	/**
	 * 获取所有车长类型对象
	 */
	public List<VehicleTypeFilter> getAllLengthTypes() {
		if (lengthTypes == null) {
			lengthTypes = new ArrayList<>();
		}
		// Clears and refills one cached list, so every caller holds the same object and sees it
		// change on the next call.
		lengthTypes.clear();
		Cursor cursor = db.rawQuery("select * from type_length", null);
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				VehicleTypeFilter lengthType = new VehicleTypeFilter();
				// Column 0 is read as the id and column 1 as the name, so select * depends on that
				// column order.
				lengthType.setId(cursor.getInt(0))
						.setName(cursor.getString(1));
				lengthTypes.add(lengthType);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return lengthTypes;
	}

	/**
	 * 获取车长类型
	 * @return 未找到 null
	 */
	public VehicleTypeFilter getLengthType(int typeId) {
		VehicleTypeFilter lengthType = null;
		// Id 0 is built by resolveName instead of a query; any other id without a row gives null.
		if (typeId == 0) {
			lengthType = new VehicleTypeFilter().resolveName();
		} else {
			String sql = "select * from type_length where id=?";
			String[] params = {String.valueOf(typeId)};
			Cursor cursor = db.rawQuery(sql, params);
			if (cursor.moveToFirst()) {
				lengthType = new VehicleTypeFilter();
				lengthType.setId(cursor.getInt(0))
						.setName(cursor.getString(1));
			}
			cursor.close();
		}
		return lengthType;
	}
}
