/*
 * Holds the names that the users provider and its helper share: the provider authority, the
 * database file and version, the users table's content URI and MIME types, its column names and
 * the SQL that creates it.
 */
package com.syvanex.busforpassengers.contentprovider;

import android.net.Uri;
import android.provider.BaseColumns;

public class UsersMetaData {
	/**
	 * sUriMatcher and CONTENT_URI are both built from this authority, so they stay in step.
	 */
	public static final String AUTHORITY = "com.syvanex.busforpassengers.ContentProvider.UsersContentProvider";
	public static final String DATABASE_NAME = "BusPassengerDb.db"; 
	/**
	 * Raising this makes DBSQLite.onUpgrade drop and rebuild the users table.
	 */
	public static final int DATABASE_VERSION = 4;
	
	public static final class UserTableMetaData implements BaseColumns {
		public static final String TABLE_NAME = "users";
		public static final Uri CONTENT_URI = Uri.parse("content://"+ AUTHORITY + "/" + TABLE_NAME);
		/**
		 * Directory and single-row MIME types that getType returns.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.busPassenger.user";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.busPassenger.user";
		// 车队成员Id
		public static final String USERID = "id";
		// 车队成员手机
		public static final String MOBILE = "mobile";
		// 车队成员状态status
		public static final String STATUS = "status";
		// 设备device
		public static final String DEVICE = "device";
		// 车队成员昵称nickname
		public static final String NICKNAME = "nickname";
		// 车队成员性别sex
		public static final String SEX = "sex";		
		// 车队qq
		public static final String QQ = "qq";		
		// 车队email
		public static final String EMAIL = "email";		
		// 出生日期
		public static final String BIRTHDAY = "birthday";	
		//头像
		public static final String HEADIMAGE = "headimage";
		//自我介绍
		public static final String SELFINTRODUCE = "selfintroduce";
		//注册时间
		public static final String REG_DATATIME = "reg_datetime";
		//最后登录时间
		public static final String LASTLOGINTIME = "lastlogintime";
		//最后GPS时间
		public static final String LASTGPSTIME = "lastgpstime";
		//最后GPS_LAT
		public static final String LASTLAT = "lastlat";
		//最后GPS_LAG
		public static final String LASTLNG = "lastlng";
		//推送标识
		public static final String PUSHFLAG = "pushflag";
		//支付帐户
		public static final String PAYACCONT = "payaccount";
		//信誉star
		public static final String STAR = "star";
        //登录状态
        public static final String LOGINSTATE = "loginState";
        //生成的Token
        public static final String TOKEN = "token";
		//乘客密码
		public static final String PERSONPSW="personPsw";

		//信誉starname
		public static final String STARNAME = "star1";
		//信币 coin
		public static final String COIN = "coin";
		//coinplus
		public static final String COINPLUS = "coinplus";
		//个人所属于
		public static final String BELONG2GROUPID = "belong2groupid";
		//所属车队名称
		public static final String BELONG2NAME = "belong2groupname";
		public static final String APIINVOKEN = "apiinvokecount";

		/**
		 * SQLite matches column names without regard to case, so Id here resolves to the id column
		 * (USERID). Default results therefore sort by that text value in descending order, not by
		 * _id.
		 */
		public static final String DEFAULT_ORDERBY = "Id DESC";

		/**
		 * _ID as INTEGER PRIMARY KEY is SQLite's rowid, which is the value insert returns and what
		 * users/<n> URIs address. The other columns are declared VARCHAR, which SQLite stores with
		 * text affinity and does not cut to the stated length. A new column needs a line here, an
		 * entry in usersMap and a higher DATABASE_VERSION so existing installs rebuild the table.
		 */
		public static final String SQL_CREATE_TABLE =
				"CREATE TABLE " + TABLE_NAME + " (" + _ID +" INTEGER PRIMARY KEY" + ","
						+ USERID + " VARCHAR(100)"
						+ ","
						+ MOBILE + " VARCHAR(100)"
						+ ","
						+ DEVICE + " VARCHAR(100)"
						+ ","
						+ STATUS + " VARCHAR(100)"
						+ ","
						+ NICKNAME + " VARCHAR(100)"
						+ ","
						+ SEX + " VARCHAR(100)"
						+ ","
						+ QQ + " VARCHAR(100)"
						+ ","
						+ EMAIL + " VARCHAR(100)"
						+ ","
						+ BIRTHDAY + " VARCHAR(100)"
						+ ","
						+ HEADIMAGE + " VARCHAR(500)"
						+ ","
						+ SELFINTRODUCE + " VARCHAR(100)"
						+ ","
						+ REG_DATATIME + " VARCHAR(100)"
						+ ","
						+ LASTLOGINTIME + " VARCHAR(100)"
						+ ","
						+ LASTGPSTIME + " VARCHAR(100)"
						+ ","
						+ LASTLAT + " VARCHAR(100)"
						+ ","
						+ LASTLNG + " VARCHAR(100)"
						+ ","
						+ PUSHFLAG + " VARCHAR(100)"
						+ ","
						+ PAYACCONT + " VARCHAR(100)"
						+ ","
						+ STAR + " VARCHAR(100)"
        				+ ","
						+ PERSONPSW + " VARCHAR(500)"
						+ ","
						+ STARNAME + " VARCHAR(100)"
						+ ","
						+ COIN + " VARCHAR(100)"
						+ ","
						+ COINPLUS + " VARCHAR(100)"
						+ ","
						+ BELONG2GROUPID + " VARCHAR(100)"
						+ ","
						+ BELONG2NAME + " VARCHAR(100)"
						+ ","
						+ APIINVOKEN + " VARCHAR(100)"
						+ ","
						+ TOKEN + " VARCHAR(100)"
						+ ","
						+ LOGINSTATE + " VARCHAR(50)"
						+ ");";
	}
	
}
