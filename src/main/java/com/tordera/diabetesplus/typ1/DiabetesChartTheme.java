/*
 * Styles a TeeChart chart on top of OperaTheme. apply() walks the panel, walls, legend, header,
 * each axis and each series, and passes them to the helper methods below. resetGradient hides
 * gradients everywhere. Walls lose their border pen, axes and series marks get black lines and
 * text, and legend and header text is white. apply() reads the chart field inherited from the base
 * theme, so only series present when the theme is applied get the mark styling.
 */
package com.tordera.diabetesplus.typ1;

import com.steema.teechart.IBaseChart;
import com.steema.teechart.Wall;
import com.steema.teechart.axis.Axis;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.DashStyle;
import com.steema.teechart.drawing.Gradient;
import com.steema.teechart.styles.Series;
import com.steema.teechart.themes.OperaTheme;

public class DiabetesChartTheme extends OperaTheme {

	public DiabetesChartTheme(IBaseChart aChart) {
		super(aChart);
	}

	@Override
	public String getDescription() {

		return "BlackIsBack";
	}
	
	@Override
	public void resetGradient(Gradient grad) {
		
		// Hiding the gradient rather than recoloring it lets the solid colors set in apply() show.
		grad.setVisible(false);
	}

	public void changeWall(Wall w) {
		
		w.getPen().setVisible(false);
		resetGradient(w.getGradient());
	}
	
	@Override
	public void changeAxis(Axis axis) {
		
		axis.getAxisPen().setColor(Color.fromArgb(0xFF000000));
		axis.getGrid().setColor(Color.fromArgb(0xFF000000));
		axis.getGrid().setStyle(DashStyle.SOLID);
		axis.getLabels().getFont().setColor(Color.fromArgb(0xFF000000));
		axis.getTicks().setColor(Color.fromArgb(0xFF000000));
		// Minor ticks are hidden, so only the increments chosen by the caller of the theme are
		// marked.
		axis.getMinorTicks().setVisible(false);
	}
	
	private void doChangeSeries(Series series) {

		series.getMarks().getFont().setColor(Color.fromArgb(0xFF000000));

		// Transparent marks show only the black label text, with no filled box behind it.
		series.getMarks().setTransparent(true);
	}

	@Override
	public void apply() {
		
		resetGradient(chart.getPanel().getGradient());
		chart.getPanel().getGradient().setEndColor( Color.fromArgb(0xFF464646));
		
		chart.getPanel().setColor(Color.fromArgb(0xFFFFFFFF));
		
		changeWall(chart.getWalls().getBack());
		changeWall(chart.getWalls().getBottom());
		changeWall(chart.getWalls().getLeft());
		
		// The back wall is styled like the others and then hidden, so it is not drawn at all.
		chart.getWalls().getBack().setVisible(false);

		chart.getLegend().getFont().setColor(Color.fromArgb(0xFFFFFFFF));
		resetGradient(chart.getLegend().getGradient());
		chart.getLegend().getShadow().setWidth(0);
		chart.getLegend().getPen().setVisible(false);

		chart.getHeader().getFont().setColor(Color.fromArgb(0xFFFFFFFF));
		
		// Axes are read through the count at apply time, so every axis the chart holds then gets
		// the black styling.
		for (int t = 0; t < chart.getAxes().getCount(); t++) {
			changeAxis(chart.getAxes().getAxis(t));
		}
		
		for (int t = 0; t < chart.getSeriesCount(); t++) {
			
			doChangeSeries(chart.getSeries(t));
		}
	}	
}
