/*
 * Names the puls table's columns and gives its content URI and MIME types. Each row holds one
 * pulse value in WERT, and a log_entry points at it through FK_PULS.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class Puls {

	public static final String TABLE_NAME = "puls";
	public static final String _ID = "_id";
	public static final String WERT = "wert";

	public static final Uri CONTENT_URI = Uri.parse("content://com.tordera.diabetesplus.typ1.data/puls");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.diabetesplus.puls";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.diabetesplus.puls";

}
