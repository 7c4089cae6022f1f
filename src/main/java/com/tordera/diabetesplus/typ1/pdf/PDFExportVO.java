/*
 * Gathers the days, statistics and basal profiles of one export. All three lists start empty.
 * hasStatistics and hasBasalprofile report whether those lists have items, and
 * hasBlutdruckAndPulsItems scans every entry of every day.
 */
package com.tordera.diabetesplus.typ1.pdf;

import java.util.ArrayList;
import java.util.List;

public class PDFExportVO {

	private List<PDFExportDayVO> days;
	private List<PDFStatisticVO> statistics;
	private List<PDFBasalprofilVO> basalprofile;

	public PDFExportVO() {
		days = new ArrayList<PDFExportDayVO>();
		statistics = new ArrayList<PDFStatisticVO>();
		basalprofile = new ArrayList<PDFBasalprofilVO>();
	}

	/**
	 * Stops at the first entry with blood pressure or pulse; with no days, or only days without
	 * entries, it returns false. Needs days and each day's entry list to be non-null.
	 */
	public boolean hasBlutdruckAndPulsItems() {
		for (PDFExportDayVO day : days) {
			for (PDFEntryVO entry : day.getEntrys()) {
				if (entry.hasBloodPressureValue() || entry.hasPulseValue()) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean hasStatistics() {
		return statistics.size() > 0;
	}

	public boolean hasBasalprofile() {
		return basalprofile.size() > 0;
	}

	/**
	 * Sets days. Statistics and basalprofile start as empty lists, as in the default constructor.
	 */
	public PDFExportVO(List<PDFExportDayVO> days) {
		this();
		this.setDays(days);
	}

	public List<PDFExportDayVO> getDays() {
		return days;
	}

	public void setDays(List<PDFExportDayVO> days) {
		this.days = days;
	}

	/**
	 * Recreates the list when setDays stored null, so adding after setDays(null) still works.
	 */
	public void addDay(PDFExportDayVO day) {
		if (days == null) {
            days = new ArrayList<>();
		}
		days.add(day);
	}

	public List<PDFStatisticVO> getStatistics() {
		return statistics;
	}

	public void setStatistics(List<PDFStatisticVO> statistics) {
		this.statistics = statistics;
	}

	public void addStatistic(PDFStatisticVO stat) {
		if (statistics == null) {
            statistics = new ArrayList<>();
		}
		statistics.add(stat);
	}

	public List<PDFBasalprofilVO> getBasalprofile() {
		return basalprofile;
	}

	public void setBasalprofile(List<PDFBasalprofilVO> basalprofile) {
		this.basalprofile = basalprofile;
	}

}
