/*
 * Names the basal_insulin table, its id and name columns, its content URI, and the Android MIME
 * types for a row set (dir) and for a single row (item).
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class BasalInsulin {

	public static final String TABLE_NAME = "basal_insulin";
	public static final String _ID = "_id";
	public static final String NAME = "name";

	public static final Uri CONTENT_URI = Uri.parse("content://com.tordera.diabetesplus.typ1.data/basal_insulin");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.diabetesplus.basal_insulin";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.diabetesplus.basal_insulin";

}
