/*
 * Stores and pages notifications in the message table of local_data.db through the BaseDao handle.
 * insertMessage writes one row, and queryMessages reads one page of a given type, newest first.
 */
package com.Valrerel.Carry_S.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.Valrerel.Carry_S.model.Notification;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 消息业务相关数据访问类
 */

public class MessageDao extends BaseDao {
	private static MessageDao instance;

	public static MessageDao getInstance() {
		if (instance == null) {
			instance = new MessageDao();
		}
		return instance;
	}

	private MessageDao() {
	}

	public long insertMessage(Notification notification) {
		ContentValues values = new ContentValues();
		values.put("type", notification.getType());
		values.put("title", notification.getTitle());
		values.put("info", notification.getInfo());
		values.put("data", notification.getData());
		// Time is stored as epoch milliseconds, so getTime() must not be null; queryMessages turns
		// it back into a Date.
		values.put("time", notification.getTime().getTime());
		values.put("read", notification.getRead());
		// No id is put, so SQLite assigns it as the INTEGER PRIMARY KEY. The return value is that
		// row id, or -1 if the insert fails.
		return db.insert("message", null, values);
	}

	public List<Notification> queryMessages(int type, int page, int size) {
		String sql = "SELECT * FROM message WHERE type=? ORDER BY time DESC LIMIT ?, ?";
		// Page is zero-based: page 2 with size 20 gives offset 40 and returns rows 41 to 60.
		String[] params = {String.valueOf(type), String.valueOf(page*size), String.valueOf(size)};
		Cursor cursor = db.rawQuery(sql, params);
		List<Notification> notificationList = new ArrayList<>();
		if (cursor.moveToFirst()) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				Notification notification = new Notification();
				notification.setId(cursor.getInt(0))
						.setType(cursor.getInt(1))
						.setTitle(cursor.getString(2))
						.setInfo(cursor.getString(3))
						.setData(cursor.getString(4))
						.setTime(new Date(cursor.getLong(5)))
						.setRead(cursor.getInt(6));
				notificationList.add(notification);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return notificationList;
	}
}
