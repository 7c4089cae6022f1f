/*
 * Describes the log_entry table for the content provider: its column names, content URI and MIME
 * types, plus a helper that deletes one entry together with the rows that hang off it.
 * removeLogEntry first reads the entry's nine foreign-key columns. It then deletes the medication
 * intakes that point at the entry and the entry itself. Last, it deletes each value row whose key
 * was not null. The helper only goes through the ContentResolver, so the provider behind
 * CONTENT_URI decides what a delete actually does.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

public class LogEntry {

	public static final String TABLE_NAME = "log_entry";
	public static final String _ID = "_id";
	public static final String DATUM = "datum";
	public static final String FK_BLUTZUCKER = "fk_blutzucker";
	public static final String FK_MAHLZEIT = "fk_mahlzeit";
	public static final String FK_BLUTDRUCK = "fk_blutdruck";
	public static final String FK_PULS = "fk_puls";
	public static final String FK_GEWICHT = "fk_gewicht";
	public static final String FK_BASAL_INSULIN_WERT = "fk_basal_insulin_wert";
	public static final String FK_BOLUS_INSULIN_WERT = "fk_bolus_insulin_wert";
	public static final String FK_KORREKTUR_INSULIN_WERT = "fk_korrektur_insulin_wert";
	public static final String FK_SPORTEINHEIT = "fk_sporteinheit";
	public static final String NOTIZEN = "notizen";
	public static final String KENNZEICHNUNGEN = "kennzeichnungen";
	public static final String PUMPENEREIGNIS = "pumpenereignis";

	public static final Uri CONTENT_URI = Uri.parse("content://com.tordera.diabetesplus.typ1.data/log_entry");

	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.diabetesplus.log_entry";

	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.diabetesplus.log_entry";

	/**
	 * The log_entry fk column of the insulin type, named as in ViewLogEntryList.
	 */
	public static String getFkInsulinWert(InsulinType type) {
		return ViewLogEntryList.getFkInsulinWert(type);
	}

	/**
	 * Deletes the entry, its medication intakes and every value row it points at. The entry goes
	 * first, so no value row is deleted while the entry still refers to it.
	 */
	public static void removeLogEntry(long id, ContentResolver contentResolver) {
		// valueUris and fkColumns are parallel arrays, so index i of one belongs to index i of the
		// other. InsulinWert appears three times because the basal, bolus and correction columns
		// all point into that one table. A new fk column must go into both arrays at the same
		// position.
		final Uri[] valueUris = {Blutzucker.CONTENT_URI, Mahlzeit.CONTENT_URI, Blutdruck.CONTENT_URI, Puls.CONTENT_URI,
				Gewicht.CONTENT_URI, InsulinWert.CONTENT_URI, InsulinWert.CONTENT_URI, InsulinWert.CONTENT_URI, Sporteinheit.CONTENT_URI};
		final String[] fkColumns = {FK_BLUTZUCKER, FK_MAHLZEIT, FK_BLUTDRUCK, FK_PULS, FK_GEWICHT, FK_BASAL_INSULIN_WERT,
				FK_BOLUS_INSULIN_WERT, FK_KORREKTUR_INSULIN_WERT, FK_SPORTEINHEIT};
		final String[] selectionArgs = {Long.toString(id)};

		// Long rather than long, so null can mark an empty foreign key. If no row has this id,
		// every slot stays null and no value row is deleted.
		final Long[] fks = new Long[fkColumns.length];
		// The projection is fkColumns itself, so cursor column i is fkColumns[i], which is what
		// the index loop below relies on.
		final Cursor cursor = contentResolver.query(CONTENT_URI, fkColumns, _ID + " = ?", selectionArgs, null);
		if (cursor.moveToFirst()) {
			for (int i = 0; i < fkColumns.length; i++) {
				fks[i] = cursor.isNull(i) ? null : cursor.getLong(i);
			}
		}
		cursor.close();

		// This runs even when the entry was not found, so intakes carrying this id as FK_LOG_ENTRY
		// are removed in any case.
		contentResolver.delete(MedikamentEinnahme.CONTENT_URI, MedikamentEinnahme.FK_LOG_ENTRY + " = ?", selectionArgs);
		contentResolver.delete(CONTENT_URI, _ID + " = ?", selectionArgs);
		for (int i = 0; i < fkColumns.length; i++) {
			if (fks[i] != null) {
				contentResolver.delete(valueUris[i], "_id = ?", new String[] {Long.toString(fks[i])});
			}
		}
	}
}
