/*
 * Manages the local SQLite database holding user and car records through SQLiteOpenHelper.
 * onCreate builds both tables, onUpgrade adds columns for databases from version 1, and querySql
 * and execSql run raw SQL on the writable database, keeping the last handle so close can release
 * it.
 */
package com.jalvarel.common.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "member.db"; // 数据库名称
	/**
	 * Holds the last database handle from onCreate, querySql or execSql; close acts only on this
	 * one.
	 */
	private SQLiteDatabase db;
	private static final String CREATE_USER_INFO = "CREATE TABLE user_info("
			+ "_id integer primary key autoincrement," // 数据库表格自增主键
			+ "username VARCHAR(30)," // 账号名称
			+ "password VARCHAR(30)," // 登录密码
			+ "name VARCHAR(30)," // 真实姓名
			+ "nick VARCHAR(30)," // 昵称
			+ "balance text default '0.0'," // 账户余额
			+ "token text,"
			+ "tokenTime VARCHAR(30),"
			+ "imgUrl text,"
			+ "isLogin VARCHAR(2),"
			+ "isSavePass VARCHAR(2),"
			+ "remarks VARCHAR(30),"
			+ "status integer)";
	
	private static final String CREATE_CAR_INFO = "CREATE TABLE car_info("
			+ "_id integer primary key autoincrement," // 数据库表格自增主键
			+ "username VARCHAR(30)," 
			+ "carId VARCHAR(30)," 
			+ "orderId VARCHAR(30)," 
			+ "bluetoothId text,"
			+ "bluePwd text,"//蓝牙密码
			+ "blueAddress text,"//蓝牙地址
			+ "isFirst VARCHAR(2))";

	public DBHelper(Context context) {
		// Raising the version to 2 makes SQLiteOpenHelper call onUpgrade for databases created at
		// version 1, while new installs go straight to onCreate.
		super(context, DB_NAME, null, 2); // 版本号为2
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		this.db = db;
		db.execSQL(CREATE_USER_INFO);
		db.execSQL(CREATE_CAR_INFO);
	}

	/**
	 * 查找数据库表
	 * 
	 * @param sql
	 * @return
	 */
	public Cursor querySql(String sql) {

		db = getWritableDatabase();
		// The returned Cursor stays open on the database; the caller must close it.
		return db.rawQuery(sql, null);

	}

	/**
	 * 操作数据库
	 * 
	 * @param sql
	 */
	public void execSql(String sql) {
		db = getWritableDatabase();
		db.execSQL(sql);

	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (db != null)
			db.close();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Runs only on upgrade, since onCreate already includes status and blueAddress in the
			// table definitions.
			db.execSQL("alter table user_info add status integer");//添加status字段
			db.execSQL("alter table car_info add blueAddress text");//添加蓝牙地址
	}
}
