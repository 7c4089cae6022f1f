/*
 * Names the columns of medikament_einnahme and gives its content URI and MIME types. Each row ties
 * one log_entry (FK_LOG_ENTRY) to one medikament (FK_MEDIKAMENT) with an amount in MENGE.
 * LogEntry.removeLogEntry deletes an entry's rows here by FK_LOG_ENTRY.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.net.Uri;

public class MedikamentEinnahme {

	public static final String TABLE_NAME = "medikament_einnahme";
	public static final String _ID = "_id";
	public static final String FK_LOG_ENTRY = "fk_log_entry";
	public static final String FK_MEDIKAMENT = "fk_medikament";
	public static final String MENGE = "menge";

	public static final Uri CONTENT_URI = Uri.parse("content://com.tordera.diabetesplus.typ1.data/medikament_einnahme");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.diabetesplus.medikament_einnahme";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.diabetesplus.medikament_einnahme";

}
