package com.tordera.diabetesplus.typ1.pdf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tordera.diabetesplus.typ1.Util;
import com.tordera.diabetesplus.typ1.provider.Basalprofil;

import java.math.BigDecimal;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * One stored basal profile for the pump layout: its 24 hourly rates and the period it was in
 * force. The profile in force has no end date.
 */
public class PDFBasalprofilVO {

	private final List<BigDecimal> basalprofilValues;
	private final String fromDateString;
	private final String toDateString;

	public PDFBasalprofilVO(List<BigDecimal> basalprofilValues, String fromDateString, String toDateString) {
		this.basalprofilValues = basalprofilValues;
		this.fromDateString = fromDateString;
		this.toDateString = toDateString;
	}

	/**
	 * Reads every basalprofil row, oldest first. Each is valid from its datum_von until the next
	 * row's.
	 */
	public static List<PDFBasalprofilVO> readAll(SQLiteDatabase db, DateFormat dateFormat) throws Exception {
		List<PDFBasalprofilVO> profile = new ArrayList<PDFBasalprofilVO>();
		Cursor cursor = db.rawQuery("SELECT * FROM basalprofil ORDER BY _id", null);
		try {
			String from = null;
			List<BigDecimal> values = null;
			while (cursor.moveToNext()) {
				String datumVon = dateFormat.format(Util.FORMAT_ISO8601.parse(cursor.getString(cursor.getColumnIndex(Basalprofil.DATUM_VON))));
				if (values != null) {
					profile.add(new PDFBasalprofilVO(values, from, datumVon));
				}
				values = new ArrayList<BigDecimal>();
				for (int hour = 0; hour < 24; hour++) {
					values.add(new BigDecimal(cursor.getString(cursor.getColumnIndex(Basalprofil.getHourColumn(hour)))));
				}
				from = datumVon;
			}
			if (values != null) {
				profile.add(new PDFBasalprofilVO(values, from, null));
			}
		} finally {
			cursor.close();
		}
		return profile;
	}

	public List<BigDecimal> getBasalprofilValues() {
		return basalprofilValues;
	}

	public String getFromDateString() {
		return fromDateString;
	}

	public String getToDateString() {
		return toDateString;
	}

}
