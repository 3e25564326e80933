/*
 * Creates and upgrades the app's local SQLite database by running one create statement per table,
 * in array order. DB_VERSION is the only version number. Raising it makes SQLiteOpenHelper call
 * onUpgrade, which drops every table named in TABLES, recreates them all and discards every stored
 * row. TABLES and CREATES must stay in step. A table that is created but not listed in TABLES
 * survives the drop, and the create that follows then fails because the table already exists.
 */
package com.evrorix.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库 evrorix.db。DBOperation 的插入按位置写值（insert into T values(?,…)），读取按列下标，
 * 所以各表的列顺序不能改；表上没有主键或唯一约束，重复由 DBOperation 自己判断。
 */
public class DbHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "evrorix.db";
	/**
	 * Raising this triggers onUpgrade on devices that already have the file, wiping all local
	 * tables. Lowering it makes the inherited onDowngrade throw, because it is not overridden.
	 */
	public static final int DB_VERSION = 1;

	/** 全部表名，升级时按此删除 */
	private static final String[] TABLES = { "userInfo", "userLocation", "userAmount", "account", "classOther",
			"classAll", "classPrice", "newsReadInfo", "message", "msgChat", "contact", "history" };

	/** 建表语句，与 TABLES 一一对应 */
	private static final String[] CREATES = {
			// 用户信息 16 列
			"create table userInfo (phone text, pwd text, name text, nickname text, tel text, qq text, email text,"
					+ " sex text, birthday text, registTime text, userId text, flag integer, status integer,"
					+ " userAccount text, userType integer, paymentInter integer)",
			// 用户位置与服务状态 20 列；isHaved/isBoss 存字符串
			"create table userLocation (thisAddress text, thisLat real, thisLng real, state integer,"
					+ " workAddress text, workLat real, workLng real, gravaterUrl text, workRange text,"
					+ " isHaved text, serviceType text, tag text, workType integer, summery text,"
					+ " startCityId integer, endCityID integer, smallCate text, area text, areaType integer,"
					+ " isBoss text)",
			// 用户账户 21 列
			"create table userAmount (userAmount real, useAmount real, userIntegral real, useIntegral real,"
					+ " userLevelID integer, hasEarnest integer, earnestMoney real, isTelValid integer,"
					+ " isEmailValid integer, isRName integer, addtime text, cardID text, cardImages text,"
					+ " userCreditID text, showCityID text, showDate text, creditNum text, reputably real,"
					+ " isRecommend integer, memberServiceStart integer, spreadID text)",
			// 登录过的账号
			"create table account (name text, password text, flag integer, remeber integer, passwordmd5 text)",
			// 产品分类；info 为 1 表示有子类（按整数读出）
			"create table classOther (id integer, pid integer, cid integer, name text, info integer)",
			// 服务分类
			"create table classAll (id integer, pid integer, name text, info text)",
			// 价格分类
			"create table classPrice (id integer, classID integer, ParentID integer, classIndex text, name text,"
					+ " standard text, unit text, requestPrice real, sendPrice real, warranty text,"
					+ " orderID integer)",
			// 已读新闻
			"create table newsReadInfo (class text, id text)",
			// 系统通知；isdelete 1 可见 0 删除，flag 1 未读 0 已读
			"create table message (id integer, title text, time text, types integer, addUserID integer,"
					+ " addUser text, groupID integer, toID integer, orderID integer, content text,"
					+ " isdelete integer, flag integer)",
			// 聊天记录
			"create table msgChat (msgType integer, msgFrom text, msgTo text, msgKey text, format integer,"
					+ " deviceType integer, content text, fromWhere integer)",
			// 联系人
			"create table contact (id text, name text)",
			// 浏览记录
			"create table history (id integer, img text, title text, address text, cate text, time text)" };

	public DbHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. The statements have no IF NOT
		// EXISTS, so running them against an existing schema would throw.
		for (String sql : CREATES) {
			db.execSQL(sql);
		}
	}

	/**
	 * 版本变化时删掉全部表再重建（本地数据都能从服务器重新取得）。
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (String table : TABLES) {
			// The "if exists" clause tolerates tables that are missing from an older schema.
			db.execSQL("drop table if exists " + table);
		}
		// Rebuilding through onCreate makes the upgraded schema identical to a fresh install.
		onCreate(db);
	}
}
