package com.tordera.diabetesplus.typ1.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.tordera.diabetesplus.typ1.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DataProviderTest {

	private ContentResolver resolver;

	@Before
	public void setUp() {
		resolver = RuntimeEnvironment.getApplication().getContentResolver();
	}

	private long insert(Uri uri, Object... columnsAndValues) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			Object value = columnsAndValues[i + 1];
			if (value instanceof String) {
				cv.put((String) columnsAndValues[i], (String) value);
			} else if (value instanceof Float) {
				cv.put((String) columnsAndValues[i], (Float) value);
			} else {
				cv.put((String) columnsAndValues[i], ((Number) value).longValue());
			}
		}
		return ContentUris.parseId(resolver.insert(uri, cv));
	}

	private int count(Uri uri) {
		Cursor cursor = resolver.query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * An entry of 2026-03-05 09:30 with blood sugar, meal, pressure, pulse, weight, three
	 * insulins, sport, note, marking, pump event and two intakes.
	 */
	private long insertFullEntry() {
		long medikament = insert(Medikament.CONTENT_URI, "name", "Metformin", "einheit_einnahme", "mg", "typ", DBConst.MedikamentTyp.Tablette);
		long zweites = insert(Medikament.CONTENT_URI, "name", "Aspirin", "einheit_einnahme", "Stk", "typ", DBConst.MedikamentTyp.Saft);
		long entry = insert(LogEntry.CONTENT_URI, "datum", "2026-03-05 09:30:00",
				"fk_blutzucker", insert(Blutzucker.CONTENT_URI, "wert", 120f, "einheit", 0),
				"fk_mahlzeit", insert(Mahlzeit.CONTENT_URI, "wert", 48f, "einheit", 0),
				"fk_blutdruck", insert(Blutdruck.CONTENT_URI, "systolisch", 130, "diastolisch", 85),
				"fk_puls", insert(Puls.CONTENT_URI, "wert", 72),
				"fk_gewicht", insert(Gewicht.CONTENT_URI, "gewicht", 80.5f, "einheit", 0),
				"fk_bolus_insulin_wert", insert(InsulinWert.CONTENT_URI, "name", "Lispro", "menge", 6f),
				"fk_korrektur_insulin_wert", insert(InsulinWert.CONTENT_URI, "name", "Aspart", "menge", 2f),
				"fk_basal_insulin_wert", insert(InsulinWert.CONTENT_URI, "name", "Glargin", "menge", 14f),
				"fk_sporteinheit", insert(Sporteinheit.CONTENT_URI, "sportart", "Laufen", "laenge", 30),
				"notizen", "gut", "kennzeichnungen", "1;3", "pumpenereignis", Pumpenereignis.DEPOT_WECHSEL);
		insert(MedikamentEinnahme.CONTENT_URI, "fk_log_entry", entry, "fk_medikament", medikament, "menge", 500f);
		insert(MedikamentEinnahme.CONTENT_URI, "fk_log_entry", entry, "fk_medikament", zweites, "menge", 1f);
		return entry;
	}

	@Test
	public void insertQueryUpdateAndDeleteThroughTheResolver() {
		long id = insert(Blutzucker.CONTENT_URI, "wert", 110f, "einheit", 0);
		assertEquals(1, resolver.update(Blutzucker.CONTENT_URI, valueOf("wert", "95"), "_id = ?", new String[] {Long.toString(id)}));
		Cursor cursor = resolver.query(Blutzucker.CONTENT_URI, null, "_id = ?", new String[] {Long.toString(id)}, null);
		assertTrue(cursor.moveToFirst());
		assertEquals(95f, cursor.getFloat(cursor.getColumnIndex("wert")), 0f);
		cursor.close();
		assertEquals(1, resolver.delete(Blutzucker.CONTENT_URI, "_id = ?", new String[] {Long.toString(id)}));
		assertEquals(0, count(Blutzucker.CONTENT_URI));
	}

	private static ContentValues valueOf(String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		return cv;
	}

	@Test
	public void everyTableUriTakesARow() {
		Uri[] tables = {Gewicht.CONTENT_URI, Medikament.CONTENT_URI, OadPrototyp.CONTENT_URI, BolusInsulin.CONTENT_URI,
				BasalInsulin.CONTENT_URI, Sportart.CONTENT_URI, Blutzucker.CONTENT_URI, Blutdruck.CONTENT_URI, InsulinWert.CONTENT_URI,
				Puls.CONTENT_URI, Mahlzeit.CONTENT_URI, Sporteinheit.CONTENT_URI};
		ContentValues newRow = new ContentValues();
		newRow.putNull("_id");
		for (Uri table : tables) {
			resolver.insert(table, newRow);
			assertEquals(table.toString(), 1, count(table));
		}
		insert(Basalprofil.CONTENT_URI, "datum_von", Util.FORMAT_ISO8601.format(new Date()));
		assertEquals(1, count(Basalprofil.CONTENT_URI));
		long entry = insert(LogEntry.CONTENT_URI, "datum", "2026-01-01 08:00:00");
		insert(MedikamentEinnahme.CONTENT_URI, "fk_log_entry", entry, "fk_medikament", 1, "menge", 1f);
		assertEquals(1, count(MedikamentEinnahme.CONTENT_URI));
		assertEquals(1, count(ContentUris.withAppendedId(LogEntry.CONTENT_URI, entry)));
	}

	@Test
	public void logEntryViewJoinsEveryValueOfAnEntry() {
		long entry = insertFullEntry();
		Cursor c = resolver.query(ViewLogEntryList.CONTENT_URI, null, "_id = ?", new String[] {Long.toString(entry)}, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("2026-03-05", c.getString(c.getColumnIndex(ViewLogEntryList.TAG)));
		assertEquals("09:30:00", c.getString(c.getColumnIndex(ViewLogEntryList.UHRZEIT)));
		assertEquals("2026-03-05 09:30:00", c.getString(c.getColumnIndex(ViewLogEntryList.TAG_PLUS_UHRZEIT)));
		assertEquals(120f, c.getFloat(c.getColumnIndex(ViewLogEntryList.BLUTZUCKER_WERT)), 0f);
		assertEquals(48f, c.getFloat(c.getColumnIndex(ViewLogEntryList.MAHLZEIT_WERT)), 0f);
		assertEquals(130, c.getInt(c.getColumnIndex(ViewLogEntryList.BLUTDRUCK_SYSTOLISCH)));
		assertEquals(85, c.getInt(c.getColumnIndex(ViewLogEntryList.BLUTDRUCK_DIASTOLISCH)));
		assertEquals(72, c.getInt(c.getColumnIndex(ViewLogEntryList.PULS_WERT)));
		assertEquals(80.5f, c.getFloat(c.getColumnIndex(ViewLogEntryList.GEWICHT)), 0f);
		for (InsulinType type : InsulinType.values()) {
			assertFalse(c.isNull(c.getColumnIndex(LogEntry.getFkInsulinWert(type))));
		}
		assertEquals("Lispro", c.getString(c.getColumnIndex(ViewLogEntryList.getInsulinName(InsulinType.BOLUS))));
		assertEquals(2f, c.getFloat(c.getColumnIndex(ViewLogEntryList.getInsulinMenge(InsulinType.KORREKTUR))), 0f);
		assertEquals(14f, c.getFloat(c.getColumnIndex(ViewLogEntryList.getInsulinMenge(InsulinType.BASAL))), 0f);
		assertEquals("Laufen", c.getString(c.getColumnIndex(ViewLogEntryList.SPORTEINHEIT_SPORTART)));
		assertEquals(30, c.getInt(c.getColumnIndex(ViewLogEntryList.SPORTEINHEIT_LAENGE)));
		assertEquals("gut", c.getString(c.getColumnIndex(ViewLogEntryList.NOTIZEN)));
		assertEquals("1;3", c.getString(c.getColumnIndex(ViewLogEntryList.KENNZEICHNUNGEN)));
		assertEquals(Pumpenereignis.DEPOT_WECHSEL, c.getInt(c.getColumnIndex(ViewLogEntryList.PUMPENEREIGNIS)));
		assertEquals("Metformin", c.getString(c.getColumnIndex(ViewLogEntryList.ERSTES_MEDIKAMENT_NAME)));
		assertEquals(500f, c.getFloat(c.getColumnIndex(ViewLogEntryList.ERSTES_MEDIKAMENT_MENGE)), 0f);
		assertEquals("mg", c.getString(c.getColumnIndex(ViewLogEntryList.ERSTES_MEDIKAMENT_EINHEIT)));
		c.close();
	}

	@Test
	public void medicationViewCountsTheIntakes() {
		insertFullEntry();
		insertFullEntry();
		Cursor c = resolver.query(ViewMedikamentPlusEinnahmen.CONTENT_URI, null, "name = ?", new String[] {"Metformin"}, null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(1, c.getInt(c.getColumnIndex(ViewMedikamentPlusEinnahmen.ANZAHL_EINNAHMEN)));
		assertEquals("mg", c.getString(c.getColumnIndex(ViewMedikamentPlusEinnahmen.EINHEIT_EINNAHME)));
		assertEquals(1, c.getInt(c.getColumnIndex(ViewMedikamentPlusEinnahmen.ACTIVE)));
		assertEquals(0, c.getInt(c.getColumnIndex(ViewMedikamentPlusEinnahmen.DELETED)));
		c.close();
	}

	@Test
	public void limitAndOffsetSelectAWindowOfRows() {
		for (int i = 1; i <= 5; i++) {
			insert(Puls.CONTENT_URI, "wert", 60 + i);
		}
		Uri window = Puls.CONTENT_URI.buildUpon().appendQueryParameter(DataProvider.QUERY_PARAMETER_LIMIT, "2")
				.appendQueryParameter(DataProvider.QUERY_PARAMETER_OFFSET, "1").build();
		Cursor c = resolver.query(window, null, null, null, "wert");
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals(62, c.getInt(c.getColumnIndex("wert")));
		c.close();
		Uri limitOnly = Puls.CONTENT_URI.buildUpon().appendQueryParameter(DataProvider.QUERY_PARAMETER_LIMIT, "3").build();
		assertEquals(3, count(limitOnly));
		Uri offsetOnly = Puls.CONTENT_URI.buildUpon().appendQueryParameter(DataProvider.QUERY_PARAMETER_OFFSET, "3").build();
		assertEquals(5, count(offsetOnly));
	}

	@Test
	public void getTypeAnswersDirAndItemTypesAndNullForUnknown() {
		assertEquals(LogEntry.CONTENT_TYPE, resolver.getType(LogEntry.CONTENT_URI));
		assertEquals(Gewicht.CONTENT_ITEM_TYPE, resolver.getType(ContentUris.withAppendedId(Gewicht.CONTENT_URI, 3)));
		assertEquals(ViewLogEntryList.CONTENT_TYPE, resolver.getType(ViewLogEntryList.CONTENT_URI));
		assertEquals(Sportart.CONTENT_ITEM_TYPE, resolver.getType(ContentUris.withAppendedId(Sportart.CONTENT_URI, 1)));
		assertEquals(MedikamentEinnahme.CONTENT_TYPE, resolver.getType(MedikamentEinnahme.CONTENT_URI));
		assertNull(resolver.getType(Uri.withAppendedPath(DataProvider.AUTHORITY_URI, "unbekannt")));
	}

	@Test
	public void unknownAndItemUrisAreRefusedForWrites() {
		Uri unknown = Uri.withAppendedPath(DataProvider.AUTHORITY_URI, "unbekannt");
		try {
			resolver.query(unknown, null, null, null, null);
			fail("query of an unknown uri");
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.insert(unknown, new ContentValues());
			fail("insert into an unknown uri");
		} catch (IllegalArgumentException expected) {
		}
		try {
			resolver.delete(ContentUris.withAppendedId(Puls.CONTENT_URI, 1), null, null);
			fail("delete through an item uri");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void removeLogEntryLeavesNoValueRowBehind() {
		long entry = insertFullEntry();
		long other = insert(LogEntry.CONTENT_URI, "datum", "2026-03-06 10:00:00", "fk_puls", insert(Puls.CONTENT_URI, "wert", 80));
		LogEntry.removeLogEntry(entry, resolver);
		assertEquals(1, count(LogEntry.CONTENT_URI));
		assertEquals(1, count(Puls.CONTENT_URI));
		Uri[] values = {Blutzucker.CONTENT_URI, Mahlzeit.CONTENT_URI, Blutdruck.CONTENT_URI, Gewicht.CONTENT_URI,
				InsulinWert.CONTENT_URI, Sporteinheit.CONTENT_URI, MedikamentEinnahme.CONTENT_URI};
		for (Uri value : values) {
			assertEquals(value.toString(), 0, count(value));
		}
		assertEquals(2, count(Medikament.CONTENT_URI));
		assertEquals(1, count(ContentUris.withAppendedId(LogEntry.CONTENT_URI, other)));
	}

	@Test
	public void aValueRowMayBeDeletedAfterItsReferenceIsCleared() {
		long blutzucker = insert(Blutzucker.CONTENT_URI, "wert", 100f, "einheit", 0);
		long entry = insert(LogEntry.CONTENT_URI, "datum", "2026-03-06 10:00:00", "fk_blutzucker", blutzucker);
		ContentValues cv = new ContentValues();
		cv.putNull("fk_blutzucker");
		resolver.update(LogEntry.CONTENT_URI, cv, "_id = ?", new String[] {Long.toString(entry)});
		assertEquals(1, resolver.delete(Blutzucker.CONTENT_URI, "_id = ?", new String[] {Long.toString(blutzucker)}));
	}
}
