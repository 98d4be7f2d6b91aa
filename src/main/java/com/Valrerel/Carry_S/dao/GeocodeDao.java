/*
 * Looks up administrative-area records in the geocode table of the database opened through
 * DatabaseManager, held as a lazily created singleton. Each row becomes a Position by reading
 * columns 0 to 7 by position. queryGeocodes lists rows by type and ulevel, and the two single-row
 * lookups match code or bd_id. getGeocodeByRegion derives a parent code from a six-digit code and
 * passes it to getGeocodeByCode.
 */
package com.Valrerel.Carry_S.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Valrerel.Carry_S.Tools.DatabaseManager;
import com.Valrerel.Carry_S.model.Position;

import java.util.ArrayList;
import java.util.List;

/**
 * 行政区相关数据访问类
 */

public class GeocodeDao {
	private String className = this.getClass().getName();
	private SQLiteDatabase db;
	private static GeocodeDao instance;
	private List<Position> geocodes;

	private GeocodeDao() {
		db = DatabaseManager.getInstance().openDatabase("Data_v100.db");
	}

	public static GeocodeDao getInstance() {
		if (instance == null) {
			instance = new GeocodeDao();
		}
		return instance;
	}

	/**
	 * 按 type 和 ulevel 查询地理编码集
	 */
	public List<Position> queryGeocodes(int type, int ulevel) {
		if (geocodes == null) {
			geocodes = new ArrayList<>();
		}
		// Each call clears and refills the same object that earlier calls returned.
		geocodes.clear();
		String sql = "select * from geocode where type=? and ulevel=?";
		String[] params = {String.valueOf(type), String.valueOf(ulevel)};
		Cursor cursor = db.rawQuery(sql, params);
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Position geocode = new Position();
				// Fields are mapped by position, so this code depends on the table's column order;
				// a reordered table would put values into the wrong fields.
				geocode.setBdid(cursor.getInt(0))
						.setCode(cursor.getInt(1))
						.setLevel(cursor.getInt(2))
						.setName(cursor.getString(3))
						.setType(cursor.getInt(4))
						.setLon(cursor.getDouble(5))
						.setLat(cursor.getDouble(6))
						.setZoom(cursor.getInt(7));
				geocodes.add(geocode);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return geocodes;
	}

	/**
	 * 查询行政区码匹配的地理对象
	 * @return 未找到 null
	 */
	public Position getGeocodeByCode(int code) {
		Position geocode = null;
		String sql = "select * from geocode where code=?";
		String[] params = {String.valueOf(code)};
		Cursor cursor = db.rawQuery(sql, params);
		// Only the first matching row is used; no match returns null.
		if (cursor.moveToFirst()) {
			geocode = new Position();
			geocode.setBdid(cursor.getInt(0))
					.setCode(cursor.getInt(1))
					.setLevel(cursor.getInt(2))
					.setName(cursor.getString(3))
					.setType(cursor.getInt(4))
					.setLon(cursor.getDouble(5))
					.setLat(cursor.getDouble(6))
					.setZoom(cursor.getInt(7));
		}
		cursor.close();
		return geocode;
	}

	/**
	 * 查询 bd_id 匹配的地理对象
	 * @return 未找到 null
	 */
	public Position getGeocodeByBdId(int bdId) {
		Position geocode = null;
		String sql = "select * from geocode where bd_id=?";
		String[] params = {String.valueOf(bdId)};
		Cursor cursor = db.rawQuery(sql, params);
		if (cursor.moveToFirst()) {
			geocode = new Position();
			geocode.setBdid(cursor.getInt(0))
					.setCode(cursor.getInt(1))
					.setLevel(cursor.getInt(2))
					.setName(cursor.getString(3))
					.setType(cursor.getInt(4))
					.setLon(cursor.getDouble(5))
					.setLat(cursor.getDouble(6))
					.setZoom(cursor.getInt(7));
		}
		cursor.close();
		return geocode;
	}

	/**
	 * 根据行政区码获取上级行政区对象
	 * @param code 码需为6位，否则返回全国
	 * @param level 0:获取省级对象 1:获取市级对象
	 */
	public Position getGeocodeByRegion(int code, int level) {
		Position geocode;
		String lengthTest = String.valueOf(code);
		// Digits are counted through the decimal string: 12345 has five characters and yields a
		// Position named 全国 without any query.
		if (lengthTest.length() != 6) {
			geocode = new Position().setName("全国");
		} else {
			switch (level) {
				case 0://省
					// Zeroes the last four digits, for example 440305 / 10000 * 10000 = 440000.
					geocode = getGeocodeByCode(code / 10000 * 10000);
					break;
				case 1://市
					// Zeroes the last two digits, for example 440305 / 100 * 100 = 440300; a code
					// with no row still gives null.
					geocode = getGeocodeByCode(code / 100 * 100);
					break;
				default:
					// Levels other than 0 and 1 return null.
					geocode = null;
					break;
			}
		}
		return geocode;
	}
}
