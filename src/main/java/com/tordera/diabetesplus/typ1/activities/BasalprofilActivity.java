/*
 * Lets the user edit a 24-hour basal profile, one decimal amount per hour, and stores it as a new
 * row when the back key is pressed. onCreate loads the newest stored row, or 24 zeros if there is
 * none, into listInternalValues and keeps a copy as the baseline. It then draws the values as a
 * red line chart. Buttons move the selected hour within 0 to 23 and change its amount by 1 or 0.05
 * within 0 to 10. Each accepted change updates the list, the chart point and the header together.
 * toDatabase inserts a timestamped row only when a value differs from the baseline.
 */
package com.tordera.diabetesplus.typ1.activities;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.tordera.diabetesplus.typ1.DiabetesChartTheme;
import com.tordera.diabetesplus.typ1.R;
import com.tordera.diabetesplus.typ1.Util;
import com.tordera.diabetesplus.typ1.provider.Basalprofil;
import com.tordera.diabetesplus.typ1.provider.DatabaseHelper;
import com.steema.teechart.TChart;
import com.steema.teechart.axis.Axis;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.styles.Line;
import com.steema.teechart.themes.ThemesList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class BasalprofilActivity extends SherlockActivity implements View.OnClickListener {

	private final String LOG_TAG = getClass().getSimpleName();
	private static final int MIN_HOUR = 0;
	private static final int MAX_HOUR = 23;
	/**
	 * BigDecimal keeps the 0.05 steps exact: twenty minor increments from 0 give exactly 1.00, so
	 * the range checks and the change check see no floating-point drift.
	 */
	private static final BigDecimal ZERO = new BigDecimal("0");
	private static final BigDecimal MAJOR_TICK = new BigDecimal("1");
	private static final BigDecimal MINOR_TICK = new BigDecimal("0.05");
	private static final BigDecimal MIN_MENGE = ZERO;
	private static final BigDecimal MAX_MENGE = new BigDecimal("10");
	private TChart chart;
	private Line lineSeries;
	/**
	 * Index into both lists and the x position in the chart; onClick keeps it between MIN_HOUR and
	 * MAX_HOUR.
	 */
	private int currentHour;

	private List<BigDecimal> listInternalValues;
	private List<BigDecimal> listPreviousInternalValues;

	/**
	 * True when no stored profile existed; toDatabase then compares against zeros instead of the
	 * loaded values.
	 */
	private boolean isFirstUse = false;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basalprofil);

		getSupportActionBar().setTitle(R.string.app_name_actionbar);
		getSupportActionBar().setSubtitle(R.string.basal_profil); 

		findViewById(R.id.btn_increment_hour).setOnClickListener(this);
		findViewById(R.id.btn_decrement_hour).setOnClickListener(this);

		findViewById(R.id.btn_decrement_einheit_major).setOnClickListener(this);
		findViewById(R.id.btn_decrement_einheit_minor).setOnClickListener(this);
		findViewById(R.id.btn_increment_einheit_minor).setOnClickListener(this);
		findViewById(R.id.btn_increment_einheit_major).setOnClickListener(this);

		// setupChart must run first because refreshHeader reads listInternalValues at currentHour,
		// which setupChart fills.
		setupChart();
		refreshHeader();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Changes are saved only on the back key; the super call still runs, so the back key keeps
		// its normal behavior.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			toDatabase();
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_decrement_hour:
			if(currentHour > MIN_HOUR) {
				currentHour--;
				refreshHeader();
			}
			break;

		case R.id.btn_increment_hour:
			if(currentHour < MAX_HOUR) {
				currentHour++;
				refreshHeader();
			}
			break;

		case R.id.btn_decrement_einheit_major:
			// Example: at 0.50 a major step gives -0.50, below MIN_MENGE, so nothing changes; a
			// minor step from 0.05 gives 0.00 and is accepted.
			BigDecimal newValue = listInternalValues.get(currentHour).subtract(MAJOR_TICK);
			if(newValue.compareTo(MIN_MENGE) >= 0) {

				listInternalValues.set(currentHour, newValue);
				// Point i of the series is hour i, because setupChart added the values in hour
				// order.
				lineSeries.getYValues().setValue(currentHour, newValue.doubleValue());
				chart.invalidate();
				refreshHeader();
			}			
			break;

		case R.id.btn_decrement_einheit_minor:

			newValue = listInternalValues.get(currentHour).subtract(MINOR_TICK);
			if(newValue.compareTo(MIN_MENGE) >= 0) {

				listInternalValues.set(currentHour, newValue);
				lineSeries.getYValues().setValue(currentHour, newValue.doubleValue());
				chart.invalidate();
				refreshHeader();
			}
			break;

		case R.id.btn_increment_einheit_minor:

			newValue = listInternalValues.get(currentHour).add(MINOR_TICK);

			// Example: from 9.95 a minor step reaches exactly 10.00 and is accepted; from 9.50 a
			// major step gives 10.50 and is rejected.
			if(newValue.compareTo(MAX_MENGE) <= 0) {
				listInternalValues.set(currentHour, newValue);
				lineSeries.getYValues().setValue(currentHour, newValue.doubleValue());
				chart.invalidate();
				refreshHeader();
			}
			break;

		case R.id.btn_increment_einheit_major:
			newValue = listInternalValues.get(currentHour).add(MAJOR_TICK);

			if(newValue.compareTo(MAX_MENGE) <= 0) {
				listInternalValues.set(currentHour, newValue);
				lineSeries.getYValues().setValue(currentHour, newValue.doubleValue());
				chart.invalidate();
				refreshHeader();
			}
			break;
		}

	}

	private void refreshHeader() {

		Calendar cal = Calendar.getInstance();
		// clear() zeros all fields, so only the hour is set and the formatted time always shows
		// full hours.
		cal.clear();
		cal.set(Calendar.HOUR_OF_DAY, currentHour);
		((TextView)findViewById(R.id.txt_uhrzeit)).setText(Util.getInstance().getFormatterHourMinute(this).format(cal.getTime()));
		((TextView)findViewById(R.id.txt_einheiten)).setText(String.format("%s: %.2f", getString(R.string.einheiten), listInternalValues.get(currentHour).doubleValue()));
	}

	private void setupChart() {

		DatabaseHelper dbHelper = new DatabaseHelper(this);		
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		try {

			// Query ausführen
			Cursor cursor = db.rawQuery(" SELECT * FROM basalprofil ORDER BY _id DESC LIMIT 1", new String[]{});

			// Cursor zeigt auf Ergebniszeile
			if(cursor.getCount() > 0) {

				cursor.moveToFirst();

				isFirstUse = false;

				listInternalValues = new ArrayList<BigDecimal>();
				for(int i = MIN_HOUR; i <= MAX_HOUR; i++) {

					// Each hour's column name comes from Basalprofil.getHourColumn, and the stored
					// text is parsed into an exact BigDecimal.
					String amount = cursor.getString(cursor.getColumnIndex(Basalprofil.getHourColumn(i)));
					listInternalValues.add(new BigDecimal(amount));
				}

			} else {

				// No profile stored yet, so every hour starts at zero.
				isFirstUse = true;

				listInternalValues = new ArrayList<BigDecimal>();
				for(int i = MIN_HOUR; i <= MAX_HOUR; i++) {
					listInternalValues.add(ZERO);
				}
			}

			Log.d(LOG_TAG, String.format("isFirstUse: %b", isFirstUse));

			cursor.close();

		} catch(Exception e) {

			Log.e(LOG_TAG, "", e);

		} finally {
			db.close();
			dbHelper.close();
		}	

		// Copying the references is enough: BigDecimal is immutable, and onClick replaces list
		// elements with set(), which leaves this baseline unchanged.
		listPreviousInternalValues = new ArrayList<BigDecimal>();
		for(int i = MIN_HOUR; i <= MAX_HOUR; i++) {
			listPreviousInternalValues.add(listInternalValues.get(i));
		}

		// Start-Stunde
		currentHour = MIN_HOUR;

		// Layout aufbauen
		LinearLayout subarea = (LinearLayout)findViewById(R.id.subarea_chart);
		chart = new TChart(this);
		// Clearing the container first leaves this chart as its only child.
		subarea.removeAllViews();
		subarea.addView(chart);

		// Allgemeine Einstellungen des Charts
		chart.getAspect().setView3D(false);

		// Header anzeigen
		chart.getHeader().setVisible(true);
		chart.setText("");

		// Keine Legende anzeigen
		chart.getLegend().setVisible(false);

		// Kein Zoom
		chart.getZoom().setAllow(false);

		// Pointers are hidden, so only the line through the 24 hourly points is drawn.
		lineSeries = new Line(chart.getChart());
		lineSeries.getLinePen().setWidth(3);
		lineSeries.setColor(new Color(255, 0, 0));
		lineSeries.getPointer().setVisible(false);

		// Liste mit den Werten an den Linien-Chart 
		// uebergeben
		for(int i = 0; i < listInternalValues.size(); i++) {

			lineSeries.add(i, listInternalValues.get(i).doubleValue());
		}

		chart.getPanel().setBevel(null);

		// Design des Charts festlegen
		ThemesList.applyTheme(chart.getChart(), new DiabetesChartTheme(chart.getChart().getChart()));

		// Y-Achse sperren auf festgelegtes Minimum und Maximum
		// und will nur ganze Zahlen
		Axis yAxis = chart.getAxes().getLeft();
		// Automatic scaling is off, so the y axis stays at 0 to 10.1 while values change; the
		// extra 0.1 leaves room above the highest allowed amount.
		yAxis.setAutomatic(false);
		yAxis.setMinimum(MIN_MENGE.doubleValue());
		yAxis.setMaximum(MAX_MENGE.doubleValue() + 0.1);
		yAxis.setIncrement(1.0);

		// X-Achse sperren auf festgelegte Uhrzeit
		Axis xAxis = chart.getAxes().getBottom();
		// The x axis is fixed to hours 0 to 23, one label per hour.
		xAxis.setAutomatic(false);
		xAxis.setMinimum(MIN_HOUR);
		xAxis.setMaximum(MAX_HOUR);
		xAxis.setIncrement(1.0);

		// Kleine Ticks überspringen
		xAxis.setMinorTickCount(0);
	}

	private void toDatabase() {

		boolean needsInsert = false;

		// Bei erster Inbetriebnahme genügen Nullwerte
		if(isFirstUse) {
			// The loop stops at the first nonzero hour, since one is enough to require an insert.
			for(int i = MIN_HOUR; i <= MAX_HOUR && !needsInsert; i++) {

				if(listInternalValues.get(i).compareTo(ZERO) != 0) {
					needsInsert = true;
				}
			}
		} else {

			// Ansonsten wird mit den
			// vorherigen Werten verglichen
			for(int i = MIN_HOUR; i <= MAX_HOUR && !needsInsert; i++) {

				// compareTo rather than equals: equals also compares scale, so 1 and 1.00 would
				// count as a change, while compareTo treats them as equal.
				if(listPreviousInternalValues.get(i).compareTo(listInternalValues.get(i)) != 0) {
					needsInsert = true;
				}
			}
		}

		Log.d(LOG_TAG, String.format("needsInsert: %b", needsInsert));

		// Datenbank insert wenn etwas geändert wurde
		if(needsInsert) {

			// Aktuelle Uhrzeit erzeugen
			Calendar now = Calendar.getInstance();

			// Einheiten der Dosis
			ContentValues cv = new ContentValues();
			// Each save adds a new row with the current time as its start. setupChart loads the
			// row with the highest _id, so the latest save is shown next time.
			cv.put(Basalprofil.DATUM_VON, Util.FORMAT_ISO8601.format(now.getTime()));

			for(int i = MIN_HOUR; i <= MAX_HOUR; i++) {
				// toPlainString avoids exponent notation, so setupChart can parse the stored text
				// back with new BigDecimal.
				cv.put(Basalprofil.getHourColumn(i), listInternalValues.get(i).toPlainString());
			}

			// The write goes through the content resolver, while setupChart reads directly from
			// the database via DatabaseHelper.
			getContentResolver().insert(Basalprofil.CONTENT_URI, cv);
		}
	}

}
