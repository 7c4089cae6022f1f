/*
 * Holds the values of one entry for a PDF export, each numeric value paired with a has-check and a
 * format method. A numeric value counts as present only when greater than zero, and a string value
 * whenever it is non-null. hasColumnValue folds most of these checks into one answer. The format
 * methods render raw values through the DecimalFormat passed in or set later, so that formatter
 * must be non-null before any format call. PDFExportVO reads hasBloodPressureValue and
 * hasPulseValue across all entries.
 */
package com.tordera.diabetesplus.typ1.pdf;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PDFEntryVO {

	private Date entryDate;
	private float bzValue;
	private float mealValue;
	private float bolusValue;
	private float korrekturValue;
	private float basalValue;
	private float weightValue;
	private String bloodPressureString;
	private String pulseString;
	/**
	 * Starts as an empty list, so hasMediEinnahmen is false until items are added; the getter
	 * hands out this same list, so items added through it count at once.
	 */
	private List<PDFMediVO> medikamentenEinnahmen = new ArrayList<PDFMediVO>();
	/**
	 * Shared by all six format methods; swapping it with setFormatter changes every later result.
	 */
	private DecimalFormat formatter;
	private String sport;
	private String notes;
	private String pumpenereignis;

	public PDFEntryVO(DecimalFormat formatter) {
		this.formatter = formatter;
	}

	/**
	 * With the single-argument constructor, entryDate stays null until setEntryDate is called.
	 */
	public PDFEntryVO(Date entryDate, DecimalFormat formatter) {
		this(formatter);
		this.setEntryDate(entryDate);
	}

	/**
	 * Covers the six numeric values, the medications and the pump event, but not blood pressure,
	 * pulse, notes or sport: an entry holding only a note returns false.
	 */
	public boolean hasColumnValue() {
		return hasBZValue() || hasMealValue() || hasBolusValue()
				|| hasKorrekturValue() || hasBasalValue() || hasWeightValue()
				|| hasMediEinnahmen() || hasPumpenereignis();
	}

	/**
	 * Zero and negative values both count as absent; since an unset float field is 0, a value
	 * never set is absent too.
	 */
	public boolean hasBZValue() {
		return bzValue > 0;
	}

	public boolean hasMealValue() {
		return mealValue > 0;
	}

	public boolean hasBolusValue() {
		return bolusValue > 0;
	}
	
	public boolean hasKorrekturValue() {
		return korrekturValue > 0;
	}

	public boolean hasBasalValue() {
		return basalValue > 0;
	}

	public boolean hasWeightValue() {
		return weightValue > 0;
	}

	/**
	 * Any non-null string counts, including an empty one.
	 */
	public boolean hasBloodPressureValue() {
		return bloodPressureString != null;
	}

	public boolean hasPulseValue() {
		return pulseString != null;
	}

	/**
	 * Checks null first because setMedikamentenEinnahmen may store null.
	 */
	public boolean hasMediEinnahmen() {
		return medikamentenEinnahmen != null && medikamentenEinnahmen.size() > 0;
	}

	public boolean hasNote() {
		return notes != null;
	}

	public boolean hasSports() {
		return sport != null;
	}

	public boolean hasPumpenereignis() {
		return pumpenereignis != null;
	}

	/**
	 * Uses the formatter from the constructor or from setFormatter. The float is widened to double
	 * for DecimalFormat.
	 */
	public String formatBz() {
		return formatter.format(bzValue);
	}

	/**
	 * Formats the raw value whether or not hasMealValue is true, so an unset meal still yields the
	 * pattern's rendering of 0.
	 */
	public String formatMeal() {
		return formatter.format(mealValue);
	}

	public String formatBolus() {
		return formatter.format(bolusValue);
	}

	public String formatKorrektur() {
		return formatter.format(korrekturValue);
	}

	/**
	 * Renders basalValue, although the method name differs from the field name.
	 */
	public String formatBasis() {
		return formatter.format(basalValue);
	}

	public String formatWeight() {
		return formatter.format(weightValue);
	}

	public Date getEntryDate() {
		return entryDate;
	}

	public void setEntryDate(Date entryDate) {
		this.entryDate = entryDate;
	}

	public float getBzValue() {
		return bzValue;
	}

	public void setBzValue(float bzValue) {
		this.bzValue = bzValue;
	}

	public float getMealValue() {
		return mealValue;
	}

	public void setMealValue(float mealValue) {
		this.mealValue = mealValue;
	}

	public float getBolusValue() {
		return bolusValue;
	}

	public void setBolusValue(float bolusValue) {
		this.bolusValue = bolusValue;
	}

	public float getBasalValue() {
		return basalValue;
	}

	public void setBasalValue(float basalValue) {
		this.basalValue = basalValue;
	}

	public float getWeightValue() {
		return weightValue;
	}

	public void setWeightValue(float weightValue) {
		this.weightValue = weightValue;
	}

	public String getBloodPressureString() {
		return bloodPressureString;
	}

	public void setBloodPressureString(String bloodPressureString) {
		this.bloodPressureString = bloodPressureString;
	}

	public String getPulseString() {
		return pulseString;
	}

	public void setPulseString(String pulseString) {
		this.pulseString = pulseString;
	}

	public List<PDFMediVO> getMedikamentenEinnahmen() {
		return medikamentenEinnahmen;
	}

	public void setMedikamentenEinnahmen(List<PDFMediVO> medikamentenEinnahmen) {
		this.medikamentenEinnahmen = medikamentenEinnahmen;
	}

	public DecimalFormat getFormatter() {
		return formatter;
	}

	public void setFormatter(DecimalFormat formatter) {
		this.formatter = formatter;
	}

	public String getSport() {
		return sport;
	}

	public void setSport(String sport) {
		this.sport = sport;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getPumpenereignis() {
		return pumpenereignis;
	}

	public void setPumpenereignis(String pumpenereignis) {
		this.pumpenereignis = pumpenereignis;
	}

	public float getKorrekturValue() {
		return korrekturValue;
	}

	public void setKorrekturValue(float korrekturValue) {
		this.korrekturValue = korrekturValue;
	}

}
