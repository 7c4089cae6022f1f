package com.tordera.diabetesplus.typ1.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The three PDF layouts, called as ExportActivity calls them, read back with PDFBox.
 */
public class PDFCreatorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private PDFConfigVO config(String name) throws Exception {
		Calendar from = Calendar.getInstance();
		from.set(2026, Calendar.MARCH, 1);
		Calendar to = Calendar.getInstance();
		to.set(2026, Calendar.MARCH, 31);
		PDFConfigVO config = new PDFConfigVO(new File(folder.getRoot(), name).getPath(), "Eva Muster", null, from.getTime(), to.getTime(),
				true, true, true, "g KH");
		config.setNameCaption("Name");
		config.setBirthdayCaption("Geburtstag");
		config.setDateCaption("Datum");
		config.setBzCaption("BZ");
		config.setBolusCaption("Bolus");
		config.setBasalCaption("Basal");
		config.setKorrekturCaption("Korrektur");
		config.setWeightCaption("Gewicht");
		config.setNotesSportsCaption("Sport und Notizen");
		config.setTotalCaption("Gesamt");
		config.setBloodPressureCaption("Blutdruck");
		config.setPulseCaption("Puls");
		config.setStatisticsCaption("Statistik");
		config.setFooterCaption("Diabetes-Tagebuch");
		config.setPumpenereignisCaption("Pumpenereignis");
		return config;
	}

	/**
	 * days days of March 2026, each with two entries; the first day's entry carries blood
	 * pressure and pulse when withPressure is set.
	 */
	private PDFExportVO export(int days, boolean withPressure) {
		PDFExportVO export = new PDFExportVO();
		DecimalFormat formatter = new DecimalFormat("#.#");
		for (int d = 0; d < days; d++) {
			Calendar cal = Calendar.getInstance();
			cal.set(2026, Calendar.MARCH, 10 + d, 8, 15);
			PDFExportDayVO day = new PDFExportDayVO(cal);
			for (int e = 0; e < 2; e++) {
				cal.set(Calendar.HOUR_OF_DAY, 8 + 10 * e);
				PDFEntryVO entry = new PDFEntryVO(cal.getTime(), formatter);
				entry.setBzValue(111 + d);
				entry.setMealValue(48);
				entry.setBolusValue(6);
				entry.setBasalValue(12);
				entry.setKorrekturValue(2);
				entry.setWeightValue(80.5f);
				entry.setMedikamentenEinnahmen(new ArrayList<PDFMediVO>(Collections.singletonList(new PDFMediVO("Metformin", 500, formatter))));
				entry.setNotes("Notiz Tag " + d);
				entry.setSport("30 Min. Laufen");
				entry.setPumpenereignis("KW");
				if (withPressure && d == 0 && e == 0) {
					entry.setBloodPressureString("125/82 mmHg");
					entry.setPulseString("64 Schläge/min");
				}
				day.getEntrys().add(entry);
			}
			export.addDay(day);
		}
		export.addStatistic(new PDFStatisticVO("Anzahl Blutzuckerwerte:", "42"));
		return export;
	}

	private List<String> pages(PDFConfigVO config) throws Exception {
		List<String> pages = new ArrayList<String>();
		try (PDDocument document = Loader.loadPDF(new File(config.getTargetFileName()))) {
			PDFTextStripper stripper = new PDFTextStripper();
			for (int page = 1; page <= document.getNumberOfPages(); page++) {
				stripper.setStartPage(page);
				stripper.setEndPage(page);
				pages.add(stripper.getText(document));
			}
		}
		return pages;
	}

	@Test
	public void ictLayoutWritesTheDaysBloodPressureAndStatistics() throws Exception {
		PDFConfigVO config = config("ict.pdf");
		assertTrue(new PDFCreatorICT(config, export(1, true)).createPDF());
		List<String> pages = pages(config);
		assertEquals(3, pages.size());
		assertTrue(pages.get(0), pages.get(0).contains("Eva Muster"));
		assertTrue(pages.get(0), pages.get(0).contains("111"));
		assertTrue(pages.get(0), pages.get(0).contains("Metformin"));
		assertTrue(pages.get(0), pages.get(0).contains("08:15: Notiz Tag 0"));
		assertTrue(pages.get(0), pages.get(0).contains("30 Min. Laufen"));
		assertTrue(pages.get(1), pages.get(1).contains("125/82 mmHg"));
		assertTrue(pages.get(1), pages.get(1).contains("64 Schläge/min"));
		assertTrue(pages.get(2), pages.get(2).contains("Statistik"));
		assertTrue(pages.get(2), pages.get(2).contains("Anzahl Blutzuckerwerte: 42"));
	}

	@Test
	public void aDayThatDoesNotFitStartsANewPage() throws Exception {
		PDFConfigVO config = config("tage.pdf");
		new PDFCreatorICT(config, export(5, false)).createPDF();
		List<String> pages = pages(config);
		assertTrue(pages.size() >= 3);
		String last = pages.get(pages.size() - 2);
		assertTrue(last, last.contains("Notiz Tag 4"));
		assertFalse(pages.get(0), pages.get(0).contains("Notiz Tag 4"));
		// no blood pressure values: no blood pressure page
		assertTrue(pages.get(pages.size() - 1).contains("Statistik"));
	}

	@Test
	public void pumpLayoutAddsTheBasalProfilePages() throws Exception {
		PDFConfigVO config = config("pumpe.pdf");
		PDFExportVO export = export(1, false);
		List<BigDecimal> rates = new ArrayList<BigDecimal>();
		for (int hour = 0; hour < 24; hour++) {
			rates.add(new BigDecimal(hour == 5 ? "1.35" : "0.5"));
		}
		export.setBasalprofile(Arrays.asList(new PDFBasalprofilVO(rates, "01.02.26", "01.03.26"), new PDFBasalprofilVO(rates, "01.03.26", null)));
		assertTrue(new PDFCreatorPump(config, export).createPDF());
		List<String> pages = pages(config);
		assertEquals(3, pages.size());
		assertTrue(pages.get(0), pages.get(0).contains("KW"));
		assertTrue(pages.get(1), pages.get(1).contains("1.35"));
		assertTrue(pages.get(1), pages.get(1).contains("01.02.26 - 01.03.26"));
		assertTrue(pages.get(2), pages.get(2).contains("Anzahl Blutzuckerwerte: 42"));
	}

	@Test
	public void pumpLayoutWithoutInsulinWritesTheWeightInItsLabelsRow() throws Exception {
		PDFConfigVO config = config("ohne-insulin.pdf");
		config.setInsulineUsed(false);
		assertTrue(new PDFCreatorPump(config, export(1, false)).createPDF());
		PDFTextStripper stripper = new PDFTextStripper();
		stripper.setSortByPosition(true);
		stripper.setEndPage(1);
		String text;
		try (PDDocument document = Loader.loadPDF(new File(config.getTargetFileName()))) {
			text = stripper.getText(document);
		}
		assertFalse(text, text.contains("Pumpenereignis"));
		String weightRow = text.substring(text.indexOf("Gewicht"));
		weightRow = weightRow.substring(0, weightRow.indexOf('\n'));
		assertTrue(weightRow, weightRow.contains(new DecimalFormat("#.#").format(80.5f)));
	}

	@Test
	public void anExportBuiltFromListsOfDaysAndEntries() throws Exception {
		PDFExportDayVO day = new PDFExportDayVO(export(1, false).getDays().get(0).getEntrys());
		Calendar evening = Calendar.getInstance();
		evening.set(2026, Calendar.MARCH, 10, 23, 0);
		assertTrue(day.isSameDayAs(evening));
		evening.add(Calendar.DAY_OF_MONTH, 1);
		assertFalse(day.isSameDayAs(evening));
		assertFalse(new PDFExportDayVO(new ArrayList<PDFEntryVO>()).isSameDayAs(evening));

		PDFConfigVO config = config("liste.pdf");
		assertTrue(new PDFCreatorICT(config, new PDFExportVO(Collections.singletonList(day))).createPDF());
		List<String> pages = pages(config);
		assertEquals(1, pages.size());
		assertTrue(pages.get(0), pages.get(0).contains("Notiz Tag 0"));
	}

	@Test
	public void typ2LayoutWritesTheDaysAndBloodPressure() throws Exception {
		PDFConfigVO config = config("typ2.pdf");
		assertTrue(new PDFCreatorTyp2(config, export(1, true)).createPDF());
		List<String> pages = pages(config);
		assertEquals(3, pages.size());
		assertTrue(pages.get(0), pages.get(0).contains("Metformin"));
		assertTrue(pages.get(0), pages.get(0).contains("Notiz Tag 0"));
		assertTrue(pages.get(1), pages.get(1).contains("125/82 mmHg"));
	}
}
