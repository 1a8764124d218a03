/*
 * Opens livetv.db at schema version 1 and creates both tables the first time the database is
 * created.
 */
package com.pelsalor.livetv.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本机数据库：帐号表 ltvperson 与搜索用的点播列表 livetv_vodlist
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	public DatabaseHelper(Context context) {
		// onUpgrade is empty, so raising this version without adding upgrade steps leaves existing
		// tables as they are.
		super(context, "livetv.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table ltvperson (_id integer primary key autoincrement, name text, password text, login_status integer)");
		// livetv_vodlist has no key, so the same show can be stored twice.
		db.execSQL("create table livetv_vodlist (_SHOWID integer, _CATEGORYID integer, _IMAGE text, _TITLE text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
