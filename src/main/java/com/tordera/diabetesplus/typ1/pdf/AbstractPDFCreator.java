/*
 * Abstract base that lays out A4 pages with the pdfjet library: each page from initPage gets a
 * three-cell header (name, birthday, date range) and a footer with captions and a page number. Day
 * tables take their row count from configuration flags and the day's distinct medication names,
 * and end in a notepad area measured from the day's notes and sports; checkIfTableFits and
 * drawTableFrame share that measurement. drawBloodPressure spreads entries over as many pages as
 * needed. The pageNumber counter, advanced by each footer, numbers pages in creation order;
 * subclasses supply drawTable and createPDF.
 */
package com.tordera.diabetesplus.typ1.pdf;

import com.pdfjet.A4;
import com.pdfjet.Align;
import com.pdfjet.Box;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.Paragraph;
import com.pdfjet.Point;
import com.pdfjet.TextColumn;
import com.pdfjet.TextLine;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractPDFCreator {

    /**
     * Layout sizes in PDF points: content starts at x 50 and the 495-wide header and tables end at
     * x 545, which is also where the footer's page number is right-aligned (600 - 50 - 5).
     */
    protected static double PAGE_BORDER = 50;
    protected static double DINA4_WIDTH = 600;
    protected static double DINA4_HEIGHT = 842;
    protected static double TABLE_WIDTH = 495;
    protected static double TABLE_SPACE = 35;
    protected static double ROW_HEIGHT = 20;
    public static final int COLUMN_COUNT = 7;

    /**
     * Number printed by the next footer; drawPageFooter prints it and then increments it, so pages
     * built through initPage on one instance are numbered 1, 2, 3 in creation order.
     */
    protected int pageNumber = 1;

    protected final PDFConfigVO configVO;
    protected final PDFExportVO exportVO;
    /**
     * sdfTag gives day dates for the header and blood pressure rows; sdfUhrzeit gives the time
     * prefix of notes, sports and blood pressure rows.
     */
    protected final SimpleDateFormat sdfTag;
    protected final SimpleDateFormat sdfUhrzeit;

    protected AbstractPDFCreator(PDFConfigVO config,
                                 PDFExportVO exportVO) {
        this.configVO = config;
        this.exportVO = exportVO;
        this.sdfTag = new SimpleDateFormat("dd.MM.yyyy");
        this.sdfUhrzeit = new SimpleDateFormat("HH:mm");
    }

    /**
     * The header is drawn before the footer, and the footer consumes a page number, so each call
     * yields a numbered page; both leave f1 resized, so callers set the size they need again
     * afterwards.
     */
    protected Page initPage(final PDF pdf, final Font f1) throws Exception {
        Page page = new Page(pdf, A4.PORTRAIT);
        drawPageHeader(page, f1);
        drawPageFooter(page, f1);
        return page;
    }

    /**
     * Draws the header
     */
    protected void drawPageHeader(final Page page,
                                  final Font f1) throws Exception {
        // The 495 by 30 box at (50, 50) is split by lines at x 240 and x 360 into three cells
        // holding name, birthday and date range.
        Box outline = new Box();
        outline.setPosition(PAGE_BORDER, PAGE_BORDER);
        outline.setSize(TABLE_WIDTH, 30);
        outline.setColor(0);
        outline.drawOn(page);

        Line firstLine = new Line(PAGE_BORDER + 190, PAGE_BORDER, PAGE_BORDER + 190, PAGE_BORDER + 30);
        firstLine.setColor(0);
        firstLine.drawOn(page);

        Line secondLine = new Line(PAGE_BORDER + 310, PAGE_BORDER, PAGE_BORDER + 310, PAGE_BORDER + 30);
        secondLine.setColor(0);
        secondLine.drawOn(page);

        // Resizes the caller's font object, not a copy, so the size persists after this method
        // returns.
        f1.setSize(13);
        // A null username or birthday yields the caption followed by an empty value instead of the
        // text "null".
        String usernameString = String.format("%s: %s",
                                              configVO.getNameCaption(),
                                              configVO.getUsername() == null ? "" : configVO.getUsername());
        TextLine text = new TextLine(f1, usernameString);
        // Each text is placed at y 75 minus half its height so it falls inside the header band
        // from y 50 to y 80; x is the cell's left edge plus 5.
        text.setPosition(PAGE_BORDER + 5, 75 - text.getHeight() / 2);
        text.drawOn(page);

        String birthdayString = String.format("%s: %s",
                                              configVO.getBirthdayCaption(),
                                              configVO.getBirthday() == null ? "" : sdfTag.format(configVO.getBirthday()));
        TextLine text1 = new TextLine(f1, birthdayString);
        text1.setPosition(PAGE_BORDER + 195, 75 - text1.getHeight() / 2);
        text1.drawOn(page);

        // From and to dates are formatted without a null check, so both must be set in the config
        // before any page is created.
        String fromToString = sdfTag.format(configVO.getFromDate()) +
                " - " +
                sdfTag.format(configVO.getToDate());
        TextLine text2 = new TextLine(f1, fromToString);
        text2.setPosition(PAGE_BORDER + 315, 75 - text2.getHeight() / 2);
        text2.drawOn(page);
    }

    /**
     * Draws the footer of the page
     */
    protected void drawPageFooter(final Page page,
                                  final Font f1) throws Exception {
        // Footer text is 10 points.
        f1.setSize(10);
        String footerText = configVO.getFooterCaption();

        TextLine text = new TextLine(f1, footerText);
        // The caption sits at y 777 minus its height, above the optional extra caption at y 779;
        // the page number uses the same y as the caption.
        text.setPosition(PAGE_BORDER + 5, DINA4_HEIGHT - PAGE_BORDER - text.getHeight() - 15);
        text.drawOn(page);

        if (configVO.getFooterExtraCaption() != null) {
            TextLine text2 = new TextLine(f1, configVO.getFooterExtraCaption());
            text2.setPosition(PAGE_BORDER + 5, DINA4_HEIGHT - PAGE_BORDER - 13);
            text2.drawOn(page);
        }
        TextLine text1 = new TextLine(f1, Integer.toString(pageNumber));
        // Right-aligned: x is 545 minus the text width, so the number ends at the table's right
        // edge whatever its digit count.
        text1.setPosition(DINA4_WIDTH - PAGE_BORDER - 5 - text1.getWidth(), DINA4_HEIGHT - PAGE_BORDER - text1.getHeight() - 15);
        text1.drawOn(page);

        pageNumber++;
    }

    /**
     * Checks if the actual day entry fits on the page
     */
    protected boolean checkIfTableFits(final PDFExportDayVO day,
                                       final double y,
                                       final Font f1,
                                       final Page page) throws Exception {
        // Fits when the table would end at or above y 752 (842 - 50 - 40). Example: y 100, 9 rows
        // (180) and a 50 notepad end at 330, so it fits. The TABLE_SPACE gap that drawTableFrame
        // adds to its return value is not part of this check.
        double bodyHeight = calculateTableBodyHeight(day);
        double noteHeight = calculateNotepadHeight(day, f1, page);
        return y + bodyHeight + noteHeight <= DINA4_HEIGHT - PAGE_BORDER - 40;
    }

    /**
     * Calculates the height of the table body
     */
    private double calculateTableBodyHeight(PDFExportDayVO day) {
        // Rows times 20; with 9 rows this is 180.
        return numberOfRowsInData(day) * ROW_HEIGHT;
    }

    /**
     * Calculates the number of rows in the data
     */
    protected int numberOfRowsInData(PDFExportDayVO day) {
        // Three fixed rows plus one per distinct medication name, two more when insulin is used,
        // one more for correction insulin only inside that case, and one for weight. Example: 2
        // medications, insulin, correction and weight give 2 + 3 + 2 + 1 + 1 = 9.
        int mediCount = numberOfExtraMedisInData(day);
        int numberOfRows = mediCount + 3;

        if (configVO.isInsulineUsed()) {
            numberOfRows += 2;

            if (configVO.isKorrekturInsulinUsed()) {
                numberOfRows += 1;
            }
        }

        if (configVO.isWeightTracked()) {
            numberOfRows += 1;
        }

        return numberOfRows;
    }

    /**
     * Returns the number of base rows
     */
    protected int numberOfBaseRows() {
        // Same insulin rules as numberOfRowsInData but starting at 2 and ignoring weight and
        // medications; getMappingMapForMedisInData uses such a count to place medication rows
        // after it.
        int baserows = 2;

        if (configVO.isInsulineUsed()) {
            baserows += 2;

            if (configVO.isKorrekturInsulinUsed()) {
                baserows += 1;
            }
        }

        return baserows;
    }

    /**
     * Returns the number of extra rows for medis in data
     */
    protected int numberOfExtraMedisInData(final PDFExportDayVO day) {
        // Each name counts once however many entries or intakes repeat it; the list lookup is
        // linear, which stays small for one day's medications.
        List<String> alreadyCounted = new ArrayList<String>();

        for (PDFEntryVO entry : day.getEntrys()) {
            if (entry.hasMediEinnahmen()) {
                for (PDFMediVO einnahme : entry.getMedikamentenEinnahmen()) {
                    if (!alreadyCounted.contains(einnahme.getMediName())) {
                        alreadyCounted.add(einnahme.getMediName());
                    }
                }
            }
        }

        return alreadyCounted.size();
    }

    /**
     * Returns all different medis as a map (mediname <-> rownumber)
     */
    protected Map<String, Integer> getMappingMapForMedisInData(PDFExportDayVO day,
                                                               int baseRows) {
        HashMap<String, Integer> mediMap = new HashMap<String, Integer>();
        // Rows are handed out in first-seen order starting right after the base rows. Example:
        // baseRows 4 and intakes A, B, A give A to 5 and B to 6.
        int currentRow = baseRows + 1;

        for (PDFEntryVO entry : day.getEntrys()) {
            if (entry.hasMediEinnahmen()) {
                for (PDFMediVO einnahme : entry.getMedikamentenEinnahmen()) {
                    if (!mediMap.containsKey(einnahme.getMediName())) {
                        mediMap.put(einnahme.getMediName(), currentRow);
                        currentRow++;
                    }
                }
            }
        }

        return mediMap;
    }

    /**
     * Returns the counting map for medis in data
     */
    protected Map<String, Double> getCountingMapForMedisInData(PDFExportDayVO day) {
        // Has the same key set as the mapping map, each starting at 0.0, so a caller can add
        // amounts per name without checking for missing keys.
        HashMap<String, Double> mediMap = new HashMap<String, Double>();

        for (PDFEntryVO entry : day.getEntrys()) {
            if (entry.hasMediEinnahmen()) {
                for (PDFMediVO einnahme : entry.getMedikamentenEinnahmen()) {
                    if (!mediMap.containsKey(einnahme.getMediName())) {
                        mediMap.put(einnahme.getMediName(), 0d);
                    }
                }
            }
        }

        return mediMap;
    }

    /**
     * The function will return the used space for the note pad
     * (at least 50, otherwise the height of the notes and sports plus 5)
     */
    protected double calculateNotepadHeight(final PDFExportDayVO day,
                                            final Font f1,
                                            final Page page) throws Exception {
        // Builds exactly the same paragraphs as drawNotesAndSports, in the same order, font and
        // width; the measured height only matches the drawn text while both stay in step.
        boolean hasValue = false;
        TextColumn col = new TextColumn(f1);
        col.setLineBetweenParagraphs(false);
        col.setLineSpacing(1.0);
        // Placed at the origin so the y returned by sizeOn is the text height alone. The 1000
        // height only bounds the measurement. The width is the one drawNotesAndSports draws at.
        col.setPosition(0, 0);
        col.setSize(TABLE_WIDTH - 100, 1000);

        // Notes and sports are collected separately in one pass so all notes come first and all
        // sports follow, each group in entry order.
        List<Paragraph> sports = new ArrayList<Paragraph>();
        List<Paragraph> notes = new ArrayList<Paragraph>();

        for (PDFEntryVO entry : day.getEntrys()) {
            if (entry.hasNote()) {
                TextLine line = new TextLine(f1,
                                             sdfUhrzeit.format(entry.getEntryDate()) + ": " + entry.getNotes());
                Paragraph p = new Paragraph();
                p.setAlignment(Align.LEFT);
                p.add(line);

                notes.add(p);
            }

            if (entry.hasSports()) {
                TextLine line = new TextLine(f1,
                                             sdfUhrzeit.format(entry.getEntryDate()) + ": " + entry.getSport());
                Paragraph p = new Paragraph();
                p.setAlignment(Align.LEFT);
                p.add(line);

                sports.add(p);
            }
        }

        for (Paragraph p : notes) {
            col.addParagraph(p);
            hasValue = true;
        }

        for (Paragraph p : sports) {
            col.addParagraph(p);
            hasValue = true;
        }

        double height;
        if (hasValue) {
            Point size = col.sizeOn(page);
            // Minimum 50, otherwise text height plus 5. Example: 42 gives 50, 60 gives 65; the
            // step means 49 gives 50 but 50 gives 55.
            height = size.getY() < 50 ? 50 : size.getY() + 5;
        } else {
            height = 50;
        }
        return height;
    }

    /**
     * The function will calculate and add the tables and the table content.
     * The function will also set the position for the next table.
     */
    protected abstract double drawTable(final PDFExportDayVO day,
                                        double y,
                                        final Page page,
                                        final Font f1) throws Exception;

    /**
     * This method will add the notes (at first) and sport values (after notes)
     * to the date entry calender. It draws only if there is anything to draw.
     */
    protected void drawNotesAndSports(final PDFExportDayVO day,
                                      final Font f1,
                                      final Page page,
                                      final Point startPoint,
                                      double notepad_height) throws Exception {
        boolean hasValue = false;
        // The column is 395 wide (TABLE_WIDTH - 100) and starts 5 right of startPoint; the 1000
        // height is only an upper bound for the text.
        TextColumn col = new TextColumn(f1);
        col.setLineBetweenParagraphs(false);
        col.setLineSpacing(1.0);
        col.setPosition(startPoint.getX() + 5, startPoint.getY());
        col.setSize(TABLE_WIDTH - 100, 1000);

        List<Paragraph> sports = new ArrayList<Paragraph>();
        List<Paragraph> notes = new ArrayList<Paragraph>();

        for (PDFEntryVO entry : day.getEntrys()) {
            if (entry.hasNote()) {
                TextLine line = new TextLine(f1,
                                             sdfUhrzeit.format(entry.getEntryDate()) + ": " + entry.getNotes());
                Paragraph p = new Paragraph();
                p.setAlignment(Align.LEFT);
                p.add(line);

                notes.add(p);
            }

            if (entry.hasSports()) {
                TextLine line = new TextLine(f1,
                                             sdfUhrzeit.format(entry.getEntryDate()) + ": " + entry.getSport());
                Paragraph p = new Paragraph();
                p.setAlignment(Align.LEFT);
                p.add(line);

                sports.add(p);
            }
        }

        for (Paragraph p : notes) {
            col.addParagraph(p);
            hasValue = true;
        }

        for (Paragraph p : sports) {
            col.addParagraph(p);
            hasValue = true;
        }

        // With no notes or sports nothing is drawn, leaving the notepad area blank.
        if (hasValue) {
            col.drawOn(page);
        }
    }

    /**
     * Returns the point for the given column and row
     */
    protected Point calculatePoint(int row,
                                   int column,
                                   double baseX,
                                   double baseY) {
        double x;
        double y;

        // Column 0 starts 2 inside the table; column c from 1 starts at baseX + 45 + 50c, the same
        // x as the c-th vertical line in drawTableFrame. Example: column 1 is baseX + 95, row 3 is
        // baseY + 60.
        if (column == 0) {
            x = baseX + 2;
        } else {
            x = (column * 50) + baseX + 45;
        }

        y = baseY + (row * ROW_HEIGHT);

        return new Point(x, y);
    }

    /**
     * Draws the text in the table box and calculates the correct position
     */
    protected void drawTextInTableCell(String text,
                                       Point point,
                                       double width,
                                       double height,
                                       Font f1,
                                       Page page) throws Exception {
        TextLine textLine = new TextLine(f1, text);
        // Vertical centering: (cell height - text height) / 2. Example: a 32-high cell with
        // 12-high text gets 10 above it; a paragraph centred in a one-line column handles the
        // horizontal centering.
        double padding = (height - textLine.getHeight()) / 2;

        TextColumn col = new TextColumn(f1);
        col.setLineBetweenParagraphs(false);
        col.setLineSpacing(1.0);
        col.setPosition(point.getX(), point.getY() + padding);
        col.setSize(width, textLine.getHeight());

        Paragraph p1 = new Paragraph();
        p1.setAlignment(Align.CENTER);
        p1.add(textLine);

        col.addParagraph(p1);
        col.drawOn(page);
    }

    /**
     * Writes the statistic values on the given page
     */
    protected void drawStatistics(final PDF pdf,
                                  final Page page,
                                  final Font f1,
                                  List<PDFStatisticVO> statistics) throws Exception {
        // Title in 16-point bold across the 500-wide content area at y 100; f1 is left at 15
        // points for the caller.
        Font f2 = new Font(pdf, CoreFont.HELVETICA_BOLD);
        f2.setSize(16);
        f1.setSize(15);

        final Point p1 = new Point(PAGE_BORDER, PAGE_BORDER + 50);
        drawTextInTableCell(configVO.getStatisticsCaption(),
                            p1,
                            DINA4_WIDTH - 2 * PAGE_BORDER,
                            40,
                            f2,
                            page);

        TextColumn col = new TextColumn(f1);
        col.setLineBetweenParagraphs(false);
        col.setLineSpacing(1.2);
        col.setPosition(PAGE_BORDER, PAGE_BORDER + 100);
        // The column is as tall as the page, so it never cuts off lines; all statistics are drawn
        // as "name value" lines from y 150 on with 1.2 line spacing.
        col.setSize(DINA4_WIDTH - 2 * PAGE_BORDER, DINA4_HEIGHT);

        for (PDFStatisticVO stat : statistics) {
            TextLine line = new TextLine(f1, stat.getStatisticName() + " " + stat.getValue());
            final Paragraph p = new Paragraph();
            p.setAlignment(Align.LEFT);
            p.add(line);

            col.addParagraph(p);
        }
        col.drawOn(page);
    }

    protected void drawBloodPressure(PDF pdf,
                                     final Font f1,
                                     List<PDFExportDayVO> days) throws Exception {
        // 842 - 100 - 102 = 640, exactly 20 rows of 32, so the 19 inner lines split the outline
        // into equal rows.
        final double tableHeight = DINA4_HEIGHT - (2 * PAGE_BORDER) - 102;
        final double xPos = PAGE_BORDER;
        final double basePosY = 100;
        final double rowHeight = 32;
        final int rowCount = 20;

        Font f2 = new Font(pdf, CoreFont.HELVETICA_BOLD);
        f2.setSize(13);

        // Pages are filled in order with at most 19 entries each, since row 0 holds the captions.
        // Example: 45 entries give pages of 19, 19 and 7. The first list is always created, so
        // with no entries one empty table page is still drawn.
        List<List<PDFEntryVO>> siteValues = new ArrayList<List<PDFEntryVO>>();
        // Add first site value list
        siteValues.add(new ArrayList<PDFEntryVO>());
        for (PDFExportDayVO day : days) {
            for (PDFEntryVO entry : day.getEntrys()) {
                // An entry is listed when it has either value; below, only the cells for values
                // present are filled.
                if (entry.hasBloodPressureValue() || entry.hasPulseValue()) {
                    if (siteValues.get(siteValues.size() - 1).size() >= (rowCount - 1)) {
                        // Add new site value list
                        siteValues.add(new ArrayList<PDFEntryVO>());
                    }
                    siteValues.get(siteValues.size() - 1).add(entry);
                }
            }
        }

        for (List<PDFEntryVO> siteList : siteValues) {
            // Each page goes through initPage for its header, footer and number; the font is reset
            // to 13 because the footer left it at 10.
            final Page page = this.initPage(pdf, f1);

            f1.setSize(13);

            // Outline
            final Box outline = new Box();
            outline.setPosition(PAGE_BORDER, basePosY);
            outline.setSize(TABLE_WIDTH, tableHeight);
            outline.setColor(0);
            outline.drawOn(page);

            // Vertical lines
            Line line = new Line(195 + xPos, basePosY, 195 + xPos, basePosY + tableHeight);
            line.setWidth(1);
            line.setColor(0);
            line.drawOn(page);

            Line line1 = new Line(195 + xPos + 150, basePosY, 195 + xPos + 150, basePosY + tableHeight);
            line1.setWidth(1);
            line1.setColor(0);
            line1.drawOn(page);


            final Point p1 = new Point(PAGE_BORDER, basePosY);
            this.drawTextInTableCell(configVO.getDateCaption(),
                                     p1,
                                     190,
                                     32,
                                     f1,
                                     page);

            final Point p2 = new Point(PAGE_BORDER + 195, basePosY);
            this.drawTextInTableCell(configVO.getBloodPressureCaption(),
                                     p2,
                                     150,
                                     32,
                                     f1,
                                     page);

            final Point p3 = new Point(PAGE_BORDER + 195 + 150, basePosY);
            this.drawTextInTableCell(configVO.getPulseCaption(),
                                     p3,
                                     150,
                                     32,
                                     f1,
                                     page);

            // Horizontal lines
            for (int j = 1; j < rowCount; j++) {
                // Rows are 32 high from y 100; the first line at y 132 is 3 wide to set the
                // caption row apart.
                Line line2 = new Line(xPos, basePosY + j * rowHeight, xPos + TABLE_WIDTH, basePosY + j * rowHeight);
                line2.setWidth(1);
                line2.setColor(0);
                if (j == 1) {
                    line2.setWidth(3);
                }
                line2.drawOn(page);
            }

            // Starts at 1 so the first entry lands in the row below the captions, at y 100 + 32i.
            int i = 1;
            for (PDFEntryVO pdfEntryVO : siteList) {

                final String dateCaption = sdfTag.format(pdfEntryVO.getEntryDate()) + " " + sdfUhrzeit.format(pdfEntryVO.getEntryDate());
                this.drawTextInTableCell(dateCaption,
                                         new Point(PAGE_BORDER, i * rowHeight + basePosY),
                                         190,
                                         32,
                                         f1,
                                         page);

                if (pdfEntryVO.hasBloodPressureValue()) {
                    this.drawTextInTableCell(pdfEntryVO.getBloodPressureString(),
                                             new Point(PAGE_BORDER + 195, i * rowHeight + basePosY),
                                             150,
                                             32,
                                             f1,
                                             page);
                }

                if (pdfEntryVO.hasPulseValue()) {
                    this.drawTextInTableCell(pdfEntryVO.getPulseString(),
                                             new Point(PAGE_BORDER + 195 + 150, i * rowHeight + basePosY),
                                             150,
                                             32,
                                             f1,
                                             page);
                }

                i++;
            }
        }
    }

    /**
     * Draws the given table
     */
    protected double drawTableFrame(final PDFExportDayVO day,
                                    double y,
                                    final Font f1,
                                    final Page page) throws Exception {

        double xPos = PAGE_BORDER;
        double columnWidth = 50;
        double firstColumnOffset = 45;
        double rowHeight = ROW_HEIGHT;
        // Nine vertical lines at x 50 + 45 + 50i: i 1 (x 145) is thick and full height, crossing
        // the notepad; i 8 (x 495) is thick; i 9 falls on the outline's right edge at x 545; all
        // except i 1 stop above the notepad.
        int columnCount = 9;
        int rowCount = numberOfRowsInData(day);

        /**
         * the height is set by the table rows and the number of lines in the notepad
         */
        double note_height = calculateNotepadHeight(day, f1, page);
        // Same notepad height as checkIfTableFits, so the drawn table matches the space checked.
        // Example: 9 rows and a 50 notepad give 230.
        double tableHeight = (rowCount * rowHeight) + note_height;
        double basePosY = y;

        // Outline
        Box outline = new Box();
        outline.setPosition(xPos, y);
        outline.setSize(TABLE_WIDTH, tableHeight);
        outline.setColor(0);
        outline.drawOn(page);

        // Vertical lines
        for (int i = 1; i <= columnCount; i++) {
            if (i == 1) {
                Line line = new Line(xPos + firstColumnOffset + (i * columnWidth), basePosY, xPos + firstColumnOffset + (i * columnWidth), basePosY + tableHeight);
                line.setWidth(3);
                line.setColor(0);
                line.drawOn(page);
            }
            else if (i == 8) {
                Line line = new Line(xPos + firstColumnOffset + (i * columnWidth), basePosY, xPos + firstColumnOffset + (i * columnWidth), basePosY + tableHeight - note_height);
                line.setWidth(3);
                line.setColor(0);
                line.drawOn(page);
            }
            else {
                Line line = new Line(xPos + firstColumnOffset + (i * columnWidth), basePosY, xPos + firstColumnOffset + (i * columnWidth), basePosY + tableHeight - note_height);
                line.setWidth(1);
                line.setColor(0);
                line.drawOn(page);
            }
        }
        // Separates the row grid from the notepad area below it.
        Line line = new Line(xPos, basePosY + tableHeight - note_height, xPos + TABLE_WIDTH, basePosY + tableHeight - note_height);
        line.setWidth(1);
        line.setColor(0);
        line.drawOn(page);

        // Horizontal lines
        for (int j = 1; j < rowCount; j++) {
            // Lines are counted upward from the grid's bottom; the last one, j = rowCount - 1,
            // lies 20 below the top and is 3 wide, marking the first row as the heading row.
            // Example with 9 rows: lines at y + 160 down to y + 20.
            double lineY = basePosY + tableHeight - note_height - rowHeight * j;
            Line rowLine = new Line(xPos, lineY, xPos + TABLE_WIDTH, lineY);
            rowLine.setColor(0);

            if (j == rowCount - 1) {
                rowLine.setWidth(3);
            }
            else {
                rowLine.setWidth(1);
            }

            rowLine.drawOn(page);
        }
        // The amount to advance y for the next table: the table height plus a 35 gap. Example: 230
        // gives 265.
        return TABLE_SPACE + tableHeight;
    }

    /**
     * creates the Document
     */
    public abstract boolean createPDF() throws Exception;
}
