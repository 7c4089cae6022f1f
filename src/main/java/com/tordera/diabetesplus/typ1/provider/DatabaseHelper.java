/*
 * Defines the whole schema in one onCreate. Each kind of measured value has its own table, stored
 * together with its unit. There are reference tables filled by sync, medication and intake tables,
 * log_entry, which ties one timestamp to one fk column per value kind (three for insulin), and
 * basalprofil with one rate column per hour. view_log_entry_list flattens an entry and its values
 * into one row for lists and statistics. view_medikament_plus_einnahmen adds an intake count to
 * each drug.
 */
package com.tordera.diabetesplus.typ1.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Creates the tables that DataProvider serves and the two views. The value rows are referenced
 * from log_entry with ON DELETE SET NULL, so a value row may be deleted before or after its
 * reference is cleared; intakes go with their log entry.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "diabetesplus.db";
	/**
	 * Given to SQLiteOpenHelper. On an existing database, raising it calls onUpgrade instead of
	 * onCreate.
	 */
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Value and unit are stored side by side, so entries made under different unit settings
		// can still be converted later by Util.
		db.execSQL("CREATE TABLE blutzucker (_id INTEGER PRIMARY KEY AUTOINCREMENT, wert REAL, einheit INTEGER)");
		db.execSQL("CREATE TABLE mahlzeit (_id INTEGER PRIMARY KEY AUTOINCREMENT, wert REAL, einheit INTEGER)");
		db.execSQL("CREATE TABLE blutdruck (_id INTEGER PRIMARY KEY AUTOINCREMENT, systolisch INTEGER, diastolisch INTEGER)");
		db.execSQL("CREATE TABLE puls (_id INTEGER PRIMARY KEY AUTOINCREMENT, wert INTEGER)");
		db.execSQL("CREATE TABLE gewicht (_id INTEGER PRIMARY KEY AUTOINCREMENT, gewicht REAL, einheit INTEGER)");
		// Basal, bolus and correction amounts share this table. log_entry points to it through
		// three separate fk columns.
		db.execSQL("CREATE TABLE insulin_wert (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, menge REAL)");
		db.execSQL("CREATE TABLE sporteinheit (_id INTEGER PRIMARY KEY AUTOINCREMENT, sportart TEXT, laenge INTEGER)");
		db.execSQL("CREATE TABLE sportart (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, active INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE bolus_insulin (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE basal_insulin (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT)");
		db.execSQL("CREATE TABLE oad_prototyp (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, typ INTEGER, einheit_einnahme TEXT)");
		db.execSQL("CREATE TABLE medikament (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, einheit_einnahme TEXT, typ INTEGER, "
				+ "active INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, is_oad INTEGER DEFAULT 0)");
		// date() and time() in the view need datum to be a text form that SQLite can read, such as
		// that of Util.FORMAT_ISO8601. With a NULL fk, the LEFT JOINs give NULL value columns.
		db.execSQL("CREATE TABLE log_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, datum TEXT NOT NULL, "
				+ "fk_blutzucker INTEGER REFERENCES blutzucker(_id) ON DELETE SET NULL, "
				+ "fk_mahlzeit INTEGER REFERENCES mahlzeit(_id) ON DELETE SET NULL, "
				+ "fk_blutdruck INTEGER REFERENCES blutdruck(_id) ON DELETE SET NULL, "
				+ "fk_puls INTEGER REFERENCES puls(_id) ON DELETE SET NULL, "
				+ "fk_gewicht INTEGER REFERENCES gewicht(_id) ON DELETE SET NULL, "
				+ "fk_basal_insulin_wert INTEGER REFERENCES insulin_wert(_id) ON DELETE SET NULL, "
				+ "fk_bolus_insulin_wert INTEGER REFERENCES insulin_wert(_id) ON DELETE SET NULL, "
				+ "fk_korrektur_insulin_wert INTEGER REFERENCES insulin_wert(_id) ON DELETE SET NULL, "
				+ "fk_sporteinheit INTEGER REFERENCES sporteinheit(_id) ON DELETE SET NULL, "
				+ "notizen TEXT, kennzeichnungen TEXT, pumpenereignis INTEGER)");
		// Deleting a log entry removes its intake rows. Each intake must name both an entry and a
		// drug.
		db.execSQL("CREATE TABLE medikament_einnahme (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "fk_log_entry INTEGER NOT NULL REFERENCES log_entry(_id) ON DELETE CASCADE, "
				+ "fk_medikament INTEGER NOT NULL REFERENCES medikament(_id), menge REAL)");
		// Builds 24 column definitions named by Basalprofil.getHourColumn, stored as text with a
		// default of '0'. PDFBasalprofilVO parses each one into a BigDecimal.
		StringBuilder hours = new StringBuilder();
		for (int hour = 0; hour < 24; hour++) {
			hours.append(", ").append(Basalprofil.getHourColumn(hour)).append(" TEXT NOT NULL DEFAULT '0'");
		}
		// datum_von marks when a profile starts. PDFBasalprofilVO ends each profile at the next
		// row's datum_von.
		db.execSQL("CREATE TABLE basalprofil (_id INTEGER PRIMARY KEY AUTOINCREMENT, datum_von TEXT NOT NULL" + hours + ")");

		// The first intake of an entry is the one with the lowest _id.
		final String erstesMedikament = "(SELECT %s FROM medikament_einnahme me JOIN medikament md ON md._id = me.fk_medikament "
				+ "WHERE me.fk_log_entry = l._id ORDER BY me._id LIMIT 1) AS %s";
		// Produces one row per log entry, with NULL columns for missing values. tag and uhrzeit
		// split datum into its date part and time part. The three erstes_medikament columns each
		// run the same ordered subquery, so they describe the same intake, and only that first
		// intake appears.
		db.execSQL("CREATE VIEW view_log_entry_list AS SELECT l._id AS _id, date(l.datum) AS tag, time(l.datum) AS uhrzeit, "
				+ "l.datum AS tag_plus_uhrzeit, bz.wert AS blutzucker_wert, bz.einheit AS blutzucker_einheit, "
				+ "m.wert AS mahlzeit_wert, m.einheit AS mahlzeit_einheit, "
				+ "bd.systolisch AS blutdruck_systolisch, bd.diastolisch AS blutdruck_diastolisch, p.wert AS puls_wert, "
				+ "g.gewicht AS gewicht, g.einheit AS gewicht_einheit, "
				+ String.format(erstesMedikament, "md.name", "erstes_medikament_name") + ", "
				+ String.format(erstesMedikament, "me.menge", "erstes_medikament_menge") + ", "
				+ String.format(erstesMedikament, "md.einheit_einnahme", "erstes_medikament_einheit") + ", "
				+ "basal.name AS basal_insulin_name, basal.menge AS basal_insulin_menge, "
				+ "bolus.name AS bolus_insulin_name, bolus.menge AS bolus_insulin_menge, "
				+ "korrektur.name AS korrektur_insulin_name, korrektur.menge AS korrektur_insulin_menge, "
				+ "l.pumpenereignis AS pumpenereignis, l.notizen AS notizen, l.kennzeichnungen AS kennzeichnungen, "
				+ "s.sportart AS sporteinheit_sportart, s.laenge AS sporteinheit_laenge, "
				+ "l.fk_blutzucker AS fk_blutzucker, l.fk_mahlzeit AS fk_mahlzeit, l.fk_blutdruck AS fk_blutdruck, "
				+ "l.fk_puls AS fk_puls, l.fk_gewicht AS fk_gewicht, l.fk_basal_insulin_wert AS fk_basal_insulin_wert, "
				+ "l.fk_bolus_insulin_wert AS fk_bolus_insulin_wert, l.fk_korrektur_insulin_wert AS fk_korrektur_insulin_wert, "
				+ "l.fk_sporteinheit AS fk_sporteinheit "
				+ "FROM log_entry l "
				+ "LEFT JOIN blutzucker bz ON bz._id = l.fk_blutzucker "
				+ "LEFT JOIN mahlzeit m ON m._id = l.fk_mahlzeit "
				+ "LEFT JOIN blutdruck bd ON bd._id = l.fk_blutdruck "
				+ "LEFT JOIN puls p ON p._id = l.fk_puls "
				+ "LEFT JOIN gewicht g ON g._id = l.fk_gewicht "
				+ "LEFT JOIN insulin_wert basal ON basal._id = l.fk_basal_insulin_wert "
				+ "LEFT JOIN insulin_wert bolus ON bolus._id = l.fk_bolus_insulin_wert "
				+ "LEFT JOIN insulin_wert korrektur ON korrektur._id = l.fk_korrektur_insulin_wert "
				+ "LEFT JOIN sporteinheit s ON s._id = l.fk_sporteinheit");
		// anzahl_einnahmen counts a drug's intake rows and is 0 for a drug that was never taken.
		db.execSQL("CREATE VIEW view_medikament_plus_einnahmen AS SELECT md._id AS _id, md.is_oad AS is_oad, md.name AS name, "
				+ "md.typ AS typ, md.deleted AS deleted, md.active AS active, md.einheit_einnahme AS einheit_einnahme, "
				+ "(SELECT COUNT(*) FROM medikament_einnahme me WHERE me.fk_medikament = md._id) AS anzahl_einnahmen "
				+ "FROM medikament md");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
