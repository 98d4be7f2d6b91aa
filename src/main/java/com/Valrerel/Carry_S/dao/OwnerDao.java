/*
 * Keeps a local read flag per owner id in the owner table; markRead sets it and isRead reports it.
 */
package com.Valrerel.Carry_S.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.Valrerel.Carry_S.model.VehicleSchedule;

/**
 * 车主相关数据访问类
 */

public class OwnerDao extends BaseDao {
	private static OwnerDao instance;

	public static OwnerDao getInstance() {
		if (instance == null) {
			instance = new OwnerDao();
		}
		return instance;
	}

	private OwnerDao() {
		super();
	}

	/**
	 * 把车主信息标记为已读
	 */
	public void markRead(VehicleSchedule owner) {
		ContentValues values = new ContentValues();
		values.put("read", 1);
		// Updates first and inserts only when no row matched, so repeated calls keep one row per
		// id.
		int result = db.update("owner", values, "id=?", new String[]{String.valueOf(owner.getId())});

		if (result == 0) {//没有数据就插入数据
			values.put("id", owner.getId());
			db.insert("owner", null, values);
		}
	}

	/**
	 * 判断这个车主是否已读
	 * 如果找不到返回 false
	 */
	public boolean isRead(VehicleSchedule owner) {
		Cursor cursor = db.rawQuery("select * from owner where id=?", new String[]{String.valueOf(owner.getId())});
		if (cursor.moveToFirst()) {
			// Column 1 is read; any value other than 1 counts as unread, and so does a missing
			// row.
			boolean read = cursor.getInt(1) == 1;
			cursor.close();
			return read;
		}
		cursor.close();
		return false;
	}
}
