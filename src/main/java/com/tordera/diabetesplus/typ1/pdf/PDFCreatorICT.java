/*
 * Writes a PDF with one table per day, then optional blood-pressure pages and a statistics page.
 * createPDF walks the days in order and tracks a y position on the current page. It asks
 * checkIfTableFits before it draws each table, and when a table does not fit it starts a new page
 * and tries the same day again. drawTable lays out one day as a grid: row 0 holds the entry times,
 * the rows below it hold values, and column 8 holds the day totals. The rows shown depend on the
 * PDFConfigVO flags, and the cell positions come from calculatePoint.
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

public class PDFCreatorICT extends AbstractPDFCreator {

	public PDFCreatorICT(PDFConfigVO configVO, PDFExportVO exportVO) {
		super(configVO, exportVO);
	}

	@Override
	public boolean createPDF() throws Exception {
		FileOutputStream fos = new FileOutputStream(configVO.getTargetFileName());
		try {
			// Each new page restarts the tables at this same y value.
			double currentY = 100;
			PDF pdf = new PDF(fos);
			pageNumber = 1;
			Font f1 = new Font(pdf, CoreFont.HELVETICA);
			Page page = initPage(pdf, f1);

			for (int i = 0; i < exportVO.getDays().size(); i++) {
				PDFExportDayVO day = exportVO.getDays().get(i);
				// If the table fits, currentY moves down by the height drawTable returns. If not,
				// the page is replaced and i-- makes the loop draw the same day again at the top
				// of the new page.
				if (this.checkIfTableFits(day, currentY, f1, page)) {
					currentY += drawTable(day, currentY, page, f1);
				} else {
					page = this.initPage(pdf, f1);
					currentY = 100;
					i--; // naechsten Tag noch nicht gezeichnet
				}
			}
			if (exportVO.hasBlutdruckAndPulsItems()) {
				this.drawBloodPressure(pdf, f1, exportVO.getDays());
			}
			if (exportVO.hasStatistics()) {
				page = this.initPage(pdf, f1);
				this.drawStatistics(pdf, page, f1, exportVO.getStatistics());
			}
			// flush writes out the document, and the finally block closes the stream even when
			// drawing throws.
			pdf.flush();
		} finally {
			fos.close();
		}
		return true;
	}

	@Override
	protected double drawTable(PDFExportDayVO day, double y, Page page, Font f1) throws Exception {

		// Text size in the table
		f1.setSize(12f);

		// The frame's height is the value returned to createPDF, which uses it to move down for
		// the next table.
		double tableHeight = drawTableFrame(day, y, f1, page);
		double xPos = PAGE_BORDER;
		double note_height = calculateNotepadHeight(day, f1, page);
		double basePosY = y;
		// Maps each medication name to its table row, with rows numbered from numberOfBaseRows().
		Map<String, Integer> mediMap = this.getMappingMapForMedisInData(day, numberOfBaseRows());

		Point p =null;
		// Writes at most one decimal place, so 7.0 prints as "7" and 4.36 prints as "4.4".
		DecimalFormat decimalFormatter = new DecimalFormat("###.#");

		// captions used in the table
		String bzText = configVO.getBzCaption();
		String beText = configVO.getMealUnit();
		String bolusText = configVO.getBolusCaption();
		String basisText = configVO.getBasalCaption();
		String noteText = configVO.getNotesSportsCaption();
		String gesamtText = configVO.getTotalCaption();
		String gewichtText = configVO.getWeightCaption();
		String korrekturText = configVO.getKorrekturCaption();

		// Tracks the next free label row. After the labels are drawn, it points at the notes row.
		int row = 1;
		// draw the sum column header and the row captions
		p = calculatePoint(0, 8, xPos, basePosY);
		this.drawTextInTableCell(gesamtText, p, 50.0, 16.0, f1, page);

		p = calculatePoint(row, 0, xPos, basePosY);
		this.drawTextInTableCell(bzText, p, 95.0, 16.0, f1, page);

		row++;
		p = calculatePoint(row, 0, xPos, basePosY);
		this.drawTextInTableCell(beText, p, 95.0, 16.0, f1, page);

		row++;
		if (configVO.isInsulineUsed()) {
			p = calculatePoint(row, 0, xPos, basePosY);
			this.drawTextInTableCell(bolusText, p, 95.0, 16.0, f1, page);
			row++;
			
			if(configVO.isKorrekturInsulinUsed()){
				p = calculatePoint(row, 0, xPos, basePosY);
				this.drawTextInTableCell(korrekturText, p, 95.0, 16.0, f1, page);
				row++;
			}

			p = calculatePoint(row, 0, xPos, basePosY);
			this.drawTextInTableCell(basisText, p, 95.0, 16.0, f1, page);
			row++;
		}

		// Each label is drawn at its mapped row, but row still counts up by one per medication so
		// that the weight and notes rows come after them.
		for (String mediName : mediMap.keySet()) {
			p = calculatePoint(mediMap.get(mediName), 0, xPos, basePosY);
			this.drawTextInTableCell(mediName, p, 95.0, 16.0, f1, page);
			row++;
		}

		if (configVO.isWeightTracked()) {
			p = calculatePoint(row, 0, xPos, basePosY);
			this.drawTextInTableCell(gewichtText, p, 95.0, 16.0, f1, page);
			row++;
		}

		p = calculatePoint(row, 0, xPos, basePosY);
		// Only this cell uses the computed notes height instead of the fixed 16.
		this.drawTextInTableCell(noteText, p, 95.0, note_height, f1, page);

		// Zeichnen des Datums
		String dateText = sdfTag.format(day.getEntrys().get(0).getEntryDate());
		TextLine t = new TextLine(f1, dateText);
		t.setPosition(PAGE_BORDER + 50.0, basePosY - 2);
		t.drawOn(page);

		// Initialisierung der Counter-Variablen
		float beGesamt = 0;
		float bolusGesamt = 0;
		float korrekturGesamt = 0;
		float basalGesamt = 0;
		Map<String, Double> mediCountingMap = this.getCountingMapForMedisInData(day);

		int column = 0;

		for (int i = 0; i < day.getEntrys().size(); i++) {
			PDFEntryVO entry = day.getEntrys().get(i);
			// Only entries with a column value take a column, so the columns run 1, 2, 3… even
			// when entries are skipped.
			if (entry.hasColumnValue()) {
				column++;
				p = calculatePoint(0, column, xPos, basePosY);
				this.drawTextInTableCell(sdfUhrzeit.format(entry.getEntryDate()), p, 50.0,
						16.0, f1, page);

				if (entry.hasBZValue()) {
					p = calculatePoint(1, column, xPos, basePosY);
					this.drawTextInTableCell(entry.formatBz(), p, 50.0, 16.0, f1, page);
				}

				if (entry.hasMealValue()) {
					p = calculatePoint(2, column, xPos, basePosY);
					beGesamt += entry.getMealValue();
					this.drawTextInTableCell(entry.formatMeal(), p, 50.0, 16.0, f1, page);
				}

				if (configVO.isInsulineUsed()) {
					int bolusRow = 3;
					int basisRow = 4;
					if(configVO.isKorrekturInsulinUsed()){
						basisRow++;
						
						if (entry.hasBolusValue()) {
							p = calculatePoint(bolusRow, column, xPos, basePosY);
							bolusGesamt += entry.getBolusValue();
							this.drawTextInTableCell(entry.formatBolus(), p, 50.0, 16.0, f1,
									page);
						}
						if (entry.hasKorrekturValue()) {
							// With correction in use, bolus is row 3, correction is row 4 and
							// basal is row 5.
							p = calculatePoint(4, column, xPos, basePosY);
							korrekturGesamt += entry.getKorrekturValue();
							this.drawTextInTableCell(entry.formatKorrektur(), p, 50.0, 16.0, f1,
									page);
						}
					} else {
						if (entry.hasBolusValue()) {
							p = calculatePoint(bolusRow, column, xPos, basePosY);
							bolusGesamt += entry.getBolusValue();
							this.drawTextInTableCell(entry.formatBolus(), p, 50.0, 16.0, f1,
									page);
						}						
					}

					if (entry.hasBasalValue()) {
						p = calculatePoint(basisRow, column, xPos, basePosY);
						basalGesamt += entry.getBasalValue();
						this.drawTextInTableCell(entry.formatBasis(), p, 50.0, 16.0, f1, page);
					}

				}

				if (entry.hasWeightValue() && configVO.isWeightTracked()) {
					// This repeats the label row count. For example, with 2 medications, insulin
					// and correction, the weight row is 2+3+2+1 = 8, which is where row stood when
					// the weight label was drawn.
					int weightRow = numberOfExtraMedisInData(day) + 3;
					if (configVO.isInsulineUsed()) {
						weightRow += 2;
						if(configVO.isKorrekturInsulinUsed()){
							weightRow++;
						}
					}
					p = calculatePoint(weightRow, column, xPos, basePosY);
					this.drawTextInTableCell(entry.formatWeight(), p, 50.0, 16.0, f1, page);
				}

				if (entry.hasMediEinnahmen()) {
					for (PDFMediVO einnahme : entry.getMedikamentenEinnahmen()) {
						p = calculatePoint(mediMap.get(einnahme.getMediName()), column, xPos, basePosY);
						this.drawTextInTableCell(einnahme.formatMediValue(), p, 50.0, 16.0, f1,
								page);

						// update number of every medication that is taken today
						Double tmpNumb = mediCountingMap.get(einnahme.getMediName());
						// Each medication taken must already be a key in mediCountingMap, or
						// unboxing the null would throw. The same applies to mediMap for the row
						// lookup just above.
						Double newNumb = tmpNumb + einnahme.getMediValue();
						mediCountingMap.put(einnahme.getMediName(), newNumb);
					}

				}
			}
		}

		// Notizen und Sport
		p = calculatePoint(row, 1, xPos, basePosY);
		this.drawNotesAndSports(day, f1, page, p, note_height);

		// The totals in column 8 use the same row choices as the per-entry cells above.
		int bolusRow = 3;
		int basisRow = 4;
		if (configVO.isInsulineUsed()) {
			if(configVO.isKorrekturInsulinUsed()){
				basisRow++;
				p = calculatePoint(bolusRow, 8, xPos, basePosY);
				this.drawTextInTableCell(decimalFormatter.format(bolusGesamt), p, 50.0, 16.0, f1,
						page);
				p = calculatePoint(4, 8, xPos, basePosY);
				this.drawTextInTableCell(decimalFormatter.format(korrekturGesamt), p, 50.0, 16.0, f1,
						page);
			} else {
				p = calculatePoint(bolusRow, 8, xPos, basePosY);
				this.drawTextInTableCell(decimalFormatter.format(bolusGesamt), p, 50.0, 16.0, f1,
						page);				
			}
			p = calculatePoint(basisRow, 8, xPos, basePosY);
			this.drawTextInTableCell(decimalFormatter.format(basalGesamt), p, 50.0, 16.0, f1,
					page);
		}
		// The meal total is drawn even when it is 0, while insulin totals appear only when insulin
		// is used.
		p = calculatePoint(2, 8, xPos, basePosY);
		this.drawTextInTableCell(decimalFormatter.format(beGesamt), p, 50.0, 16.0, f1, page);

		// Zeichne alle Medis, die heute eingenommen wurden
		for (String mediName : mediCountingMap.keySet()) {
			Integer rowNumber = mediMap.get(mediName);
			Double numb = mediCountingMap.get(mediName);
			p = calculatePoint(rowNumber, 8, xPos, basePosY);
			this.drawTextInTableCell(decimalFormatter.format(numb.doubleValue()), p, 50.0,
					16.0, f1, page);
		}

		return tableHeight;
	}

}
