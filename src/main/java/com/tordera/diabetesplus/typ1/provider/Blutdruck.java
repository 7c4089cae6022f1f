/*
 * Names the blutdruck table, its id, diastolisch and systolisch columns, its content URI, and the
 * Android MIME types for a row set and for a single row.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class Blutdruck {

	public static final String TABLE_NAME = "blutdruck";
	public static final String _ID = "_id";
	public static final String DIASTOLISCH = "diastolisch";
	public static final String SYSTOLISCH = "systolisch";

	public static final Uri CONTENT_URI = Uri.parse("content://com.tordera.diabetesplus.typ1.data/blutdruck");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.diabetesplus.blutdruck";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.diabetesplus.blutdruck";

}
