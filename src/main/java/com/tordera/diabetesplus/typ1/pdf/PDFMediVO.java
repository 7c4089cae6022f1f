/*
 * Pairs one medication name with an amount and renders the amount through the DecimalFormat given
 * to the constructor, which must be non-null for formatMediValue.
 */
package com.tordera.diabetesplus.typ1.pdf;

import java.text.DecimalFormat;

public class PDFMediVO {

	private String mediName;
	private float mediValue;
	private DecimalFormat formatter;

	public PDFMediVO(String mediName, float mediValue, DecimalFormat formatter) {
		this.setMediName(mediName);
		this.formatter = formatter;
		this.setMediValue(mediValue);
	}

	public String formatMediValue() {
		return formatter.format(mediValue);
	}

	public String getMediName() {
		return mediName;
	}

	public void setMediName(String mediName) {
		this.mediName = mediName;
	}

	public float getMediValue() {
		return mediValue;
	}

	public void setMediValue(float mediValue) {
		this.mediValue = mediValue;
	}

}
