/*
 * Stand-in for TeeChart for Android (com.steema.teechart), a commercial chart renderer that no
 * registry here serves. Only what BasalprofilActivity and DiabetesChartTheme call; it keeps the
 * state it is given so that it can be read back, and TChart draws the line series plainly.
 */
package com.steema.teechart.themes;

import com.steema.teechart.IBaseChart;
import com.steema.teechart.axis.Axis;
import com.steema.teechart.drawing.Gradient;

public class OperaTheme {

	protected IBaseChart chart;

	public OperaTheme(IBaseChart chart) {
		this.chart = chart;
	}

	public String getDescription() {
		return "Opera";
	}

	public void resetGradient(Gradient gradient) {
		gradient.setVisible(true);
	}

	public void changeAxis(Axis axis) {
	}

	public void apply() {
		for (int i = 0; i < chart.getAxes().getCount(); i++) {
			changeAxis(chart.getAxes().getAxis(i));
		}
	}
}
