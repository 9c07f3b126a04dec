/*
 * Stores and reads name/value rows through the activity's ContentResolver, using one content URI
 * for set-top configuration and another for summary data. Each public method parses its URI and
 * passes it to a private insert or query that works on the name and value columns. The resolver
 * comes from the static activity reference, so that reference must be set before any call.
 * SQLExceptions are logged and not rethrown, and a failed or empty query returns null.
 */
package com.huawei.iptv.stb;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.util.Log;

public final class DatabaseHelper {

	private static final String URI_STBCONFIG = "content://stbconfig/stbconfig";
	private static final String URI_SUMMARY = "content://stbconfig/summary";

	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_VALUE = "value";

	private static final String TAG = "IPTVAPK_DatabaseHelper";

	private DatabaseHelper() {
	}

	/**
	 * Only SQLException is caught below, so a null activity reference surfaces as an uncaught
	 * NullPointerException.
	 */
	private static IPTVAPPActivity getInstance() {
		return IPTVAPPActivity.instance;
	}

	/*
	 * 插入数据到数据库中
	 * @param uri 数据库地址
	 * @param name 数据名
	 * @param value 数据值
	 * @return void
	 */
	private static void insert(Uri uri, String name, String value) {
		try {
			Log.d(TAG, "ZXC insert --1-- " + name + "-" + value);

			ContentValues values = new ContentValues();
			ContentResolver contentResolver = getInstance().getContentResolver();

			values.put(COLUMN_NAME, name);
			values.put(COLUMN_VALUE, value);

			// The row goes straight to the provider; nothing here checks whether a row with the
			// same name already exists.
			contentResolver.insert(uri, values);

			Log.d(TAG, "ZXC insert --2-- " + name + "-" + value);
		} catch (SQLException e) {
			Log.e(TAG, "zxc revertOpenIptv error");
		}
	}

	public static void insertSTBconfig(String name, String value) {
		Log.d(TAG, "ZXC insertSummary --1--");

		insert(Uri.parse(URI_STBCONFIG), name, value);

		Log.d(TAG, "ZXC insertSummary --2--");
	}

	public static void insertSummary(String name, String value) {
		Log.d(TAG, "ZXC insertSummary --1--");

		insert(Uri.parse(URI_SUMMARY), name, value);

		Log.d(TAG, "ZXC insertSummary --2--");
	}

	/*
	 * 查询数据库中的数据
	 * @param uri 数据库地址
	 * @param name 数据名称
	 * @return String value, 数据值
	 */
	private static String query(Uri uri, String name) {
		String value = null;

		try {
			// The name is passed as a bound selection argument rather than joined into the clause,
			// so quote characters in it do not change the match.
			Cursor cursor = getInstance().getContentResolver().query(uri,
					new String[] { COLUMN_NAME, COLUMN_VALUE }, COLUMN_NAME + "=?",
					new String[] { name }, null);

			if (cursor != null)
			{
				// Only the first matching row is read when several share a name; a null cursor,
				// zero rows or a caught SQLException all leave value null.
				if (cursor.getCount() > 0) {
					cursor.moveToNext();
					value = cursor.getString(cursor.getColumnIndex(COLUMN_VALUE));
				}

				cursor.close();
			}

		} catch (SQLException e) {
				Log.e(TAG, "zxc querySummary error");
			}

		return value;
	}

	public static String querySTBconfig(String name) {
		Log.d(TAG, "ZXC querySTBconfig --1--");

		String value = query(Uri.parse(URI_STBCONFIG), name);

		Log.d(TAG, "ZXC querySTBconfig --2--" + value);
		return value;
	}

	public static String querySummary(String name) {
		Log.d(TAG, "ZXC querySummary --1--");

		String value = query(Uri.parse(URI_SUMMARY), name);

		Log.d(TAG, "ZXC querySummary --2--" + value);
		return value;
	}
}
