/*
 * Renders a diabetes diary export for pump users into a PDF file. Each day becomes one table, and
 * the tables are stacked down the pages; optional basal-profile pages, blood pressure output and a
 * statistics page follow. createPDF asks checkIfTableFits whether the next day has room. If it
 * does, drawTable draws the day; if not, initPage opens a new page first. drawTable draws label
 * rows for glucose, meal, bolus, correction, pump event, medications, weight and notes, then fills
 * one column per entry and a totals column. All drawing shares one Font object, and each drawing
 * method sets its size again before use.
 */
package com.tordera.diabetesplus.typ1.pdf;

import com.pdfjet.Box;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Point;
import com.pdfjet.TextLine;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Page setup, fitting checks, cell drawing, point calculation and the date formatters are
 * inherited from AbstractPDFCreator; only the day table and the basal profile pages are laid out
 * here.
 */
public class PDFCreatorPump extends AbstractPDFCreator {

	public PDFCreatorPump(PDFConfigVO config, PDFExportVO exportVO) {
		super(config, exportVO);
	}

	/*
	 * (non-Javadoc)
	 * @see com.tordera.diabetesplus.typ1.pdf.AbstractPDFCreator#createPDF()
	 */
	@Override
	public boolean createPDF() throws Exception {
		// The file is closed after flush, and also when drawing throws.
		FileOutputStream fos = new FileOutputStream(configVO.getTargetFileName());
		try {
			// The first table on each page starts at y 100, and currentY then grows by the height
			// each drawTable call returns.
			double currentY = 100.0;
			PDF pdf = new PDF(fos);
			// pageNumber is a shared field, reset to 1 before the first initPage call of this
			// document.
			pageNumber = 1;
			Font font = new Font(pdf, CoreFont.HELVETICA);
			Page page = initPage(pdf, font);

			// When a day doesn't fit, a new page is started and i-- makes the loop try the same
			// day again at y 100 on that page.
			for(int i = 0; i < exportVO.getDays().size(); i++) {
				PDFExportDayVO day = exportVO.getDays().get(i);
			
				if(checkIfTableFits(day, currentY, font, page) == true) {
					currentY += drawTable(day, currentY, page, font);
				} else {
					page = initPage(pdf, font);
					currentY = 100.0;
					i--;
				}
			}
		
			if(exportVO.hasBasalprofile() == true) {
				// Starts on a new page of its own, after the last day table.
				drawBasalProfiles(exportVO.getBasalprofile(), pdf, font);
			}
		
			if(exportVO.hasBlutdruckAndPulsItems() == true) {
				drawBloodPressure(pdf, font, exportVO.getDays());
			}
		
			if(exportVO.hasStatistics() == true) {
				page = initPage(pdf, font);
				drawStatistics(pdf, page, font, exportVO.getStatistics());
			}		
		
			// flush writes the finished document to the stream, so it has to run before the
			// finally block closes the stream.
			pdf.flush();
		} finally {
			fos.close();
		}
		return true;
	}
	
	/**
	 * Draws every basal profile as a two-row grid on pages that begin with a bold 16-point
	 * caption. Tables are placed 70 points apart starting at y 130, and another captioned page
	 * opens when the next table would cross the bottom border.
	 */
	private void drawBasalProfiles(List<PDFBasalprofilVO> profiles, PDF pdf, Font font) throws Exception {
		Font boldFont = new Font(pdf, CoreFont.HELVETICA_BOLD);
		int currentY = 130;
		boldFont.setSize(16);
		font.setSize(12);
		Page page = initPage(pdf, font);
		// The caption cell spans the full width between the borders, 50 points below the top
		// border.
		Point p1 = new Point(PAGE_BORDER, PAGE_BORDER + 50);	
		drawTextInTableCell(configVO.getBasalCaption(), p1, DINA4_WIDTH-(2*PAGE_BORDER), 40, boldFont, page);
			
		for(PDFBasalprofilVO pdfBasalprofilVO : profiles) {
			drawProfileTable(pdfBasalprofilVO, page, font, currentY);
			
			// Naechste Tabelle unterhalb der aktuellen (inkl. Beschriftung) platzieren
			currentY += 70;
			// After a table, currentY is the top of the next one and +40 is its height, so tables
			// sit at 130, 200, 270 and so on until one would overflow. The last profile never
			// triggers a break, so no empty captioned page is left behind.
			if(currentY + 40 > DINA4_HEIGHT - PAGE_BORDER && pdfBasalprofilVO.equals(profiles.get(profiles.size()-1)) == false) {
				page = initPage(pdf, font);
				Point p 	  = new Point(PAGE_BORDER, PAGE_BORDER + 50);	
				drawTextInTableCell(configVO.getBasalCaption(), p, DINA4_WIDTH-(2*PAGE_BORDER), 40, boldFont, page);
				currentY = 130;
			}
		}	
	}
	
