/*
 * Stand-in for TeeChart for Android (com.steema.teechart), a commercial chart renderer that no
 * registry here serves. Only what BasalprofilActivity and DiabetesChartTheme call; it keeps the
 * state it is given so that it can be read back, and TChart draws the line series plainly.
 */
package com.steema.teechart.themes;

import com.steema.teechart.IBaseChart;

public class ThemesList {

	public static void applyTheme(IBaseChart chart, OperaTheme theme) {
		theme.apply();
	}
}
