package com.tordera.diabetesplus.typ1.pdf;

/**
 * One line of the statistics page: a name and its formatted value.
 */
public class PDFStatisticVO {

	private final String statisticName;
	private final String value;

	public PDFStatisticVO(String statisticName, String value) {
		this.statisticName = statisticName;
		this.value = value;
	}

	public String getStatisticName() {
		return statisticName;
	}

	public String getValue() {
		return value;
	}

}
