/*
 * Reads cargo types from the type_cargo table of the database opened through DatabaseManager, as a
 * lazily created singleton. getAllCargoTypes returns every row, while getCargoType looks up one id
 * and handles id 0 without a query.
 */
package com.Valrerel.Carry_S.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Valrerel.Carry_S.Tools.DatabaseManager;
import com.Valrerel.Carry_S.model.ShipTypeFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 货物类型相关数据访问类
 */

public class CargoTypeDao {
	private String className = this.getClass().getName();
	private SQLiteDatabase db;
	private static CargoTypeDao instance;
	private List<ShipTypeFilter> cargoTypes;

	private CargoTypeDao() {
		db = DatabaseManager.getInstance().openDatabase("Data_v100.db");
	}

	public static CargoTypeDao getInstance() {
		if (instance == null) {
			instance = new CargoTypeDao();
		}
		return instance;
	}

	/**
	 * 获取所有货物类型对象
	 */
	public List<ShipTypeFilter> getAllCargoTypes() {
		if (cargoTypes == null) {
			cargoTypes = new ArrayList<>();
		}
		// The same list object is cleared and refilled on each call, so a list returned earlier
		// changes when this runs again.
		cargoTypes.clear();
		Cursor cursor = db.rawQuery("select * from type_cargo", null);
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ShipTypeFilter cargoType = new ShipTypeFilter();
				// Relies on type_cargo having id first and name second, since select * is read by
				// column index.
				cargoType.setId(cursor.getInt(0))
						.setName(cursor.getString(1));
				cargoTypes.add(cargoType);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return cargoTypes;
	}

	/**
	 * 获取货物类型
	 * @return 未找到 null
	 */
	public ShipTypeFilter getCargoType(int typeId) {
		ShipTypeFilter cargoType = null;
		// Id 0 never reaches the database; an unknown nonzero id returns null.
		if (typeId == 0) {
			cargoType = new ShipTypeFilter().resolveName();
		} else {
			String sql = "select * from type_cargo where id=?";
			String[] params = {String.valueOf(typeId)};
			Cursor cursor = db.rawQuery(sql, params);
			if (cursor.moveToFirst()) {
				cargoType = new ShipTypeFilter();
				cargoType.setId(cursor.getInt(0))
						.setName(cursor.getString(1));
			}
			cursor.close();
		}
		return cargoType;
	}
}
