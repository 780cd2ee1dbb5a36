/*
 * Exposes the users table through content URIs: users for the whole table and users/<n> for one
 * row by _id. Each call matches the URI with sUriMatcher, then runs SQL through the DBSQLite
 * helper made in onCreate. Query goes through SQLiteQueryBuilder with usersMap, while the other
 * operations call the database directly. Update and delete notify observers of the URI they were
 * given.
 */
package com.syvanex.busforpassengers.contentprovider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.syvanex.busforpassengers.contentprovider.UsersMetaData.UserTableMetaData;

import java.util.HashMap;

public class UsersContentProvider extends ContentProvider {

	/**
	 * Match codes returned by sUriMatcher; only their being distinct matters.
	 */
	private static final int COLLECTION_INDICATOR = 1;
	private static final int SINGLE_INDICATOR = 3;

	private static final UriMatcher sUriMatcher;
	private static HashMap<String, String> usersMap;
	private DBSQLite mDbHelper;
	static {
		sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		sUriMatcher.addURI(UsersMetaData.AUTHORITY, "users", COLLECTION_INDICATOR);
		// The # wildcard matches only digits, so a single-row URI always carries a numeric id in
		// path segment 1.
		sUriMatcher.addURI(UsersMetaData.AUTHORITY, "users/#", SINGLE_INDICATOR);
		// Maps every column to itself. As the projection map, a null projection returns every
		// column listed here, and names missing from it are rejected by the query builder, so a
		// new column must be added here too.
		usersMap = new HashMap<String, String>();
		
		usersMap.put(UserTableMetaData._ID, UserTableMetaData._ID);
		usersMap.put(UserTableMetaData.USERID, UserTableMetaData.USERID);
		usersMap.put(UserTableMetaData.MOBILE, UserTableMetaData.MOBILE);
		usersMap.put(UserTableMetaData.STATUS, UserTableMetaData.STATUS);
		usersMap.put(UserTableMetaData.DEVICE, UserTableMetaData.DEVICE);
		usersMap.put(UserTableMetaData.NICKNAME, UserTableMetaData.NICKNAME);
		usersMap.put(UserTableMetaData.SEX, UserTableMetaData.SEX);
		usersMap.put(UserTableMetaData.QQ, UserTableMetaData.QQ);
		usersMap.put(UserTableMetaData.EMAIL, UserTableMetaData.EMAIL);
		usersMap.put(UserTableMetaData.BIRTHDAY, UserTableMetaData.BIRTHDAY);
		usersMap.put(UserTableMetaData.HEADIMAGE, UserTableMetaData.HEADIMAGE);
		usersMap.put(UserTableMetaData.SELFINTRODUCE, UserTableMetaData.SELFINTRODUCE);
		usersMap.put(UserTableMetaData.REG_DATATIME, UserTableMetaData.REG_DATATIME);
		usersMap.put(UserTableMetaData.LASTLOGINTIME, UserTableMetaData.LASTLOGINTIME);
		usersMap.put(UserTableMetaData.LASTGPSTIME, UserTableMetaData.LASTGPSTIME);
		usersMap.put(UserTableMetaData.LASTLAT, UserTableMetaData.LASTLAT);
		usersMap.put(UserTableMetaData.LASTLNG, UserTableMetaData.LASTLNG);
		usersMap.put(UserTableMetaData.PUSHFLAG, UserTableMetaData.PUSHFLAG);
        usersMap.put(UserTableMetaData.PAYACCONT, UserTableMetaData.PAYACCONT);
		usersMap.put(UserTableMetaData.STAR, UserTableMetaData.STAR);
        usersMap.put(UserTableMetaData.LOGINSTATE,UserTableMetaData.LOGINSTATE);
        usersMap.put(UserTableMetaData.TOKEN,UserTableMetaData.TOKEN);

		usersMap.put(UserTableMetaData.STARNAME, UserTableMetaData.STARNAME);
		usersMap.put(UserTableMetaData.COIN, UserTableMetaData.COIN);
		usersMap.put(UserTableMetaData.COINPLUS, UserTableMetaData.COINPLUS);
		usersMap.put(UserTableMetaData.BELONG2GROUPID, UserTableMetaData.BELONG2GROUPID);
		usersMap.put(UserTableMetaData.BELONG2NAME, UserTableMetaData.BELONG2NAME);
		usersMap.put(UserTableMetaData.APIINVOKEN, UserTableMetaData.APIINVOKEN);
        usersMap.put(UserTableMetaData.PERSONPSW,UserTableMetaData.PERSONPSW);
	}

