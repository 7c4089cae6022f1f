/*
 * Holds the settings for one PDF export: where to write it, whose data it is and for which date
 * range, which optional table rows to show, and the caption text for the table. The constructor
 * fills the core fields and flags, and the caption fields stay null until their setters are
 * called. PDFCreatorICT reads the flags to decide which rows and totals to draw and where they
 * sit, and reads the captions as row labels, so the captions should be set before the creator
 * runs.
 */
package com.tordera.diabetesplus.typ1.pdf;

import java.util.Date;

public class PDFConfigVO {

	/**
	 * Passed straight to a FileOutputStream by PDFCreatorICT.createPDF, so it must name a writable
	 * file path.
	 */
	private String targetFileName;
	private String username;
	private Date birthday;
	private Date fromDate;
	private Date toDate;

	/**
	 * When true, the table gets a bolus row and a basal row, which moves the weight row down by
	 * two.
	 */
	private boolean isInsulineUsed;
	/**
	 * Has an effect only when isInsulineUsed is also true; it then adds a correction row at row 4
	 * and pushes basal from row 4 to row 5.
	 */
	private boolean isKorrekturInsulinUsed;
	/**
	 * The weight row and its values are drawn only when this is true, even if entries carry a
	 * weight.
	 */
	private boolean isWeightTracked;
	/**
	 * Drawn as the label of the meal row (row 2), so it serves as a caption as well as a unit.
	 */
	private String mealUnit;

	/**
	 * None of the caption fields is set by the constructor; each is null until its setter is
	 * called. The creator draws the bolus, correction and basal captions only when the matching
	 * flags are on.
	 */
	private String bzCaption;
	private String bolusCaption;
	private String basalCaption;
	private String notesSportsCaption;
	private String weightCaption;
	private String totalCaption;
	private String dateCaption;
	private String bloodPressureCaption;
	private String pulseCaption;
	private String statisticsCaption;
	private String nameCaption;
	private String birthdayCaption;
	private String korrekturCaption;

	/**
	 * Not read by PDFCreatorICT.drawTable.
	 */
	private String footerCaption;

	private String pumpenereignisCaption;

	private String footerExtraCaption;

	/**
	 * The Date arguments are stored as the same objects the caller passed, so later changes to
	 * them by the caller also show here. isKorrekturUsed is stored in isKorrekturInsulinUsed.
	 */
	public PDFConfigVO(String targetFile, String username, Date birthday, Date fromDate, Date toDate,
			boolean isInsulineUsed, boolean isKorrekturUsed, boolean isWeightTracked, String mealUnit) {
		super();
		this.targetFileName = targetFile;
		this.username = username;
		this.birthday = birthday;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.setInsulineUsed(isInsulineUsed);
		this.setWeightTracked(isWeightTracked);
		this.setMealUnit(mealUnit);
		this.setKorrekturInsulinUsed(isKorrekturUsed);
	}

	public String getTargetFileName() {
		return targetFileName;
	}

	public void setTargetFileName(String targetFileName) {
		this.targetFileName = targetFileName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public Date getBirthday() {
		return birthday;
	}

	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	public Date getFromDate() {
		return fromDate;
	}

	public void setFromDate(Date fromDate) {
		this.fromDate = fromDate;
	}

	public Date getToDate() {
		return toDate;
	}

	public void setToDate(Date toDate) {
		this.toDate = toDate;
	}

	public boolean isInsulineUsed() {
		return isInsulineUsed;
	}

	public void setInsulineUsed(boolean isInsulineUsed) {
		this.isInsulineUsed = isInsulineUsed;
	}

	public boolean isWeightTracked() {
		return isWeightTracked;
	}

	public void setWeightTracked(boolean isWeightTracked) {
		this.isWeightTracked = isWeightTracked;
	}

	/**
	 * The creator uses this value as a label, not to convert meal values.
	 */
	public String getMealUnit() {
		return mealUnit;
	}

	public void setMealUnit(String mealUnit) {
		this.mealUnit = mealUnit;
	}

	public String getBzCaption() {
		return bzCaption;
	}

	public void setBzCaption(String bzCaption) {
		this.bzCaption = bzCaption;
	}

	public String getBolusCaption() {
		return bolusCaption;
	}

	public void setBolusCaption(String bolusCaption) {
		this.bolusCaption = bolusCaption;
	}

	public String getBasalCaption() {
		return basalCaption;
	}

	public void setBasalCaption(String basalCaption) {
		this.basalCaption = basalCaption;
	}

	public String getNotesSportsCaption() {
		return notesSportsCaption;
	}

	public void setNotesSportsCaption(String notesSportsCaption) {
		this.notesSportsCaption = notesSportsCaption;
	}

	public String getWeightCaption() {
		return weightCaption;
	}

	public void setWeightCaption(String weightCaption) {
		this.weightCaption = weightCaption;
	}

	public String getTotalCaption() {
		return totalCaption;
	}

	public void setTotalCaption(String totalCaption) {
		this.totalCaption = totalCaption;
	}

	public String getDateCaption() {
		return dateCaption;
	}

	public void setDateCaption(String dateCaption) {
		this.dateCaption = dateCaption;
	}

	public String getBloodPressureCaption() {
		return bloodPressureCaption;
	}

	public void setBloodPressureCaption(String bloodPressureCaption) {
		this.bloodPressureCaption = bloodPressureCaption;
	}

	public String getPulseCaption() {
		return pulseCaption;
	}

	public void setPulseCaption(String pulseCaption) {
		this.pulseCaption = pulseCaption;
	}

	public String getFooterCaption() {
		return footerCaption;
	}

	public void setFooterCaption(String footerCaption) {
		this.footerCaption = footerCaption;
	}

	public String getStatisticsCaption() {
		return statisticsCaption;
	}

	public void setStatisticsCaption(String statisticsCaption) {
		this.statisticsCaption = statisticsCaption;
	}

	public String getNameCaption() {
		return nameCaption;
	}

	public void setNameCaption(String nameCaption) {
		this.nameCaption = nameCaption;
	}

	public String getBirthdayCaption() {
		return birthdayCaption;
	}

	public void setBirthdayCaption(String birthdayCaption) {
		this.birthdayCaption = birthdayCaption;
	}

	public boolean isKorrekturInsulinUsed() {
		return isKorrekturInsulinUsed;
	}

	public void setKorrekturInsulinUsed(boolean isKorrekturInsulinUsed) {
		this.isKorrekturInsulinUsed = isKorrekturInsulinUsed;
	}

	public String getKorrekturCaption() {
		return korrekturCaption;
	}

	public void setKorrekturCaption(String korrekturCaption) {
		this.korrekturCaption = korrekturCaption;
	}

	public String getPumpenereignisCaption() {
		return pumpenereignisCaption;
	}

	public void setPumpenereignisCaption(String pumpenereignisCaption) {
		this.pumpenereignisCaption = pumpenereignisCaption;
	}

	public String getFooterExtraCaption() {
		return footerExtraCaption;
	}

	public void setFooterExtraCaption(String footerExtraCaption) {
		this.footerExtraCaption = footerExtraCaption;
	}

}
