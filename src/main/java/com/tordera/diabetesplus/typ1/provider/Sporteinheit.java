/*
 * Holds the table name, content URI, MIME types and column names for sport sessions, addressed
 * through the same content provider authority as the other tables.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class Sporteinheit {
    public static final String TABLE_NAME               = "sporteinheit";
	public static final Uri    CONTENT_URI              = Uri.parse("content://com.tordera.diabetesplus.typ1.data/sporteinheit");

    public static final String CONTENT_TYPE             = "vnd.android.cursor.dir/vnd.diabetesplus.sporteinheit";

    public static final String CONTENT_ITEM_TYPE        = "vnd.android.cursor.item/vnd.diabetesplus.sporteinheit";

    public static final String _ID                      = "_id";
        
    /**
     * The column name has the same text, "sportart", as Sportart.TABLE_NAME.
     */
    public static final String SPORTART                 = "sportart";

    public static final String LAENGE      		        = "laenge";

}
