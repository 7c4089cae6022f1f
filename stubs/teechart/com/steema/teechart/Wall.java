/*
 * Stand-in for TeeChart for Android (com.steema.teechart), a commercial chart renderer that no
 * registry here serves. Only what BasalprofilActivity and DiabetesChartTheme call; it keeps the
 * state it is given so that it can be read back, and TChart draws the line series plainly.
 */
package com.steema.teechart;

import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Gradient;

public class Wall {

	private final ChartPen pen = new ChartPen();
	private final Gradient gradient = new Gradient();
	private boolean visible = true;

	public ChartPen getPen() {
		return pen;
	}

	public Gradient getGradient() {
		return gradient;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
