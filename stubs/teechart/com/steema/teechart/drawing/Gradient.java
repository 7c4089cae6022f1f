/*
 * Stand-in for TeeChart for Android (com.steema.teechart), a commercial chart renderer that no
 * registry here serves. Only what BasalprofilActivity and DiabetesChartTheme call; it keeps the
 * state it is given so that it can be read back, and TChart draws the line series plainly.
 */
package com.steema.teechart.drawing;

public class Gradient {

	private boolean visible = true;
	private Color endColor;

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setEndColor(Color endColor) {
		this.endColor = endColor;
	}
}
