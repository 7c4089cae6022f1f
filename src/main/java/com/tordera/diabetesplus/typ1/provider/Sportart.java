/*
 * Holds the table name, content URI, MIME types and column names for sport types, used to query or
 * clear that table through the content provider.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class Sportart {
    public static final String TABLE_NAME               = "sportart";
	public static final Uri    CONTENT_URI              = Uri.parse("content://com.tordera.diabetesplus.typ1.data/sportart");

    public static final String CONTENT_TYPE             = "vnd.android.cursor.dir/vnd.diabetesplus.sport";

    public static final String CONTENT_ITEM_TYPE        = "vnd.android.cursor.item/vnd.diabetesplus.sport";

    public static final String _ID                      = "_id";
        
    public static final String NAME                     = "name";

    /**
     * SyncService filters on this column with the value "1" to collect active sport names.
     */
    public static final String ACTIVE                   = "active";

}
