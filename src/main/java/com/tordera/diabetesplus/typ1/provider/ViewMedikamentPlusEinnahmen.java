/*
 * Holds the name, content URI, MIME types and column names of a view over medications joined with
 * their intakes, reached through the same provider authority as the other tables.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class ViewMedikamentPlusEinnahmen {
    public static final String TABLE_NAME                  = "view_medikament_plus_einnahmen";
	public static final Uri    CONTENT_URI                 = Uri.parse("content://com.tordera.diabetesplus.typ1.data/" + TABLE_NAME);

    public static final String CONTENT_TYPE                = "vnd.android.cursor.dir/vnd.diabetesplus." + TABLE_NAME;

    public static final String CONTENT_ITEM_TYPE           = "vnd.android.cursor.item/vnd.diabetesplus." + TABLE_NAME;

    public static final String _ID                         = "_id";
    
	public static final String IS_OAD                      = "is_oad";

	public static final String NAME                        = "name";

	public static final String TYP                         = "typ";

	public static final String ANZAHL_EINNAHMEN            = "anzahl_einnahmen";

	public static final String DELETED                     = "deleted";

	public static final String ACTIVE                      = "active";

	public static final String EINHEIT_EINNAHME            = "einheit_einnahme";
	
}
