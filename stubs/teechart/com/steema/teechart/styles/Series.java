/*
 * Stand-in for TeeChart for Android (com.steema.teechart), a commercial chart renderer that no
 * registry here serves. Only what BasalprofilActivity and DiabetesChartTheme call; it keeps the
 * state it is given so that it can be read back, and TChart draws the line series plainly.
 */
package com.steema.teechart.styles;

import com.steema.teechart.IBaseChart;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;

import java.util.ArrayList;
import java.util.List;

public class Series {

	public static class ValueList {
		private final List<Double> values = new ArrayList<Double>();

		public double getValue(int index) {
			return values.get(index);
		}

		public void setValue(int index, double value) {
			values.set(index, value);
		}
	}

	public static class Marks {
		private final ChartPen font = new ChartPen();
		private boolean transparent;

		public ChartPen getFont() {
			return font;
		}

		public void setTransparent(boolean transparent) {
			this.transparent = transparent;
		}
	}

	private final ValueList xValues = new ValueList();
	private final ValueList yValues = new ValueList();
	private final Marks marks = new Marks();
	private final ChartPen linePen = new ChartPen();
	private Color color = Color.fromArgb(0xFF000000);

	public Series(IBaseChart chart) {
		chart.addSeries(this);
	}

	public void add(double x, double y) {
		xValues.values.add(x);
		yValues.values.add(y);
	}

	public int getCount() {
		return yValues.values.size();
	}

	public ValueList getXValues() {
		return xValues;
	}

	public ValueList getYValues() {
		return yValues;
	}

	public Marks getMarks() {
		return marks;
	}

	public ChartPen getLinePen() {
		return linePen;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}
}
