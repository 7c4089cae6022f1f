/*
 * Names the insulin_wert table, whose rows each hold one named insulin amount referenced from
 * log_entry's basal, bolus and correction fk columns. It also gives the table's content URI and
 * MIME types.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class InsulinWert {

	public static final String TABLE_NAME = "insulin_wert";
	public static final String _ID = "_id";
	public static final String NAME = "name";
	public static final String MENGE = "menge";

	public static final Uri CONTENT_URI = Uri.parse("content://com.tordera.diabetesplus.typ1.data/insulin_wert");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.diabetesplus.insulin_wert";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.diabetesplus.insulin_wert";

}