	/**
	 * Draws one profile as a 24-column grid: hours 0 to 23 in the top 20-point row and each hour's
	 * value in the bottom row. The date range is drawn as a caption 14 points above the frame.
	 */
	private void drawProfileTable(PDFBasalprofilVO profile, Page page, Font font, int currentY) throws Exception {
		int tableHeight = 40;
		// 24 columns of 20.6 points give 494.4 points across all hour cells.
		double columnWidth = 20.6f;
		double xPos = PAGE_BORDER;
		double rowHeight = 20.0;
		
		int columnCount = 24;
		// The shared font keeps size 10 after this returns, until another method sets it again.
		font.setSize(10);
		
		Box outline = new Box();
		outline.setPosition(xPos, currentY);
		outline.setSize(TABLE_WIDTH, tableHeight);
		outline.setColor(0);	
		outline.drawOn(page);		
		
		///////////////////////////////////////////////////
		//Draw vertical grid lines
		///////////////////////////////////////////////////
		for(int i = 1; i < columnCount; i++) {
			Line line = new Line(xPos+(columnWidth*i), currentY, xPos+(columnWidth*i), currentY + tableHeight);
			line.setWidth(1.0f);
			line.setColor(0);
			line.drawOn(page);
		}
		
		///////////////////////////////////////////////////
		//Draw horizontal grid lines
		///////////////////////////////////////////////////
		Line line = new Line(xPos, currentY + rowHeight, xPos + TABLE_WIDTH, currentY + rowHeight);
		line.setWidth(1.0f);
		line.setColor(0);	
		line.drawOn(page);
		
		///////////////////////////////////////////////////
		//Write values into table
		///////////////////////////////////////////////////
		for(int j = 0; j < columnCount; j++) {
			String hourString = String.format("%d", j);
			// getBasalprofilValues needs at least 24 values, indexed by hour. %.2f uses the
			// default locale, so the decimal separator follows that locale.
			String valueString = String.format("%.2f", profile.getBasalprofilValues().get(j));
			
			drawTextInTableCell(hourString, new Point(xPos + (j * columnWidth), currentY), columnWidth, rowHeight, font, page);
			drawTextInTableCell(valueString, new Point(xPos + (j * columnWidth), currentY + rowHeight), columnWidth, rowHeight, font, page);
		}
		
		// The caption is the start date alone when there is no end date, otherwise "start - end".
		String tableCaption = profile.getFromDateString();
		if(profile.getToDateString() != null) {
			tableCaption +=  " - " + profile.getToDateString();
		}
		drawTextInTableCell(tableCaption, new Point(xPos + 10, currentY - 14), TABLE_WIDTH - 20, 14, font, page);
	}
	
