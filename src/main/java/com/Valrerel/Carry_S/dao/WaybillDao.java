/*
 * Records which orders were opened, as a read flag per order id in the waybill table.
 * WaybillController calls markRead for type 10 item clicks, and isRead answers from the same rows.
 */
package com.Valrerel.Carry_S.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.Valrerel.Carry_S.model.Order;

/**
 * 运单相关数据访问类
 */

public class WaybillDao extends BaseDao {
	private static WaybillDao instance;

	public static WaybillDao getInstance() {
		if (instance == null) {
			instance = new WaybillDao();
		}
		return instance;
	}

	private WaybillDao() {
		super();
	}

	/**
	 * 把运单信息标记为已读
	 */
	public void markRead(Order waybill) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		// Updates existing rows first and inserts an id row only when none matched, so repeated
		// calls keep one row per id.
		int result = db.update("waybill", values, "id=?", new String[]{String.valueOf(waybill.getId())});

		if (result == 0) {//没有数据就插入数据
			values.put("id", waybill.getId());
			db.insert("waybill", null, values);
		}
	}

	/**
	 * 判断这个运单是否已读
	 * 如果找不到返回 false
	 */
	public boolean isRead(Order waybill) {
		Cursor cursor = db.rawQuery("select * from waybill where id=?", new String[]{String.valueOf(waybill.getId())});
		if (cursor.moveToFirst()) {
			// Only a stored 1 counts as read; a missing row also returns false.
			boolean read = cursor.getInt(1) == 1;
			cursor.close();
			return read;
		}
		cursor.close();
		return false;
	}
}
