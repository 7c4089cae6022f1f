/*
 * Names the gewicht table and its columns, together with the content URI and MIME types under
 * which weight rows are served. Each weight is stored with the einheit it was entered in.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class Gewicht {

	public static final String TABLE_NAME = "gewicht";
	public static final String _ID = "_id";
	public static final String GEWICHT = "gewicht";
	public static final String EINHEIT = "einheit";

	public static final Uri CONTENT_URI = Uri.parse("content://com.tordera.diabetesplus.typ1.data/gewicht");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.diabetesplus.gewicht";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.diabetesplus.gewicht";

}
