/*
 * Stand-in for TeeChart for Android (com.steema.teechart), a commercial chart renderer that no
 * registry here serves. Only what BasalprofilActivity and DiabetesChartTheme call; it keeps the
 * state it is given so that it can be read back, and TChart draws the line series plainly.
 */
package com.steema.teechart.styles;

import com.steema.teechart.IBaseChart;
import com.steema.teechart.drawing.ChartPen;

public class Line extends Series {

	private final ChartPen pointer = new ChartPen();

	public Line(IBaseChart chart) {
		super(chart);
	}

	public ChartPen getPointer() {
		return pointer;
	}
}
