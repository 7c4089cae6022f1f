/*
 * Stand-in for TeeChart for Android (com.steema.teechart), a commercial chart renderer that no
 * registry here serves. Only what BasalprofilActivity and DiabetesChartTheme call; it keeps the
 * state it is given so that it can be read back, and TChart draws the line series plainly.
 */
package com.steema.teechart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.steema.teechart.axis.Axis;
import com.steema.teechart.drawing.ChartPen;
import com.steema.teechart.drawing.Color;
import com.steema.teechart.drawing.Gradient;
import com.steema.teechart.styles.Series;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the chart settings it is given and, on draw, only fills the panel colour and joins each
 * series' points with straight lines scaled to the left and bottom axes; unlike TeeChart, it never
 * draws walls, legend, header, gradients or 3D.
 */
public class TChart extends View implements IBaseChart {

	public static class Aspect {
		private boolean view3D = true;

		public void setView3D(boolean view3D) {
			this.view3D = view3D;
		}
	}

	public static class Title {
		private final ChartPen font = new ChartPen();
		private boolean visible;
		private String text = "";

		public ChartPen getFont() {
			return font;
		}

		public void setVisible(boolean visible) {
			this.visible = visible;
		}
	}

	public static class Shadow {
		private int width;

		public void setWidth(int width) {
			this.width = width;
		}
	}

	public static class Legend extends Title {
		private final Gradient gradient = new Gradient();
		private final Shadow shadow = new Shadow();
		private final ChartPen pen = new ChartPen();

		public Gradient getGradient() {
			return gradient;
		}

		public Shadow getShadow() {
			return shadow;
		}

		public ChartPen getPen() {
			return pen;
		}
	}

	public static class Zoom {
		private boolean allow = true;

		public void setAllow(boolean allow) {
			this.allow = allow;
		}
	}

	public static class Panel {
		private final Gradient gradient = new Gradient();
		private Color color = Color.fromArgb(0xFFFFFFFF);
		private Object bevel;

		public Gradient getGradient() {
			return gradient;
		}

		public Color getColor() {
			return color;
		}

		public void setColor(Color color) {
			this.color = color;
		}

		public void setBevel(Object bevel) {
			this.bevel = bevel;
		}
	}

	public static class Walls {
		private final Wall back = new Wall();
		private final Wall bottom = new Wall();
		private final Wall left = new Wall();

		public Wall getBack() {
			return back;
		}

		public Wall getBottom() {
			return bottom;
		}

		public Wall getLeft() {
			return left;
		}
	}

	public static class Axes {
		private final Axis left = new Axis();
		private final Axis bottom = new Axis();

		public Axis getLeft() {
			return left;
		}

		public Axis getBottom() {
			return bottom;
		}

		public int getCount() {
			return 2;
		}

		public Axis getAxis(int index) {
			return index == 0 ? left : bottom;
		}
	}

	private final Aspect aspect = new Aspect();
	private final Title header = new Title();
	private final Legend legend = new Legend();
	private final Zoom zoom = new Zoom();
	private final Panel panel = new Panel();
	private final Walls walls = new Walls();
	private final Axes axes = new Axes();
	private final List<Series> series = new ArrayList<Series>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TChart(Context context) {
		super(context);
	}

	public Aspect getAspect() {
		return aspect;
	}

	public void setText(String text) {
		header.text = text;
	}

	public Zoom getZoom() {
		return zoom;
	}

	public IBaseChart getChart() {
		return this;
	}

	public Title getHeader() {
		return header;
	}

	public Legend getLegend() {
		return legend;
	}

	public Panel getPanel() {
		return panel;
	}

	public Walls getWalls() {
		return walls;
	}

	public Axes getAxes() {
		return axes;
	}

	public int getSeriesCount() {
		return series.size();
	}

	public Series getSeries(int index) {
		return series.get(index);
	}

	public void addSeries(Series s) {
		series.add(s);
	}

	/**
	 * Fills the panel and draws each series as a polyline scaled to the left and bottom axes.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(panel.getColor().getArgb());
		Axis x = axes.getBottom();
		Axis y = axes.getLeft();
		double xRange = x.getMaximum() - x.getMinimum();
		double yRange = y.getMaximum() - y.getMinimum();
		// Ranges come only from the set limits and the automatic flag is ignored, so unset limits
		// leave just the background, whereas TeeChart scales automatic axes to the data.
		if (xRange <= 0 || yRange <= 0) {
			return;
		}
		for (Series s : series) {
			paint.setColor(s.getColor().getArgb());
			paint.setStrokeWidth(s.getLinePen().getWidth());
			for (int i = 1; i < s.getCount(); i++) {
				canvas.drawLine(
						(float) ((s.getXValues().getValue(i - 1) - x.getMinimum()) / xRange * getWidth()),
						(float) ((1 - (s.getYValues().getValue(i - 1) - y.getMinimum()) / yRange) * getHeight()),
						(float) ((s.getXValues().getValue(i) - x.getMinimum()) / xRange * getWidth()),
						(float) ((1 - (s.getYValues().getValue(i) - y.getMinimum()) / yRange) * getHeight()),
						paint);
			}
		}
	}
}
