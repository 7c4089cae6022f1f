/*
 * Names the medikament table's columns and gives its content URI and MIME types.
 * MedikamentEinnahme rows point at its _id. The tests store a DBConst.MedikamentTyp code in TYP
 * and 1 or 0 in ACTIVE, and MedikamenteAdapter shows 1 as a green check and 0 as a red cross.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class Medikament {

	public static final String TABLE_NAME = "medikament";
	public static final String _ID = "_id";
	public static final String NAME = "name";
	public static final String EINHEIT_EINNAHME = "einheit_einnahme";
	public static final String TYP = "typ";
	public static final String ACTIVE = "active";
	public static final String DELETED = "deleted";
	public static final String IS_OAD = "is_oad";

	public static final Uri CONTENT_URI = Uri.parse("content://com.tordera.diabetesplus.typ1.data/medikament");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.diabetesplus.medikament";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.diabetesplus.medikament";

}