	/*******************************************************************************************************************
	 * Gibt die Hoehe der Tabelle zurueck, um den y Wert fuer die naechste Tabelle zu erhalten.
	 ********************************************************************************************************************/
	@Override
	protected double drawTable(PDFExportDayVO day, double y, Page page, Font font) throws Exception {
		// Each day table sets the shared font back to 12 points, whatever size earlier drawing
		// left.
		font.setSize(12);
		// The frame drawn by the superclass sets the height returned to createPDF; everything
		// below only places text inside it.
		double tableHeight = drawTableFrame(day, y, font, page);
		double xPos = PAGE_BORDER;
		// The notes height is computed first so that the notes label cell and the notes content
		// share the same height.
		double note_height = this.calculateNotepadHeight(day, font, page);
		double 						   basePosY = y;
		// Maps each medication name of this day to the row used for its label, its values and its
		// total.
		Map<String, Integer>		   mediMap			= this.getMappingMapForMedisInData(day, this.numberOfBaseRows());
		Map<String, Double> 		   mediCountingMap	= null;
		float beGesamt		= 0.0F;
		float bolusGesamt	= 0.0F;
		float korrekturGesamt = 0.0F;
		// The pattern prints at most one decimal, e.g. 7.0 as "7" and 4.5 as "4.5".
		DecimalFormat decimalFormatter = new DecimalFormat("###.#");
		String bzText				= configVO.getBzCaption();
		String beText				= configVO.getMealUnit();
		String bolusText			= configVO.getBolusCaption();
		String ereignisText			= configVO.getPumpenereignisCaption();
		String noteText				= configVO.getNotesSportsCaption();
		String totalText			= configVO.getTotalCaption();
		String weightText			= configVO.getWeightCaption();
		String korrekturText		= configVO.getKorrekturCaption();
		String dateText;
		String bolusField = null;
		String mealField  = null;

		// row counts label rows from 1, since row 0 holds times and headers; its final value is
		// the notes row, which is used again after the entry loop.
		int 		row = 1;
		int	column 	= 0;
		TextLine text;
			
		// The total header sits in row 0, column 8; every total below is also drawn in column 8.
		Point totalPoint = calculatePoint(0, 8, xPos, basePosY);
		drawTextInTableCell(totalText, totalPoint, 50, 16, font, page);			
		
		///////////////////////////////////////////////////
		// Zeilenbeschriftungen eintragen...
		///////////////////////////////////////////////////
		Point bzPoint = calculatePoint(row, 0, xPos, basePosY);
		drawTextInTableCell(bzText, bzPoint, 95, 16, font, page);
		
		///////////////////////////////////////////////////
		// Mahlzeit und die Insulinwerte, wenn gewuenscht...
		///////////////////////////////////////////////////
		row++;
		Point mealPoint = calculatePoint(row, 0, xPos, basePosY);
		drawTextInTableCell(beText, mealPoint, 95, 16, font, page);
		
		row++;
		// Label rows: 3 is bolus and 4 is correction if used. The pump event takes the next row,
		// so it is 5 with correction and 4 without. Without insulin none of the three is drawn.
		if(configVO.isInsulineUsed() == true) {
			Point bolusPoint = calculatePoint(row, 0, xPos, basePosY);
			drawTextInTableCell(bolusText, bolusPoint, 95, 16, font, page);
			
			if(configVO.isKorrekturInsulinUsed()) {
				row++;
				Point korrekturPoint = calculatePoint(row, 0, xPos, basePosY);
				drawTextInTableCell(korrekturText, korrekturPoint, 95, 16, font, page);
			}
			
			row++;
			Point ereignisPoint = calculatePoint(row, 0, xPos, basePosY);
			drawTextInTableCell(ereignisText, ereignisPoint, 95, 16, font, page);
			row++;
		}
		
		///////////////////////////////////////////////////
		// Wenn es da noch Medikamente mit dazu gibt, dann mal fein eintragen ;)
		///////////////////////////////////////////////////
		Set<String> mKeys = mediMap.keySet();
		// Labels are placed at the row stored in mediMap, while row advances once per medication,
		// so the weight and notes labels come after the medication rows.
		for(String medName : mKeys) {
			Point medPoint = calculatePoint(mediMap.get(medName), 0, xPos, basePosY);
			drawTextInTableCell(medName, medPoint, 95, 16, font, page);
			row++;
		}

		///////////////////////////////////////////////////
		// Und natuerlich auch das Gewicht...
		///////////////////////////////////////////////////
		if(configVO.isWeightTracked() == true) {
			Point weightPoint = calculatePoint(row, 0, xPos, basePosY);
			drawTextInTableCell(weightText, weightPoint, 95, 16, font, page);			
			row++;
		}

		///////////////////////////////////////////////////
		// und natuerlich noch der Notiz- und der Sportfeld
		///////////////////////////////////////////////////
		Point notesPoint = calculatePoint(row, 0, xPos, basePosY);
		// The notes label cell uses note_height instead of 16, so it spans the whole notes area.
		drawTextInTableCell(noteText, notesPoint, 95, note_height, font, page);
		
		///////////////////////////////////////////////////	
		// Datum hinzufuegen
		///////////////////////////////////////////////////
		dateText = sdfTag.format(day.getEntrys().get(0).getEntryDate());
		text	 = new TextLine(font, dateText);
		text.setPosition( PAGE_BORDER + 50, basePosY - 2);
		text.drawOn(page);

		///////////////////////////////////////////////////
		// Jetzt gehts wild Richtung Uhrzeiten eintragen
		///////////////////////////////////////////////////
		mediCountingMap	= this.getCountingMapForMedisInData(day);

		for(int i = 0; i < day.getEntrys().size(); i++) {
			PDFEntryVO entry = day.getEntrys().get(i);

			///////////////////////////////////////////////////
			// Es muessen wenigstens ein paar Daten an der
			// Uhrzeit eingetragen sein...
			///////////////////////////////////////////////////
			if(entry.hasColumnValue() == true) {
				column++;
				
				///////////////////////////////////////////////////
				// Eintragen der Uhrzeit
				///////////////////////////////////////////////////
				Point timePoint = calculatePoint(0, column, xPos, basePosY);
				drawTextInTableCell(sdfUhrzeit.format(entry.getEntryDate()), 
									timePoint,
									50, 16, font, page);

				///////////////////////////////////////////////////
				// Eintragen der restlichen Werte
				///////////////////////////////////////////////////
				if(entry.hasBZValue() == true) {
					Point point = calculatePoint(1, column, xPos, basePosY);
					drawTextInTableCell(entry.formatBz(), point, 50, 16, font, page);
				}
				
				if(entry.hasMealValue() == true) {
					Point point = calculatePoint(2, column, xPos, basePosY);
					beGesamt 	+= entry.getMealValue();
					mealField	 = entry.formatMeal();
					drawTextInTableCell(mealField, point, 50, 16, font, page);
				}
				
				if(configVO.isInsulineUsed() == true) {
					int bolusRow = 3;
					// ereignisRow moves from 4 to 5 when the correction row is shown, in step with
					// the labels.
					int ereignisRow = 4;
					
					if(configVO.isKorrekturInsulinUsed()) {
						ereignisRow++;
						
						if(entry.hasBolusValue() == true) {
							Point point = calculatePoint(bolusRow, column, xPos, basePosY);
							bolusGesamt += entry.getBolusValue();
							bolusField	 = entry.formatBolus();
							drawTextInTableCell(bolusField, point, 50, 16, font, page);
						}
						
						if(entry.hasKorrekturValue() == true) {
							Point point = calculatePoint(4, column, xPos, basePosY);
							korrekturGesamt += entry.getKorrekturValue();
							// bolusField is reused here only as scratch text for the correction
							// value.
							bolusField	 = entry.formatKorrektur();
							drawTextInTableCell(bolusField, point, 50, 16, font, page);
						}
					} else {
						if(entry.hasBolusValue() == true){
							Point point = calculatePoint(bolusRow, column, xPos, basePosY);
							bolusGesamt += entry.getBolusValue();
							bolusField	 = entry.formatBolus();
							drawTextInTableCell(bolusField, point, 50, 16, font, page);
						}
					}
					
					if(entry.hasPumpenereignis()) {
						Point point = calculatePoint(ereignisRow, column, xPos, basePosY);
						drawTextInTableCell(entry.getPumpenereignis(), point, 50, 16, font, page);						
					}
				}
				
				if(entry.hasWeightValue() == true && configVO.isWeightTracked() == true) {
					// Weight row = 3 + medications + 2 insulin rows + 1 for correction. With
					// correction and 2 medications that gives 3 + 2 + 2 + 1 = 8, after event row 5
					// and medication rows 6 and 7. This matches the label only while
					// numberOfExtraMedisInData equals the number of labelled medications.
					int weightRow = 3;
					weightRow += this.numberOfExtraMedisInData(day);
					
					if(configVO.isInsulineUsed() == true) {
						weightRow += 2;
						if(configVO.isKorrekturInsulinUsed()) {
							weightRow++;
						}
					}
					
					Point point = calculatePoint(weightRow, column, xPos, basePosY);
					String weightValue = entry.formatWeight();
					drawTextInTableCell(weightValue, point, 50, 16, font, page);	
				}
				
				///////////////////////////////////////////////////
				// Medikamente, wenn vorhanden, eintragen...
				///////////////////////////////////////////////////
				if(entry.hasMediEinnahmen() == true) {
					for(PDFMediVO einnahme : entry.getMedikamentenEinnahmen()) {
						// Every medication name in an entry must be in mediMap and must have a
						// starting value in mediCountingMap. Otherwise unboxing the lookups throws a
						// NullPointerException.
						Point point = calculatePoint(mediMap.get(einnahme.getMediName()), column, xPos, basePosY);
						drawTextInTableCell(einnahme.formatMediValue(), point, 50, 16, font, page);
						
						Double tmpNumb = mediCountingMap.get(einnahme.getMediName());
						// Unboxes the running total, adds this intake and stores the new sum back
						// under the same name.
						Double newNumb = tmpNumb + einnahme.getMediValue();
						mediCountingMap.put(einnahme.getMediName(), newNumb);
					}						
				}
			}
		}

		///////////////////////////////////////////////////
		// Notizen und Sportfeld
		///////////////////////////////////////////////////
		notesPoint = calculatePoint(row, 1, xPos, basePosY);
		this.drawNotesAndSports(day, font, page, notesPoint, note_height);

		// Bolus totals go to row 3, and correction totals to row 4 when that row is shown.
		row = 3;
		
		if(configVO.isInsulineUsed() == true) {
			if(configVO.isKorrekturInsulinUsed()) {
				Point point = calculatePoint(row, 8, xPos, basePosY);
				drawTextInTableCell(decimalFormatter.format(bolusGesamt), point, 50, 16, font, page);
				point = calculatePoint(4, 8, xPos, basePosY);
				drawTextInTableCell(decimalFormatter.format(korrekturGesamt), point, 50, 16, font, page);
			} else {
				Point point = calculatePoint(row, 8, xPos, basePosY);
				drawTextInTableCell(decimalFormatter.format(bolusGesamt), point, 50, 16, font, page);
			}
		}
		
		// The meal total goes in row 2 regardless of the insulin settings.
		Point point = calculatePoint(2, 8, xPos, basePosY);
		drawTextInTableCell(decimalFormatter.format(beGesamt), point, 50, 16, font, page);

		// Medication totals are drawn for every key of the counting map, each at the row mediMap
		// holds for that name.
		Set<String> medikamente = mediCountingMap.keySet();
		for(String medName : medikamente) {
			Integer 	   rowNumber = mediMap.get(medName);
			Double         numb 	 = mediCountingMap.get(medName);
			Point medPoint = calculatePoint(rowNumber, 8, xPos, basePosY);
			drawTextInTableCell(decimalFormatter.format(numb.doubleValue()), medPoint, 50, 16, font, page);
		}
		
		return tableHeight;
	}
}
