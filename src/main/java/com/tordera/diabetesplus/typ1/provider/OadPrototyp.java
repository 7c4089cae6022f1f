/*
 * Names the oad_prototyp table's columns and gives its content URI and MIME types. SyncService
 * fills this table, and SyncServiceTest expects its names to be replaced after a successful sync
 * and left as they were after a failed one.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class OadPrototyp {

	public static final String TABLE_NAME = "oad_prototyp";
	public static final String _ID = "_id";
	public static final String NAME = "name";
	public static final String TYP = "typ";
	public static final String EINHEIT_EINNAHME = "einheit_einnahme";

	public static final Uri CONTENT_URI = Uri.parse("content://com.tordera.diabetesplus.typ1.data/oad_prototyp");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.diabetesplus.oad_prototyp";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.diabetesplus.oad_prototyp";

}
