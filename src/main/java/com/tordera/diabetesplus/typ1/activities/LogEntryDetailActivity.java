/*
 * Lets the user fill in or edit one diary record, a log entry row, through the app's content
 * provider. The record shows as a list with one row per kind of value that can belong to it.
 * onCreate either takes an existing id from the launching intent or inserts a new row stamped with
 * the current time. It then opens cursorLogEntry, a one-row cursor on the joined list view. Most
 * list items read their state from that shared cursor, while medication items query their own
 * intake rows. Every edit dialog writes straight to the provider and then calls
 * afterLogEntryChanged, which reloads the cursor and redraws the list. Which rows appear is
 * decided once at creation, from preferences, therapy form and data already stored.
 */
package com.tordera.diabetesplus.typ1.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.tordera.diabetesplus.typ1.AlertDialogFactory;
import com.tordera.diabetesplus.typ1.R;
import com.tordera.diabetesplus.typ1.Util;
import com.tordera.diabetesplus.typ1.provider.Blutdruck;
import com.tordera.diabetesplus.typ1.provider.Blutzucker;
import com.tordera.diabetesplus.typ1.provider.DBConst;
import com.tordera.diabetesplus.typ1.provider.Gewicht;
import com.tordera.diabetesplus.typ1.provider.InsulinType;
import com.tordera.diabetesplus.typ1.provider.InsulinWert;
import com.tordera.diabetesplus.typ1.provider.Kennzeichnung;
import com.tordera.diabetesplus.typ1.provider.LogEntry;
import com.tordera.diabetesplus.typ1.provider.Mahlzeit;
import com.tordera.diabetesplus.typ1.provider.Medikament;
import com.tordera.diabetesplus.typ1.provider.MedikamentEinnahme;
import com.tordera.diabetesplus.typ1.provider.Puls;
import com.tordera.diabetesplus.typ1.provider.Pumpenereignis;
import com.tordera.diabetesplus.typ1.provider.Sportart;
import com.tordera.diabetesplus.typ1.provider.Sporteinheit;
import com.tordera.diabetesplus.typ1.provider.ViewLogEntryList;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class LogEntryDetailActivity extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Built from the runtime class's simple name, so every log line from this screen and its inner
	 * item classes carries the same tag.
	 */
	private final String LOG_TAG = getClass().getSimpleName();
	
	/**
	 * NEW means this screen inserted the row itself, so the row must be either kept with save or
	 * deleted with cancel. EDIT means the id arrived in the intent extras and every change is
	 * already stored as it is made.
	 */
	private enum Mode {
		NEW, EDIT
	}
	
	private Mode mode;
	
	/**
	 * Set only in onCreate, from the extras or from the insert URI, and used there to build the
	 * cursor query. All later code reads the id back through getLogEntryId, which takes it from
	 * the cursor.
	 */
	private long logEntryId;
	
	/**
	 * The adapter wraps listMesswertListItems itself, so list positions in click and context-menu
	 * callbacks index the same objects in both.
	 */
	private MesswertAdapter adapter;
	/**
	 * The one row of the list view for this record, kept on its first row. Item init, hasValue and
	 * remove methods read columns from it directly, so it must be requeried after every write
	 * before the list is redrawn.
	 */
	private Cursor cursorLogEntry;
	/**
	 * Filled once by initMesswertItems and not changed afterwards, so the set and order of rows
	 * stay fixed while the screen is open.
	 */
	private List<IMesswertListItem> listMesswertListItems;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        setContentView(R.layout.log_entry_details_activity);
		
		// Extras can be null when the screen is started without any. hasId becomes true only when
		// the id key is present, and that alone picks the mode.
		final Bundle extras = getIntent().getExtras();
		boolean hasId = false;
		if (extras != null) {
			if (extras.containsKey(getString(R.string.extras_key_logentry_id))) {
				hasId = true;
			}
		}
		getSupportActionBar().setTitle(R.string.app_name_actionbar);
		getSupportActionBar().setSubtitle(hasId ? R.string.eintrag_bearbeiten : R.string.eintrag_hinzufuegen);
		listMesswertListItems = new ArrayList<IMesswertListItem>();
		if (hasId) {
			mode = Mode.EDIT;
        	// The id key's value is read as a long, matching the long it is compared with in the
        	// cursor query below.
        	logEntryId = extras.getLong(getString(R.string.extras_key_logentry_id));
		} else {
			mode = Mode.NEW;
			
			// create a new entry and store its id
			final ContentValues cv = new ContentValues();
			// A new record starts with only its date column set, formatted with Util's ISO 8601
			// format. Every measurement is added later through the item dialogs.
			cv.put("datum", Util.FORMAT_ISO8601.format(System.currentTimeMillis()));
			final Uri uri = getContentResolver().insert(LogEntry.CONTENT_URI, cv);
			// The provider returns the new row's URI, and its last path segment is the new id.
			logEntryId = Integer.parseInt(uri.getLastPathSegment());
			// Notifies the list view URI so any list screen observing it shows the new, still
			// empty record at once.
			getContentResolver().notifyChange(ViewLogEntryList.CONTENT_URI, null);	// refresh the parent view also
		}
		
		// Queries the joined view rather than the table. The view supplies derived columns such as
		// tag_plus_uhrzeit, blutzucker_wert or insulin names, which the items read without further
		// queries.
		cursorLogEntry = getContentResolver().query(ViewLogEntryList.CONTENT_URI, null,  String.format("%s = ?", "_id"), new String[] {Long.toString(logEntryId)}, null);
		// Puts the cursor on its only row. Every later getX call on cursorLogEntry assumes this
		// position.
		cursorLogEntry.moveToFirst();
		
				
		// buttons
		final Button btnSichern = (Button) findViewById(R.id.btn_sichern);
		final Button btnAbbrechen = (Button) findViewById(R.id.btn_abbrechen);
		// Save and cancel exist only for a new record, because it must end up either kept or
		// deleted. In edit mode every dialog writes immediately, so the buttons are hidden.
		if (mode == Mode.NEW) {
			btnSichern.setOnClickListener(this);
			btnSichern.setVisibility(View.VISIBLE);
			btnAbbrechen.setOnClickListener(this);
			btnAbbrechen.setVisibility(View.VISIBLE);
		} else {
			btnSichern.setVisibility(View.GONE);
			btnAbbrechen.setVisibility(View.GONE);
		}
		findViewById(R.id.btn_date_time).setOnClickListener(this);
		// Needs the cursor to be positioned already, because the button text comes from the row's
		// date column.
		updateDateButton();
		
		// Runs after the cursor is positioned, because blood pressure, pulse and weight rows are
		// added when the record already has a value for them.
		initMesswertItems();
		
		adapter = new MesswertAdapter(listMesswertListItems);
		getListView().setAdapter(adapter);
		
		// Long-pressing a list row opens the context menu built in onCreateContextMenu, which
		// offers removal of that row's value.
		registerForContextMenu(getListView());
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Only the record cursor is held across the screen's life. Every other cursor in this
		// class is closed in the method that opened it.
		if (cursorLogEntry != null) {
			cursorLogEntry.close();
		}
	}



	/**
	 * called when the user clicks on a list item
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position,
			long id) {
		// Each item opens its own input dialog, so what a click does depends only on the item at
		// that position.
		Log.d(LOG_TAG, String.format("position: %d", position));
		
		final IMesswertListItem item = adapter.getItem(position);
		item.onEditValue();
	}
	
	
	
	/**
	 * The header shows the item's label. The remove menu is inflated only when the item already
	 * has a stored value, so removal is offered only for existing data, and the basal profile row
	 * never gets it.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		
		final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
		final IMesswertListItem item = adapter.getItem(adapterContextMenuInfo.position);
		
		menu.setHeaderTitle(item.getLabel());
		
		if (item.hasValue()) {
			final MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.messwert_list, menu);
		} else {
			Log.d(LOG_TAG, String.format("no menu to show"));
		}
	}
	
	
	
	/**
	 * Only the remove entry is handled. It calls the item's onRemoveValue at the long-pressed
	 * position and returns true to mark the selection consumed. Any other menu id returns false
	 * and falls to default handling.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean retVal = false;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.remove_item:
			Log.d(LOG_TAG, String.format("info.position: %d", info.position));
			// Indexes the same list the adapter shows, so the menu position maps to the right
			// item.
			listMesswertListItems.get(info.position).onRemoveValue();
			retVal = true;
			break;
		}
		return retVal;
	}
	
	
	
	/**
	 * In NEW mode the back key is consumed with a hint, so the new record can only be left through
	 * save or cancel. In EDIT mode, a record holding no value apart from markers is deleted first,
	 * and then default handling closes the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean retVal = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mode == Mode.NEW) {
				// back button: prompt the user to use the buttons
				Toast.makeText(this, R.string.sichern_abbrechen_nutzen, Toast.LENGTH_SHORT).show();
				retVal = true;
			} else {
				// back button: remove empty item
				if (!checkMesswerte()) {
					LogEntry.removeLogEntry(getLogEntryId(), getContentResolver());
				}
			}
		}
		// True means the key was consumed here. Otherwise the framework's default handling runs,
		// which for back closes the activity.
		return retVal ? true : super.onKeyDown(keyCode, event);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Save closes the screen only when at least one item other than markers holds a value.
		// Otherwise an error dialog explains this and the record stays open.
		case R.id.btn_sichern:
			if (checkMesswerte()) {
				finish();
			} else {
				AlertDialogFactory.getInstance().showError(getString(R.string.kein_messwert_vorhanden), this);
			}
			break;
		case R.id.btn_abbrechen:
			// delete the entry
			LogEntry.removeLogEntry(getLogEntryId(), getContentResolver());
			finish();
			break;
		case R.id.btn_date_time:
			showDateTimeDialog();
			break;
		}
	}
	
	
	
	/**
	 * Returns true as soon as any item except the markers item reports hasValue. Markers alone do
	 * not make a record worth keeping, and the basal profile row always reports false. With only a
	 * note stored, the loop returns true at the note item. With only markers set, it returns
	 * false.
	 */
	private boolean checkMesswerte() {
		boolean retVal = false;
		for (IMesswertListItem item : listMesswertListItems) {
			if (!(item instanceof MesswertListItem_Kennzeichnungen)) {
				if (item.hasValue()) {
					retVal = true;
					break;
				}
			}
		}
		return retVal;
	}
	
	
	
	/**
	 * Builds the rows in display order: blood sugar, then bolus, correction and basal insulin or
	 * the basal profile row, then meal, sport, one row per medication, blood pressure, pulse,
	 * weight, note, pump event, and markers last.
	 */
	private void initMesswertItems() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		
		listMesswertListItems.add(new MesswertListItem_Blutzucker());
		
		// TextUtils.isEmpty counts null as empty, so the bolus row appears only when a bolus
		// insulin name is set in the preferences.
		if (!TextUtils.isEmpty(prefs.getString(getString(R.string.prefkey_bolus_insulin), null))) {
			listMesswertListItems.add(new MesswertListItem_InsulinWert(InsulinType.BOLUS));
		}
		
		
		
		// A correction insulin row needs both the setting to manage correction insulin and a
		// configured name.
		if (Util.getInstance().isKorrekturInsulinVerwalten(this)) {
			if (!TextUtils.isEmpty(prefs.getString(getString(R.string.prefkey_korrektur_insulin), null))) {
				listMesswertListItems.add(new MesswertListItem_InsulinWert(InsulinType.KORREKTUR));
			}
		}
		
		// Pen therapy gets a basal insulin row when a basal insulin name is set. Any other therapy
		// form gets the read-only basal profile row instead, and only when a basal profile exists.
		if (Util.getInstance().isTherapieformPen(this)) {
			if (!TextUtils.isEmpty(prefs.getString(getString(R.string.prefkey_basal_insulin), null))) {
				listMesswertListItems.add(new MesswertListItem_InsulinWert(InsulinType.BASAL));
			}
		} else {
			if (Util.getInstance().isBasalprofilAngelegt(this)) {
				listMesswertListItems.add(new MesswertListItem_BasalprofilAktiv());
			}
		}
		
		listMesswertListItems.add(new MesswertListItem_Mahlzeit());
		
		// sport auswahl nur, wenn es angebotene sportarten gibt
		{
			// moveToFirst is false on an empty result, so the sport row appears only when at least
			// one sport type is active. The sport dialog later lists exactly these active types.
			final Cursor c = getContentResolver().query(Sportart.CONTENT_URI, null, String.format("%s = ?", "active"), new String[] {Integer.toString(1)}, null);
			if (c.moveToFirst()) {
				listMesswertListItems.add(new MesswertListItem_Sport());
			}
			c.close();
		}
		
		{
			// Only medications that are active and not deleted get a row. Ordering by name fixes
			// the order of the medication rows.
			final String selection = String.format("%s = ? AND %s = ?", "active", "deleted");
			final String[] selectionArgs = new String[] {Integer.toString(1), Integer.toString(0)};
			final Cursor cursorMedikamente = getContentResolver().query(Medikament.CONTENT_URI, null, selection, selectionArgs, "name");
			
			while (cursorMedikamente.moveToNext()) {
				final int idxId = cursorMedikamente.getColumnIndex("_id");
				final int idxName = cursorMedikamente.getColumnIndex("name");
				final int idxEinheit = cursorMedikamente.getColumnIndex("einheit_einnahme");
				
				// Each medication row keeps its id, name and intake unit. Its values live in
				// separate intake rows keyed by record and medication.
				listMesswertListItems.add(new MesswertListItem_OAD(cursorMedikamente.getLong(idxId), cursorMedikamente.getString(idxName), cursorMedikamente.getString(idxEinheit)));
			}
			
			cursorMedikamente.close();
		}
		
		
		{
			final int idxFkBlutdruck = cursorLogEntry.getColumnIndex("fk_blutdruck");
			// The row appears when the record already links a blood pressure value, even if the
			// setting is off, so stored data stays visible and removable. Otherwise the preference
			// decides. Pulse and weight below follow the same rule.
			boolean hasBlutdruck = !cursorLogEntry.isNull(idxFkBlutdruck);
			if (hasBlutdruck ||
				prefs.getBoolean(getString(R.string.prefkey_blutdruck_verwalten), false)) {
				listMesswertListItems.add(new MesswertListItem_Blutdruck());
			}
		}
		
		{
			final int idxFkPuls = cursorLogEntry.getColumnIndex("fk_puls");
			boolean hasPuls = !cursorLogEntry.isNull(idxFkPuls);
			if (hasPuls ||
				prefs.getBoolean(getString(R.string.prefkey_puls_verwalten), false)) {
				listMesswertListItems.add(new MesswertListItem_Puls());
			}
		}
		
		{
			final int idxFkGewicht = cursorLogEntry.getColumnIndex("fk_gewicht");
			boolean hasGewicht = !cursorLogEntry.isNull(idxFkGewicht);
			if (hasGewicht ||
				prefs.getBoolean(getString(R.string.prefkey_gewicht_verwalten), false)) {
				listMesswertListItems.add(new MesswertListItem_Gewicht());
			}
		}
		
		// The note row is always present because the note is stored in the record row itself.
		listMesswertListItems.add(new MesswertListItem_Notiz());
		
		// Pump events are offered only for pump therapy.
		if (Util.getInstance().isTherapieformPumpe(this)) {
			listMesswertListItems.add(new MesswertListItem_Pumpenereignis());
		}
		// Markers come last. checkMesswerte skips this item by its type, not by its position.
		listMesswertListItems.add(new MesswertListItem_Kennzeichnungen());
		
	}
	
	
	
	/**
	 * Called after every write by an item. Notifying the view URI refreshes other screens showing
	 * the list. requery reloads the record, and moveToFirst puts the cursor back on its row so the
	 * getters read it. notifyDataSetChanged then makes the adapter call init on every visible
	 * item, which reads the new values. If the adapter were refreshed before the requery, rows
	 * would still show the old data.
	 */
	private void afterLogEntryChanged() {
		// reload data
		getContentResolver().notifyChange(ViewLogEntryList.CONTENT_URI, null);	// refresh the parent view also
		cursorLogEntry.requery();
		cursorLogEntry.moveToFirst();
		adapter.notifyDataSetChanged();
	}
	
	
	
	private void updateDateButton() {
		try {
			// Reads the view's tag_plus_uhrzeit column, parses it with the ISO 8601 format and
			// shows it with the user's date-time formatter. On a parse error the error is logged
			// and the button keeps its previous text.
			final Date date = Util.FORMAT_ISO8601.parse(cursorLogEntry.getString(cursorLogEntry.getColumnIndex("tag_plus_uhrzeit")));
			final Button btn = (Button) findViewById(R.id.btn_date_time);
			btn.setText(String.format("Datum: %s", Util.getInstance().getFormatterDateTime(this).format(date)));
		} catch (ParseException e) {
			Log.e(LOG_TAG, "", e);
		}
	}
	
	
	
	/**
	 * The dialog is not cancelable, so only OK or Cancel closes it. The pickers start at the
	 * record's stored date and time. If the column is missing or cannot be parsed, cal stays null
	 * and the pickers keep their own defaults.
	 */
	private void showDateTimeDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(LogEntryDetailActivity.this);
		builder.setTitle(getString(R.string.datum));
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.ic_menu_month);
		
		final View view = getLayoutInflater().inflate(R.layout.date_time_picker, null);
		builder.setView(view);
		
		Calendar cal = null;
		if (cursorLogEntry != null) {
			// getColumnIndex returns -1 for a column the cursor lacks, so the preset is skipped
			// instead of reading a bad index.
			if (cursorLogEntry.getColumnIndex("tag_plus_uhrzeit") != -1) {
				// use the date/time of the entry as default
				try {
					final Date date = Util.FORMAT_ISO8601.parse(cursorLogEntry.getString(cursorLogEntry.getColumnIndex("tag_plus_uhrzeit")));
					cal = Calendar.getInstance();
					cal.setTime(date);
				} catch (ParseException e) {
					Log.e(LOG_TAG, "", e);
				}
			}
		}
		
		final TimePicker timePicker = (TimePicker) view.findViewById(R.id.time_picker);
		// Shows the time picker in 24-hour form, so hours run from 0 to 23 and match
		// Calendar.HOUR_OF_DAY below.
		timePicker.setIs24HourView(true);
		
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		Util.getInstance().disableCalendarViewShown(datePicker);
		
		if (cal != null) {
			// preset the pickers with the date/time of the entry
			datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), null);
			timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));
		}
		
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// clear() zeroes every field, seconds and milliseconds included, so the stored
				// time is a whole minute. Picking 14:07 stores 14:07:00.000 on the chosen day.
				final Calendar cal = Calendar.getInstance();
				cal.clear();
				cal.set(Calendar.YEAR, datePicker.getYear());
				cal.set(Calendar.MONTH, datePicker.getMonth());
				cal.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
				cal.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				cal.set(Calendar.MINUTE, timePicker.getCurrentMinute());
				
				final ContentValues cv = new ContentValues();
				cv.put("datum", Util.FORMAT_ISO8601.format(cal.getTime()));
				// Writes the new time to the table's datum column. The view's tag_plus_uhrzeit is
				// then read back after the requery below.
				getContentResolver().update(LogEntry.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
				
				// reload the entry, the list items stay as they are
				getContentResolver().notifyChange(ViewLogEntryList.CONTENT_URI, null);
				cursorLogEntry.requery();
				cursorLogEntry.moveToFirst();
				updateDateButton();
			}
		});
		// A null listener makes Cancel just dismiss the dialog, leaving the stored date unchanged.
		builder.setNegativeButton(android.R.string.cancel, null);
		final AlertDialog alert = builder.create();
		alert.setInverseBackgroundForced(true);
		alert.show();
	}
	
	
	
	/**
	 * Takes the id from the cursor's _id column rather than the logEntryId field, so the cursor
	 * must be on its row whenever an item writes.
	 */
	private long getLogEntryId() {
		return cursorLogEntry.getLong(cursorLogEntry.getColumnIndex("_id"));
	}
	
	
	
	/**
	 * Checks a numeric dialog field on every edit. The text must parse as a number strictly
	 * between lowerLimit and upperLimit, or OK is disabled and the field shows the range error.
	 * With limits 0 and 1000, empty text, "0" and "1000" are rejected and "999.5" is accepted.
	 */
	private class CustomTextChangedListener implements TextWatcher {
		private final AlertDialog dialog;
		private final EditText editText;
		private final int lowerLimit;
		private final int upperLimit;
		
		
		public CustomTextChangedListener(AlertDialog dialog, EditText editText, int lowerLimit, int upperLimit) {
			super();
			this.dialog = dialog;
			this.editText = editText;
			this.lowerLimit = lowerLimit;
			this.upperLimit = upperLimit;
		}



		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable editable) {
			// Starts as false, so empty text and any exception while parsing, which is caught and
			// logged, both leave the input invalid.
			boolean isValid = false;
			
			try {
				final String s = editable.toString();
				if (!TextUtils.isEmpty(s)) {
					final Number wert = Util.FORMAT_DECIMAL_HELPER.parse(editable.toString());
					// Both comparisons are strict, so the limits themselves are rejected. This is
					// why every dialog passes 0 as the lower bound: it forbids zero and negatives.
					if (wert.doubleValue() > lowerLimit &&
						wert.doubleValue() < upperLimit) {
						isValid = true;
					}
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "", e);
			}
			// Needs the dialog to be shown already, because AlertDialog creates its buttons only
			// in show. Every dialog therefore attaches this listener before show and disables OK
			// right after show.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(isValid);
			editText.setError(isValid ? null : getString(R.string.wertebereich_ungueltig));
		}
	}
    
	
	
    /**
     * Draws each row with a view holder and hands the filling to the item's init. A recycled row
     * is reset first: the markers group is hidden and the label shown. Only the markers item
     * switches these, so without the reset a reused row could keep its icons and hide its label.
     */
    private class MesswertAdapter extends ArrayAdapter<IMesswertListItem> {
    	

		public MesswertAdapter(List<IMesswertListItem> objects) {
			// The layout id satisfies the ArrayAdapter constructor. Rows are inflated in getView,
			// not by the base class.
			super(LogEntryDetailActivity.this, R.layout.messwert_listitem, objects);
		}



		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			
			if (convertView == null) {
				// Inflating with the parent but without attaching gives the row the list's layout
				// params, and the list adds the row itself.
				convertView = getLayoutInflater().inflate(R.layout.messwert_listitem, parent, false);
				
				viewHolder = new ViewHolder();
				viewHolder.viewLabel = (TextView) convertView.findViewById(R.id.txt_label);
				viewHolder.viewImage = (ImageView) convertView.findViewById(R.id.img);
				
				viewHolder.viewKennzeichnungen = (ViewGroup) convertView.findViewById(R.id.kennzeichnungen);
				viewHolder.imgKennzeichnung0 = (ImageView) convertView.findViewById(R.id.kennzeichnung0);
				viewHolder.imgKennzeichnung1 = (ImageView) convertView.findViewById(R.id.kennzeichnung1);
				viewHolder.imgKennzeichnung2 = (ImageView) convertView.findViewById(R.id.kennzeichnung2);
				viewHolder.imgKennzeichnung3 = (ImageView) convertView.findViewById(R.id.kennzeichnung3);
				viewHolder.imgKennzeichnung4 = (ImageView) convertView.findViewById(R.id.kennzeichnung4);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.viewKennzeichnungen.setVisibility(View.GONE);
			viewHolder.viewLabel.setVisibility(View.VISIBLE);
			
			// The item at this position fills icon and text. Items hold no view state, so the same
			// item can fill any recycled row.
			getItem(position).init(viewHolder);
			return convertView;
		}
		
		
		
    }
    
    
    
    /**
     * Caches the child views of one list row in the row's tag, so findViewById runs only when a
     * row is first inflated.
     */
    class ViewHolder {
    	private TextView viewLabel;
    	private ImageView viewImage;
    	
    	// used for the kennzeichnungen
    	private ViewGroup viewKennzeichnungen;
    	/**
    	 * Five marker slots, matching the five markers at most that the markers dialog lets the
    	 * user select.
    	 */
    	private ImageView imgKennzeichnung0;
    	private ImageView imgKennzeichnung1;
    	private ImageView imgKennzeichnung2;
    	private ImageView imgKennzeichnung3;
    	private ImageView imgKennzeichnung4;
    }
    
    
    
    /**
     * The contract every list row follows. onEditValue opens an input dialog, onRemoveValue
     * deletes the stored value and calls afterLogEntryChanged, init fills a row view, hasValue
     * controls the context menu and checkMesswerte, and getLabel supplies the menu header and the
     * "add" text.
     */
    interface IMesswertListItem {
    	/**
    	 * called when the user clicks on a list item
    	 */
    	void onEditValue();
    	
    	void onRemoveValue();
    	
    	void init(ViewHolder viewHolder);
    	
    	boolean hasValue();
    	
    	String getLabel();
    }
    
    
    
	/**
	 * Oral Anti Diabetika
	 */
	class MesswertListItem_OAD implements IMesswertListItem {
		
		/**
		 * Unlike the other items, a medication's value is not in the record row. It sits in intake
		 * rows found by the pair (fk_log_entry, fk_medikament), so each method queries the
		 * provider instead of reading cursorLogEntry.
		 */
		private final long medikamentId;
		private final String name;
		private final String einheitEinnahme;
		
		
		public MesswertListItem_OAD(long medikamentId, String name, String einheitEinnahme) {
			super();
			this.medikamentId = medikamentId;
			this.name = name;
			this.einheitEinnahme = einheitEinnahme;
		}



		@Override
		public void onEditValue() {
			// When an intake exists, its amount is fetched with a separate query and the dialog
			// opens with it filled in. Otherwise the field starts empty.
			if (hasValue()) {
				// edit the value
				
				Cursor cursor = getContentResolver().query(MedikamentEinnahme.CONTENT_URI, null, String.format("%s = ? AND %s = ?", "fk_log_entry", "fk_medikament"), new String[] {Long.toString(getLogEntryId()), Long.toString(medikamentId)}, null);
				cursor.moveToFirst();
				int idxMenge = cursor.getColumnIndex("menge");
				float menge = cursor.getFloat(idxMenge);
				cursor.close();
				
				showDialog(name, medikamentId, menge);
				
			} else {
				// create the value
				showDialog(name, medikamentId, null);
			}
		}
		
		
		
		@Override
		public void onRemoveValue() {
			// Deletes every intake row for this record and medication, then refreshes the list so
			// the row returns to its "add" text.
			getContentResolver().delete(MedikamentEinnahme.CONTENT_URI, String.format("%s = ? AND %s = ?", "fk_log_entry", "fk_medikament"), new String[] {Long.toString(getLogEntryId()), Long.toString(medikamentId)});
			afterLogEntryChanged();
		}


		
		@Override
		public void init(ViewHolder viewHolder) {
			viewHolder.viewImage.setImageResource(R.drawable.pill);
			
			// Runs this query and, through hasValue, a second one for each row that is drawn. The
			// amount is read only when hasValue found a row.
			final Cursor cursor = getContentResolver().query(MedikamentEinnahme.CONTENT_URI, null, String.format("%s = ? AND %s = ?", "fk_log_entry", "fk_medikament"), new String[] {Long.toString(getLogEntryId()), Long.toString(medikamentId)}, null);
			cursor.moveToFirst();
			if (!hasValue()){
				viewHolder.viewLabel.setText(String.format(getString(R.string.hinzufuegen), getLabel()));
			} else {
				final int idxMenge = cursor.getColumnIndex("menge");
				float menge = cursor.getFloat(idxMenge);
				// Shows the medication name, the amount formatted by Util's intake format and the
				// medication's intake unit.
				viewHolder.viewLabel.setText(String.format("%s: %s %s", getLabel(), Util.FORMAT_MEDIKAMENT_EINNAHME_MENGE.format(menge), einheitEinnahme));
			}
			cursor.close();
		}

		
		
		@Override
		public boolean hasValue() {
			boolean res = false;
			final Cursor cursor = getContentResolver().query(MedikamentEinnahme.CONTENT_URI, null, String.format("%s = ? AND %s = ?", "fk_log_entry", "fk_medikament"), new String[] {Long.toString(getLogEntryId()), Long.toString(medikamentId)}, null);
			res = cursor.moveToFirst();
			cursor.close();
			return res;
		}
		
		
		
		@Override
		public String getLabel() {
			return name;
		}
		
		
		
		/**
		 * Opens the amount dialog. A null amount leaves the field empty. OK is enabled only while
		 * the field holds a number between 0 and 1000, both excluded, even when an amount is
		 * filled in, because OK is disabled right after show.
		 */
		private void showDialog(String name, final long medikamentId, Float menge) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(LogEntryDetailActivity.this);
			
			builder.setTitle(name);
			builder.setIcon(R.drawable.pill);
			
			final View view = getLayoutInflater().inflate(R.layout.medikament_mengenangabe, null);
			builder.setView(view);
			
			final EditText editText = (EditText) view.findViewById(R.id.txt_menge);
			editText.setText(menge == null ? null : Float.toString(menge));
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// A ParseException is logged and nothing is written. The dialog still
						// closes, as the positive button always dismisses.
						final Number menge = Util.FORMAT_DECIMAL_HELPER.parse(editText.getText().toString());
						
						// check if already existing
						final Cursor cursorPersistentMedikamentEinnahme = getContentResolver().query(MedikamentEinnahme.CONTENT_URI, null, String.format("%s = ? AND %s = ?", "fk_medikament", "fk_log_entry"), new String[] {Long.toString(medikamentId), Long.toString(getLogEntryId())}, null);
						if (cursorPersistentMedikamentEinnahme.moveToFirst()) {
							// update the existing value
							final int idxId = cursorPersistentMedikamentEinnahme.getColumnIndex("_id");
							final long id =  cursorPersistentMedikamentEinnahme.getLong(idxId);
							final ContentValues cv = new ContentValues();
							cv.put("menge", menge.floatValue());
							getContentResolver().update(MedikamentEinnahme.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Long.toString(id)});
							
						} else {
							// create a new entry
							final ContentValues cv = new ContentValues();
							cv.put("fk_log_entry", getLogEntryId());
							cv.put("fk_medikament", medikamentId);
							cv.put("menge", menge.floatValue());
							getContentResolver().insert(MedikamentEinnahme.CONTENT_URI, cv);
						}
						cursorPersistentMedikamentEinnahme.close();
						
						afterLogEntryChanged();
					} catch (ParseException e) {
						Log.e(LOG_TAG, "", e);
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			final AlertDialog alert = builder.create();
			// Opens the soft keyboard with the dialog, so the amount can be typed at once.
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alert.setInverseBackgroundForced(true);
			editText.addTextChangedListener(new CustomTextChangedListener(alert, editText, 0, 1000));
			alert.show();
			// Called after show because the button does not exist before then. It overrides the
			// state the listener set while the text was being filled in.
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		}
	}
	
	
	
	class MesswertListItem_Blutdruck implements IMesswertListItem {
		@Override
		public void onEditValue() {
			if (hasValue()) {
				Log.d(LOG_TAG, String.format("has value"));
				showDialog(null, null);
			} else {
				Log.d(LOG_TAG, String.format("has NO value"));
				showDialog(null, null);
			}
		}
		
		

		@Override
		public void onRemoveValue() {
			final int idxFkBlutdruck = cursorLogEntry.getColumnIndex("fk_blutdruck");
			long fkBlutdruck = cursorLogEntry.getLong(idxFkBlutdruck);
			
			ContentValues cv = new ContentValues();
			cv.putNull("fk_blutdruck");
			
			getContentResolver().update(LogEntry.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
			getContentResolver().delete(Blutdruck.CONTENT_URI, String.format("%s = ?", "_id"), new String[] {Long.toString(fkBlutdruck)});
			
			afterLogEntryChanged();
		}



		@Override
		public void init(ViewHolder viewHolder) {
			viewHolder.viewImage.setImageResource(R.drawable.blood_pressure);
			
			// The linked id decides between the "add" text and a reading. The reading itself comes
			// from the view's systolic and diastolic columns and is formatted by Util.
			final int idxFkBlutdruck = cursorLogEntry.getColumnIndex("fk_blutdruck");
			
			if (cursorLogEntry.isNull(idxFkBlutdruck)) {
				viewHolder.viewLabel.setText(String.format(getString(R.string.hinzufuegen), getLabel()));
			} else {
				final int idxSystolisch = cursorLogEntry.getColumnIndex("blutdruck_systolisch");
				int systolisch = cursorLogEntry.getInt(idxSystolisch);
				final int idxDiastolisch = cursorLogEntry.getColumnIndex("blutdruck_diastolisch");
				int diastolisch = cursorLogEntry.getInt(idxDiastolisch);
				
				viewHolder.viewLabel.setText(String.format("%s: %s", getLabel(), Util.getInstance().formatBlutdruck(systolisch, diastolisch, LogEntryDetailActivity.this)));
			}
		}

		

		@Override
		public boolean hasValue() {
			final int idxFkBlutdruck = cursorLogEntry.getColumnIndex("fk_blutdruck");
			return !cursorLogEntry.isNull(idxFkBlutdruck);
		}



		@Override
		public String getLabel() {
			return getString(R.string.blutdruck);
		}
		
		
		
		/**
		 * Opens the blood pressure dialog. No range listener is attached, so OK is always enabled.
		 * The dialog is not cancelable, so only OK or Cancel closes it.
		 */
		private void showDialog(Integer systolisch, Integer diastolisch) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(LogEntryDetailActivity.this);
			
			builder.setTitle(String.format("%s (%s)", getString(R.string.blutdruck), getString(R.string.mm_hg)));
			builder.setCancelable(false);
			builder.setIcon(R.drawable.blood_pressure);
			
			final View view = getLayoutInflater().inflate(R.layout.blutdruck_eingabe, null);
			builder.setView(view);
			
			final EditText editTextSystolisch = (EditText) view.findViewById(R.id.txt_systolisch);
			editTextSystolisch.setText(systolisch == null ? null : Integer.toString(systolisch));
			
			final EditText editTextDiastolisch = (EditText) view.findViewById(R.id.txt_diastolisch);
			editTextDiastolisch.setText(diastolisch == null ? null : Integer.toString(diastolisch));
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// intValue truncates, so "120.7" is stored as 120. If either field fails
						// to parse, the error is logged and nothing is written.
						final Number systolisch = Util.FORMAT_DECIMAL_HELPER.parse(editTextSystolisch.getText().toString());
						final Number diastolisch = Util.FORMAT_DECIMAL_HELPER.parse(editTextDiastolisch.getText().toString());
						final int idxFkBlutdruck = cursorLogEntry.getColumnIndex("fk_blutdruck");

						final ContentValues cv = new ContentValues();
						cv.put("systolisch", systolisch.intValue());
						cv.put("diastolisch", diastolisch.intValue());
						// Without a linked row, a new blood pressure row is inserted and its id
						// from the returned URI is stored in the record's fk_blutdruck. Otherwise
						// the linked row is updated in place.
						if (cursorLogEntry.isNull(idxFkBlutdruck)) {
							final Uri uri = getContentResolver().insert(Blutdruck.CONTENT_URI, cv);
							
							final ContentValues cvLogEntry = new ContentValues();
							cvLogEntry.put("fk_blutdruck", Integer.parseInt(uri.getLastPathSegment()));
							getContentResolver().update(LogEntry.CONTENT_URI, cvLogEntry, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
						} else {
							getContentResolver().update(Blutdruck.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Integer.toString(cursorLogEntry.getInt(idxFkBlutdruck))});
						}
						
						afterLogEntryChanged();
					} catch (ParseException e) {
						Log.e(LOG_TAG, "", e);
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			final AlertDialog alert = builder.create();
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alert.setInverseBackgroundForced(true);
			alert.show();
		}
	}
	
	
	
	class MesswertListItem_Blutzucker implements IMesswertListItem {
		@Override
		public void onEditValue() {
			if (hasValue()) {
				Log.d(LOG_TAG, String.format("has value"));
				showDialog(null);
			} else {
				Log.d(LOG_TAG, String.format("has NO value"));
				showDialog(null);
			}
		}
		
		

		@Override
		public void onRemoveValue() {
			final int idxBlutzucker = cursorLogEntry.getColumnIndex("fk_blutzucker");
			long fkBlutzucker = cursorLogEntry.getLong(idxBlutzucker);
			
			// remove the foreign key and the blutzucker row from the database
			ContentValues cv = new ContentValues();
			cv.putNull("fk_blutzucker");
			
			getContentResolver().update(LogEntry.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
			getContentResolver().delete(Blutzucker.CONTENT_URI, String.format("%s = ?", "_id"), new String[] {Long.toString(fkBlutzucker)});
			
			afterLogEntryChanged();
		}



		@Override
		public void init(ViewHolder viewHolder) {
			viewHolder.viewImage.setImageResource(R.drawable.blooddrop);
			
			// Shows the value in the unit stored with it, blutzucker_einheit, not the current
			// preference, so older readings keep their recorded unit. The "add" text depends on
			// the value column, while hasValue checks the link column.
			final int idxBlutzucker = cursorLogEntry.getColumnIndex("blutzucker_wert");
			float blutzucker = cursorLogEntry.getFloat(idxBlutzucker);
			
			// get the unit (datarow value)
			final int idxBlutzuckerEinheit = cursorLogEntry.getColumnIndex("blutzucker_einheit");
			int blutzuckerEinheitDatensatz = cursorLogEntry.getInt(idxBlutzuckerEinheit);
						
			if (cursorLogEntry.isNull(idxBlutzucker)) {
				viewHolder.viewLabel.setText(String.format(getString(R.string.hinzufuegen), getLabel()));
			} else {
				viewHolder.viewLabel.setText(String.format("%s: %s", getLabel(), Util.getInstance().formatBlutzucker(LogEntryDetailActivity.this, blutzucker, blutzuckerEinheitDatensatz)));
			}
		}

		

		@Override
		public boolean hasValue() {
			final int idxFkBlutzucker = cursorLogEntry.getColumnIndex("fk_blutzucker");
			return !cursorLogEntry.isNull(idxFkBlutzucker);
		}



		@Override
		public String getLabel() {
			return getString(R.string.blutzucker);
		}
		
		
		
		/**
		 * The unit preference is read once when the dialog is built. On OK it is stored with the
		 * value as an integer in "einheit", so each reading records the unit it was typed in.
		 */
		private void showDialog(Float wert) {
			final String prefBlutzuckerEinheit = PreferenceManager.getDefaultSharedPreferences(LogEntryDetailActivity.this).getString(getString(R.string.prefkey_blutzucker_einheit), null);
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(LogEntryDetailActivity.this);
			
			// unit display according to user preference
			builder.setTitle(String.format("%s (%s)", getString(R.string.blutzucker), Util.getInstance().getBlutzuckerKuerzelByUserPref(LogEntryDetailActivity.this)));
			builder.setIcon(R.drawable.blooddrop);
			
			final View view = getLayoutInflater().inflate(R.layout.blutzucker_werteingabe, null);
			builder.setView(view);
			
			final EditText editText = (EditText) view.findViewById(R.id.txt_wert);
			editText.setText(wert == null ? null : Float.toString(wert));
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						final Number wert = Util.FORMAT_DECIMAL_HELPER.parse(editText.getText().toString());
						final int idxFkBlutzucker = cursorLogEntry.getColumnIndex("fk_blutzucker");

						final ContentValues cv = new ContentValues();
						// The value is stored as a float, with the unit parsed from the preference
						// string.
						cv.put("wert", wert.floatValue());
						cv.put("einheit", Integer.parseInt(prefBlutzuckerEinheit));
						// Without a link, a new reading is inserted and linked to the record. With
						// a link, the existing reading is updated, value and unit both.
						if (cursorLogEntry.isNull(idxFkBlutzucker)) {
							final Uri uri = getContentResolver().insert(Blutzucker.CONTENT_URI, cv);
							
							final ContentValues cvLogEntry = new ContentValues();
							cvLogEntry.put("fk_blutzucker", Integer.parseInt(uri.getLastPathSegment()));
							getContentResolver().update(LogEntry.CONTENT_URI, cvLogEntry, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
						} else {
							// update the entry
							getContentResolver().update(Blutzucker.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Integer.toString(cursorLogEntry.getInt(idxFkBlutzucker))});
						}
						
						afterLogEntryChanged();
					} catch (ParseException e) {
						Log.e(LOG_TAG, "", e);
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			final AlertDialog alert = builder.create();
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alert.setInverseBackgroundForced(true);
			// The upper limit depends on the unit. In the mg/dl unit it is 1000, so 120 is
			// accepted. In any other unit it is 60, so 65 is rejected there.
			if (Util.getInstance().getBlutzuckerEinheitByUserPref(LogEntryDetailActivity.this) == DBConst.getMgDlEinheit(LogEntryDetailActivity.this)) {
				editText.addTextChangedListener(new CustomTextChangedListener(alert, editText, 0, 1000));
			} else {
				editText.addTextChangedListener(new CustomTextChangedListener(alert, editText, 0, 60));
			}
			alert.show();
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		}
	}
	
	
	
	/**
	 * One instance exists per insulin type. LogEntry and ViewLogEntryList map the type to its
	 * link, amount and name columns, so the three insulin rows share this code.
	 */
	class MesswertListItem_InsulinWert implements IMesswertListItem {
		private final InsulinType insulinType;
		
		public MesswertListItem_InsulinWert(InsulinType insulinType) {
			super();
			this.insulinType = insulinType;
		}



		@Override
		public void onEditValue() {
			if (hasValue()) {
				Log.d(LOG_TAG, String.format("has value"));
				showDialog(insulinType);
			} else {
				Log.d(LOG_TAG, String.format("has NO value"));
				showDialog(insulinType);
			}
		}



		@Override
		public void onRemoveValue() {
			// The linked id is read through the view's column name, while the link is cleared
			// through the table's column name for the same type.
			final int idxFkInsulinWert = cursorLogEntry.getColumnIndex(ViewLogEntryList.getFkInsulinWert(insulinType));
			int fkInsulinWert = cursorLogEntry.getInt(idxFkInsulinWert);
			
			ContentValues cv = new ContentValues();
			cv.putNull(LogEntry.getFkInsulinWert(insulinType));
	
			getContentResolver().update(LogEntry.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
			getContentResolver().delete(InsulinWert.CONTENT_URI, String.format("%s = ?", "_id"), new String[] {Long.toString(fkInsulinWert)});
			
			afterLogEntryChanged();
		}



		@Override
		public void init(ViewHolder viewHolder) {
			viewHolder.viewImage.setImageResource(R.drawable.injection);
			
			// A linked value shows its amount, formatted by Util, followed by the insulin name
			// stored with that value.
			final int idxFkInsulinWert = cursorLogEntry.getColumnIndex(ViewLogEntryList.getFkInsulinWert(insulinType));
			if (cursorLogEntry.isNull(idxFkInsulinWert)) {
				viewHolder.viewLabel.setText(String.format(getString(R.string.hinzufuegen), getLabel()));
			} else {
				// insulin wert vorhanden
				final int idxMenge = cursorLogEntry.getColumnIndex(ViewLogEntryList.getInsulinMenge(insulinType));
				float menge = cursorLogEntry.getFloat(idxMenge);
				final int idxName = cursorLogEntry.getColumnIndex(ViewLogEntryList.getInsulinName(insulinType));
				final String name = cursorLogEntry.getString(idxName);
				viewHolder.viewLabel.setText(String.format("%s: %s %s", getLabel(), Util.getInstance().formatInsulinMenge(menge), name));
			}
		}

		

		@Override
		public boolean hasValue() {
			final int idxFkInsulinWert = cursorLogEntry.getColumnIndex(ViewLogEntryList.getFkInsulinWert(insulinType));
			return !cursorLogEntry.isNull(idxFkInsulinWert);
		}



		/**
		 * Bolus takes its label from Util. Basal and correction use fixed strings.
		 */
		@Override
		public String getLabel() {
			String string = null;
			switch (insulinType) {
			case BASAL:
				string = getString(R.string.basal_insulin);
				break;
			case BOLUS:
				string =  Util.getInstance().getBolusinsulinString(LogEntryDetailActivity.this);
				break;
			case KORREKTUR:
				string = getString(R.string.korrektur_insulin);
				break;
			}
			return string;
		}
		
		
		
		/**
		 * The insulin name for the type comes from the preferences. It titles the dialog and is
		 * saved in the value row's name column, so a stored value keeps the name it was saved
		 * under. The field always starts empty.
		 */
		private void showDialog(final InsulinType insulinType) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LogEntryDetailActivity.this);
			
			final String name;
			switch (insulinType) {
			case BASAL:
				name = prefs.getString(getString(R.string.prefkey_basal_insulin), null);
				break;
			case BOLUS:
				name = prefs.getString(getString(R.string.prefkey_bolus_insulin), null);
				break;
			case KORREKTUR:
				name = prefs.getString(getString(R.string.prefkey_korrektur_insulin), null);
				break;
			default:
				name = null;
				break;
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(LogEntryDetailActivity.this);
			
			builder.setTitle(name);
			builder.setIcon(R.drawable.injection);
			
			final View view = getLayoutInflater().inflate(R.layout.insulinwert_eingabe, null);
			builder.setView(view);
			
			final EditText editTextInsulinWert = (EditText) view.findViewById(R.id.txt_insulinwert);
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						final Number insulinWert = Util.FORMAT_DECIMAL_HELPER.parse(editTextInsulinWert.getText().toString());
						final int idxFkInsulinWert = cursorLogEntry.getColumnIndex(LogEntry.getFkInsulinWert(insulinType));

						final ContentValues cv = new ContentValues();
						// Name and amount are written together, both on insert and on update.
						cv.put("name", name);
						cv.put("menge", insulinWert.floatValue());
						if (cursorLogEntry.isNull(idxFkInsulinWert)) {
							final Uri uri = getContentResolver().insert(InsulinWert.CONTENT_URI, cv);
							
							final ContentValues cvLogEntry = new ContentValues();
							cvLogEntry.put(LogEntry.getFkInsulinWert(insulinType), Integer.parseInt(uri.getLastPathSegment()));
							getContentResolver().update(LogEntry.CONTENT_URI, cvLogEntry, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
						} else {
							// update the entry
							getContentResolver().update(InsulinWert.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Integer.toString(cursorLogEntry.getInt(idxFkInsulinWert))});
						}
						
						afterLogEntryChanged();
					} catch (ParseException e) {
						Log.e(LOG_TAG, "", e);
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			final AlertDialog alert = builder.create();
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alert.setInverseBackgroundForced(true);
			// Insulin amounts are accepted strictly between 0 and 100 units.
			editTextInsulinWert.addTextChangedListener(new CustomTextChangedListener(alert, editTextInsulinWert, 0, 100));
			alert.show();
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		}
	}
	
	
	
	class MesswertListItem_Mahlzeit implements IMesswertListItem {
		@Override
		public void onEditValue() {
			if (hasValue()) {
				Log.d(LOG_TAG, String.format("has value"));
				showDialog();
			} else {
				Log.d(LOG_TAG, String.format("has NO value"));
				showDialog();
			}
		}
		
		

		@Override
		public void onRemoveValue() {
			final int idxFkMahlzeit = cursorLogEntry.getColumnIndex("fk_mahlzeit");
			long fkMahlzeit = cursorLogEntry.getLong(idxFkMahlzeit);
			
			// remove the foreign key of the log entry
			ContentValues cv = new ContentValues();
			cv.putNull("fk_mahlzeit");
			
			getContentResolver().update(LogEntry.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
			getContentResolver().delete(Mahlzeit.CONTENT_URI, String.format("%s = ?", "_id"), new String[] {Long.toString(fkMahlzeit)});
			
			afterLogEntryChanged();
		}



		@Override
		public void init(ViewHolder viewHolder) {
			viewHolder.viewImage.setImageResource(R.drawable.burger);
			
			// Shows the meal value in the unit stored with it. The true argument goes to
			// Util.formatMahlzeit, whose meaning is defined there.
			final int idxMahlzeitWert = cursorLogEntry.getColumnIndex("mahlzeit_wert");
			float mahlzeitWert = cursorLogEntry.getFloat(idxMahlzeitWert);
			
			// get the unit (datarow value)
			final int idxMahlzeitEinheit = cursorLogEntry.getColumnIndex("mahlzeit_einheit");
			int mahlzeitEinheitDatensatz = cursorLogEntry.getInt(idxMahlzeitEinheit);
			
			if (cursorLogEntry.isNull(idxMahlzeitWert)) {
				viewHolder.viewLabel.setText(String.format(getString(R.string.hinzufuegen), getLabel()));
			}
			else {
				viewHolder.viewLabel.setText(String.format("%s: %s", getLabel(), Util.getInstance().formatMahlzeit(mahlzeitEinheitDatensatz, mahlzeitWert, true, LogEntryDetailActivity.this)));
			}
		}

		

		@Override
		public boolean hasValue() {
			final int idxFkMahlzeit = cursorLogEntry.getColumnIndex("fk_mahlzeit");
			return !cursorLogEntry.isNull(idxFkMahlzeit);
		}



		@Override
		public String getLabel() {
			return getString(R.string.mahlzeit);
		}
		
		
		
		/**
		 * Like blood sugar, the meal unit preference is read when the dialog is built and stored
		 * as an integer with the value. OK is enabled only strictly between 0 and 2000.
		 */
		private void showDialog() {
			final String prefMahlzeitEinheit = PreferenceManager.getDefaultSharedPreferences(LogEntryDetailActivity.this).getString(getString(R.string.prefkey_mahlzeit_einheit), null);
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(LogEntryDetailActivity.this);
			
			// unit display according to user preference
			builder.setTitle(String.format("%s (%s)", getString(R.string.mahlzeit), Util.getInstance().getMahlzeiteinheitKuerzelByUserPref(LogEntryDetailActivity.this)));
			builder.setIcon(R.drawable.burger);
			
			final View view = getLayoutInflater().inflate(R.layout.mahlzeit_werteingabe, null);
			builder.setView(view);
			
			final EditText editText = (EditText) view.findViewById(R.id.txt_wert);
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						final Number wert = Util.FORMAT_DECIMAL_HELPER.parse(editText.getText().toString());
						final int idxFkMahlzeit = cursorLogEntry.getColumnIndex("fk_mahlzeit");

						final ContentValues cv = new ContentValues();
						cv.put("wert", wert.floatValue());
						cv.put("einheit", Integer.parseInt(prefMahlzeitEinheit));
						// Without a link, a new meal row is inserted and linked to the record.
						// Otherwise the linked row's value and unit are updated.
						if (cursorLogEntry.isNull(idxFkMahlzeit)) {
							final Uri uri = getContentResolver().insert(Mahlzeit.CONTENT_URI, cv);
							
							final ContentValues cvLogEntry = new ContentValues();
							cvLogEntry.put("fk_mahlzeit", Integer.parseInt(uri.getLastPathSegment()));
							getContentResolver().update(LogEntry.CONTENT_URI, cvLogEntry, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
						} else {
							// update the entry
							getContentResolver().update(Mahlzeit.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Integer.toString(cursorLogEntry.getInt(idxFkMahlzeit))});
						}
						
						afterLogEntryChanged();
					} catch (ParseException e) {
						Log.e(LOG_TAG, "", e);
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			final AlertDialog alert = builder.create();
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alert.setInverseBackgroundForced(true);
			editText.addTextChangedListener(new CustomTextChangedListener(alert, editText, 0, 2000));
			alert.show();
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		}
	}
	
	
	
	class MesswertListItem_Sport implements IMesswertListItem {
		@Override
		public void onEditValue() {
			if (hasValue()) {
				Log.d(LOG_TAG, String.format("has value"));
				showDialog();
			} else {
				Log.d(LOG_TAG, String.format("has NO value"));
				showDialog();
			}
		}
		
		

		@Override
		public void onRemoveValue() {
			final int idxFkSporteinheit = cursorLogEntry.getColumnIndex("fk_sporteinheit");
			long fkSporteinheit = cursorLogEntry.getLong(idxFkSporteinheit);
			
			// remove the foreign key of the log entry
			ContentValues cv = new ContentValues();
			cv.putNull("fk_sporteinheit");
			
			getContentResolver().update(LogEntry.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
			getContentResolver().delete(Sporteinheit.CONTENT_URI, String.format("%s = ?", "_id"), new String[] {Long.toString(fkSporteinheit)});
			
			afterLogEntryChanged();
		}



		@Override
		public void init(ViewHolder viewHolder) {
			viewHolder.viewImage.setImageResource(R.drawable.soccer);
			
			// The "add" text depends on the view's duration column. A stored session is shown
			// through Util with its sport name and duration.
			final int idxLaenge = cursorLogEntry.getColumnIndex("sporteinheit_laenge");
			int laenge = cursorLogEntry.getInt(idxLaenge);
			
			final int idxSportart = cursorLogEntry.getColumnIndex("sporteinheit_sportart");
			final String sportart = cursorLogEntry.getString(idxSportart);
			
			
			if (cursorLogEntry.isNull(idxLaenge)) {
				viewHolder.viewLabel.setText(String.format(getString(R.string.hinzufuegen), getLabel()));
			} else {
				viewHolder.viewLabel.setText(String.format("%s: %s", getLabel(), Util.getInstance().formatSporteinheit(sportart, laenge, LogEntryDetailActivity.this)));
			}
		}

		

		@Override
		public boolean hasValue() {
			final int idxFkSporteinheit = cursorLogEntry.getColumnIndex("fk_sporteinheit");
			return !cursorLogEntry.isNull(idxFkSporteinheit);
		}



		@Override
		public String getLabel() {
			return getString(R.string.sport);
		}
		
		
		
		/**
		 * Lists each active sport type as a radio button, the first one checked, so OK always has
		 * a sport to save. No range listener is attached, and the dialog is not cancelable.
		 */
		private void showDialog() {
			final AlertDialog.Builder builder = new AlertDialog.Builder(LogEntryDetailActivity.this);
			
			builder.setTitle(getString(R.string.sport));
			builder.setCancelable(false);
			builder.setIcon(R.drawable.soccer);
			
			final View view = getLayoutInflater().inflate(R.layout.sport_eingabe, null);
			builder.setView(view);
			
			final EditText editText = (EditText) view.findViewById(R.id.txt_laenge);
			
			final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
			final Cursor c = getContentResolver().query(Sportart.CONTENT_URI, null, String.format("%s = ?", "active"), new String[] {Integer.toString(1)}, null);
			final List<RadioButton> listRadioButtons = new ArrayList<RadioButton>();
			int cnt = 0;
			// An empty result adds no buttons. The sport row exists only when at least one active
			// sport was found during setup.
			while (c.moveToNext()) {
				final int idxName = c.getColumnIndex("name");
				final String name = c.getString(idxName);
				final RadioButton rb = new RadioButton(LogEntryDetailActivity.this);
				rb.setText(name);
				listRadioButtons.add(rb);
				radioGroup.addView(rb);
				if (cnt == 0) {
					// set initial
					rb.setChecked(true);
				}
				cnt++;
			}
			c.close();
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						final Number laenge = Util.FORMAT_DECIMAL_HELPER.parse(editText.getText().toString());
						final int idxFkSporteinheit = cursorLogEntry.getColumnIndex("fk_sporteinheit");

						final ContentValues cv = new ContentValues();
						// The duration is parsed with the decimal helper and stored as a float. A
						// ParseException is logged and nothing is written.
						cv.put("laenge", laenge.floatValue());
						
						// A RadioGroup keeps one button checked at a time, so this stores the name
						// text of the chosen sport, not an id.
						for (RadioButton rb : listRadioButtons) {
							if (rb.isChecked()) {
								cv.put("sportart", rb.getText().toString());
							}
						}
						
						// Without a link, a new session is inserted and linked to the record.
						// Otherwise the linked session is updated.
						if (cursorLogEntry.isNull(idxFkSporteinheit)) {
							final Uri uri = getContentResolver().insert(Sporteinheit.CONTENT_URI, cv);
							
							final ContentValues cvLogEntry = new ContentValues();
							cvLogEntry.put("fk_sporteinheit", Integer.parseInt(uri.getLastPathSegment()));
							getContentResolver().update(LogEntry.CONTENT_URI, cvLogEntry, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
						} else {
							// update the entry
							getContentResolver().update(Sporteinheit.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Integer.toString(cursorLogEntry.getInt(idxFkSporteinheit))});
						}
						
						afterLogEntryChanged();
					} catch (ParseException e) {
						Log.e(LOG_TAG, "", e);
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			final AlertDialog alert = builder.create();
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alert.setInverseBackgroundForced(true);
			alert.show();
		}
	}
	
	
	
	/**
	 * The note lives in the record row's notizen column, so there is no separate row to insert,
	 * link or delete.
	 */
	class MesswertListItem_Notiz implements IMesswertListItem {
		@Override
		public void onEditValue() {
			// An existing note fills the dialog, so editing starts from the stored text.
			if (hasValue()) {
				// edit the value
				Log.d(LOG_TAG, String.format("has value"));
				
				final int idxNotizen = cursorLogEntry.getColumnIndex("notizen");
				String notizen = cursorLogEntry.getString(idxNotizen);
				showDialog(notizen);
				
			} else {
				// create the value
				Log.d(LOG_TAG, String.format("has NO value"));
				showDialog(null);
			}
		}
		
		

		@Override
		public void onRemoveValue() {
			ContentValues cvLogEntry = new ContentValues();
			cvLogEntry.putNull("notizen");
			
			getContentResolver().update(LogEntry.CONTENT_URI, cvLogEntry, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
			
			afterLogEntryChanged();
		}



		@Override
		public void init(ViewHolder viewHolder) {
			viewHolder.viewImage.setImageResource(R.drawable.notes);
			
			final int idxNotizen = cursorLogEntry.getColumnIndex("notizen");
			String notizen = cursorLogEntry.getString(idxNotizen);
			// Only NULL counts as no note. An empty stored string shows the label followed by
			// nothing.
			if (cursorLogEntry.isNull(idxNotizen)) {
				viewHolder.viewLabel.setText(String.format(getString(R.string.hinzufuegen), getLabel()));
			}
			else {
				viewHolder.viewLabel.setText(String.format("%s: %s", getLabel(), notizen));
			}
		}

		

		@Override
		public boolean hasValue() {
			final int idxNotizen = cursorLogEntry.getColumnIndex("notizen");
			return !cursorLogEntry.isNull(idxNotizen);
		}



		@Override
		public String getLabel() {
			return getString(R.string.notiz);
		}
		
		
		
		/**
		 * The text is saved exactly as typed. An empty field stores an empty string, not NULL, so
		 * hasValue reports true afterwards.
		 */
		private void showDialog(String notizen) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(LogEntryDetailActivity.this);
			
			builder.setTitle(R.string.notiz);
			builder.setCancelable(false);
			builder.setIcon(R.drawable.notes);
			
			final View view = getLayoutInflater().inflate(R.layout.notiz, null);
			builder.setView(view);
			
			final EditText editText = (EditText) view.findViewById(R.id.txt_notiz);
			editText.setText(notizen);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final ContentValues cvLogEntry = new ContentValues();
					cvLogEntry.put("notizen", editText.getText().toString());
					getContentResolver().update(LogEntry.CONTENT_URI, cvLogEntry, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
					
					afterLogEntryChanged();
				}
			});
			
			builder.setNegativeButton(android.R.string.cancel, null);
			
			final AlertDialog alert = builder.create();
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alert.setInverseBackgroundForced(true);
			alert.show();
		}
	}
	
	
	
	class MesswertListItem_Gewicht implements IMesswertListItem {
		@Override
		public void onEditValue() {
			if (hasValue()) {
				// edit the value
				Log.d(LOG_TAG, String.format("has value"));
				showDialog();
			} else {
				// create the value
				Log.d(LOG_TAG, String.format("has NO value"));
				showDialog();
			}
		}
		
		

		@Override
		public void onRemoveValue() {
			final int idxFkGewicht = cursorLogEntry.getColumnIndex("fk_gewicht");
			long fkGewicht = cursorLogEntry.getLong(idxFkGewicht);
			
			// remove the foreign key of the log entry
			ContentValues cv = new ContentValues();
			cv.putNull("fk_gewicht");
			
			getContentResolver().update(LogEntry.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
			getContentResolver().delete(Gewicht.CONTENT_URI, String.format("%s = ?", "_id"), new String[] {Long.toString(fkGewicht)});
			
			afterLogEntryChanged();
		}



		@Override
		public void init(ViewHolder viewHolder) {
			viewHolder.viewImage.setImageResource(R.drawable.scale);
			
			// Shows the weight in the unit stored with it, formatted by Util. The "add" text
			// depends on the view's weight column.
			final int idxGewicht = cursorLogEntry.getColumnIndex("gewicht");
			float gewicht = cursorLogEntry.getFloat(idxGewicht);
			
			final int idxGewichtEinheit = cursorLogEntry.getColumnIndex("gewicht_einheit");
			int gewichtEinheitDatensatz = cursorLogEntry.getInt(idxGewichtEinheit);
			
			if (cursorLogEntry.isNull(idxGewicht)) {
				viewHolder.viewLabel.setText(String.format(getString(R.string.hinzufuegen), getLabel()));
			}
			else {
				viewHolder.viewLabel.setText(String.format("%s: %s", getLabel(), Util.getInstance().formatGewicht(LogEntryDetailActivity.this, gewicht, gewichtEinheitDatensatz)));
			}
		}

		

		@Override
		public boolean hasValue() {
			final int idxFkGewicht = cursorLogEntry.getColumnIndex("fk_gewicht");
			return !cursorLogEntry.isNull(idxFkGewicht);
		}



		@Override
		public String getLabel() {
			return getString(R.string.gewicht);
		}
		
		
		
		/**
		 * The weight unit preference is read when the dialog is built and stored with the value as
		 * an integer. OK is enabled only strictly between 0 and 1000.
		 */
		private void showDialog() {
			final String prefGewichtEinheit = PreferenceManager.getDefaultSharedPreferences(LogEntryDetailActivity.this).getString(getString(R.string.prefkey_gewicht_einheit), null);
			
			final AlertDialog.Builder builder = new AlertDialog.Builder(LogEntryDetailActivity.this);
			
			// unit display according to user preference
			builder.setTitle(String.format("%s (%s)", getString(R.string.gewicht), Util.getInstance().getGewichtKuerzelByUserPref(LogEntryDetailActivity.this)));
			builder.setIcon(R.drawable.scale);
			
			final View view = getLayoutInflater().inflate(R.layout.gewicht, null);
			builder.setView(view);
			
			final EditText editText = (EditText) view.findViewById(R.id.txt_gewicht);
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						final Number gewicht = Util.FORMAT_DECIMAL_HELPER.parse(editText.getText().toString());
						final int idxFkGewicht = cursorLogEntry.getColumnIndex("fk_gewicht");
						
						final ContentValues cvGewicht = new ContentValues();
						cvGewicht.put("gewicht", gewicht.floatValue());
						cvGewicht.put("einheit", Integer.parseInt(prefGewichtEinheit));
						
						// Without a link, a new weight row is inserted and its id stored in the
						// record's fk_gewicht. Otherwise the linked row is updated.
						if (cursorLogEntry.isNull(idxFkGewicht)) {
							final Uri uri = getContentResolver().insert(Gewicht.CONTENT_URI, cvGewicht);
							
							// store the id of the user entry in the log entry datarow also
							final ContentValues cvLogEntry = new ContentValues();
							cvLogEntry.put("fk_gewicht", Integer.parseInt(uri.getLastPathSegment()));
							getContentResolver().update(LogEntry.CONTENT_URI, cvLogEntry, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
						} else {
							// update the entry
							getContentResolver().update(Gewicht.CONTENT_URI, cvGewicht, String.format("%s = ?", "_id"), new String[] {Integer.toString(cursorLogEntry.getInt(idxFkGewicht))});
						}
						
						afterLogEntryChanged();
					} catch (ParseException e) {
						Log.e(LOG_TAG, "", e);
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			final AlertDialog alert = builder.create();
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alert.setInverseBackgroundForced(true);
			editText.addTextChangedListener(new CustomTextChangedListener(alert, editText, 0, 1000));
			alert.show();
			alert.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		}
	}

	
	
	/**
	 * A pump event is one integer code stored directly in the record row's pumpenereignis column.
	 * Pumpenereignis supplies the list of codes and their display strings.
	 */
	class MesswertListItem_Pumpenereignis implements IMesswertListItem {
		@Override
		public void onEditValue() {
			if (hasValue()) {
				Log.d(LOG_TAG, String.format("has value"));
				// The stored code is passed on so the dialog can preselect it.
				final int idxPumpenereignis = cursorLogEntry.getColumnIndex("pumpenereignis");
				final int pumpenereignis = cursorLogEntry.getInt(idxPumpenereignis);
				
				showDialog(pumpenereignis);	
			} else {
				Log.d(LOG_TAG, String.format("has NO value"));
				showDialog(null);
			}
		}
		
		

		@Override
		public void onRemoveValue() {
			ContentValues cvLogEntry = new ContentValues();
			cvLogEntry.putNull("pumpenereignis");
			
			getContentResolver().update(LogEntry.CONTENT_URI, cvLogEntry, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
			
			afterLogEntryChanged();
		}



		@Override
		public void init(ViewHolder viewHolder) {
			viewHolder.viewImage.setImageResource(R.drawable.insulinpumpe);
			
			final int idxPumpenereignis = cursorLogEntry.getColumnIndex("pumpenereignis");
			if (cursorLogEntry.isNull(idxPumpenereignis)) {
				viewHolder.viewLabel.setText(String.format(getString(R.string.hinzufuegen), getLabel()));
			}
			else {
				viewHolder.viewLabel.setText(String.format("%s: %s", getLabel(), Pumpenereignis.getString(cursorLogEntry.getInt(idxPumpenereignis), LogEntryDetailActivity.this)));
			}
		}

		

		@Override
		public boolean hasValue() {
			final int idxPumpenereignis = cursorLogEntry.getColumnIndex("pumpenereignis");
			return !cursorLogEntry.isNull(idxPumpenereignis);
		}



		@Override
		public String getLabel() {
			return getString(R.string.pumpenereignis);
		}
		
		
		
		/**
		 * Builds one radio button per code, with the code kept in the button's tag. It checks the
		 * stored code, or the first code when none is stored. If the stored code is not in the
		 * list, no button starts checked.
		 */
		private void showDialog(Integer pumpenereignis) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(LogEntryDetailActivity.this);
			
			builder.setTitle(R.string.pumpenereignis);
			builder.setCancelable(false);
			builder.setIcon(R.drawable.insulinpumpe);
			
			final View view = getLayoutInflater().inflate(R.layout.pumpenereignis_eingabe, null);
			builder.setView(view);
			
			final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
			final List<RadioButton> listRadioButtons = new ArrayList<RadioButton>();
			int cnt = 0;
			// der erste wird der checked sein im init
			for (Integer pe : Pumpenereignis.asList()) {
				final RadioButton rb = new RadioButton(LogEntryDetailActivity.this);
				rb.setText(Pumpenereignis.getString(pe, LogEntryDetailActivity.this));
				rb.setTag(pe);
				listRadioButtons.add(rb);
				radioGroup.addView(rb);
				if (pumpenereignis != null) {
					// set the current selection value
					if (pe.intValue() == pumpenereignis.intValue()) {
						rb.setChecked(true);
					}
				} else {
					// choose the first value
					if (cnt == 0) {
						rb.setChecked(true);
					}
				}
				cnt++;
			}
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Writes the tag of the checked button. With none checked the ContentValues
					// stay empty when they are passed to update.
					final ContentValues cv = new ContentValues();
					for (RadioButton rb : listRadioButtons) {
						if (rb.isChecked()) {
							cv.put("pumpenereignis", (Integer) rb.getTag());
						}
					}
					getContentResolver().update(LogEntry.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
					afterLogEntryChanged();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			final AlertDialog alert = builder.create();
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alert.setInverseBackgroundForced(true);
			alert.show();
		}
	}
	
	
	
	class MesswertListItem_Puls implements IMesswertListItem {
		@Override
		public void onEditValue() {
			if (hasValue()) {
				Log.d(LOG_TAG, String.format("has value"));
				showDialog(null);
			} else {
				Log.d(LOG_TAG, String.format("has NO value"));
				showDialog(null);
			}
		}
		
		

		@Override
		public void onRemoveValue() {
			final int idxFkPuls = cursorLogEntry.getColumnIndex("fk_puls");
			long fkPuls = cursorLogEntry.getLong(idxFkPuls);
			
			// remove the fk
			ContentValues cv = new ContentValues();
			cv.putNull("fk_puls");
			
			getContentResolver().update(LogEntry.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
			getContentResolver().delete(Puls.CONTENT_URI, String.format("%s = ?", "_id"), new String[] {Long.toString(fkPuls)});
			
			afterLogEntryChanged();
		}

		

		@Override
		public void init(ViewHolder viewHolder) {
			viewHolder.viewImage.setImageResource(R.drawable.blood_pressure);
			
			final int idxFkPuls = cursorLogEntry.getColumnIndex("fk_puls");
			if (cursorLogEntry.isNull(idxFkPuls)) {
				viewHolder.viewLabel.setText(String.format(getString(R.string.hinzufuegen), getLabel()));
			}
			else {
				// The pulse value comes from the view's puls_wert column and is formatted by Util.
				final int idxWert = cursorLogEntry.getColumnIndex("puls_wert");
				int puls = cursorLogEntry.getInt(idxWert);
				
				viewHolder.viewLabel.setText(String.format("%s: %s", getLabel(), Util.getInstance().formatPuls(puls, LogEntryDetailActivity.this)));
			}
		}

		

		@Override
		public boolean hasValue() {
			final int idxFkPuls = cursorLogEntry.getColumnIndex("fk_puls");
			return !cursorLogEntry.isNull(idxFkPuls);
		}



		@Override
		public String getLabel() {
			return getString(R.string.puls);
		}
		
		
		
		/**
		 * No range listener is attached, so OK is always enabled. The dialog is not cancelable.
		 */
		private void showDialog(Integer puls) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(LogEntryDetailActivity.this);
			
			builder.setTitle(String.format("%s (%s)", getString(R.string.puls), getString(R.string.bpm)));
			builder.setCancelable(false);
			builder.setIcon(R.drawable.blood_pressure);
			
			final View view = getLayoutInflater().inflate(R.layout.puls_eingabe, null);
			builder.setView(view);
			
			final EditText editTextWert = (EditText) view.findViewById(R.id.txt_wert);
			editTextWert.setText(puls == null ? null : Integer.toString(puls));
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						final Number puls = Util.FORMAT_DECIMAL_HELPER.parse(editTextWert.getText().toString());
						final int idxFkPuls = cursorLogEntry.getColumnIndex("fk_puls");

						final ContentValues cv = new ContentValues();
						// intValue truncates, so "72.9" is stored as 72.
						cv.put("wert", puls.intValue());
						// Without a link, a new pulse row is inserted and linked to the record.
						// Otherwise the linked row is updated.
						if (cursorLogEntry.isNull(idxFkPuls)) {
							final Uri uri = getContentResolver().insert(Puls.CONTENT_URI, cv);
							
							final ContentValues cvLogEntry = new ContentValues();
							cvLogEntry.put("fk_puls", Integer.parseInt(uri.getLastPathSegment()));
							getContentResolver().update(LogEntry.CONTENT_URI, cvLogEntry, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
						} else {
							getContentResolver().update(Puls.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Integer.toString(cursorLogEntry.getInt(idxFkPuls))});
						}
						
						afterLogEntryChanged();
					} catch (ParseException e) {
						Log.e(LOG_TAG, "", e);
					}
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			final AlertDialog alert = builder.create();
			alert.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alert.setInverseBackgroundForced(true);
			alert.show();
		}
	}
	

	
	/**
	 * A read-only row shown for pump therapy when a basal profile exists. It has no dialog and
	 * nothing to remove. hasValue is always false, so it gets no context menu and never counts
	 * toward saving.
	 */
	class MesswertListItem_BasalprofilAktiv implements IMesswertListItem {
		@Override
		public void onEditValue() {
			
		}
		
		

		@Override
		public void onRemoveValue() {
			
		}



		@Override
		public void init(ViewHolder viewHolder) {
			viewHolder.viewImage.setImageResource(R.drawable.insulinpumpe);
			viewHolder.viewLabel.setText(getLabel());
		}

		

		@Override
		public boolean hasValue() {
			return false;
		}



		@Override
		public String getLabel() {
			return getString(R.string.basal_profil_aktiv);
		}
	}
	
	
	
	/**
	 * Markers are stored in the record's kennzeichnungen column as marker ids joined by
	 * semicolons, such as "2;5". The list is rebuilt each time the dialog opens, and its rows are
	 * toggled through onItemClick, which this item also implements.
	 */
	class MesswertListItem_Kennzeichnungen implements IMesswertListItem, AdapterView.OnItemClickListener {
		/**
		 * Both fields are replaced each time showDialog runs and are shared with onItemClick and
		 * the OK handler of the dialog currently open.
		 */
		private KennzeichnungenAdapter kennzeichnungenAdapter;
		private List<VOKennzeichnung> listKennzeichnungen;
		
		@Override
		public void onEditValue() {
			if (hasValue()) {
				// edit the value
				Log.d(LOG_TAG, String.format("has value"));
				
				final int idxKennzeichnungen = cursorLogEntry.getColumnIndex("kennzeichnungen");
				final int kennzeichnungen = cursorLogEntry.getInt(idxKennzeichnungen);
				
				showDialog(kennzeichnungen);
				
			} else {
				// create the value
				Log.d(LOG_TAG, String.format("has NO value"));
				showDialog(null);
			}
		}

		
		
		@Override
		public void onRemoveValue() {
			ContentValues cvLogEntry = new ContentValues();
			cvLogEntry.putNull("kennzeichnungen");
			
			getContentResolver().update(LogEntry.CONTENT_URI, cvLogEntry, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
			
			afterLogEntryChanged();
		}



		/**
		 * Without markers, the label is shown. With markers, the label is hidden and the icon
		 * group shown, one icon per stored id. "3;7" fills slots 0 and 1 and leaves the rest
		 * empty.
		 */
		@Override
		public void init(ViewHolder viewHolder) {
			viewHolder.viewImage.setImageResource(R.drawable.kennzeichnung);
			
			final int idxKennzeichnungen = cursorLogEntry.getColumnIndex("kennzeichnungen");
			if (cursorLogEntry.isNull(idxKennzeichnungen)) {
				viewHolder.viewLabel.setVisibility(View.VISIBLE);
				viewHolder.viewKennzeichnungen.setVisibility(View.GONE);
				
				viewHolder.viewLabel.setText(String.format(getString(R.string.hinzufuegen), getLabel()));
			}
			else {
				viewHolder.viewLabel.setVisibility(View.GONE);
				viewHolder.viewKennzeichnungen.setVisibility(View.VISIBLE);
				
				final String[] sa = cursorLogEntry.getString(idxKennzeichnungen).split(";");
				// All five slots are cleared first, because a recycled row may still hold icons
				// from an earlier draw.
				viewHolder.imgKennzeichnung0.setImageDrawable(null);
				viewHolder.imgKennzeichnung1.setImageDrawable(null);
				viewHolder.imgKennzeichnung2.setImageDrawable(null);
				viewHolder.imgKennzeichnung3.setImageDrawable(null);
				viewHolder.imgKennzeichnung4.setImageDrawable(null);
				
				// At most five icons are drawn, matching the five selectable markers and the five
				// slots in ViewHolder.
				for (int i = 0; i < sa.length && i < 5; i++) {
					ImageView imageView;
					if (i == 0) {
						imageView = viewHolder.imgKennzeichnung0;
					} else if (i == 1) {
						imageView = viewHolder.imgKennzeichnung1;
					} else if (i == 2) {
						imageView = viewHolder.imgKennzeichnung2;
					} else if (i == 3) {
						imageView = viewHolder.imgKennzeichnung3;
					} else {
						imageView = viewHolder.imgKennzeichnung4;
					}
					
					// Each piece of the stored string is parsed back to an id, which Kennzeichnung
					// maps to its drawable.
					imageView.setImageResource(Kennzeichnung.getImage(Integer.valueOf(sa[i])));
				}
			}
		}

		

		@Override
		public boolean hasValue() {
			final int idxKennzeichnungen = cursorLogEntry.getColumnIndex("kennzeichnungen");
			return !cursorLogEntry.isNull(idxKennzeichnungen);
		}



		@Override
		public String getLabel() {
			return getString(R.string.kennzeichnung);
		}

		
		// editable dialog (called by onEditValue)
		private void showDialog(Integer gespeicherteKennzeichnungen) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(LogEntryDetailActivity.this);
			
			builder.setTitle(R.string.kennzeichnung);
			builder.setCancelable(false);
			builder.setIcon(R.drawable.kennzeichnung);
			
			final View view = getLayoutInflater().inflate(R.layout.kennzeichnung_eingabe, null);
			final ListView lv = (ListView) view.findViewById(R.id.list);
			lv.setOnItemClickListener(this);
			
			listKennzeichnungen = new ArrayList<VOKennzeichnung>();
			
			for (Integer kz : Kennzeichnung.asList()) {
				boolean checked;
				// A NULL column means no markers, so every row starts unchecked.
				final String kennzeichnungen = cursorLogEntry.getString(cursorLogEntry.getColumnIndex("kennzeichnungen"));
				if (kennzeichnungen == null) {
					checked = false;
				} else {
					checked = Kennzeichnung.isIn(kz, kennzeichnungen.split(";"));
				}
				listKennzeichnungen.add(new VOKennzeichnung(kz, Kennzeichnung.getImage(kz), Kennzeichnung.getString(kz, LogEntryDetailActivity.this), checked));
			}
			
			kennzeichnungenAdapter = new KennzeichnungenAdapter(LogEntryDetailActivity.this, listKennzeichnungen);
			lv.setAdapter(kennzeichnungenAdapter);
			
			builder.setView(view);
			
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Joins the ids of the checked rows in list order with semicolons. Checking
					// markers 2 and 5 stores "2;5". With nothing checked the string stays null, so
					// the column becomes NULL and the row goes back to its "add" text.
					String kennzeichnungenString = null;
					for (VOKennzeichnung vo : listKennzeichnungen) {
						if (vo.checked) {
							if (kennzeichnungenString == null) {
								kennzeichnungenString = Integer.toString(vo.kennzeichnungId);
							} else {
								kennzeichnungenString += (";" + Integer.toString(vo.kennzeichnungId));
							}
						}
					}
					
					final ContentValues cv = new ContentValues();
					cv.put("kennzeichnungen", kennzeichnungenString);
					getContentResolver().update(LogEntry.CONTENT_URI, cv, String.format("%s = ?", "_id"), new String[] {Long.toString(getLogEntryId())});
					afterLogEntryChanged();
				}
			});
			builder.setNegativeButton(android.R.string.cancel, null);
			final AlertDialog alert = builder.create();
			alert.setInverseBackgroundForced(true);
			alert.show();
		}



		/**
		 * Toggles the clicked marker, but refuses to check a sixth one while five are checked and
		 * shows a toast instead. Unchecking is always allowed. With five checked, clicking a
		 * checked row leaves four.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// runs only for the dialog (editable)
			int cntChecked = 0;
			for (VOKennzeichnung vo : listKennzeichnungen) {
				if (vo.checked) {
					cntChecked++;
				}
			}
			
			if (!listKennzeichnungen.get(position).checked && cntChecked >= 5) {
				Toast.makeText(LogEntryDetailActivity.this, getString(R.string.kennzeichnung_maxItemsExceeded), Toast.LENGTH_SHORT).show();
			} else {
				listKennzeichnungen.get(position).checked = !listKennzeichnungen.get(position).checked;
				// Redraws the dialog list so the checkbox shows the new state of the value object.
				kennzeichnungenAdapter.notifyDataSetChanged();
			}
			
		}
		
		
		
		/**
		 * The resource id of -1 is never used, because getView inflates the row layout itself.
		 */
		class KennzeichnungenAdapter extends ArrayAdapter<VOKennzeichnung> {

			public KennzeichnungenAdapter(Context context, List<VOKennzeichnung> listItems) {
				super(context, -1, listItems);
			}
			
			
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				KennzeichnungViewHolder viewHolder;
				
				if (convertView == null) {
					viewHolder = new KennzeichnungViewHolder();
					convertView = getLayoutInflater().inflate(R.layout.kennzeichnung_listitem, null);
					viewHolder.viewImage = (ImageView) convertView.findViewById(R.id.img);
					
					viewHolder.viewChecked = (CheckBox) convertView.findViewById(R.id.chk_selected);
					viewHolder.viewText = (TextView) convertView.findViewById(R.id.txt_kennzeichnung);
					
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (KennzeichnungViewHolder) convertView.getTag();
				}
				// Text, icon and checkbox are set on every call, so a recycled row shows the
				// marker at its new position.
				viewHolder.viewText.setText(getItem(position).label);
				viewHolder.viewImage.setImageResource(getItem(position).image);
				viewHolder.viewChecked.setChecked(getItem(position).checked);
						
				return convertView;
			}
		}
		
		
		
		/**
		 * One selectable marker in the dialog. Id, icon and label are fixed. checked is toggled by
		 * onItemClick and read by the OK handler.
		 */
		class VOKennzeichnung {
			final int kennzeichnungId;
			final int image;
			final String label;
			boolean checked;
			
			
			/**
			 * checked arrives as a Boolean and is unboxed into the primitive field.
			 */
			public VOKennzeichnung(int kennzeichnungId, int image, String label, Boolean checked) {
				super();
				this.kennzeichnungId = kennzeichnungId;
				this.image = image;
				this.label = label;
				this.checked = checked;
			}
		}
		
		
		
		/**
		 * Caches icon, checkbox and text of one marker row in the row's tag.
		 */
		class KennzeichnungViewHolder {
			ImageView viewImage;
			CheckBox viewChecked;
			TextView viewText;
		}
	}
	
	
}
