/*
 * Robolectric tests of the Util singleton. They cover reading preferences set on SettingsActivity
 * or left at their first-start defaults, converting blood sugar, meal and weight units in both
 * directions, and formatting values in the user's chosen units. They also cover statistics over
 * log entries inserted through the content provider, detection of a stored basal profile, and the
 * shared date and decimal formats. Unit codes are fetched from DBConst in setUp, so the expected
 * values do not depend on how those codes are numbered.
 */
package com.tordera.diabetesplus.typ1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.tordera.diabetesplus.typ1.activities.SettingsActivity;
import com.tordera.diabetesplus.typ1.provider.Basalprofil;
import com.tordera.diabetesplus.typ1.provider.Blutzucker;
import com.tordera.diabetesplus.typ1.provider.DBConst;
import com.tordera.diabetesplus.typ1.provider.DatabaseHelper;
import com.tordera.diabetesplus.typ1.provider.InsulinWert;
import com.tordera.diabetesplus.typ1.provider.LogEntry;
import com.tordera.diabetesplus.typ1.provider.Mahlzeit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	private Application context;
	private Util util;
	/**
	 * Unit codes as DBConst returns them for this context, used both as arguments and as expected
	 * results.
	 */
	private int mgDl, mmolL, kh, be, ke, kg, lbs;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		util = Util.getInstance();
		mgDl = DBConst.getMgDlEinheit(context);
		mmolL = DBConst.getMmolLEinheit(context);
		kh = DBConst.MahlzeitEinheit.getKohlenhydrate(context);
		be = DBConst.MahlzeitEinheit.getBroteinheit(context);
		ke = DBConst.MahlzeitEinheit.getKohlenhydrateinheit(context);
		kg = DBConst.getKgUnit(context);
		lbs = DBConst.getLbsUnit(context);
	}

	/**
	 * The value is written with commit, so the very next Util call reads it.
	 */
	private void setPref(int key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(context.getString(key), value).commit();
	}

	@Test
	public void aSettingChangedOnTheSettingsScreenIsWhatUtilReads() {
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		ListPreference einheit = (ListPreference) activity.findPreference(context.getString(R.string.prefkey_blutzucker_einheit));
		// Setting values on the preference objects writes them to the default SharedPreferences,
		// which is where the Util getters below read from.
		einheit.setValue(context.getString(R.string.prefvalue_blutzucker_einheit_mmol_l));
		ListPreference therapie = (ListPreference) activity.findPreference(context.getString(R.string.prefkey_therapieform));
		therapie.setValue(context.getString(R.string.prefvalue_therapieform_pumpe));
		CheckBoxPreference gewicht = (CheckBoxPreference) activity.findPreference(context.getString(R.string.prefkey_gewicht_verwalten));
		gewicht.setChecked(true);

		assertEquals(mmolL, util.getBlutzuckerEinheitByUserPref(context));
		assertEquals("mmol/l", util.getBlutzuckerKuerzelByUserPref(context));
		assertTrue(util.isTherapieformPumpe(context));
		assertFalse(util.isTherapieformPen(context));
		assertTrue(util.isGewichtVerwalten(context));
	}

	@Test
	public void settingsHoldTheirDefaultsFromTheFirstStart() {
		// Nothing is set in this test, so each value comes from the defaults present at first
		// start.
		assertEquals(mgDl, util.getBlutzuckerEinheitByUserPref(context));
		assertEquals(kh, util.getMahlzeitEinheitByUserPref(context));
		assertEquals(kg, util.getGewichtEinheitByUserPref(context));
		assertEquals("g KH", util.getMahlzeiteinheitKuerzelByUserPref(context));
		assertEquals("kg", util.getGewichtKuerzelByUserPref(context));
		assertTrue(util.isTherapieformPen(context));
		assertFalse(util.isKorrekturInsulinVerwalten(context));
		// The bolus label includes correction insulin because correction insulin is not managed by
		// default.
		assertEquals("Bolus-/Korrektur-Insulin", util.getBolusinsulinString(context));
		assertNull(util.getNutzername(context));
		assertNull(util.getGeburtsdatum(context));
		assertNull(util.getEmailArzt(context));
		assertFalse(util.isBasalprofilAngelegt(context));
	}

	@Test
	public void personalSettingsAreReadBack() {
		setPref(R.string.prefkey_nutzername, "Eva");
		setPref(R.string.prefkey_geburtsdatum, "1990-04-12");
		setPref(R.string.prefkey_email_arzt, "arzt@example.org");
		assertEquals("Eva", util.getNutzername(context));
		// The birth date is parsed as an ISO day, so a value in another layout yields null, as
		// does an empty doctor's email.
		assertEquals("1990-04-12", Util.FORMAT_ISO8601_TAG.format(util.getGeburtsdatum(context)));
		assertEquals("arzt@example.org", util.getEmailArzt(context));
		setPref(R.string.prefkey_geburtsdatum, "12.04.1990");
		assertNull(util.getGeburtsdatum(context));
		setPref(R.string.prefkey_email_arzt, "");
		assertNull(util.getEmailArzt(context));
	}

	@Test
	public void conversionsGoBothWays() {
		// 180.18 mg/dl equals 10 mmol/l, a factor of 18.018. Converting to the same unit returns
		// the value unchanged.
		assertEquals(10f, util.convertBlutzucker(context, 180.18f, mgDl, mmolL), 0.01f);
		assertEquals(180.18f, util.convertBlutzucker(context, 10f, mmolL, mgDl), 0.01f);
		assertEquals(120f, util.convertBlutzucker(context, 120f, mgDl, mgDl), 0f);
		// 24 g of carbohydrate is 2 BE at 12 g each and 2.4 KE at 10 g each, so 3 BE is 36 g and 1
		// BE is 1.2 KE.
		assertEquals(2f, util.convertMahlzeit(context, 24f, kh, be), 0.001f);
		assertEquals(2.4f, util.convertMahlzeit(context, 24f, kh, ke), 0.001f);
		assertEquals(36f, util.convertMahlzeit(context, 3f, be, kh), 0.001f);
		assertEquals(1.2f, util.convertMahlzeit(context, 1f, be, ke), 0.001f);
		// 80 kg is about 176.37 lbs, a factor of about 2.2046.
		assertEquals(176.37f, util.convertGewicht(context, 80f, kg, lbs), 0.01f);
		assertEquals(80f, util.convertGewicht(context, 176.37f, lbs, kg), 0.01f);
	}

	@Test
	public void formattingFollowsTheUsersUnits() {
		// The result is in the user's unit, not the input unit. With the defaults, 10 mmol/l
		// prints as "180 mg/dl" without decimals, and 2 BE prints as "24 g KH".
		assertEquals("180 mg/dl", util.formatBlutzucker(context, 10f, mmolL));
		assertEquals("24 g KH", util.formatMahlzeit(be, 2f, true, context));
		assertEquals("80.0 kg", util.formatGewicht(context, 80f, kg));
		setPref(R.string.prefkey_blutzucker_einheit, context.getString(R.string.prefvalue_blutzucker_einheit_mmol_l));
		setPref(R.string.prefkey_mahlzeit_einheit, context.getString(R.string.prefvalue_mahlzeit_einheit_be));
		setPref(R.string.prefkey_gewicht_einheit, context.getString(R.string.prefvalue_gewicht_einheit_lbs));
		// After the unit preferences change, mmol/l prints with one decimal, and 176.37 lbs rounds
		// to "176.4 lbs". The boolean passed to formatMahlzeit decides whether the unit is
		// appended.
		assertEquals("10.0 mmol/l", util.formatBlutzucker(context, 180.18f, mgDl));
		assertEquals("2 BE", util.formatMahlzeit(kh, 24f, true, context));
		assertEquals("2", util.formatMahlzeit(kh, 24f, false, context));
		assertEquals("176.4 lbs", util.formatGewicht(context, 80f, kg));
		assertEquals("4.5", util.formatInsulinMenge(4.5f));
		assertEquals("120/80 mmHg", util.formatBlutdruck(120, 80, context));
		assertEquals("72 Schläge/min", util.formatPuls(72, context));
		assertEquals("30 Min. Laufen", util.formatSporteinheit("Laufen", 30, context));
		assertEquals("6.5 %", util.formatHbA1c(6.5f));
	}

	/**
	 * Subtracts whole days from the current local time and formats the result with FORMAT_ISO8601,
	 * the layout the entries store.
	 */
	private String daysAgo(int days) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -days);
		return Util.FORMAT_ISO8601.format(cal.getTime());
	}

	private long insert(Uri uri, ContentValues cv) {
		return ContentUris.parseId(context.getContentResolver().insert(uri, cv));
	}

	/**
	 * Value rows are inserted first so their ids can go into the entry's fk columns, and the entry
	 * is inserted last. Meals are always stored in grams of carbohydrate.
	 */
	private void entry(int daysAgo, Float blutzucker, int einheit, Float bolus, Float basal, Float mahlzeit) {
		ContentValues entry = new ContentValues();
		entry.put(LogEntry.DATUM, daysAgo(daysAgo));
		if (blutzucker != null) {
			ContentValues cv = new ContentValues();
			cv.put(Blutzucker.WERT, blutzucker);
			cv.put(Blutzucker.EINHEIT, einheit);
			entry.put(LogEntry.FK_BLUTZUCKER, insert(Blutzucker.CONTENT_URI, cv));
		}
		if (bolus != null) {
			ContentValues cv = new ContentValues();
			cv.put(InsulinWert.MENGE, bolus);
			entry.put(LogEntry.FK_BOLUS_INSULIN_WERT, insert(InsulinWert.CONTENT_URI, cv));
		}
		if (basal != null) {
			ContentValues cv = new ContentValues();
			cv.put(InsulinWert.MENGE, basal);
			entry.put(LogEntry.FK_BASAL_INSULIN_WERT, insert(InsulinWert.CONTENT_URI, cv));
		}
		if (mahlzeit != null) {
			ContentValues cv = new ContentValues();
			cv.put(Mahlzeit.WERT, mahlzeit);
			cv.put(Mahlzeit.EINHEIT, kh);
			entry.put(LogEntry.FK_MAHLZEIT, insert(Mahlzeit.CONTENT_URI, cv));
		}
		insert(LogEntry.CONTENT_URI, entry);
	}

	@Test
	public void statisticsOfASmallDataSet() {
		// Five blood sugar values fall on days 0, 0, 1, 20 and 90 ago. Bolus doses 4 and 6 are on
		// day 0 and 8 on day 1. Basal doses are 10 on day 0 and 12 on day 1. Meals are 48 and 12
		// on day 0 and 60 on day 20.
		entry(0, 100f, mgDl, 4f, 10f, 48f);
		entry(0, 140f, mgDl, 6f, null, 12f);
		entry(1, 10f, mmolL, 8f, 12f, null);
		entry(20, 200f, mgDl, null, null, 60f);
		entry(90, 60f, mgDl, null, null, null);
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();

		assertEquals(5, util.getStatistik_AnzahlMesswerte(context.getContentResolver()));
		// The expected 5/4 equals five values over the four distinct days 0, 1, 20 and 90.
		assertEquals(5f / 4f, util.getStatistik_DurchschnittMesswerteProTag(context.getContentResolver(), db), 0.001f);
		// 10 mmol/l counts as 180.18 mg/dl
		assertEquals((100 + 140 + 180.18f) / 3, util.getStatistik_BlutzuckerDurchschnitt(2, null, db, context), 0.01f);
		// The first argument 2 keeps days 0 and 1, and 4 adds day 20. The second argument 2 keeps
		// the same four values, and null for both takes all five.
		assertEquals((100 + 140 + 180.18f + 200) / 4, util.getStatistik_BlutzuckerDurchschnitt(4, null, db, context), 0.01f);
		assertEquals((100 + 140 + 180.18f + 200) / 4, util.getStatistik_BlutzuckerDurchschnitt(null, 2, db, context), 0.01f);
		assertEquals((100 + 140 + 180.18f + 200 + 60) / 5, util.getStatistik_BlutzuckerDurchschnitt(null, null, db, context), 0.01f);
		// These are daily totals averaged. Bolus is 4+6=10 on day 0 and 8 on day 1, giving 9.
		// Basal is 10 and 12, giving 11.
		assertEquals(9f, util.getStatistik_InsulinDurchschnitt(true, db), 0.001f);
		assertEquals(11f, util.getStatistik_InsulinDurchschnitt(false, db), 0.001f);
		// Meals total 60 g on day 0 and 60 g on day 20, so the mean is 60 g, which becomes 5 once
		// BE (12 g) is the preferred unit.
		assertEquals(60f, util.getStatistik_MahlzeitDurchschnitt(db, context), 0.001f);
		setPref(R.string.prefkey_mahlzeit_einheit, context.getString(R.string.prefvalue_mahlzeit_einheit_be));
		assertEquals(5f, util.getStatistik_MahlzeitDurchschnitt(db, context), 0.001f);
		// ADAG: a mean of 154 mg/dl is an HbA1c of 7 %
		assertEquals(7f, util.getHbA1c(154.2f), 0.01f);
		db.close();
	}

	@Test
	public void statisticsOfNoDataAreZero() {
		// With no entries every statistic returns 0 instead of failing on an empty set.
		SQLiteDatabase db = new DatabaseHelper(context).getReadableDatabase();
		assertEquals(0f, util.getStatistik_DurchschnittMesswerteProTag(context.getContentResolver(), db), 0f);
		assertEquals(0f, util.getStatistik_BlutzuckerDurchschnitt(null, null, db, context), 0f);
		assertEquals(0f, util.getStatistik_InsulinDurchschnitt(true, db), 0f);
		assertEquals(0f, util.getStatistik_MahlzeitDurchschnitt(db, context), 0f);
		assertEquals(0f, util.getHbA1c(0f), 0f);
		db.close();
	}

	@Test
	public void aStoredBasalProfileCounts() {
		ContentValues cv = new ContentValues();
		cv.put(Basalprofil.DATUM_VON, Util.FORMAT_ISO8601.format(new Date()));
		// A single profile row starting now is enough for isBasalprofilAngelegt to return true.
		insert(Basalprofil.CONTENT_URI, cv);
		assertTrue(util.isBasalprofilAngelegt(context));
	}

	@Test
	public void decimalHelperReadsADotAndRefusesText() throws Exception {
		// Float.toString always writes a dot, and the helper reads it back as 12.5. Text that is
		// not a number throws ParseException.
		assertEquals(12.5, Util.FORMAT_DECIMAL_HELPER.parse(Float.toString(12.5f)).doubleValue(), 0);
		try {
			Util.FORMAT_DECIMAL_HELPER.parse("abc");
			throw new AssertionError("parsed text");
		} catch (java.text.ParseException expected) {
		}
		// FORMAT_ISO8601 must read back exactly what it writes.
		assertEquals("2026-03-05 09:30:00", Util.FORMAT_ISO8601.format(Util.FORMAT_ISO8601.parse("2026-03-05 09:30:00")));
	}
}
