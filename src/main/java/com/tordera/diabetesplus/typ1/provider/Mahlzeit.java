/*
 * Names the mahlzeit table's columns and gives its content URI with the directory and single-row
 * MIME types. A log_entry refers to a row through FK_MAHLZEIT, and UtilTest stores
 * DBConst.MahlzeitEinheit codes in EINHEIT.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class Mahlzeit {

	public static final String TABLE_NAME = "mahlzeit";
	public static final String _ID = "_id";
	public static final String WERT = "wert";
	public static final String EINHEIT = "einheit";

	public static final Uri CONTENT_URI = Uri.parse("content://com.tordera.diabetesplus.typ1.data/mahlzeit");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.diabetesplus.mahlzeit";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.diabetesplus.mahlzeit";

}
