/*
 * Drives the log entry detail screen, a list of value rows in which clicking a row opens an
 * AlertDialog for that value. Tests set preferences and seed provider rows, open the activity for
 * a new entry (no id extra) or an existing one, fill in dialogs and confirm, then check the row
 * labels and the joined ViewLogEntryList row. They cover range checks, save and cancel, back in
 * new and edit mode, removing values through the context menu, pump therapy rows, markings and the
 * date dialog. Helpers find rows by label prefix, so the labels also serve as row identifiers.
 */
package com.tordera.diabetesplus.typ1.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tordera.diabetesplus.typ1.R;
import com.tordera.diabetesplus.typ1.provider.Basalprofil;
import com.tordera.diabetesplus.typ1.provider.Blutzucker;
import com.tordera.diabetesplus.typ1.provider.LogEntry;
import com.tordera.diabetesplus.typ1.provider.Mahlzeit;
import com.tordera.diabetesplus.typ1.provider.Medikament;
import com.tordera.diabetesplus.typ1.provider.MedikamentEinnahme;
import com.tordera.diabetesplus.typ1.provider.Pumpenereignis;
import com.tordera.diabetesplus.typ1.provider.Sportart;
import com.tordera.diabetesplus.typ1.provider.ViewLogEntryList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogEntryDetailActivityTest {

	private Application app;
	private ContentResolver resolver;
	private LogEntryDetailActivity activity;
	/**
	 * Set by open() to the activity's list; every row helper reads it.
	 */
	private ListView list;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
	}

	/**
	 * The key is a string resource id resolved to the preference key. Booleans are stored as
	 * booleans and anything else is cast to String, so another type would throw
	 * ClassCastException.
	 */
	private void pref(int key, Object value) {
		if (value instanceof Boolean) {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), (Boolean) value).commit();
		} else {
			PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), (String) value).commit();
		}
	}

	/**
	 * A null id leaves out the extra, which opens the screen for a new entry; otherwise the id
	 * goes in as a long. setup() takes the activity through to the resumed state.
	 */
	private LogEntryDetailActivity open(Long id) {
		Intent intent = new Intent(app, LogEntryDetailActivity.class);
		if (id != null) {
			intent.putExtra(app.getString(R.string.extras_key_logentry_id), id.longValue());
		}
		ActivityController<LogEntryDetailActivity> controller = Robolectric.buildActivity(LogEntryDetailActivity.class, intent).setup();
		activity = controller.get();
		list = activity.getListView();
		return activity;
	}

	/**
	 * Arguments alternate between column name and value, and each value is stored as its toString
	 * text, so 6.5f becomes "6.5". An odd count throws ArrayIndexOutOfBoundsException.
	 */
	private long insert(Uri uri, Object... columnsAndValues) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < columnsAndValues.length; i += 2) {
			cv.put((String) columnsAndValues[i], columnsAndValues[i + 1].toString());
		}
		return ContentUris.parseId(resolver.insert(uri, cv));
	}

	private List<String> labels() {
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			labels.add(label(i));
		}
		return labels;
	}

	private String label(int position) {
		// Builds a fresh row view from the adapter on each call rather than reading a child on
		// screen.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.txt_label)).getText().toString();
	}

	/**
	 * Returns the first row whose label starts with the prefix, so a prefix must not also match an
	 * earlier row; on a miss the error lists all labels.
	 */
	private int row(String start) {
		List<String> labels = labels();
		for (int i = 0; i < labels.size(); i++) {
			if (labels.get(i).startsWith(start)) {
				return i;
			}
		}
		throw new AssertionError(start + " not in " + labels);
	}

	private String labelOf(String start) {
		return label(row(start));
	}

	private AlertDialog click(String rowStart) {
		int position = row(rowStart);
		// The position also serves as the item id for the click.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
		// The newest alert dialog is taken to be the one this click opened.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void type(AlertDialog dialog, int field, String text) {
		((EditText) dialog.findViewById(field)).setText(text);
	}

	private static void ok(AlertDialog dialog) {
		// Asserting the button is enabled first makes invalid input fail here, instead of the
		// click silently doing nothing.
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/**
	 * Opens the row's dialog, types the text, confirms and returns the row's new label.
	 */
	private String enter(String rowStart, int field, String text) {
		AlertDialog dialog = click(rowStart);
		type(dialog, field, text);
		ok(dialog);
		return labelOf(rowStart);
	}

	private Cursor entry() {
		Cursor cursor = resolver.query(ViewLogEntryList.CONTENT_URI, null, null, null, null);
		// Asserts there is exactly one entry row; the caller must close the cursor.
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		return cursor;
	}

	private String entryValue(String column) {
		Cursor cursor = entry();
		String value = cursor.getString(cursor.getColumnIndex(column));
		cursor.close();
		return value;
	}

	private int count(Uri uri) {
		Cursor cursor = resolver.query(uri, null, null, null, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private boolean back() {
		// Returns whether the activity consumed the key.
		return activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void newEntryStoresABloodSugarAndSaveKeepsIt() {
		open(null);
		// A new entry row exists as soon as the screen opens, before any value is entered.
		assertEquals(1, count(LogEntry.CONTENT_URI));
		AlertDialog dialog = click("Blutzucker");
		assertEquals("Blutzucker (mg/dl)", shadowOf(dialog).getTitle().toString());
		type(dialog, R.id.txt_wert, "120");
		ok(dialog);
		assertEquals(120f, Float.parseFloat(entryValue(ViewLogEntryList.BLUTZUCKER_WERT)), 0f);
		// Unit 0 is stored for the mg/dl display shown below.
		assertEquals("0", entryValue(ViewLogEntryList.BLUTZUCKER_EINHEIT));
		assertEquals("Blutzucker: 120 mg/dl", labelOf("Blutzucker"));
		activity.findViewById(R.id.btn_sichern).performClick();
		assertTrue(activity.isFinishing());
		// Save finishes the screen and keeps the one row without adding another.
		assertEquals(1, count(LogEntry.CONTENT_URI));
	}

	@Test
	public void theRangeCheckEnablesOkOnlyStrictlyInsideTheLimits() {
		open(null);
		AlertDialog dialog = click("Blutzucker");
		EditText field = (EditText) dialog.findViewById(R.id.txt_wert);
		// OK starts disabled for the empty field. In the loop, 0 and 1000 sit on the limits and
		// are rejected, 999.5 and 55 pass, and text or an empty field fails. The field error is
		// set exactly when OK is disabled.
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		String[] texts = {"0", "999.5", "1000", "abc", "", "55"};
		boolean[] valid = {false, true, false, false, false, true};
		for (int i = 0; i < texts.length; i++) {
			field.setText(texts[i]);
			assertEquals(texts[i], valid[i], dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
			assertEquals(texts[i], valid[i], field.getError() == null);
		}
		dialog.dismiss();
		// After switching to mmol/l the reopened dialog reads the new preference, and 59.9 passes
		// while 60 is rejected.
		pref(R.string.prefkey_blutzucker_einheit, app.getString(R.string.prefvalue_blutzucker_einheit_mmol_l));
		dialog = click("Blutzucker");
		field = (EditText) dialog.findViewById(R.id.txt_wert);
		field.setText("59.9");
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
		field.setText("60");
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
	}

	@Test
	public void saveWithoutAValueShowsAnErrorAndCancelDeletesTheEntry() {
		open(null);
		// Saving with no value shows an error dialog and keeps the screen open.
		activity.findViewById(R.id.btn_sichern).performClick();
		idle();
		AlertDialog error = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.kein_messwert_vorhanden), shadowOf(error).getMessage().toString());
		assertFalse(activity.isFinishing());

		AlertDialog dialog = click("Mahlzeit");
		type(dialog, R.id.txt_wert, "48");
		ok(dialog);
		// Cancel deletes the entry together with the meal row it created.
		activity.findViewById(R.id.btn_abbrechen).performClick();
		assertTrue(activity.isFinishing());
		assertEquals(0, count(LogEntry.CONTENT_URI));
		assertEquals(0, count(Mahlzeit.CONTENT_URI));
	}

	@Test
	public void backInTheNewModeOnlyShowsAHint() {
		open(null);
		// Back is consumed in new mode and only shows a hint toast; the entry row stays.
		assertTrue(back());
		assertEquals(app.getString(R.string.sichern_abbrechen_nutzen), ShadowToast.getTextOfLatestToast());
		assertEquals(1, count(LogEntry.CONTENT_URI));
	}

	@Test
	public void anExistingEntryIsEditedAndBackDeletesItOnceEmpty() {
		// The value is stored in unit 1 and shown converted to mg/dl, the display unit when no
		// preference is set.
		long bz = insert(Blutzucker.CONTENT_URI, "wert", 6.5f, "einheit", 1);
		long id = insert(LogEntry.CONTENT_URI, "datum", "2026-03-05 09:30:00", "fk_blutzucker", bz, "notizen", "alt");
		open(id);
		// Editing an existing entry hides the save button.
		assertEquals(View.GONE, activity.findViewById(R.id.btn_sichern).getVisibility());
		assertEquals("Blutzucker: 117 mg/dl", labelOf("Blutzucker"));
		AlertDialog dialog = click("Notiz");
		assertEquals("alt", ((EditText) dialog.findViewById(R.id.txt_notiz)).getText().toString());
		type(dialog, R.id.txt_notiz, "neu");
		ok(dialog);
		assertEquals("Notiz: neu", labelOf("Notiz"));
		// Back with a value still present keeps the entry.
		back();
		assertEquals(1, count(LogEntry.CONTENT_URI));

		// Removing the value also deletes its blood sugar row, and back on an entry with nothing
		// left deletes the entry itself.
		removeValue("Blutzucker");
		removeValue("Notiz");
		assertEquals("Blutzucker hinzufügen", labelOf("Blutzucker"));
		assertEquals(0, count(Blutzucker.CONTENT_URI));
		back();
		assertEquals(0, count(LogEntry.CONTENT_URI));
	}

	/**
	 * Stands in for the context menu's remove item: the overridden menu info carries the row's
	 * view and position, which onContextItemSelected reads to find the row. The assert checks that
	 * the item was handled.
	 */
	private void removeValue(String rowStart) {
		final int position = row(rowStart);
		final View view = list.getAdapter().getView(position, null, list);
		assertTrue(activity.onContextItemSelected(new RoboMenuItem(R.id.remove_item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(view, position, position);
			}
		}));
	}

	@Test
	public void everyValueRowStoresItsValueAndShowsIt() {
		// These preferences turn on the optional rows; two sports feed the sport dialog, and the
		// second medication is flagged deleted.
		pref(R.string.prefkey_bolus_insulin, "Lispro");
		pref(R.string.prefkey_korrektur_insulin_verwalten, true);
		pref(R.string.prefkey_korrektur_insulin, "Aspart");
		pref(R.string.prefkey_basal_insulin, "Glargin");
		pref(R.string.prefkey_blutdruck_verwalten, true);
		pref(R.string.prefkey_puls_verwalten, true);
		pref(R.string.prefkey_gewicht_verwalten, true);
		insert(Sportart.CONTENT_URI, "name", "Laufen", "active", 1);
		insert(Sportart.CONTENT_URI, "name", "Rudern", "active", 1);
		long metformin = insert(Medikament.CONTENT_URI, "name", "Metformin", "einheit_einnahme", "mg", "typ", 0, "active", 1, "deleted", 0);
		insert(Medikament.CONTENT_URI, "name", "Alt", "einheit_einnahme", "mg", "typ", 0, "active", 1, "deleted", 1);
		open(null);
		// The deleted medication gets no row, and the active one gets its own row under its name,
		// placed between sport and blood pressure.
		assertEquals("[Blutzucker hinzufügen, Bolus-Insulin hinzufügen, Korrektur-Insulin hinzufügen, Basal-Insulin hinzufügen, "
				+ "Mahlzeit hinzufügen, Sport hinzufügen, Metformin hinzufügen, Blutdruck hinzufügen, Puls hinzufügen, "
				+ "Gewicht hinzufügen, Notiz hinzufügen, Kennzeichnung hinzufügen]", labels().toString());

		// Each insulin label joins the amount with the insulin name set in the preferences.
		assertEquals("Bolus-Insulin: 4.5 Lispro", enter("Bolus", R.id.txt_insulinwert, "4.5"));
		assertEquals("Korrektur-Insulin: 1 Aspart", enter("Korrektur", R.id.txt_insulinwert, "1"));
		assertEquals("Basal-Insulin: 12 Glargin", enter("Basal", R.id.txt_insulinwert, "12"));

		assertEquals("Mahlzeit: 36 g KH", enter("Mahlzeit", R.id.txt_wert, "36"));

		AlertDialog dialog = click("Sport");
		// One radio button per active sport; the second one picks the second inserted sport.
		assertEquals(2, ((RadioGroup) dialog.findViewById(R.id.radio_group)).getChildCount());
		((RadioButton) ((RadioGroup) dialog.findViewById(R.id.radio_group)).getChildAt(1)).setChecked(true);
		type(dialog, R.id.txt_laenge, "45");
		ok(dialog);
		assertEquals("Sport: 45 Min. Rudern", labelOf("Sport"));

		assertEquals("Metformin: 500 mg", enter("Metformin", R.id.txt_menge, "500"));
		dialog = click("Metformin");
		// Reopening shows the stored amount as float text, while the label drops the fraction.
		assertEquals("500.0", ((EditText) dialog.findViewById(R.id.txt_menge)).getText().toString());
		type(dialog, R.id.txt_menge, "850");
		ok(dialog);
		assertEquals("Metformin: 850 mg", labelOf("Metformin"));
		assertEquals("Metformin", entryValue(ViewLogEntryList.ERSTES_MEDIKAMENT_NAME));

		dialog = click("Blutdruck");
		type(dialog, R.id.txt_systolisch, "125");
		type(dialog, R.id.txt_diastolisch, "82");
		ok(dialog);
		assertEquals("Blutdruck: 125/82 mmHg", labelOf("Blutdruck"));

		assertEquals("Puls: 64 Schläge/min", enter("Puls", R.id.txt_wert, "64"));

		assertEquals("Gewicht: 81.5 kg", enter("Gewicht", R.id.txt_gewicht, "81.5"));

		Cursor cursor = entry();
		assertEquals(4.5f, cursor.getFloat(cursor.getColumnIndex(ViewLogEntryList.BOLUS_INSULIN_MENGE)), 0f);
		assertEquals("Aspart", cursor.getString(cursor.getColumnIndex(ViewLogEntryList.KORREKTUR_INSULIN_NAME)));
		assertEquals(12f, cursor.getFloat(cursor.getColumnIndex(ViewLogEntryList.BASAL_INSULIN_MENGE)), 0f);
		assertEquals(36f, cursor.getFloat(cursor.getColumnIndex(ViewLogEntryList.MAHLZEIT_WERT)), 0f);
		assertEquals("Rudern", cursor.getString(cursor.getColumnIndex(ViewLogEntryList.SPORTEINHEIT_SPORTART)));
		assertEquals(82, cursor.getInt(cursor.getColumnIndex(ViewLogEntryList.BLUTDRUCK_DIASTOLISCH)));
		assertEquals(64, cursor.getInt(cursor.getColumnIndex(ViewLogEntryList.PULS_WERT)));
		assertEquals(81.5f, cursor.getFloat(cursor.getColumnIndex(ViewLogEntryList.GEWICHT)), 0f);
		cursor.close();
		cursor = resolver.query(MedikamentEinnahme.CONTENT_URI, null, null, null, null);
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		// The one intake row points at the medication's id.
		assertEquals(metformin, cursor.getLong(cursor.getColumnIndex("fk_medikament")));
		cursor.close();
	}

	@Test
	public void pumpTherapyShowsPumpEventsAndTheActiveBasalProfile() {
		pref(R.string.prefkey_therapieform, app.getString(R.string.prefvalue_therapieform_pumpe));
		pref(R.string.prefkey_basal_insulin, "Glargin");
		// A profile holding only a start date is enough for the profile row to show as active.
		insert(Basalprofil.CONTENT_URI, "datum_von", "2026-01-01 00:00:00");
		open(null);
		assertEquals("[Blutzucker hinzufügen, Basalprofil aktiv, Mahlzeit hinzufügen, Notiz hinzufügen, Pumpenereignis hinzufügen, "
				+ "Kennzeichnung hinzufügen]", labels().toString());
		// the profile row holds no value, so the entry has none yet
		activity.findViewById(R.id.btn_sichern).performClick();
		assertFalse(activity.isFinishing());
		AlertDialog dialog = click("Pumpenereignis");
		RadioGroup events = (RadioGroup) dialog.findViewById(R.id.radio_group);
		// The first event is preselected, and the event constant doubles as the radio index, so
		// the constants must follow the button order.
		assertTrue(((RadioButton) events.getChildAt(0)).isChecked());
		((RadioButton) events.getChildAt(Pumpenereignis.DEPOT_WECHSEL)).setChecked(true);
		ok(dialog);
		assertEquals("Pumpenereignis: Depotwechsel", labelOf("Pumpenereignis"));
		assertEquals(Integer.toString(Pumpenereignis.DEPOT_WECHSEL), entryValue(ViewLogEntryList.PUMPENEREIGNIS));
	}

	@Test
	public void markingsAreStoredAndLimitedToFive() {
		open(null);
		AlertDialog dialog = click("Kennzeichnung");
		ListView markings = (ListView) dialog.findViewById(R.id.list);
		// Six markings are offered; clicking all six makes the sixth refused with a toast, so only
		// indexes 0 to 4 are stored, joined by semicolons.
		assertEquals(6, markings.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			markings.performItemClick(null, i, i);
		}
		assertEquals(app.getString(R.string.kennzeichnung_maxItemsExceeded), ShadowToast.getTextOfLatestToast());
		ok(dialog);
		assertEquals("0;1;2;3;4", entryValue(ViewLogEntryList.KENNZEICHNUNGEN));
		// The markings row is the last row, and its fifth icon now has a drawable.
		View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.kennzeichnungen).getVisibility());
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.kennzeichnung4)).getDrawable());
		// markings alone do not make an entry worth keeping
		activity.findViewById(R.id.btn_sichern).performClick();
		assertFalse(activity.isFinishing());
	}

	@Test
	public void theDateDialogChangesTheEntrysDateAndTime() {
		open(null);
		activity.findViewById(R.id.btn_date_time).performClick();
		idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(2025, 11, 24);
		((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentHour(18);
		((TimePicker) dialog.findViewById(R.id.time_picker)).setCurrentMinute(5);
		ok(dialog);
		// The stored time carries zero seconds.
		assertEquals("2025-12-24 18:05:00", entryValue(ViewLogEntryList.TAG_PLUS_UHRZEIT));
		String shown = ((TextView) activity.findViewById(R.id.btn_date_time)).getText().toString();
		// The button prefixes the date in the short date format of the test's default locale.
		assertTrue(shown, shown.startsWith("Datum: 12/24/25"));
	}
}