	@Override
	public boolean onCreate() {
		Log.i("UsersProvider", "onCreate");
		// Only constructs the helper; the database file is opened by the first get...Database
		// call.
		mDbHelper = new DBSQLite(getContext(), UsersMetaData.DATABASE_NAME, null, UsersMetaData.DATABASE_VERSION);

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		switch (sUriMatcher.match(uri)) {
            case COLLECTION_INDICATOR:
                qb.setTables(UserTableMetaData.TABLE_NAME);
                qb.setProjectionMap(usersMap);
                break;
            case SINGLE_INDICATOR:
                qb.setTables(UserTableMetaData.TABLE_NAME);
                qb.setProjectionMap(usersMap);
                qb.appendWhere(UserTableMetaData._ID + "=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknow URI: " + uri);
        }

		String orderBy;
		// An empty or null sortOrder falls back to DEFAULT_ORDERBY.
		if (TextUtils.isEmpty(sortOrder)) {
			orderBy = UserTableMetaData.DEFAULT_ORDERBY;
		} else {
			orderBy = sortOrder;
		}

		SQLiteDatabase db = mDbHelper.getReadableDatabase();
		// No group by or having is used; the caller must close the returned cursor.
		return qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// Only the collection URI accepts inserts; a users/<n> URI throws.
		if (sUriMatcher.match(uri) != COLLECTION_INDICATOR) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		long rowID = db.insert(UserTableMetaData.TABLE_NAME, null, values);
		Uri newUri = null;
		// SQLiteDatabase.insert returns -1 on failure, so a failed insert yields null instead of a
		// row URI.
		if (rowID > 0) {
			newUri = ContentUris.withAppendedId(UserTableMetaData.CONTENT_URI, rowID);
		}
		return newUri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String rowID = "";
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int count;
		switch (sUriMatcher.match(uri)) {
		case COLLECTION_INDICATOR:
			count = db.update(UserTableMetaData.TABLE_NAME, values, selection,
					selectionArgs);
			break;
		case SINGLE_INDICATOR:
			// For a single row, the caller's selection and arguments are ignored and only _id is
			// matched.
			rowID = uri.getPathSegments().get(1);
			count = db.update(UserTableMetaData.TABLE_NAME,
					values,
					UserTableMetaData._ID + "=" + rowID,
					null);
			break;
		default:
			throw new IllegalArgumentException("Unknow URI : " + uri);
		}
		// Observers are notified on the URI passed in, even when no row changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String rowID = "";

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int count;

		switch (sUriMatcher.match(uri)) {
		case COLLECTION_INDICATOR:
			
			// A null selection deletes every row.
			count = db.delete(UserTableMetaData.TABLE_NAME, selection, selectionArgs);
			break;
		case SINGLE_INDICATOR:
			// Same id extraction as in update; the caller's selection is ignored here too.
			rowID = uri.getPathSegments().get(1);
			count = db.delete(UserTableMetaData.TABLE_NAME, UserTableMetaData._ID + "=" + rowID, null);
			break;
		default:
			throw new IllegalArgumentException("Unknow URI :" + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		// Returns the directory type for users and the item type for users/<n>.
		switch (sUriMatcher.match(uri)) {
		case COLLECTION_INDICATOR:
			return UserTableMetaData.CONTENT_TYPE;

		case SINGLE_INDICATOR:
			return UserTableMetaData.CONTENT_ITEM_TYPE;

		default:
			throw new IllegalArgumentException("Unknow URI: " + uri);
		}
	}

}
