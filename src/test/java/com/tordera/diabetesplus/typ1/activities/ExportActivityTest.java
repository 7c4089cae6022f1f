/*
 * Exercises the export screen end to end: tests seed blood sugar, blood pressure, log entries and
 * basal profiles through the content resolver with timestamps relative to now, open the activity,
 * pick a period and press the mail button. exportedText follows the chooser intent to the send
 * intent, loads the attached PDF with PDFBox and returns its text. The assertions then check which
 * entries and sections the report holds for pen and for pump therapy. setUp mounts external
 * storage and stores the user name, doctor mail and birthday preferences before each test, and the
 * error test unmounts storage to reach the directory failure.
 */
package com.tordera.diabetesplus.typ1.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.tordera.diabetesplus.typ1.R;
import com.tordera.diabetesplus.typ1.Util;
import com.tordera.diabetesplus.typ1.provider.Basalprofil;
import com.tordera.diabetesplus.typ1.provider.Blutdruck;
import com.tordera.diabetesplus.typ1.provider.Blutzucker;
import com.tordera.diabetesplus.typ1.provider.LogEntry;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExportActivityTest {

	private Application app;
	private ContentResolver resolver;
	private ExportActivity activity;
	/**
	 * Set by exportedText to the file of the latest export, so a test can reopen it glyph by
	 * glyph.
	 */
	private File pdf;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		resolver = app.getContentResolver();
		// Export writes its file to external storage, so storage must report mounted; the last
		// test flips this to provoke the directory error.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.prefkey_nutzername), "Eva Muster")
				.putString(app.getString(R.string.prefkey_email_arzt), "arzt@example.org")
				.putString(app.getString(R.string.prefkey_geburtsdatum), "1987-04-23").commit();
	}

	/**
	 * Moves back the given number of days and sets the hour with minute zero, while seconds stay
	 * those of the current time. For example, (10, 9) gives nine o'clock ten days ago in Util's
	 * ISO format.
	 */
	private static String daysAgo(int days, int hour) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, -days);
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, 0);
		return Util.FORMAT_ISO8601.format(cal.getTime());
	}

	private long insert(Uri uri, ContentValues cv) {
		// The provider returns the new row's URI ending in its id, which the foreign key columns
		// below then take.
		return ContentUris.parseId(resolver.insert(uri, cv));
	}

	/**
	 * Blood sugar is 100 plus the day offset in unit 0, so entry(10, ...) stores 110, linked from
	 * a log entry at 9:00 that day with pump event 0. With withPressure, a 125/82 reading is
	 * linked too.
	 */
	private void entry(int daysAgo, String note, boolean withPressure) {
		ContentValues bz = new ContentValues();
		bz.put(Blutzucker.WERT, 100 + daysAgo);
		bz.put(Blutzucker.EINHEIT, 0);
		ContentValues entry = new ContentValues();
		entry.put(LogEntry.DATUM, daysAgo(daysAgo, 9));
		entry.put(LogEntry.FK_BLUTZUCKER, insert(Blutzucker.CONTENT_URI, bz));
		entry.put(LogEntry.NOTIZEN, note);
		entry.put(LogEntry.PUMPENEREIGNIS, 0);
		if (withPressure) {
			ContentValues bd = new ContentValues();
			bd.put(Blutdruck.SYSTOLISCH, 125);
			bd.put(Blutdruck.DIASTOLISCH, 82);
			entry.put(LogEntry.FK_BLUTDRUCK, insert(Blutdruck.CONTENT_URI, bd));
		}
		insert(LogEntry.CONTENT_URI, entry);
	}

	/**
	 * Every hour gets 0.5 except hour 5, which takes rateAt5, so that value identifies this
	 * profile in the PDF text; the profile starts at noon that day.
	 */
	private void profile(int daysAgo, String rateAt5) {
		ContentValues cv = new ContentValues();
		cv.put(Basalprofil.DATUM_VON, daysAgo(daysAgo, 12));
		for (int hour = 0; hour < 24; hour++) {
			cv.put(Basalprofil.getHourColumn(hour), hour == 5 ? rateAt5 : "0.5");
		}
		insert(Basalprofil.CONTENT_URI, cv);
	}

	private void open() {
		activity = Robolectric.buildActivity(ExportActivity.class).setup().get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		// Runs the tasks posted to the main looper so dialogs and started activities exist before
		// the test asserts on them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs the export and returns the PDF's text, checking the mail chooser on the way.
	 */
	private String exportedText() throws Exception {
		click(R.id.btn_mail);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The send intent arrives wrapped in a chooser, and its EXTRA_INTENT holds the real
		// ACTION_SEND with recipient and attachment.
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] {"arzt@example.org"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		Uri pdf = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", pdf.getScheme());
		this.pdf = new File(pdf.getPath());
		// The PDF is attached as a file URI inside a folder of this name.
		assertEquals("diabetesplus_export", this.pdf.getParentFile().getName());
		try (PDDocument document = Loader.loadPDF(this.pdf)) {
			return new PDFTextStripper().getText(document);
		}
	}

	@Test
	public void penTherapyExportsTheIctLayoutAndOffersItToAMailApp() throws Exception {
		entry(0, "Eintrag heute", true);
		entry(10, "Eintrag vor zehn Tagen", false);
		profile(20, "1.35");
		open();
		String text = exportedText();
		assertTrue(text, text.contains("Eva Muster"));
		assertTrue(text, text.contains("Eintrag heute"));
		assertTrue(text, text.contains("Eintrag vor zehn Tagen"));
		assertTrue(text, text.contains("Basal"));
		assertTrue(text, text.contains("125/82 mmHg"));
		assertTrue(text, text.contains(app.getString(R.string.statistik_blutzucker_anzahl_messwerte) + " 2"));
		assertTrue(text, text.contains(app.getString(R.string.statistik_insulin_basal_bolus_ratio)));
		// In pen therapy the basal profile rates are left out of the report.
		assertFalse(text, text.contains("1.35"));

		// in the page header the birthday ends left of the period that the next cell shows
		final List<TextPosition> glyphs = new ArrayList<TextPosition>();
		// Collecting each glyph with its position, instead of plain text, lets the test compare x
		// offsets and widths.
		PDFTextStripper stripper = new PDFTextStripper() {
			@Override
			protected void processTextPosition(TextPosition glyph) {
				glyphs.add(glyph);
			}
		};
		// Only the first page is read, since the header is checked there.
		stripper.setEndPage(1);
		try (PDDocument document = Loader.loadPDF(pdf)) {
			stripper.getText(document);
		}
		StringBuilder chars = new StringBuilder();
		for (TextPosition glyph : glyphs) {
			chars.append(glyph.getUnicode());
		}
		// The searched text is twelve characters long, so +11 is the index of its final digit. A
		// miss gives -1 + 11 = 10, which the next assert rejects. The index found in chars is used
		// in glyphs, which holds when each glyph adds one character.
		int year = chars.indexOf(": 23.04.1987") + 11;
		assertTrue(chars.toString(), year > 10);
		TextPosition lastOfBirthday = glyphs.get(year);
		TextPosition firstOfPeriod = glyphs.get(year + 1);
		// The right edge of the birthday's last glyph must not pass the left edge of the next
		// cell's first glyph; on failure the message shows both values.
		assertTrue(lastOfBirthday.getX() + lastOfBirthday.getWidth() + " > " + firstOfPeriod.getX(),
				lastOfBirthday.getX() + lastOfBirthday.getWidth() <= firstOfPeriod.getX());
	}

	@Test
	public void pumpTherapyExportsThePumpLayoutWithTheBasalProfiles() throws Exception {
		// The therapy preference must be set before open(), since the activity reads it when it is
		// created.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.prefkey_therapieform), app.getString(R.string.prefvalue_therapieform_pumpe)).commit();
		entry(0, "Eintrag heute", false);
		profile(20, "1.35");
		// Both profiles fall inside the period and show up by their hour 5 rates.
		profile(5, "1.40");
		open();
		String text = exportedText();
		assertTrue(text, text.contains("KW = Katheterwechsel"));
		assertTrue(text, text.contains("1.35"));
		assertTrue(text, text.contains("1.40"));
		// The basal to bolus ratio statistic is absent from the pump layout.
		assertFalse(text, text.contains(app.getString(R.string.statistik_insulin_basal_bolus_ratio)));
	}

	@Test
	public void presetPeriodsChooseTheEntries() throws Exception {
		entry(0, "Eintrag heute", false);
		entry(120, "Eintrag vor vier Monaten", false);
		entry(400, "Eintrag vor mehr als einem Jahr", false);
		open();
		// Opening the preset area shows it and hides the exact date area; the preset then in
		// effect reaches today but not 120 days back.
		click(R.id.btn_bestimmter_zeitraum);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.area_bestimmter_zeitraum).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.area_genauer_zeitraum).getVisibility());
		String text = exportedText();
		assertTrue(text.contains("Eintrag heute"));
		assertFalse(text.contains("Eintrag vor vier Monaten"));

		// Six months reaches the entry 120 days back but not the one 400 days back; the all preset
		// reaches both.
		click(R.id.btn_bestimmter_zeitraum_6_monate);
		text = exportedText();
		assertTrue(text.contains("Eintrag vor vier Monaten"));
		assertFalse(text.contains("Eintrag vor mehr als einem Jahr"));

		click(R.id.btn_bestimmter_zeitraum_alle);
		text = exportedText();
		assertTrue(text.contains("Eintrag vor mehr als einem Jahr"));
		assertTrue(text.contains("Eintrag heute"));
	}

	private void pickDate(int button, Calendar date) {
		click(button);
		// The date button opens a DatePickerDialog, and its positive button applies the set date
		// to the activity.
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void anExactPeriodIsPickedWithTheDateDialogs() throws Exception {
		entry(3, "Eintrag vor drei Tagen", false);
		entry(30, "Eintrag vor dreißig Tagen", false);
		entry(60, "Eintrag vor sechzig Tagen", false);
		open();
		Calendar von = Calendar.getInstance();
		von.add(Calendar.DAY_OF_MONTH, -45);
		Calendar bis = Calendar.getInstance();
		bis.add(Calendar.DAY_OF_MONTH, -30);
		// The period runs from 45 to 30 days ago, so only the entry 30 days back, at 9:00 on the
		// end day, is exported; the end day therefore counts as inside.
		pickDate(R.id.btn_genauer_zeitraum_von, von);
		pickDate(R.id.btn_genauer_zeitraum_bis, bis);
		// The end button shows the picked date in the app's date format.
		assertEquals(Util.getInstance().getFormatterDate(activity).format(bis.getTime()),
				((android.widget.Button) activity.findViewById(R.id.btn_genauer_zeitraum_bis)).getText().toString());
		String text = exportedText();
		assertTrue(text.contains("Eintrag vor dreißig Tagen"));
		assertFalse(text.contains("Eintrag vor drei Tagen"));
		assertFalse(text.contains("Eintrag vor sechzig Tagen"));
	}

	@Test
	public void noEntriesInThePeriodOrNoStorageShowAnError() {
		// The only entry is 200 days old, outside the period selected on opening, so the export
		// shows the no-values message and starts no activity.
		entry(200, "Eintrag vor 200 Tagen", false);
		open();
		click(R.id.btn_mail);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.chart_keine_werte), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// With all entries selected the entry is in range, so the error now comes only from the
		// unmounted storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		click(R.id.btn_bestimmter_zeitraum);
		click(R.id.btn_bestimmter_zeitraum_alle);
		click(R.id.btn_mail);
		dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.export_verzeichnis_fehler), shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
