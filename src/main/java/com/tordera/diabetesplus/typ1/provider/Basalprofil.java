/*
 * Names the basalprofil table, its columns and its content URI, with the MIME types for a row set
 * and for a single row.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class Basalprofil {

	public static final String TABLE_NAME = "basalprofil";
	public static final String _ID = "_id";
	public static final String DATUM_VON = "datum_von";

	public static final Uri CONTENT_URI = Uri.parse("content://com.tordera.diabetesplus.typ1.data/basalprofil");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.diabetesplus.basalprofil";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.diabetesplus.basalprofil";

	/**
	 * Builds hour column names from the plain number: hour 7 gives h7 and hour 23 gives h23, with
	 * no padding and no range check.
	 */
	public static String getHourColumn(int hour) {
		return String.format("h%d", hour);
	}

}
