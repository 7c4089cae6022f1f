/*
 * Stand-in for TeeChart for Android (com.steema.teechart), a commercial chart renderer that no
 * registry here serves. Only what BasalprofilActivity and DiabetesChartTheme call; it keeps the
 * state it is given so that it can be read back, and TChart draws the line series plainly.
 */
package com.steema.teechart.drawing;

public class Color {

	private final int argb;

	public Color(int red, int green, int blue) {
		this(0xFF000000 | (red << 16) | (green << 8) | blue);
	}

	private Color(int argb) {
		this.argb = argb;
	}

	public static Color fromArgb(int argb) {
		return new Color(argb);
	}

	public int getArgb() {
		return argb;
	}
}
