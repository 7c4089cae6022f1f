/*
 * Stand-in for TeeChart for Android (com.steema.teechart), a commercial chart renderer that no
 * registry here serves. Only what BasalprofilActivity and DiabetesChartTheme call; it keeps the
 * state it is given so that it can be read back, and TChart draws the line series plainly.
 */
package com.steema.teechart.drawing;

/**
 * A pen, grid, tick or font setting: colour, width, dash style and visibility.
 */
public class ChartPen {

	private Color color = Color.fromArgb(0xFF808080);
	private int width = 1;
	private DashStyle style = DashStyle.SOLID;
	private boolean visible = true;

	public void setColor(Color color) {
		this.color = color;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setStyle(DashStyle style) {
		this.style = style;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
