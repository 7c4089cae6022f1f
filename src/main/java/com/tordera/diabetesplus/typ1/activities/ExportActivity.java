/*
 * Lets the user choose an export period, reads the matching log entries from the local SQLite
 * database, builds a PDF from them and offers it for sending by mail. onCreate wires every button
 * to onClick, which switches between an exact date range (two Calendars edited through date picker
 * dialogs) and a fixed range (three months, six months or everything), redrawing visibility and
 * button colours after each change. The mail button runs doExport, which prepares the export
 * folder on external storage and turns the chosen period into a SQL filter through getCalVon and
 * getCalBis. It then groups the rows into day blocks with their medications, adds statistics and
 * hands everything to a therapy-specific PDF creator. Only if creation succeeds is the file passed
 * to mailPdf.
 */
package com.tordera.diabetesplus.typ1.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import com.actionbarsherlock.app.SherlockActivity;
import com.tordera.diabetesplus.typ1.AlertDialogFactory;
import com.tordera.diabetesplus.typ1.R;
import com.tordera.diabetesplus.typ1.Util;
import com.tordera.diabetesplus.typ1.pdf.AbstractPDFCreator;
import com.tordera.diabetesplus.typ1.pdf.PDFBasalprofilVO;
import com.tordera.diabetesplus.typ1.pdf.PDFConfigVO;
import com.tordera.diabetesplus.typ1.pdf.PDFCreatorICT;
import com.tordera.diabetesplus.typ1.pdf.PDFCreatorPump;
import com.tordera.diabetesplus.typ1.pdf.PDFEntryVO;
import com.tordera.diabetesplus.typ1.pdf.PDFExportDayVO;
import com.tordera.diabetesplus.typ1.pdf.PDFExportVO;
import com.tordera.diabetesplus.typ1.pdf.PDFMediVO;
import com.tordera.diabetesplus.typ1.pdf.PDFStatisticVO;
import com.tordera.diabetesplus.typ1.provider.DBConst;
import com.tordera.diabetesplus.typ1.provider.DatabaseHelper;
import com.tordera.diabetesplus.typ1.provider.Pumpenereignis;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One listener instance serves every button; onClick tells them apart by view id.
 */
public class ExportActivity extends SherlockActivity implements View.OnClickListener {

	/**
	 * Ids passed to showDialog and matched again in onCreateDialog to pick which calendar the
	 * picker edits.
	 */
	private static final int DIALOG_ID_GENAUER_ZEITRAUM_VON = 0;
	private static final int DIALOG_ID_GENAUER_ZEITRAUM_BIS = 1;

	private final String LOG_TAG = this.getClass().getSimpleName();

	/**
	 * GENAU takes its range from the two calendar fields; BESTIMMT takes it from bestimmtMode.
	 */
	private enum ZeitraumMode {
		GENAU, BESTIMMT
	}

	/**
	 * ALLE makes getCalVon and getCalBis return null, so the query gets no date filter.
	 */
	private enum BestimmtMode {
		DREI_MONATE, SECHS_MONATE, ALLE
	}

	private ZeitraumMode zeitraumMode;
	private BestimmtMode bestimmtMode;

	/**
	 * Both calendars start at midnight in onCreate, and the pickers change only year, month and
	 * day, so the time part stays at midnight.
	 */
	private Calendar calGenauerZeitraumVon;
	private Calendar calGenauerZeitraumBis;

