/*
 * Stand-in for TeeChart for Android (com.steema.teechart), a commercial chart renderer that no
 * registry here serves. Only what BasalprofilActivity and DiabetesChartTheme call; it keeps the
 * state it is given so that it can be read back, and TChart draws the line series plainly.
 */
package com.steema.teechart.axis;

import com.steema.teechart.drawing.ChartPen;

public class Axis {

	public static class Labels {
		private final ChartPen font = new ChartPen();

		public ChartPen getFont() {
			return font;
		}
	}

	private final ChartPen axisPen = new ChartPen();
	private final ChartPen grid = new ChartPen();
	private final ChartPen ticks = new ChartPen();
	private final ChartPen minorTicks = new ChartPen();
	private final Labels labels = new Labels();
	private boolean automatic = true;
	private double minimum;
	private double maximum;
	private double increment;
	private int minorTickCount = 3;

	public ChartPen getAxisPen() {
		return axisPen;
	}

	public ChartPen getGrid() {
		return grid;
	}

	public Labels getLabels() {
		return labels;
	}

	public ChartPen getTicks() {
		return ticks;
	}

	public ChartPen getMinorTicks() {
		return minorTicks;
	}

	public void setAutomatic(boolean automatic) {
		this.automatic = automatic;
	}

	public double getMinimum() {
		return minimum;
	}

	public void setMinimum(double minimum) {
		this.minimum = minimum;
	}

	public double getMaximum() {
		return maximum;
	}

	public void setMaximum(double maximum) {
		this.maximum = maximum;
	}

	public void setIncrement(double increment) {
		this.increment = increment;
	}

	public void setMinorTickCount(int minorTickCount) {
		this.minorTickCount = minorTickCount;
	}
}
