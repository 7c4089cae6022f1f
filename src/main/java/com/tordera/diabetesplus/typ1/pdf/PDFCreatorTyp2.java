/*
 * Renders a diabetes diary export for type 2 users into a PDF file: one table per day, stacked
 * down the pages, then optional blood pressure output and a statistics page. createPDF calls
 * drawTable for each day that checkIfTableFits accepts, and opens a new page with initPage for a
 * day that doesn't fit. drawTable draws label rows for glucose, meal, medications, bolus, basal,
 * weight and notes, then fills one column per entry. It sums meal, bolus, basal and medication
 * amounts into column 8. The Font object is shared with the inherited helpers, and its size is set
 * to 12 for each table.
 */
package com.tordera.diabetesplus.typ1.pdf;

import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Point;
import com.pdfjet.TextLine;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Set;

public class PDFCreatorTyp2 extends AbstractPDFCreator {

	public PDFCreatorTyp2(PDFConfigVO config, PDFExportVO exportVO) {
		super(config, exportVO);
	}

	/*
	 * (non-Javadoc)
	 * @see com.tordera.diabetesplus.typ1.pdf.AbstractPDFCreator#createPDF()
	 */
	@Override
	public boolean createPDF() throws Exception {
		// The stream is closed after flush, and also when drawing throws.
		FileOutputStream fos = new FileOutputStream(configVO.getTargetFileName());
		try {
			double currentY = 100.0;
			PDF pdf = new PDF(fos);
			pageNumber = 1;
			Font font = new Font(pdf, CoreFont.HELVETICA);
			Page page = initPage(pdf, font);

			// If a day doesn't fit, i-- repeats that day on the freshly started page at y 100.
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
		
			if(exportVO.hasBlutdruckAndPulsItems() == true) {
				drawBloodPressure(pdf, font, exportVO.getDays());
			}
		
			if(exportVO.hasStatistics() == true) {
				// Statistics always start on a page of their own.
				page = initPage(pdf, font);
				drawStatistics(pdf, page, font, exportVO.getStatistics());
			}
		
			// flush must run before the finally block closes the stream, or the document isn't
			// fully written.
			pdf.flush();
		} finally {
			fos.close();
		}
		return true;
	}
	
