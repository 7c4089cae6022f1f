/*
 * Drives the basal profile screen under Robolectric by clicking its hour and rate buttons, reading
 * the shown time, the shown rate and the chart's first series, then pressing back and querying the
 * profile provider newest first. Each test opens a fresh activity through open() before any other
 * helper, since every helper reads the activity field that open() sets. Together the tests pin
 * down how rates step, where hours and rates stop, and when back stores a new profile row.
 */
package com.tordera.diabetesplus.typ1.activities;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.steema.teechart.TChart;
import com.tordera.diabetesplus.typ1.R;
import com.tordera.diabetesplus.typ1.Util;
import com.tordera.diabetesplus.typ1.provider.Basalprofil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class BasalprofilActivityTest {

	/**
	 * Set by open(); press, shown, chart and back all dereference it, so open() must run first in
	 * every test.
	 */
	private BasalprofilActivity activity;

	private BasalprofilActivity open() {
		activity = Robolectric.buildActivity(BasalprofilActivity.class).setup().get();
		return activity;
	}

	/**
	 * Clicks the view with that id the given number of times; a count of zero clicks nothing.
	 */
	private void press(int button, int times) {
		for (int i = 0; i < times; i++) {
			activity.findViewById(button).performClick();
		}
	}

	private String shown(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private TChart chart() {
		// Assumes the chart is the container's first child, as the screen adds it there.
		return (TChart) ((LinearLayout) activity.findViewById(R.id.subarea_chart)).getChildAt(0);
	}

	private void back() {
		// Calls onKeyDown directly instead of dispatching the key; back is where the screen
		// decides whether to store the edited profile.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private Cursor rows() {
		// Sorting by _id descending puts the most recently inserted profile first, so moveToFirst
		// reads the newest row.
		return RuntimeEnvironment.getApplication().getContentResolver().query(Basalprofil.CONTENT_URI, null, null, null, "_id DESC");
	}

	@Test
	public void stepsThroughTheHoursChangesRatesAndStoresANewProfileOnBack() {
		open();
		assertEquals("12:00 AM", shown(R.id.txt_uhrzeit));
		assertEquals("Einheiten: 0.00", shown(R.id.txt_einheiten));
		// One chart point per hour of the day.
		assertEquals(24, chart().getSeries(0).getCount());
		// The axis top sits just above the 10.00 rate ceiling tested below.
		assertEquals(10.1, chart().getAxes().getLeft().getMaximum(), 1e-9);

		press(R.id.btn_increment_hour, 7);
		assertEquals("7:00 AM", shown(R.id.txt_uhrzeit));
		// Two major steps of 1.00 and three minor steps of 0.05, then one minor step back: 2.00 +
		// 0.15 - 0.05 = 2.10.
		press(R.id.btn_increment_einheit_major, 2);
		press(R.id.btn_increment_einheit_minor, 3);
		press(R.id.btn_decrement_einheit_minor, 1);
		assertEquals("Einheiten: 2.10", shown(R.id.txt_einheiten));
		press(R.id.btn_decrement_einheit_major, 1);
		assertEquals("Einheiten: 1.10", shown(R.id.txt_einheiten));
		// The chart point for hour 7 follows the edit at once.
		assertEquals(1.1, chart().getSeries(0).getYValues().getValue(7), 1e-9);
		press(R.id.btn_decrement_hour, 1);
		// Moving to hour 6 shows that hour's own rate, which was never touched.
		assertEquals("Einheiten: 0.00", shown(R.id.txt_einheiten));

		back();
		Cursor cursor = rows();
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		// Rates are stored as text: the edited hour as "1.10", an untouched hour as "0".
		assertEquals("1.10", cursor.getString(cursor.getColumnIndex(Basalprofil.getHourColumn(7))));
		assertEquals("0", cursor.getString(cursor.getColumnIndex(Basalprofil.getHourColumn(6))));
		cursor.close();
	}

	@Test
	public void ratesStayWithin0And10AndHoursWithin0And23() {
		open();
		// At hour 0 and rate 0.00, both the hour and rate decrements leave the values unchanged.
		press(R.id.btn_decrement_hour, 1);
		assertEquals("12:00 AM", shown(R.id.txt_uhrzeit));
		press(R.id.btn_decrement_einheit_minor, 1);
		press(R.id.btn_decrement_einheit_major, 1);
		assertEquals("Einheiten: 0.00", shown(R.id.txt_einheiten));
		press(R.id.btn_increment_einheit_minor, 1);
		// 0.05 minus 1.00 would be negative, and the rate stays at 0.05 instead of dropping to
		// 0.00, so a major step that would leave the range is dropped whole.
		press(R.id.btn_decrement_einheit_major, 1);
		assertEquals("Einheiten: 0.05", shown(R.id.txt_einheiten));

		// Thirty steps from hour 0 stop at hour 23.
		press(R.id.btn_increment_hour, 30);
		assertEquals("11:00 PM", shown(R.id.txt_uhrzeit));
		// Ten major steps reach 10.00, and the other two change nothing; the minor step above
		// 10.00 is refused as well.
		press(R.id.btn_increment_einheit_major, 12);
		assertEquals("Einheiten: 10.00", shown(R.id.txt_einheiten));
		press(R.id.btn_increment_einheit_minor, 1);
		assertEquals("Einheiten: 10.00", shown(R.id.txt_einheiten));
		press(R.id.btn_decrement_einheit_minor, 1);
		// 9.95 plus 1.00 would pass 10, so the step is dropped and the rate stays 9.95 rather than
		// becoming 10.00.
		press(R.id.btn_increment_einheit_major, 1);
		assertEquals("Einheiten: 9.95", shown(R.id.txt_einheiten));
		assertEquals(9.95, chart().getSeries(0).getYValues().getValue(23), 1e-9);
	}

	@Test
	public void nothingIsStoredWhenNothingChangedAndTheNewestProfileIsLoaded() {
		open();
		// Plus 0.05 and then minus 0.05 ends on the loaded value, and back stores nothing when no
		// hour differs from the loaded profile.
		press(R.id.btn_increment_einheit_minor, 1);
		press(R.id.btn_decrement_einheit_minor, 1);
		back();
		Cursor cursor = rows();
		assertEquals(0, cursor.getCount());
		cursor.close();

		ContentValues older = new ContentValues();
		// Both rows get the same start time; the screen loads the later insert, whose hour 3 is
		// 1.0.
		older.put(Basalprofil.DATUM_VON, Util.FORMAT_ISO8601.format(new Date()));
		older.put(Basalprofil.getHourColumn(3), "0.5");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Basalprofil.CONTENT_URI, older);
		// Copies the older values, then overrides only hour 3.
		ContentValues newer = new ContentValues(older);
		newer.put(Basalprofil.getHourColumn(3), "1.0");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Basalprofil.CONTENT_URI, newer);

		open();
		press(R.id.btn_increment_hour, 3);
		assertEquals("Einheiten: 1.00", shown(R.id.txt_einheiten));
		assertEquals(1.0, chart().getSeries(0).getYValues().getValue(3), 1e-9);
		// 1.0 - 0.05 + 0.05 is 1.00: unchanged
		press(R.id.btn_decrement_einheit_minor, 1);
		press(R.id.btn_increment_einheit_minor, 1);
		back();
		cursor = rows();
		// Still two rows: an edit that ends equal to the loaded rate is not stored.
		assertEquals(2, cursor.getCount());
		cursor.close();
		// The same activity instance is still at hour 3, so one more minor step makes 1.05, and
		// back stores it as a third row.
		press(R.id.btn_increment_einheit_minor, 1);
		back();
		cursor = rows();
		assertEquals(3, cursor.getCount());
		cursor.moveToFirst();
		assertEquals("1.05", cursor.getString(cursor.getColumnIndex(Basalprofil.getHourColumn(3))));
		cursor.close();
	}
}
