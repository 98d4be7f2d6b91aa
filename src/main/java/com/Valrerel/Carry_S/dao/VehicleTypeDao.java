/*
 * Reads vehicle types from the type_vehicle table of the database opened through DatabaseManager,
 * as a lazily created singleton, and maps them to VehicleLengthFilter objects. getAllVehicleTypes
 * lists every row, and getVehicleType finds one by id.
 */
package com.Valrerel.Carry_S.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Valrerel.Carry_S.Tools.DatabaseManager;
import com.Valrerel.Carry_S.model.VehicleLengthFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * 车型相关数据访问类
 */

public class VehicleTypeDao {
	private String className = this.getClass().getName();
	private SQLiteDatabase db;
	private static VehicleTypeDao instance;
	private List<VehicleLengthFilter> vehicleTypes;

	private VehicleTypeDao() {
		db = DatabaseManager.getInstance().openDatabase("Data_v100.db");
	}

	public static VehicleTypeDao getInstance() {
		if (instance == null) {
			instance = new VehicleTypeDao();
		}
		return instance;
	}

	/**
	 * 获取所有车型对象
	 */
	public List<VehicleLengthFilter> getAllVehicleTypes() {
		if (vehicleTypes == null) {
			vehicleTypes = new ArrayList<>();
		}
		// The cached list is emptied and refilled here, so lists handed out earlier are the same
		// object and change too.
		vehicleTypes.clear();
		Cursor cursor = db.rawQuery("select * from type_vehicle", null);
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				VehicleLengthFilter vehicleType = new VehicleLengthFilter();
				// Id and name come from columns 0 and 1 by position, which ties this to the
				// table's column order.
				vehicleType.setId(cursor.getInt(0))
						.setName(cursor.getString(1));
				vehicleTypes.add(vehicleType);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return vehicleTypes;
	}

	/**
	 * 获取车型
	 * @return 未找到 null
	 */
	public VehicleLengthFilter getVehicleType(int typeId) {
		VehicleLengthFilter vehicleType = null;
		// Id 0 skips the database and returns resolveName's result; an id with no matching row
		// returns null.
		if (typeId == 0) {
			vehicleType = new VehicleLengthFilter().resolveName();
		} else {
			String sql = "select * from type_vehicle where id=?";
			String[] params = {String.valueOf(typeId)};
			Cursor cursor = db.rawQuery(sql, params);
			if (cursor.moveToFirst()) {
				vehicleType = new VehicleLengthFilter();
				vehicleType.setId(cursor.getInt(0))
						.setName(cursor.getString(1));
			}
			cursor.close();
		}
		return vehicleType;
	}
}