	/**
	 * Captured from the layout before setupButtonDrawables first recolours anything, so unselected
	 * buttons can be put back to their original text colour.
	 */
	private ColorStateList defaultColorStateList;
	private ColorStateList whiteTextColorStateList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.export_activity);

		// Must run before setupButtonDrawables at the end of onCreate, or it would read an already
		// replaced colour.
		defaultColorStateList = ((Button) findViewById(R.id.btn_bestimmter_zeitraum)).getTextColors();
		whiteTextColorStateList = getResources().getColorStateList(R.drawable.selector_button_colored_text_color);

		getSupportActionBar().setTitle(R.string.app_name_actionbar);
		getSupportActionBar().setSubtitle(R.string.export);

		findViewById(R.id.btn_genauer_zeitraum).setOnClickListener(this);
		findViewById(R.id.btn_bestimmter_zeitraum).setOnClickListener(this);
		findViewById(R.id.btn_genauer_zeitraum_von).setOnClickListener(this);
		findViewById(R.id.btn_genauer_zeitraum_bis).setOnClickListener(this);
		findViewById(R.id.btn_bestimmter_zeitraum_3_monate).setOnClickListener(this);
		findViewById(R.id.btn_bestimmter_zeitraum_6_monate).setOnClickListener(this);
		findViewById(R.id.btn_bestimmter_zeitraum_alle).setOnClickListener(this);
		findViewById(R.id.btn_mail).setOnClickListener(this);

		// The default end of the exact range is today at midnight.
		calGenauerZeitraumBis = Calendar.getInstance();
		calGenauerZeitraumBis.set(Calendar.HOUR_OF_DAY, 0);
		calGenauerZeitraumBis.set(Calendar.MINUTE, 0);
		calGenauerZeitraumBis.set(Calendar.SECOND, 0);
		calGenauerZeitraumBis.set(Calendar.MILLISECOND, 0);

		// Cloned so that moving the start does not move the end. For example, 15 May becomes 15
		// Feb; Calendar.add clamps overflow, so 31 May becomes the last day of February.
		calGenauerZeitraumVon = (Calendar) calGenauerZeitraumBis.clone();
		calGenauerZeitraumVon.add(Calendar.MONTH, -3);
		// Must follow the setup of both calendars, since it formats both.
		fillDateButtons();

		// Initial state: exact range selected, with three months preselected for when the user
		// switches to the fixed range.
		zeitraumMode = ZeitraumMode.GENAU;
		bestimmtMode = BestimmtMode.DREI_MONATE;

		setupAreaVisibility();
		setupButtonDrawables();
	}

	@Override
	public void onClick(View v) {
		// Mode buttons redraw only when the selection actually changes. The period buttons change
		// colours only, because they sit inside the fixed-range area whose visibility is
		// unaffected.
		switch (v.getId()) {
			case R.id.btn_genauer_zeitraum: {
				if (zeitraumMode != ZeitraumMode.GENAU) {
					zeitraumMode = ZeitraumMode.GENAU;
					setupAreaVisibility();
					setupButtonDrawables();
				}
				break;
			}
			case R.id.btn_bestimmter_zeitraum: {
				if (zeitraumMode != ZeitraumMode.BESTIMMT) {
					zeitraumMode = ZeitraumMode.BESTIMMT;
					setupAreaVisibility();
					setupButtonDrawables();
				}
				break;
			}
			case R.id.btn_genauer_zeitraum_von: {
				showDialog(DIALOG_ID_GENAUER_ZEITRAUM_VON);
				break;
			}
			case R.id.btn_genauer_zeitraum_bis: {
				showDialog(DIALOG_ID_GENAUER_ZEITRAUM_BIS);
				break;
			}
			case R.id.btn_bestimmter_zeitraum_3_monate: {
				if (bestimmtMode != BestimmtMode.DREI_MONATE) {
					bestimmtMode = BestimmtMode.DREI_MONATE;
					setupButtonDrawables();
				}
				break;
			}
			case R.id.btn_bestimmter_zeitraum_6_monate: {
				if (bestimmtMode != BestimmtMode.SECHS_MONATE) {
					bestimmtMode = BestimmtMode.SECHS_MONATE;
					setupButtonDrawables();
				}
				break;
			}
			case R.id.btn_bestimmter_zeitraum_alle: {
				if (bestimmtMode != BestimmtMode.ALLE) {
					bestimmtMode = BestimmtMode.ALLE;
					setupButtonDrawables();
				}
				break;
			}
			// Runs the whole export (database reads, PDF creation and the mail chooser) inside
			// this click handler.
			case R.id.btn_mail: {
				doExport();
				break;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Called through showDialog; an unknown id falls through and returns null.
		DatePickerDialog dialog = null;
		switch (id) {
			case DIALOG_ID_GENAUER_ZEITRAUM_VON: {
				// Writes the chosen day into the start calendar and refreshes both button labels.
				DatePickerDialog.OnDateSetListener listenerVon = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						calGenauerZeitraumVon.set(Calendar.YEAR, year);
						calGenauerZeitraumVon.set(Calendar.MONTH, monthOfYear);
						calGenauerZeitraumVon.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						fillDateButtons();
					}
				};
				// The picker opens on the currently stored start date; Calendar.MONTH is
				// zero-based, as DatePickerDialog expects.
				dialog = new DatePickerDialog(ExportActivity.this, listenerVon, calGenauerZeitraumVon.get(Calendar.YEAR),
						calGenauerZeitraumVon.get(Calendar.MONTH), calGenauerZeitraumVon.get(Calendar.DAY_OF_MONTH));
				break;
			}
			case DIALOG_ID_GENAUER_ZEITRAUM_BIS: {
				// Same as the start picker, but for the end calendar.
				DatePickerDialog.OnDateSetListener listenerBis = new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						calGenauerZeitraumBis.set(Calendar.YEAR, year);
						calGenauerZeitraumBis.set(Calendar.MONTH, monthOfYear);
						calGenauerZeitraumBis.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						fillDateButtons();
					}
				};
				dialog = new DatePickerDialog(ExportActivity.this, listenerBis, calGenauerZeitraumBis.get(Calendar.YEAR),
						calGenauerZeitraumBis.get(Calendar.MONTH), calGenauerZeitraumBis.get(Calendar.DAY_OF_MONTH));
				break;
			}
		}
		return dialog;
	}

	/**
	 * Labels both range buttons using the date format Util supplies for this context.
	 */
	private void fillDateButtons() {
		((Button) findViewById(R.id.btn_genauer_zeitraum_von)).setText(Util.getInstance().getFormatterDate(this).format(calGenauerZeitraumVon.getTime()));
		((Button) findViewById(R.id.btn_genauer_zeitraum_bis)).setText(Util.getInstance().getFormatterDate(this).format(calGenauerZeitraumBis.getTime()));
	}

	/**
	 * Exactly one of the two areas is visible at a time, following zeitraumMode.
	 */
	private void setupAreaVisibility() {
		findViewById(R.id.area_genauer_zeitraum).setVisibility(zeitraumMode == ZeitraumMode.GENAU ? View.VISIBLE : View.GONE);
		findViewById(R.id.area_bestimmter_zeitraum).setVisibility(zeitraumMode == ZeitraumMode.BESTIMMT ? View.VISIBLE : View.GONE);
	}

	/**
	 * Two independent groups are styled: the mode pair and the three period buttons. In each group
	 * the selected button gets the coloured background with white text, and the others get gray
	 * with the default text colour.
	 */
	private void setupButtonDrawables() {
		Button btnGenauerZeitraum = (Button) findViewById(R.id.btn_genauer_zeitraum);
		Button btnBestimmterZeitraum = (Button) findViewById(R.id.btn_bestimmter_zeitraum);
		if (zeitraumMode == ZeitraumMode.GENAU) {
			btnGenauerZeitraum.setBackgroundResource(R.drawable.selector_button_colored);
			btnGenauerZeitraum.setTextColor(whiteTextColorStateList);
			btnBestimmterZeitraum.setBackgroundResource(R.drawable.selector_button_gray);
			btnBestimmterZeitraum.setTextColor(defaultColorStateList);
		} else {
			btnGenauerZeitraum.setBackgroundResource(R.drawable.selector_button_gray);
			btnGenauerZeitraum.setTextColor(defaultColorStateList);
			btnBestimmterZeitraum.setBackgroundResource(R.drawable.selector_button_colored);
			btnBestimmterZeitraum.setTextColor(whiteTextColorStateList);
		}

		Button btnBestimmterZeitraum3Monate = (Button) findViewById(R.id.btn_bestimmter_zeitraum_3_monate);
		Button btnBestimmterZeitraum6Monate = (Button) findViewById(R.id.btn_bestimmter_zeitraum_6_monate);
		Button btnBestimmterZeitraumAlle = (Button) findViewById(R.id.btn_bestimmter_zeitraum_alle);
		if (bestimmtMode == BestimmtMode.DREI_MONATE) {
			btnBestimmterZeitraum3Monate.setBackgroundResource(R.drawable.selector_button_colored);
			btnBestimmterZeitraum3Monate.setTextColor(whiteTextColorStateList);
			btnBestimmterZeitraum6Monate.setBackgroundResource(R.drawable.selector_button_gray);
			btnBestimmterZeitraum6Monate.setTextColor(defaultColorStateList);
			btnBestimmterZeitraumAlle.setBackgroundResource(R.drawable.selector_button_gray);
			btnBestimmterZeitraumAlle.setTextColor(defaultColorStateList);
		} else if (bestimmtMode == BestimmtMode.SECHS_MONATE) {
			btnBestimmterZeitraum3Monate.setBackgroundResource(R.drawable.selector_button_gray);
			btnBestimmterZeitraum3Monate.setTextColor(defaultColorStateList);
			btnBestimmterZeitraum6Monate.setBackgroundResource(R.drawable.selector_button_colored);
			btnBestimmterZeitraum6Monate.setTextColor(whiteTextColorStateList);
			btnBestimmterZeitraumAlle.setBackgroundResource(R.drawable.selector_button_gray);
			btnBestimmterZeitraumAlle.setTextColor(defaultColorStateList);
		} else {
			btnBestimmterZeitraum3Monate.setBackgroundResource(R.drawable.selector_button_gray);
			btnBestimmterZeitraum3Monate.setTextColor(defaultColorStateList);
			btnBestimmterZeitraum6Monate.setBackgroundResource(R.drawable.selector_button_gray);
			btnBestimmterZeitraum6Monate.setTextColor(defaultColorStateList);
			btnBestimmterZeitraumAlle.setBackgroundResource(R.drawable.selector_button_colored);
			btnBestimmterZeitraumAlle.setTextColor(whiteTextColorStateList);
		}
	}

	/**
	 * GENAU returns the field itself, not a copy. Three and six months count back from the current
	 * moment, including the time of day; for example, 10 Aug becomes 10 May. ALLE matches no
	 * branch and returns null.
	 */
	private Calendar getCalVon() {
		Calendar calToday = Calendar.getInstance();

		Calendar calVon = null;
		if (zeitraumMode == ZeitraumMode.GENAU) {
			calVon = this.calGenauerZeitraumVon;
		} else {
			if (bestimmtMode == BestimmtMode.DREI_MONATE) {
				calVon = (Calendar) calToday.clone();
				calVon.add(Calendar.MONTH, -3);
			} else if (bestimmtMode == BestimmtMode.SECHS_MONATE) {
				calVon = (Calendar) calToday.clone();
				calVon.add(Calendar.MONTH, -6);
			}
		}
		return calVon;
	}

	/**
	 * GENAU returns the stored end date. Both fixed periods end now, and ALLE returns null. Only
	 * the day part is used later in the query.
	 */
	private Calendar getCalBis() {
		Calendar calToday = Calendar.getInstance();

		Calendar calBis = null;
		if (zeitraumMode == ZeitraumMode.GENAU) {
			calBis = this.calGenauerZeitraumBis;
		} else {
			// fixed periods end today
			if (bestimmtMode == BestimmtMode.DREI_MONATE) {
				calBis = calToday;
			} else if (bestimmtMode == BestimmtMode.SECHS_MONATE) {
				calBis = calToday;
			}
		}
		return calBis;
	}

	private void doExport() {
		// The export folder is used only when external storage reports MEDIA_MOUNTED.
		final String externalStorageState = Environment.getExternalStorageState();
		boolean ok = Environment.MEDIA_MOUNTED.equals(externalStorageState);
		Log.d(LOG_TAG, String.format("getExternalStorageState(): %s", externalStorageState));

		String directory = Environment.getExternalStorageDirectory() + "/diabetesplus_export";

		Log.d(LOG_TAG, String.format("directory: %s", directory));

		if (ok) {
			// An existing folder is emptied first. Individual delete failures are only logged and
			// leave ok true, while a missing folder is created and a failed mkdir turns ok false.
			File dir = new File(directory);
			if (dir.exists()) {
				try {
					File[] files = dir.listFiles();
					for (File file : files) {
						Log.d(LOG_TAG, String.format("about to delete: %s", file.getCanonicalPath()));
						if (file.delete()) {
							Log.d(LOG_TAG, "  SUCCESS");
						} else {
							Log.e(LOG_TAG, "  FAIL");
						}
					}
				} catch (Exception e) {
					Log.e(LOG_TAG, "", e);
				}
			} else {
				ok = dir.mkdir();
			}
		}

		// Covers both unmounted storage and a folder that could not be created.
		if (!ok) {
			AlertDialogFactory.getInstance().showError(getString(R.string.export_verzeichnis_fehler), this);
			return;
		}

		// One file per calendar day, for example export_20240315.pdf, named from the current date
		// rather than the export range.
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMdd");
		final String fileName = String.format("%s/export_%s.pdf", directory, dateFormatter.format(new Date(System.currentTimeMillis())));

		Log.d(LOG_TAG, String.format("filename: %s", fileName));

		// Every entry column read below comes from this view.
		String sql = String.format(" SELECT * FROM %s", "view_log_entry_list");

		Calendar calVon = getCalVon();
		Calendar calBis = getCalBis();

		// The filter is added only when both bounds exist, which means everything except ALLE. It
		// compares formatted day strings and is inclusive at both ends.
		if (calVon != null && calBis != null) {
			sql += String.format(" WHERE %s >= '%s' AND %s <= '%s'", "tag", Util.FORMAT_ISO8601_TAG.format(calVon.getTime()),
					"tag", Util.FORMAT_ISO8601_TAG.format(calBis.getTime()));
		}

		// Newest day first; within a day, earliest time first.
		sql += String.format(" ORDER BY %s DESC, %s ASC", "tag", "uhrzeit");

		Log.d(LOG_TAG, String.format("sql:"));
		Log.d(LOG_TAG, sql);

		// For ALLE the period dates are null here and are filled in from the data after the row
		// loop.
		PDFConfigVO config = new PDFConfigVO(fileName, Util.getInstance().getNutzername(this), Util.getInstance().getGeburtsdatum(this), (calVon == null) ? null
				: calVon.getTime(), (calBis == null) ? null : calBis.getTime(), true, Util.getInstance().isKorrekturInsulinVerwalten(this),
				Util.getInstance().isGewichtVerwalten(this), Util.getInstance().getMahlzeiteinheitKuerzelByUserPref(this));
		config.setNameCaption(getString(R.string.export_pdf_caption_name));
		config.setBirthdayCaption(getString(R.string.export_pdf_caption_geburtstag));
		config.setDateCaption(getString(R.string.export_pdf_caption_datum));
		config.setBzCaption(getString(R.string.export_pdf_caption_blutzucker));
		config.setBolusCaption(getString(R.string.export_pdf_caption_bolus));
		config.setBasalCaption(getString(R.string.export_pdf_caption_basal));
		config.setKorrekturCaption(getString(R.string.export_pdf_caption_korrektur));
		config.setWeightCaption(getString(R.string.export_pdf_caption_gewicht));
		config.setNotesSportsCaption(getString(R.string.export_pdf_caption_sport_und_notizen));
		config.setTotalCaption(getString(R.string.export_pdf_caption_gesamt));
		config.setBloodPressureCaption(getString(R.string.export_pdf_caption_blutdruck));
		config.setPulseCaption(getString(R.string.export_pdf_caption_puls));
		config.setStatisticsCaption(getString(R.string.export_pdf_caption_statistik));
		config.setFooterCaption(getString(R.string.export_pdf_caption_footer));

		// The pump-event caption and its legend of abbreviations appear only for pump therapy.
		if (Util.getInstance().isTherapieformPumpe(this)) {
			config.setPumpenereignisCaption(getString(R.string.pumpenereignis));
			config.setFooterExtraCaption(String.format("%s = %s, %s = %s, %s = %s", getString(R.string.pumpenereignis_katheterwechsel_short),
					getString(R.string.pumpenereignis_katheterwechsel), getString(R.string.pumpenereignis_katheterverstopfung_short),
					getString(R.string.pumpenereignis_katheterverstopfung), getString(R.string.pumpenereignis_depotwechsel_short),
					getString(R.string.pumpenereignis_depotwechsel)));
		}

		PDFExportVO voExport = new PDFExportVO();

		// One readable database serves the main query, the per-entry medication queries, the
		// statistics and the basal profiles; the finally block closes it on every path.
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		final SQLiteDatabase db = dbHelper.getReadableDatabase();
		try {
			Cursor cursor = db.rawQuery(sql, null);
			// An empty result shows a message and returns; the return still passes through
			// finally, so the database is closed.
			if (cursor.getCount() == 0) {
				AlertDialogFactory.getInstance().showError(getString(R.string.chart_keine_werte), this);
				cursor.close();
				return;
			}

			PDFExportDayVO voCurrentDay = null;
			// With the chosen ordering, dateMax keeps the first row's timestamp (newest day) and
			// dateMin ends as the last row's (oldest day).
			Date dateMin = null, dateMax = null;

			while (cursor.moveToNext()) {
				long logEntryId = cursor.getLong(cursor.getColumnIndex("_id"));

				String tagPlusUhrzeit = cursor.getString(cursor.getColumnIndex("tag_plus_uhrzeit"));
				Date date = Util.FORMAT_ISO8601.parse(tagPlusUhrzeit);
				Calendar cal = Calendar.getInstance();
				cal.setTime(date);

				if (dateMax == null) {
					dateMax = date;
				}
				dateMin = date;

				// A new day block starts on the first row, when the current block already holds 7
				// entries, or when the day changes. For example, 9 entries on one day give a block
				// of 7 and then a block of 2 with the same date.
				if (voCurrentDay == null) {
					voCurrentDay = new PDFExportDayVO(cal);
				} else if (voCurrentDay.getEntrys().size() == 7) {
					voExport.addDay(voCurrentDay);
					voCurrentDay = new PDFExportDayVO(cal);
				} else if (!voCurrentDay.isSameDayAs(cal)) {
					voExport.addDay(voCurrentDay);
					voCurrentDay = new PDFExportDayVO(cal);
				}

				// The one-decimal pattern is shared by the entry and its medications, so 4.0
				// prints as 4 and 4.56 as 4.6.
				DecimalFormat formatter = new DecimalFormat("#.#");

				PDFEntryVO voEntry = new PDFEntryVO(date, formatter);

				// Blood sugar is converted from the unit it was stored in to the user's preferred
				// unit; meal and weight below follow the same pattern.
				int idxBlutzuckerWert = cursor.getColumnIndex("blutzucker_wert");
				if (!cursor.isNull(idxBlutzuckerWert)) {
					int idxEinheit = cursor.getColumnIndex("blutzucker_einheit");
					voEntry.setBzValue(Util.getInstance().convertBlutzucker(this, cursor.getFloat(idxBlutzuckerWert), cursor.getInt(idxEinheit),
							Util.getInstance().getBlutzuckerEinheitByUserPref(this)));
				}

				int idxMahlzeitWert = cursor.getColumnIndex("mahlzeit_wert");
				if (!cursor.isNull(idxMahlzeitWert)) {
					int idxEinheit = cursor.getColumnIndex("mahlzeit_einheit");
					voEntry.setMealValue(Util.getInstance().convertMahlzeit(this, cursor.getFloat(idxMahlzeitWert), cursor.getInt(idxEinheit),
							Util.getInstance().getMahlzeitEinheitByUserPref(this)));
				}

				// Fetches the medication name and amount for this entry through a join. The id is
				// a long, hence %d.
				String sqlMedikamente = String.format(" SELECT %s, %s FROM %s JOIN %s ON %s=%s WHERE %s=%d", "name",
						"menge", "medikament_einnahme", "medikament", "fk_medikament",
						"medikament._id", "fk_log_entry", logEntryId);

				List<PDFMediVO> listMedikamente = new ArrayList<PDFMediVO>();

				Cursor cursorMedikamente = db.rawQuery(sqlMedikamente, null);
				while (cursorMedikamente.moveToNext()) {
					final String name = cursorMedikamente.getString(cursorMedikamente.getColumnIndex("name"));
					final float menge = cursorMedikamente.getFloat(cursorMedikamente.getColumnIndex("menge"));
					final PDFMediVO medikament = new PDFMediVO(name, menge, formatter);
					listMedikamente.add(medikament);
				}
				// Set even when the list is empty.
				voEntry.setMedikamentenEinnahmen(listMedikamente);
				cursorMedikamente.close();

				int idxBolusMenge = cursor.getColumnIndex("bolus_insulin_menge");
				if (!cursor.isNull(idxBolusMenge)) {
					voEntry.setBolusValue(cursor.getFloat(idxBolusMenge));
				}

				int idxBasalMenge = cursor.getColumnIndex("basal_insulin_menge");
				if (!cursor.isNull(idxBasalMenge)) {
					voEntry.setBasalValue(cursor.getFloat(idxBasalMenge));
				}

				int idxKorrekturMenge = cursor.getColumnIndex("korrektur_insulin_menge");
				if (!cursor.isNull(idxKorrekturMenge)) {
					voEntry.setKorrekturValue(cursor.getFloat(idxKorrekturMenge));
				}

				int idxGewicht = cursor.getColumnIndex("gewicht");
				if (!cursor.isNull(idxGewicht)) {
					int idxEinheit = cursor.getColumnIndex("gewicht_einheit");
					voEntry.setWeightValue(Util.getInstance().convertGewicht(this, cursor.getFloat(idxGewicht), cursor.getInt(idxEinheit),
							Util.getInstance().getGewichtEinheitByUserPref(this)));
				}

				int idxNotizen = cursor.getColumnIndex("notizen");
				if (!cursor.isNull(idxNotizen)) {
					voEntry.setNotes(cursor.getString(idxNotizen));
				}

				// The sport text is built from the sport unit's columns, for example 45 minutes
				// gives "45 Min. " followed by the sport name.
				int idxFkSport = cursor.getColumnIndex("fk_sporteinheit");
				if (!cursor.isNull(idxFkSport)) {
					int idxSportart = cursor.getColumnIndex("sporteinheit_sportart");
					int idxLaenge = cursor.getColumnIndex("sporteinheit_laenge");
					voEntry.setSport(String.format("%d Min. %s", cursor.getInt(idxLaenge), cursor.getString(idxSportart)));
				}

				int idxBlutdruckSystolisch = cursor.getColumnIndex("blutdruck_systolisch");
				int idxBlutdruckDiastolisch = cursor.getColumnIndex("blutdruck_diastolisch");
				// Blood pressure is shown only when both values are present.
				if (!cursor.isNull(idxBlutdruckSystolisch) && !cursor.isNull(idxBlutdruckDiastolisch)) {
					int systolisch = cursor.getInt(idxBlutdruckSystolisch);
					int diastolisch = cursor.getInt(idxBlutdruckDiastolisch);
					voEntry.setBloodPressureString(Util.getInstance().formatBlutdruck(systolisch, diastolisch, this));
				}

				int idxPuls = cursor.getColumnIndex("puls_wert");
				if (!cursor.isNull(idxPuls)) {
					int puls = cursor.getInt(idxPuls);
					voEntry.setPulseString(Util.getInstance().formatPuls(puls, this));
				}

				// Stored as an int code and turned into its short label, which matches the legend
				// built for pump therapy.
				int idxPumpenereignis = cursor.getColumnIndex("pumpenereignis");
				if (!cursor.isNull(idxPumpenereignis)) {
					int pumpenereignis = cursor.getInt(idxPumpenereignis);
					voEntry.setPumpenereignis(Pumpenereignis.getShortcutString(pumpenereignis, this));
				}

				voCurrentDay.getEntrys().add(voEntry);
			}

			// Fills the period left open by ALLE with the span of the exported data.
			if (config.getFromDate() == null) {
				config.setFromDate(dateMin);
			}
			if (config.getToDate() == null) {
				config.setToDate(dateMax);
			}

			// The loop adds a block only when starting the next one, so the last block is added
			// here.
			if (voCurrentDay != null && voCurrentDay.getEntrys().size() > 0) {
				voExport.addDay(voCurrentDay);
			}

			cursor.close();

			// Statistics are label and value pairs computed by Util helpers, separately from the
			// rows gathered above.
			voExport.addStatistic(new PDFStatisticVO(getString(R.string.statistik_blutzucker_anzahl_messwerte), Integer.toString(Util.getInstance()
					.getStatistik_AnzahlMesswerte(getContentResolver()))));
			voExport.addStatistic(new PDFStatisticVO(getString(R.string.statistik_blutzucker_durchschnitt_messwerte_pro_tag), String.format("%.1f", Util
					.getInstance().getStatistik_DurchschnittMesswerteProTag(getContentResolver(), db))));
			voExport.addStatistic(new PDFStatisticVO(getString(R.string.statistik_blutzucker_durchschnitt_alle), Util.getInstance().formatBlutzucker(this,
					Util.getInstance().getStatistik_BlutzuckerDurchschnitt(null, null, db, this), DBConst.getMgDlEinheit(this))));
			voExport.addStatistic(new PDFStatisticVO(getString(R.string.statistik_blutzucker_durchschnitt_zwei_wochen), Util.getInstance()
					.formatBlutzucker(this, Util.getInstance().getStatistik_BlutzuckerDurchschnitt(2, null, db, this), DBConst.getMgDlEinheit(this))));
			voExport.addStatistic(new PDFStatisticVO(getString(R.string.statistik_blutzucker_durchschnitt_vier_wochen), Util.getInstance()
					.formatBlutzucker(this, Util.getInstance().getStatistik_BlutzuckerDurchschnitt(4, null, db, this), DBConst.getMgDlEinheit(this))));
			// The HbA1c value is derived by Util.getHbA1c from a blood sugar average and formatted
			// by Util.
			voExport.addStatistic(new PDFStatisticVO(getString(R.string.statistik_blutzucker_hba1c), Util.getInstance().formatHbA1c(
					Util.getInstance().getHbA1c(Util.getInstance().getStatistik_BlutzuckerDurchschnitt(null, 2, db, this)))));
			// Kept in a variable because the ratio below reuses it.
			float bolus = Util.getInstance().getStatistik_InsulinDurchschnitt(true, db);
			voExport.addStatistic(new PDFStatisticVO(getString(R.string.statistik_insulin_durchschnitt_bolus), String.format("%.1f", bolus)));
			if (Util.getInstance().isTherapieformPen(this)) {
				float basal = Util.getInstance().getStatistik_InsulinDurchschnitt(false, db);
				voExport.addStatistic(new PDFStatisticVO(getString(R.string.statistik_insulin_durchschnitt_basal), String.format("%.1f", basal)));
				// Guards against dividing by zero: a bolus of 0 gives 0.0. For example, basal 20
				// and bolus 25 print as 0.8.
				voExport.addStatistic(new PDFStatisticVO(getString(R.string.statistik_insulin_basal_bolus_ratio), String
						.format("%.1f", (bolus == 0) ? 0f : basal / bolus)));
			}
			float mahlzeit = Util.getInstance().getStatistik_MahlzeitDurchschnitt(db, this);
			voExport.addStatistic(new PDFStatisticVO(Util.getInstance().getMahlzeiteinheitKuerzelByUserPref(this) + ":", String.format("%.1f", mahlzeit)));

			// Pen therapy uses the ICT layout. Every other therapy uses the pump layout, which
			// additionally receives all basal profiles.
			AbstractPDFCreator creator = null;
			if (Util.getInstance().isTherapieformPen(this)) {
				creator = new PDFCreatorICT(config, voExport);
			} else {
				voExport.setBasalprofile(PDFBasalprofilVO.readAll(db, Util.getInstance().getFormatterDateTime(this)));
				creator = new PDFCreatorPump(config, voExport);
			}
			// PDF errors are shown to the user and the mail step is skipped. Failures elsewhere in
			// the try, such as a date that does not parse, reach the outer catch, which only logs
			// them.
			boolean fehler = false;
			try {
				creator.createPDF();
			} catch (Exception e) {
				Log.e(LOG_TAG, "", e);
				fehler = true;
				AlertDialogFactory.getInstance().showError(getString(R.string.export_fehler_beim_erstellen), this);
			}

			if (!fehler) {
				mailPdf(fileName);
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		} finally {
			db.close();
			dbHelper.close();
		}
	}

	/**
	 * Pre-fills the recipient only when a doctor address is stored, leaves subject and body empty,
	 * and attaches the PDF through a file URI. The chooser lets the user pick the sending app.
	 */
	private void mailPdf(String fileName) {
		Log.d(LOG_TAG, String.format("export done, about to send email"));

		String emailArzt = Util.getInstance().getEmailArzt(this);

		final Intent emailIntent = new Intent(Intent.ACTION_SEND);

		if (emailArzt != null) {
			String[] recipients = {emailArzt};
			emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
		}

		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
		emailIntent.putExtra(Intent.EXTRA_TEXT, "");
		emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + fileName));
		emailIntent.setType("multipart/mixed");
		startActivity(Intent.createChooser(emailIntent, getString(R.string.mail_export_versenden_mit)));
	}

	/**
	 * Opens the file in a PDF viewer. Failures such as no matching activity are caught and logged
	 * instead of crashing.
	 */
	private void showPdf(String fileName) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + fileName), "application/pdf");
		try {
			startActivity(intent);
		} catch (Exception e) {
			Log.e(LOG_TAG, "", e);
		}
	}
}
