package com.tordera.diabetesplus.typ1.pdf;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PDFExportDayVO {

	private Calendar cal;
	private List<PDFEntryVO> entrys;

	public PDFExportDayVO(Calendar cal) {
		this.cal = cal;
		this.entrys = new ArrayList<PDFEntryVO>();
	}

	/**
	 * The day is the date of the first entry. A day without entries has no date and matches none.
	 */
	public PDFExportDayVO(List<PDFEntryVO> entrys) {
		setEntrys(entrys);
		if (entrys != null && !entrys.isEmpty()) {
			cal = Calendar.getInstance();
			cal.setTime(entrys.get(0).getEntryDate());
		}
	}

	public List<PDFEntryVO> getEntrys() {
		return entrys;
	}

	public void setEntrys(List<PDFEntryVO> entrys) {
		this.entrys = entrys;
	}

	/**
	 * Compares only year, month and day of month, so any two times on the same date match. Each
	 * Calendar reads its fields in its own time zone.
	 */
	public boolean isSameDayAs(Calendar calOther) {
		return cal != null && cal.get(Calendar.YEAR) == calOther.get(Calendar.YEAR)
				&& cal.get(Calendar.MONTH) == calOther.get(Calendar.MONTH)
				&& cal.get(Calendar.DAY_OF_MONTH) == calOther
						.get(Calendar.DAY_OF_MONTH);
	}

}
