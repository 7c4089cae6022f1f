/*
 * Stand-in for TeeChart for Android (com.steema.teechart), a commercial chart renderer that no
 * registry here serves. Only what BasalprofilActivity and DiabetesChartTheme call; it keeps the
 * state it is given so that it can be read back, and TChart draws the line series plainly.
 */
package com.steema.teechart;

import com.steema.teechart.styles.Series;

public interface IBaseChart {

	TChart.Panel getPanel();

	TChart.Walls getWalls();

	TChart.Legend getLegend();

	TChart.Title getHeader();

	TChart.Axes getAxes();

	int getSeriesCount();

	Series getSeries(int index);

	IBaseChart getChart();

	void addSeries(Series series);
}
