/*
 * Stand-in for PDFjet's TextColumn, which the served PDFjet (com.hynnet:pdfjet:5.75) lacks.
 * Written for this project from AbstractPDFCreator's calls: it lays out the TextLines of each
 * Paragraph within the column's width, word-wrapped, left-aligned or centred as the paragraph
 * says, and hands the drawing on to PDFjet's own TextLine and Font.
 */
package com.pdfjet;

import java.util.ArrayList;
import java.util.List;

public class TextColumn {

	private final Font font;
	private final List<Paragraph> paragraphs = new ArrayList<Paragraph>();
	private boolean lineBetweenParagraphs = true;
	private double lineSpacing = 1.0;
	private double x;
	private double y;
	private double width;

	public TextColumn(Font font) {
		this.font = font;
	}

	public void setLineBetweenParagraphs(boolean lineBetweenParagraphs) {
		this.lineBetweenParagraphs = lineBetweenParagraphs;
	}

	public void setLineSpacing(double lineSpacing) {
		this.lineSpacing = lineSpacing;
	}

	public void setPosition(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Only the width bounds the layout; lines below the height are still placed.
	 */
	public void setSize(double width, double height) {
		this.width = width;
	}

	public void addParagraph(Paragraph paragraph) {
		paragraphs.add(paragraph);
	}

	/**
	 * Returns the point at the column's right edge just below the last line.
	 */
	public Point sizeOn(Page page) throws Exception {
		return new Point(x + width, layout(page, false));
	}

	public void drawOn(Page page) throws Exception {
		layout(page, true);
	}

	/**
	 * Places every line and returns the y below the last one.
	 */
	private double layout(Page page, boolean draw) throws Exception {
		double top = y;
		for (int i = 0; i < paragraphs.size(); i++) {
			Paragraph paragraph = paragraphs.get(i);
			for (TextLine textLine : paragraph.list) {
				Font lineFont = textLine.getFont() == null ? font : textLine.getFont();
				double lineHeight = lineFont.getBodyHeight() * lineSpacing;
				for (String text : wrap(textLine.getText(), lineFont)) {
					if (draw) {
						double textWidth = lineFont.stringWidth(text);
						double left = paragraph.alignment == Align.CENTER ? x + (width - textWidth) / 2 : x;
						TextLine part = new TextLine(lineFont, text);
						part.setColor(textLine.getColor());
						part.setPosition(left, top + lineFont.getAscent());
						part.drawOn(page);
					}
					top += lineHeight;
				}
			}
			if (lineBetweenParagraphs && i < paragraphs.size() - 1) {
				top += font.getBodyHeight() * lineSpacing;
			}
		}
		return top;
	}

	/**
	 * Breaks the text at spaces so that each piece fits the width. A single word wider than the
	 * column stays whole on its own line.
	 */
	private List<String> wrap(String text, Font lineFont) {
		List<String> lines = new ArrayList<String>();
		StringBuilder current = new StringBuilder();
		for (String word : text.split(" ")) {
			String candidate = current.length() == 0 ? word : current + " " + word;
			if (current.length() > 0 && lineFont.stringWidth(candidate) > width) {
				lines.add(current.toString());
				current = new StringBuilder(word);
			} else {
				current = new StringBuilder(candidate);
			}
		}
		lines.add(current.toString());
		return lines;
	}
}