	/*******************************************************************************************************************
	 * Gibt die Hoehe der Tabelle zurueck, um den y Wert fuer die naechste Tabelle zu erhalten.
	 ********************************************************************************************************************/
	@Override
	protected double drawTable(PDFExportDayVO day, double y, Page page, Font font) throws Exception {
		font.setSize(12);
		double tableHeight = drawTableFrame(day, y, font, page);
		double xPos = PAGE_BORDER;
		double note_height = this.calculateNotepadHeight(day, font, page);
		double 						   basePosY = y;
		// Medications here come right after the meal row and before the insulin rows, with 2
		// passed as the base argument.
		Map<String, Integer>		   mediMap			= this.getMappingMapForMedisInData(day, 2);
		Map<String, Double> 		   mediCountingMap	= null;
		float beGesamt 	= 0.0F;
		float bolusGesamt = 0.0F;
		float basalGesamt = 0.0F;
		// Totals show at most one decimal, e.g. 7.0 as "7" and 4.5 as "4.5".
		DecimalFormat decimalFormatter = new DecimalFormat("###.#");
		String bzText				= configVO.getBzCaption();
		String beText				= configVO.getMealUnit();
		String bolusText			= configVO.getBolusCaption();
		String basisText			= configVO.getBasalCaption();
		String noteText				= configVO.getNotesSportsCaption();
		String totalText			= configVO.getTotalCaption();
		String weightText			= configVO.getWeightCaption();
		String dateText;
		String bolusField = null;
		String basalField = null;
		String mealField  = null;

		// row ends as the notes row and is used again when the notes content is drawn.
		int 		row = 1;
		int	column 	= 0;
			
		Point totalPoint = calculatePoint(0, 8, xPos, basePosY);
		drawTextInTableCell(totalText, totalPoint, 50, 16, font, page);			
		
		///////////////////////////////////////////////////
		// Zeilenbeschriftungen eintragen...
		///////////////////////////////////////////////////
		Point bzPoint = calculatePoint(row, 0, xPos, basePosY);
		drawTextInTableCell(bzText, bzPoint, 95, 16, font, page);
		
		///////////////////////////////////////////////////
		// Mahlzeit und, wenn es da noch Medikamente mit dazu gibt, dann mal fein eintragen ;)
		///////////////////////////////////////////////////
		row++;
		Point mealPoint = calculatePoint(row, 0, xPos, basePosY);
		drawTextInTableCell(beText, mealPoint, 95, 16, font, page);
		
		row++;
		Set<String> mKeys = mediMap.keySet();
		// Each medication label uses its row from mediMap, while row advances once per name so the
		// insulin labels follow the medication rows.
		for(String medName : mKeys) {
			Point medPoint = calculatePoint(mediMap.get(medName), 0, xPos, basePosY);
			drawTextInTableCell(medName, medPoint, 95, 16, font, page);
			row++;
		}
		
		///////////////////////////////////////////////////
		// Und noch die Insulinwerte, wenn gewuenscht...
		///////////////////////////////////////////////////
		if(configVO.isInsulineUsed() == true) {
			// Bolus and basal labels appear only when insulin is used; without them the weight
			// moves up two rows.
			Point bolusPoint = calculatePoint(row, 0, xPos, basePosY);
			drawTextInTableCell(bolusText, bolusPoint, 95, 16, font, page);
			row++;
			
			Point basalPoint = calculatePoint(row, 0, xPos, basePosY);
			drawTextInTableCell(basisText, basalPoint, 95, 16, font, page);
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
		// The label cell takes note_height so it spans the whole notes area.
		drawTextInTableCell(noteText, notesPoint, 95, note_height, font, page);
		
		///////////////////////////////////////////////////	
		// Datum hinzufuegen
		///////////////////////////////////////////////////
		dateText = sdfTag.format(day.getEntrys().get(0).getEntryDate());
		TextLine text  = new TextLine(font, dateText);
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
					// With 2 medications, bolus is row 5 and basal row 6, right after medication
					// rows 3 and 4. This matches the labels only while numberOfExtraMedisInData
					// equals mediMap's size.
					int numberOfMedis = this.numberOfExtraMedisInData(day);
					int bolusRow 	  = numberOfMedis + 3;
					int basisRow 	  = numberOfMedis + 4;
					
					if(entry.hasBolusValue() == true) {
						Point point = calculatePoint(bolusRow, column, xPos, basePosY);
						bolusGesamt += entry.getBolusValue();
						bolusField	 = entry.formatBolus();
						drawTextInTableCell(bolusField, point, 50, 16, font, page);
					}
					
					if(entry.hasBasalValue() == true){
						Point point = calculatePoint(basisRow, column, xPos, basePosY);
						basalGesamt += entry.getBasalValue();
						basalField	 = entry.formatBasis();
						drawTextInTableCell(basalField, point, 50, 16, font, page);
					}
				}
				
				if(entry.hasWeightValue() == true && configVO.isWeightTracked() == true) {
					// Weight row = 3 + medications + 2 for bolus and basal; with insulin and 1
					// medication it is row 6.
					int weightRow = 3;
					weightRow += this.numberOfExtraMedisInData(day);
					
					if(configVO.isInsulineUsed() == true) {
						weightRow += 2;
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
						// The row comes from mediMap, and the amount is added to that name's
						// running total; a name absent from either map fails when unboxed.
						Point point = calculatePoint(mediMap.get(einnahme.getMediName()), column, xPos, basePosY);
						drawTextInTableCell(einnahme.formatMediValue(), point, 50, 16, font, page);
						
						Double tmpNumb = mediCountingMap.get(einnahme.getMediName());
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

		// Recomputes the same row formula as the entry loop, so totals line up with their values.
		int numberOfMedis	= this.numberOfExtraMedisInData(day);
		int bolusRow		= numberOfMedis + 3;
		int basisRow		= numberOfMedis + 4;
		
		if(configVO.isInsulineUsed() == true) {
			Point point = calculatePoint(bolusRow, 8, xPos, basePosY);			
			drawTextInTableCell(decimalFormatter.format(bolusGesamt), point, 50, 16, font, page);
			
			point 		= calculatePoint(basisRow, 8, xPos, basePosY);
			drawTextInTableCell(decimalFormatter.format(basalGesamt), point, 50, 16, font, page);
		}
		
		// The meal total is drawn in row 2 whether or not insulin rows are shown.
		Point point 		= calculatePoint(2, 8, xPos, basePosY);
		drawTextInTableCell(decimalFormatter.format(beGesamt), point, 50, 16, font, page);

		// One total per medication key, at the row mediMap holds for that name.
		Set<String> kSet = mediCountingMap.keySet();
		for(String medName : kSet) {
			Integer rowNumber = mediMap.get(medName);
			Double  numb 	 = mediCountingMap.get(medName);
			Point medPoint = calculatePoint(rowNumber, 8, xPos, basePosY);
			drawTextInTableCell(decimalFormatter.format(numb.doubleValue()), medPoint, 50, 16, font, page);
		}
	
		// The frame height, not the amount of text drawn, moves createPDF's y for the next table.
		return tableHeight;
	}
}
