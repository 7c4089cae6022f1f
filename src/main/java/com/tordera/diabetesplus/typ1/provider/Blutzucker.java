/*
 * Names the blutzucker table with its id, wert and einheit columns, plus its content URI and the
 * Android MIME types for a row set and for a single row.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class Blutzucker {

    public static final Uri CONTENT_URI = Uri.parse("content://com.tordera.diabetesplus.typ1.data/blutzucker");

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.diabetesplus.blutzucker";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.diabetesplus.blutzucker";

    public static final String TABLE_NAME = "blutzucker";

    public static final String _ID = "_id";

    public static final String WERT = "wert";
    public static final String EINHEIT = "einheit";

}
