/*
 * Reads the user's settings from the default shared preferences, converts blood sugar, meal and
 * weight values between the unit codes that DBConst supplies, and formats them in the user's unit.
 * Conversions take a from- and a to-unit and return the value unchanged when they match. The
 * format methods look up the user's unit first and then convert, so callers pass the unit a value
 * was stored in. The statistics methods read view_log_entry_list or a content URI, and return 0
 * when there is nothing to divide by.
 */
package com.tordera.diabetesplus.typ1;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.widget.DatePicker;

import com.tordera.diabetesplus.typ1.provider.Basalprofil;
import com.tordera.diabetesplus.typ1.provider.Blutzucker;
import com.tordera.diabetesplus.typ1.provider.DBConst;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * Settings, unit conversions, formatting and the export statistics, as a singleton.
 */
public class Util {

	/**
	 * Stored dates: sortable, in local time, and readable by SQLite's date functions.
	 */
	public static final SimpleDateFormat FORMAT_ISO8601 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Constants.NEUTRAL_LOCALE);

	/**
	 * Date only, with no time part; getGeburtsdatum parses the birthday setting with it.
	 */
	public static final SimpleDateFormat FORMAT_ISO8601_TAG = new SimpleDateFormat("yyyy-MM-dd", Constants.NEUTRAL_LOCALE);

	/**
	 * Parses number fields with a dot as decimal separator and no grouping.
	 */
	public static final NumberFormat FORMAT_DECIMAL_HELPER = new DecimalFormat("0.###", new DecimalFormatSymbols(Constants.NEUTRAL_LOCALE));

	/**
	 * At most two decimals with trailing zeros dropped: 2.50 prints as "2.5" and 4.0 as "4".
	 * Insulin amounts and meal values both use it.
	 */
	public static final DecimalFormat FORMAT_MEDIKAMENT_EINNAHME_MENGE = new DecimalFormat("0.##", new DecimalFormatSymbols(Constants.NEUTRAL_LOCALE));

	/**
	 * mg/dl per mmol/l of glucose.
	 */
	private static final float MG_DL_PER_MMOL_L = 18.0182f;

	/**
	 * Grams of carbohydrate in one BE and in one KE.
	 */
	private static final float GRAMM_PRO_BE = 12f;
	private static final float GRAMM_PRO_KE = 10f;

	/**
	 * Pounds per kilogram. convertGewicht multiplies by it when the target is lbs and divides by
	 * it otherwise.
	 */
	private static final float LBS_PER_KG = 2.20462f;

	private static Util instance = null;

	private Util() {
	}

	/**
	 * Created on the first call and reused afterwards. The class has no instance fields, so every
	 * method takes its inputs from the context or its arguments.
	 */
	public static Util getInstance() {
		if (instance == null) {
			instance = new Util();
		}
		return instance;
	}

	private SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * A defaultId of 0 means there is no default, so an unset key yields null. Any other id is
	 * resolved to its string resource, just as the key is.
	 */
	private String getString(Context context, int keyId, int defaultId) {
		return prefs(context).getString(context.getString(keyId), defaultId == 0 ? null : context.getString(defaultId));
	}

	// ---- settings

	public String getNutzername(Context context) {
		// Null when the name was never set.
		return getString(context, R.string.prefkey_nutzername, 0);
	}

	/**
	 * The birthday is entered as yyyy-MM-dd. Null when unset or unreadable.
	 */
	public Date getGeburtsdatum(Context context) {
		String geburtsdatum = getString(context, R.string.prefkey_geburtsdatum, 0);
		if (TextUtils.isEmpty(geburtsdatum)) {
			return null;
		}
		try {
			return FORMAT_ISO8601_TAG.parse(geburtsdatum.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	public String getEmailArzt(Context context) {
		// An empty string is turned into null, so callers need only a null check.
		String email = getString(context, R.string.prefkey_email_arzt, 0);
		return TextUtils.isEmpty(email) ? null : email;
	}

	/**
	 * Both therapy checks fall back to the pen value when the key is unset, so an unset therapy
	 * form reads as pen and never as pump.
	 */
	public boolean isTherapieformPen(Context context) {
		return context.getString(R.string.prefvalue_therapieform_pen).equals(getString(context, R.string.prefkey_therapieform, R.string.prefvalue_therapieform_pen));
	}

	public boolean isTherapieformPumpe(Context context) {
		return context.getString(R.string.prefvalue_therapieform_pumpe).equals(getString(context, R.string.prefkey_therapieform, R.string.prefvalue_therapieform_pen));
	}

	public boolean isKorrekturInsulinVerwalten(Context context) {
		return prefs(context).getBoolean(context.getString(R.string.prefkey_korrektur_insulin_verwalten), false);
	}

	public boolean isGewichtVerwalten(Context context) {
		return prefs(context).getBoolean(context.getString(R.string.prefkey_gewicht_verwalten), false);
	}

	/**
	 * True as soon as one basalprofil row exists. Only _id is fetched, since only the row's
	 * presence matters.
	 */
	public boolean isBasalprofilAngelegt(Context context) {
		Cursor cursor = context.getContentResolver().query(Basalprofil.CONTENT_URI, new String[] {Basalprofil._ID}, null, null, null);
		boolean angelegt = cursor.moveToFirst();
		cursor.close();
		return angelegt;
	}

	// ---- units

	public int getBlutzuckerEinheitByUserPref(Context context) {
		// The unit code is stored as a string and parsed here. With no stored value the default
		// resource string is parsed instead, and a non-numeric value throws NumberFormatException.
		return Integer.parseInt(getString(context, R.string.prefkey_blutzucker_einheit, R.string.prefvalue_blutzucker_einheit_mg_dl));
	}

	public int getMahlzeitEinheitByUserPref(Context context) {
		return Integer.parseInt(getString(context, R.string.prefkey_mahlzeit_einheit, R.string.prefvalue_mahlzeit_einheit_kh));
	}

	public int getGewichtEinheitByUserPref(Context context) {
		return Integer.parseInt(getString(context, R.string.prefkey_gewicht_einheit, R.string.prefvalue_gewicht_einheit_kg));
	}

	public String getBlutzuckerKuerzelByUserPref(Context context) {
		return getBlutzuckerKuerzel(context, getBlutzuckerEinheitByUserPref(context));
	}

	public String getMahlzeiteinheitKuerzelByUserPref(Context context) {
		return getMahlzeitKuerzel(context, getMahlzeitEinheitByUserPref(context));
	}

	public String getGewichtKuerzelByUserPref(Context context) {
		// Any code other than the lbs code shows kg.
		return getGewichtEinheitByUserPref(context) == DBConst.getLbsUnit(context) ? context.getString(R.string.einheit_lbs) : context.getString(R.string.einheit_kg);
	}

	private String getBlutzuckerKuerzel(Context context, int einheit) {
		return einheit == DBConst.getMmolLEinheit(context) ? context.getString(R.string.einheit_mmol_l) : context.getString(R.string.einheit_mg_dl);
	}

	/**
	 * The BE and KE codes map to their own abbreviations. Every other code falls through to KH.
	 */
	private String getMahlzeitKuerzel(Context context, int einheit) {
		if (einheit == DBConst.MahlzeitEinheit.getBroteinheit(context)) {
			return context.getString(R.string.einheit_be);
		}
		if (einheit == DBConst.MahlzeitEinheit.getKohlenhydrateinheit(context)) {
			return context.getString(R.string.einheit_ke);
		}
		return context.getString(R.string.einheit_kh);
	}

	// ---- conversions

	public float convertBlutzucker(Context context, float value, int fromUnit, int toUnit) {
		// Only two blood sugar units are told apart, so when the units differ the direction
		// depends on toUnit alone. 180 mg/dl to mmol/l gives 180 / 18.0182 ≈ 9.99, and 5.5 mmol/l
		// to mg/dl gives about 99.1.
		if (fromUnit == toUnit) {
			return value;
		}
		return toUnit == DBConst.getMmolLEinheit(context) ? value / MG_DL_PER_MMOL_L : value * MG_DL_PER_MMOL_L;
	}

	public float convertMahlzeit(Context context, float value, int fromUnit, int toUnit) {
		if (fromUnit == toUnit) {
			return value;
		}
		// The conversion goes through grams. 3 BE to KE is 3 × 12 / 10 = 3.6, and 30 g KH to BE is
		// 30 × 1 / 12 = 2.5.
		return value * grammProEinheit(context, fromUnit) / grammProEinheit(context, toUnit);
	}

	/**
	 * Any code other than BE or KE counts as plain grams, with a factor of 1.
	 */
	private float grammProEinheit(Context context, int einheit) {
		if (einheit == DBConst.MahlzeitEinheit.getBroteinheit(context)) {
			return GRAMM_PRO_BE;
		}
		if (einheit == DBConst.MahlzeitEinheit.getKohlenhydrateinheit(context)) {
			return GRAMM_PRO_KE;
		}
		return 1f;
	}

	public float convertGewicht(Context context, float value, int fromUnit, int toUnit) {
		if (fromUnit == toUnit) {
			return value;
		}
		// Only the target unit decides the direction: 70 kg to lbs is 70 × 2.20462 ≈ 154.3, and
		// any other target divides.
		return toUnit == DBConst.getLbsUnit(context) ? value * LBS_PER_KG : value / LBS_PER_KG;
	}

	// ---- formatting

	/**
	 * The value converted to the user's unit: mg/dl without decimals, mmol/l with one.
	 */
	public String formatBlutzucker(Context context, float value, int unit) {
		int userUnit = getBlutzuckerEinheitByUserPref(context);
		float converted = convertBlutzucker(context, value, unit, userUnit);
		// 100 mg/dl shown in mmol/l is 100 / 18.0182 ≈ 5.55, printed with one decimal.
		// String.format uses the default locale here, so the decimal separator follows the device.
		String pattern = userUnit == DBConst.getMmolLEinheit(context) ? "%.1f %s" : "%.0f %s";
		return String.format(pattern, converted, getBlutzuckerKuerzel(context, userUnit));
	}

	/**
	 * The meal value converted to the user's unit, with its abbreviation when mitEinheit is set.
	 */
	public String formatMahlzeit(int unit, float value, boolean mitEinheit, Context context) {
		int userUnit = getMahlzeitEinheitByUserPref(context);
		// The value goes through FORMAT_MEDIKAMENT_EINNAHME_MENGE, so 3.6 KE prints as "3.6" and
		// 2.0 as "2".
		String wert = FORMAT_MEDIKAMENT_EINNAHME_MENGE.format(convertMahlzeit(context, value, unit, userUnit));
		return mitEinheit ? String.format("%s %s", wert, getMahlzeitKuerzel(context, userUnit)) : wert;
	}

	public String formatGewicht(Context context, float value, int unit) {
		float converted = convertGewicht(context, value, unit, getGewichtEinheitByUserPref(context));
		// Weight always prints with one decimal in the user's unit, using the default locale's
		// separator.
		return String.format("%.1f %s", converted, getGewichtKuerzelByUserPref(context));
	}

	public String formatInsulinMenge(float menge) {
		return FORMAT_MEDIKAMENT_EINNAHME_MENGE.format(menge);
	}

	public String formatBlutdruck(int systolisch, int diastolisch, Context context) {
		return String.format("%d/%d %s", systolisch, diastolisch, context.getString(R.string.mm_hg));
	}

	public String formatPuls(int puls, Context context) {
		return String.format("%d %s", puls, context.getString(R.string.bpm));
	}

	public String formatSporteinheit(String sportart, int minuten, Context context) {
		return String.format("%d %s %s", minuten, context.getString(R.string.minuten), sportart);
	}

	public String formatHbA1c(float hba1c) {
		// %% prints a literal percent sign, so 6.54 gives "6.5 %".
		return String.format("%.1f %%", hba1c);
	}

	/**
	 * Without a separate correction insulin the bolus row takes the corrections too.
	 */
	public String getBolusinsulinString(Context context) {
		return context.getString(isKorrekturInsulinVerwalten(context) ? R.string.bolus_insulin : R.string.bolus_und_korrektur_insulin);
	}

	// ---- date and time

	public DateFormat getFormatterDate(Context context) {
		return android.text.format.DateFormat.getDateFormat(context);
	}

	public DateFormat getFormatterDateTime(Context context) {
		DateFormat date = android.text.format.DateFormat.getDateFormat(context);
		DateFormat time = android.text.format.DateFormat.getTimeFormat(context);
		// Joins the system date pattern and time pattern with a space. The casts require both
		// system formats to be SimpleDateFormat, and the new formatter uses the default locale.
		return new SimpleDateFormat(((SimpleDateFormat) date).toPattern() + " " + ((SimpleDateFormat) time).toPattern());
	}

	public DateFormat getFormatterHourMinute(Context context) {
		return android.text.format.DateFormat.getTimeFormat(context);
	}

	public void disableCalendarViewShown(DatePicker datePicker) {
		datePicker.setCalendarViewShown(false);
	}

	// ---- statistics

	public int getStatistik_AnzahlMesswerte(ContentResolver contentResolver) {
		// Counts every row that the blutzucker URI returns. Only _id is requested, since only the
		// count is used.
		Cursor cursor = contentResolver.query(Blutzucker.CONTENT_URI, new String[] {Blutzucker._ID}, null, null, null);
		int anzahl = cursor.getCount();
		cursor.close();
		return anzahl;
	}

	/**
	 * Blood sugar values per day, counting only days that have one.
	 */
	public float getStatistik_DurchschnittMesswerteProTag(ContentResolver contentResolver, SQLiteDatabase db) {
		// COUNT comes back through queryFloat as a float and is cast back to int. For example, 30
		// values on 10 distinct days give 3.0.
		int tage = (int) queryFloat(db, "SELECT COUNT(DISTINCT tag) FROM view_log_entry_list WHERE fk_blutzucker IS NOT NULL", null);
		return tage == 0 ? 0f : (float) getStatistik_AnzahlMesswerte(contentResolver) / tage;
	}

	/**
	 * Mean blood sugar in mg/dl over the last weeks or months (weeks first); both null means all
	 * values. 0 when there is none.
	 */
	public float getStatistik_BlutzuckerDurchschnitt(Integer wochen, Integer monate, SQLiteDatabase db, Context context) {
		String sql = "SELECT blutzucker_wert, blutzucker_einheit FROM view_log_entry_list WHERE blutzucker_wert IS NOT NULL";
		String[] args = null;
		if (wochen != null || monate != null) {
			// The cutoff is now minus the given weeks, or minus the months when wochen is null. It
			// is formatted like the stored dates, so the string comparison on tag_plus_uhrzeit
			// sorts in time order.
			Calendar von = Calendar.getInstance();
			if (wochen != null) {
				von.add(Calendar.WEEK_OF_YEAR, -wochen);
			} else {
				von.add(Calendar.MONTH, -monate);
			}
			sql += " AND tag_plus_uhrzeit >= ?";
			args = new String[] {FORMAT_ISO8601.format(von.getTime())};
		}
		int mgDl = DBConst.getMgDlEinheit(context);
		Cursor cursor = db.rawQuery(sql, args);
		float summe = 0f;
		int anzahl = cursor.getCount();
		while (cursor.moveToNext()) {
			// Each value is converted to mg/dl before it is summed, so mixed units average
			// correctly. 100 mg/dl plus 5.55 mmol/l (≈ 100 mg/dl) gives a mean of about 100.
			summe += convertBlutzucker(context, cursor.getFloat(0), cursor.getInt(1), mgDl);
		}
		cursor.close();
		// With no rows the result is 0, which getHbA1c also maps to 0.
		return anzahl == 0 ? 0f : summe / anzahl;
	}

	/**
	 * HbA1c in percent estimated from the mean blood sugar in mg/dl, after the ADAG study
	 * (Nathan et al., Diabetes Care 2008): HbA1c = (mean + 46.7) / 28.7; 0 for a mean of 0 (no values).
	 */
	public float getHbA1c(float meanMgDl) {
		return meanMgDl == 0f ? 0f : (meanMgDl + 46.7f) / 28.7f;
	}

	/**
	 * Mean daily bolus or basal units over the days that have such a value.
	 */
	public float getStatistik_InsulinDurchschnitt(boolean bolus, SQLiteDatabase db) {
		String spalte = bolus ? "bolus_insulin_menge" : "basal_insulin_menge";
		// %1$s places the same column in both positions. 10 and 12 units on one day plus 20 on
		// another give 42 / 2 = 21. With no matching row the division yields NULL, and queryFloat
		// turns that into 0.
		return queryFloat(db, String.format("SELECT SUM(%1$s) / COUNT(DISTINCT tag) FROM view_log_entry_list WHERE %1$s IS NOT NULL", spalte), null);
	}

	/**
	 * Mean meal amount per day with a meal, in the user's meal unit.
	 */
	public float getStatistik_MahlzeitDurchschnitt(SQLiteDatabase db, Context context) {
		int userUnit = getMahlzeitEinheitByUserPref(context);
		Cursor cursor = db.rawQuery("SELECT mahlzeit_wert, mahlzeit_einheit, tag FROM view_log_entry_list WHERE mahlzeit_wert IS NOT NULL", null);
		float summe = 0f;
		// Days are collected as distinct tag strings, and each value is converted to the user's
		// unit before it is summed. In KH, 60 g and 40 g on one day plus 50 g on another give 150
		// / 2 = 75.
		Set<String> tage = new HashSet<String>();
		while (cursor.moveToNext()) {
			summe += convertMahlzeit(context, cursor.getFloat(0), cursor.getInt(1), userUnit);
			tage.add(cursor.getString(2));
		}
		cursor.close();
		return tage.isEmpty() ? 0f : summe / tage.size();
	}

	private float queryFloat(SQLiteDatabase db, String sql, String[] args) {
		Cursor cursor = db.rawQuery(sql, args);
		// Returns 0 when the query yields no row or a NULL first column, as an aggregate over no
		// rows does.
		float result = cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getFloat(0) : 0f;
		cursor.close();
		return result;
	}
}
