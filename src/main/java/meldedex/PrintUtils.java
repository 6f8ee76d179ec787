/*
 * Renders the competition's tables and forms for the print preview and the printer: pilot and task
 * lists, flight matrix, total, team and round scores, start lists, score cards, score sheets, bib
 * numbers and entry sheets. Each public print method builds an anonymous or local Printable and
 * hands it to printData, which may ask about an empty pilot list, sets a wait cursor and opens
 * PrintPreview. printToPrinter later sends such a Printable to a PrinterJob. The Printables keep
 * no page state: each print call walks the whole layout from the first row up to the requested
 * page, draws only the cells of that page, and with a null Graphics just reports whether the page
 * exists. The table printers share one scheme: a row that reaches the bottom margin starts a new
 * page row, and a column that crosses the right margin wraps to a further page, numbered pageRow *
 * pagesPerRow + pageCol.
 */
package meldedex;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.print.attribute.standard.OrientationRequested;
import javax.swing.JOptionPane;

/**
 * All members are static. The class holds shared fonts, plus the printer job and page format that
 * printToPrinter keeps between calls.
 */
@SuppressWarnings({"serial", "unused"}) 
public class PrintUtils {
	// The two UnBold fonts are created bold in the static block and then replaced by underlined
	// copies. The card printers use the 12 pt one for the pilot name line and the score sheets use
	// the 14 pt one.
	private static Font fontUnBold14pt;
	private static Font fontUnBold12pt;
	private static Font fontPlain10pt;
	private static Font fontBold10pt;
	// Plain 12 pt is only used to derive the card row height: (int)(12 * 1.2) = 14 points.
	private static Font fontPlain12pt = new Font("Serif", Font.PLAIN, 12);
	private static Font fontBold12pt = new Font("Serif", Font.BOLD, 12);
	private static Font fontBold14pt = new Font("Serif", Font.BOLD, 14);
	private static Font fontPlain8pt;
	private static Font fontBold8pt;
	private static Font fontBold6pt;
	// White with alpha 100 out of 255, so it draws as a partly see-through white.
	private static final Color transparentGrey = new Color(255, 255, 255, 100);
	// Created lazily in printToPrinter and reused, so later print runs keep the same job and its
	// chosen print service.
	private static PrinterJob printerJob;
	// Starts as the job's default page, then holds whatever the user last accepted in the page
	// dialog, so the next run opens with those settings.
	private static PageFormat format;
	
	static {
		// These fields are assigned here rather than where they are declared. The 14 pt and 12 pt
		// UnBold fonts are overwritten again below with underlined copies.
		fontUnBold14pt = new Font("Serif", Font.BOLD, 14);
		fontUnBold12pt = new Font("Serif", Font.BOLD, 12);
		fontPlain10pt = new Font("Serif", Font.PLAIN, 10);
		fontBold10pt = new Font("Serif", Font.BOLD, 10);
		fontPlain8pt = new Font("Serif", Font.PLAIN, 8);
		fontBold8pt = new Font("Serif", Font.BOLD, 8);
		fontBold6pt = new Font("Serif", Font.BOLD, 6);
        // A Hashtable is used for the attribute map; the only entry asks for a thin, low
        // underline.
        Map<TextAttribute, Object> map = new Hashtable<TextAttribute, Object>();
        map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
        // Font.deriveFont returns a new Font that carries the extra attribute, so the result has
        // to be stored back into the field.
        fontUnBold12pt = fontUnBold12pt.deriveFont(map);
        fontUnBold14pt = fontUnBold14pt.deriveFont(map);
	}

	// Prints straight to the printer through the system page and print dialogs. The print
	// preview's Print button calls it, after printData has already asked about missing pilots.
	static void printToPrinter(final Printable printableContent, final String jobName, final int orientation) {
        // The job is fetched only on the first call, so the print service picked in an earlier
        // dialog stays selected for later prints.
        if (printerJob == null)
        	printerJob = PrinterJob.getPrinterJob();

        // A default page is created only once; after that the dialog starts from the format the
        // user last accepted.
        if (format == null)
        	format = printerJob.defaultPage(new PageFormat());		
        // setOrientation takes PageFormat's int constants, unlike the OrientationRequested value
        // that printData receives. It overrides the orientation left over from the previous run
        // before the page dialog opens.
        format.setOrientation(orientation);
        printerJob.setJobName(jobName);

		// Both a missing print service and any exception from the lookup lead to the same error
		// dialog and an early return, before any dialog is shown.
		try {
			// A machine without a printer has no print service
			if (printerJob.getPrintService() == null)
				throw new PrinterException("No print service");
		} catch (Exception pse1) {
			// The editor window is the dialog's parent, so the message appears centred over it.
			JOptionPane.showMessageDialog(MeldeDex.editor(),
					"Unable to get Print Service. Verify that Print Service is running on your computer."
					, "Printing Error", JOptionPane.ERROR_MESSAGE);
			return;
		}
        // PrinterJob.pageDialog returns the object it was given when the user cancels, and a new
        // PageFormat when the user accepts. The identity test therefore detects a cancel, and
        // printing stops there.
        PageFormat pf = printerJob.pageDialog(format);
        if (pf == format)
        	return;
        
        // Keeping the accepted format in the static field makes it both this job's layout and the
        // starting point for the next call.
        format = pf;

        // The job uses a Pageable rather than a plain Printable, so that the print dialog can show
        // a page range. All pages come from the same Printable and the same format.
        Pageable myPages = new Pageable() {
            public int getNumberOfPages() {
                // The page count is found by probing pages 0 to 998 with a null Graphics. The
                // first index that returns NO_SUCH_PAGE (value 1) is the count: if pages 0, 1 and
                // 2 exist and page 3 returns 1, the job has 3 pages.
                for (int nPages = 0; nPages < 999; nPages++) {
    	            try {
						// A PrinterException on one probe is swallowed, so that index counts as
						// existing. The Printables here catch their own errors, show a dialog and
						// return NO_SUCH_PAGE, which also ends the count.
						if (printableContent.print(null,  format,  nPages) == 1)
							return nPages;
					} catch (PrinterException e) {
						// ignore
					}
                }
            	// If no probe reports the end, the job is capped at 999 pages.
            	return 999;
            }
            // Every page uses the single format read from the static field when asked, that is,
            // the one accepted in the page dialog.
            public PageFormat getPageFormat(int pageIndex)
                throws IndexOutOfBoundsException
                {
                return format;
                }
            // The same Printable serves every index; it chooses what to draw from the page number
            // that the job passes to print.
            public Printable getPrintable(int pageIndex) 
        		throws IndexOutOfBoundsException
                {
                return printableContent;
                }
            };
            
        // The Pageable has to be set before printDialog, so that the dialog can offer the page
        // range it reports.
        printerJob.setPageable(myPages);
        // printDialog returns false when the user cancels, and then nothing is printed.
        boolean doPrint = printerJob.printDialog();
        if (doPrint) {
        	try { 
				// The print methods in this class are synchronized instance methods, so holding
				// the Printable's monitor for the whole job keeps their calls from interleaving
				// with other print calls on the same object.
				synchronized (printableContent) {
                   printerJob.print();
				}
            } catch (Exception ex) {
            	// The localized message of any print failure is shown; the job is not retried.
            	JOptionPane.showMessageDialog(MeldeDex.editor(), 
            			"Failed to print data:\n\n" + ex.getLocalizedMessage(), "Print error",
            			JOptionPane.ERROR_MESSAGE);
            }
        }
	}

	
	// Same as the four-argument form with the empty-competition question left on.
	private static void printData(final Printable printableContent, final String jobName, final OrientationRequested orientation) {
		printData(printableContent, jobName, orientation, false);
	}

    /**
     * Private method which prints the data for all print actions.
     * @param printableContent
     */
	private static void printData(final Printable printableContent, final String jobName, final OrientationRequested orientation, boolean suppressNoDataDialog) {
		// Only when not suppressed and the competition has zero pilots does the user get a yes/no
		// question; any answer but Yes cancels. printTaskList passes true and skips this check.
		if (!suppressNoDataDialog && MeldeDex.editor().getCompetition().getCompetitorCount() == 0) {
			int reply = JOptionPane.showConfirmDialog(MeldeDex.editor(),
					"You have no pilots in your competition. Do you still want to continue printing?",
					"No competition pilots", JOptionPane.YES_NO_OPTION);
			if (reply != JOptionPane.YES_OPTION)
				return;
		}
		// The wait cursor is restored in the finally block, even if building the preview throws.
		MeldeDex.editor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// The preview title joins the competition name and the job name with a hyphen, e.g.
			// "Spring Cup-Pilot-List".
			PrintPreview.displayPrintPreview(printableContent, MeldeDex.editor().getCompetition().getCompetitionName() + "-" + jobName, orientation);
		} finally {
			MeldeDex.editor().setCursor(Cursor.getDefaultCursor());
		}
	}

	/*----------------------------------------------------------------------------*/
	public static void printPilotList(final ArrayList<Integer> printTheseColumns, final int nRows) {

	    // Prints the registration table, limited to the model columns listed in printTheseColumns
	    // and to the first nRows rows.
	    printData(new Printable() {
	      // Nothing is kept between calls, so the column widths, pagesPerRow and the full row walk
	      // are recomputed for every page and for every page-count probe.
	      public synchronized int print(Graphics g, PageFormat pf, int page)
	          throws PrinterException {
	    	  
	    	  try {
	        Graphics2D g2d = (Graphics2D) g;
	        // Imageable sizes are in points (1/72 inch), truncated to int. Every margin and width
	        // below uses the same unit.
	        int height = (int) pf.getImageableHeight();
	        int width = (int) pf.getImageableWidth();
			// The translation makes (0, 0) the corner of the printable area. It is skipped when g
			// is null, since that call only counts pages.
			if (g != null) {
				g2d.translate(pf.getImageableX(), pf.getImageableY());
				g2d.setStroke(new BasicStroke(0.5f));
			}
	        
	        //setup font
	        float fontSize = fontPlain10pt.getSize2D();
	        // Character width is estimated as half the font size, 5 points for 10 pt. Column
	        // fitting and text truncation both rely on this estimate.
	        float charWidth = fontSize * 0.5f;
	        int colCount = printTheseColumns.size();
	        // For 10 pt, rowHeight = (int)(10 * 1.1) = 11 points; y0 = 21 is the baseline of the
	        // first row on a page.
	        int rowHeight = (int)(fontSize * 1.1f);
			float topMargin = 10;
			float bottomMargin = 10;
			float y0 = topMargin + rowHeight;
			float leftMargin = 20;
			float rightMargin = 20;
			float x0 = leftMargin;
			float y = y0;
	        int[] columnWidth = new int[colCount];
			boolean doubleLineHeader = false;
			
			for (int i=0; i<colCount; i++) {
				int index = printTheseColumns.get(i);
				// A printed column is 85% of the on-screen preferred width. A header with a
				// newline marks the table as double-line and keeps that width; any other header
				// too long for the column widens it.
				columnWidth[i] = (int)(0.85*MeldeDex.editor().getRegistrationPane().getTable().getColumnModel().getColumn(index).getPreferredWidth());
				String s = MeldeDex.editor().getRegistrationPane().getTableModel().getColumnName(index);
				if (s.contains("\n")) {
					doubleLineHeader = true;
				}
				else if (s.length() > columnWidth[i] / (1.2*charWidth)) {
					// Example: width 40 with charWidth 5 holds 40 / 6 = 6.7 header characters. An
					// 11-character header widens the column to (int)(11 * 1.2 * 5 + 3) = 69.
					columnWidth[i] = (int)(s.length()*1.2*charWidth + 3);
				}
			}

			int pageRow = 0;
			int pagesPerRow;
			int pageCol;
			int pageCount = 0;
			int totalTableWidth = 0;
			for (int i=0; i<colCount; i++)
				totalTableWidth += columnWidth[i];
			// The int total divided by a float gives a float before the ceiling. For example, 700
			// / (555 - 40) = 1.36 gives 2 pages per row. With no columns the total is 0,
			// pagesPerRow is 0, and even page 0 reports NO_SUCH_PAGE.
			pagesPerRow = (int) Math.ceil(totalTableWidth / (width - leftMargin - rightMargin));
			
			// The title is drawn only on page 0, but its space is added whenever the name is
			// non-empty. Later page rows reset y to y0, so only the first page row is shifted
			// down.
			if (MeldeDex.editor().getCompetition().getCompetitionName() != null && MeldeDex.editor().getCompetition().getCompetitionName().length() > 0) {
				if (page == 0 && g != null) {
					g.setFont(fontBold10pt);
					g.drawString(MeldeDex.editor().getCompetition().getCompetitionName(), 20, (int)y);
				}
				// The title takes one row plus 5 points.
				y += (rowHeight + 5);
			}
			
			// y1 tracks the top of the current row and is where the vertical column separators
			// start.
			float y1 = y - rowHeight;
			boolean header = true;
			float colWidth;
			int colIndex;
			// rowIx advances at the bottom of the loop body. A header pass does not use up a data
			// row, because it decrements rowIx before the increment.
			for (int rowIx = 0, row0 = 0; rowIx < nRows; ) {
				// The test runs before a row is drawn, so a row whose baseline would reach height
				// - bottomMargin starts the next page row instead. The new page row repeats the
				// header, and row0 marks its first data row for the groups of three.
				if (y >= height - bottomMargin) {
					y = y0;
					y1 = y - rowHeight;
					pageRow++;
					header = true;
					// row0 restarts the every-third-row counting on each page row.
					row0 = rowIx;
				}
				// Each row starts again at the leftmost horizontal page.
				pageCol = 0;
				float x = x0;
				for (int colIx = 0; colIx < colCount; colIx++) {
					colWidth = columnWidth[colIx];
					// A column that would cross the right margin starts at x0 on the next
					// horizontal page. For example, with width 555 the limit is 535, so a 60-point
					// column at x = 500 wraps (500 + 60 = 560).
					if (x + colWidth > width - rightMargin) {
						x = x0;
						pageCol++;
					}
					// The page number that this cell falls on. Only cells whose number matches the
					// requested page are drawn; the rest only advance x and y.
					pageCount = (pageRow * pagesPerRow) + pageCol;
					// A null g is a page-count probe, so nothing is drawn. The loop still runs so
					// that pageRow comes out right.
					if (pageCount == page && g != null) {
						colIndex = printTheseColumns.get(colIx);
						if (header) {
							g.setFont(fontBold10pt);
							String s = MeldeDex.editor().getRegistrationPane().getTableModel().getColumnName(colIndex);
							// In a double-line table, a header with a newline draws one part on
							// each line. A header without one goes on the second line, so that it
							// lines up with the lower parts, and the rule goes under the second
							// line.
							if (doubleLineHeader) {
								if (s.contains("\n")) {
									// Only the first two newline-separated parts are printed.
									String s1 = s.split("\n")[0];
									String s2 = s.split("\n")[1];
									g.drawString(s1, (int)x, (int)y);
									g.drawString(s2, (int)x, (int)y+rowHeight);
								}
								else {
									// Headers without a newline are drawn on the lower header
									// line.
									g.drawString(s, (int)x, (int)y+rowHeight);
								}
								// The underline sits 3 points below the lower header line.
								g.drawLine((int)x, (int)y+3+rowHeight, (int)(x+colWidth), (int)y+3+rowHeight);
							}
							else {
								g.drawString(s, (int)x, (int)y);
								g.drawLine((int)x, (int)y+3, (int)(x+colWidth), (int)y+3);
							}
						}
						else {
							g.setFont(fontPlain10pt);
							// A null cell prints as an empty string.
							Object val = MeldeDex.editor().getRegistrationPane().getTableModel().getValueAt(rowIx, colIndex);
							String s = val != null ? val.toString() : "";
							// Text is cut to fit the estimated column capacity. For example, width
							// 60 with charWidth 5 holds 12 characters, so a longer value becomes
							// its first (int)(12 - 0.5) = 11 characters plus "...".
							if (s.length() > colWidth / charWidth)
								s = s.substring(0, (int)(colWidth / charWidth -0.5)) + "...";
							g.drawString(s, (int)x, (int)y);
							g.drawLine((int)x, (int)y+3, (int)(x+colWidth), (int)y+3);
						}
						// Every column except the first on a horizontal page gets a separator 4
						// points to its left, from the top of the row to just below the baseline.
						// For a double-line header the separator also reaches the second line.
						if (x > x0) {
							if (header && doubleLineHeader)
								g.drawLine((int)(x-4), (int)y1, (int)(x-4), (int)y+2+rowHeight);
							else
								g.drawLine((int)(x-4), (int)y1, (int)(x-4), (int)y+2);
						}
					}
					x += colWidth;
				}
				// After the header pass, the two-line header needs one extra row of height.
				if (header) {
					header = false;
					y += 2;
					// This cancels the increment at the bottom of the loop, so the next pass draws
					// the data row that was pending.
					rowIx--;
					if (doubleLineHeader) {
						y += rowHeight;
					}
				}
				else if (rowIx+1-row0 >= 3 && (rowIx+1-row0)%3 == 0)
					y += 2;
				// The next row's separators start at this row's adjusted baseline.
				y1 = y;
				y += rowHeight;
				rowIx++;
			}
			// Total pages = number of page rows × pagesPerRow. For example, 2 page rows with 2
			// pages per row gives pages 0 to 3, and page 4 returns NO_SUCH_PAGE.
			if (page + 1 > (pageRow + 1) * pagesPerRow)
				return NO_SUCH_PAGE;
			return PAGE_EXISTS;
	      }
	      catch ( Exception e ) {
          	// Any exception is shown with its stack trace, and the page is reported missing, so
          	// page counting also stops there.
          	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), "Printing error",
	        		JOptionPane.ERROR_MESSAGE);
	            return NO_SUCH_PAGE;
	          }
	      }
	      
	    }, "Pilot-List", OrientationRequested.PORTRAIT);

	}

	public static void printTaskList() {
		
		// Prints the task table in three fixed columns. The empty-competition question is
		// suppressed for this printout.
		printData(new Printable() {
			
			public synchronized int print(Graphics g, PageFormat pf, int page)
			throws PrinterException {
				
				try {
					Graphics2D g2d = (Graphics2D) g;
					int height = (int) pf.getImageableHeight();

					// As in the other printers, drawing setup is skipped when g is null.
					if (g != null) {
						g2d.translate(pf.getImageableX(), pf.getImageableY());
						g2d.setStroke(new BasicStroke(0.5f));
					}
					
					//setup font
					float fontSize = fontPlain10pt.getSize2D();
					// rowHeight is 11 for the 10 pt font; each row also gets 2 extra points below.
					int rowHeight = (int)(fontSize * 1.1f);
					float topMargin = 10;
					float bottomMargin = 10;
					float y0 = topMargin + rowHeight;
					float leftMargin = 10;
					float x0 = leftMargin;
					float y = y0;
					// Only the first three model columns are printed, with fixed widths of 40, 130
					// and 300 points.
					int colCount = 3;
					int colIx;
					int[] columnWidth = {40, 130, 300};
					
					// Each pass of the outer loop lays out one page. rowIx carries over, so the
					// row that did not fit on one page is the first row of the next. The loop ends
					// only through a return.
					for (int rowIx = 0, pageCount = 0; ; pageCount++) {
						// The title is laid out only for the first page; later pages start at y0.
						if (pageCount == 0 && MeldeDex.editor().getCompetition().getCompetitionName() != null 
								&& MeldeDex.editor().getCompetition().getCompetitionName().length() > 0) {
							if (page == 0 && g != null) {
								g.setFont(fontBold10pt);
								String title = MeldeDex.editor().getCompetition().getCompetitionName();
								g.drawString(title, (int)x0, (int)y);
							}
							// The title row takes rowHeight plus 5 points, before the header.
							y += (rowHeight + 5);
						}
						// Starting y1 one row above the baseline makes the first separators begin
						// at the top of the header text.
						float y1 = y - rowHeight;
						float x;
						float colWidth;
						if (g != null)
							g.setFont(fontBold10pt);						
						boolean header = true;
						// header is set to true for every page, so each page starts with the
						// column names in bold.
						for (int row0 = rowIx; rowIx < MeldeDex.editor().getTasksPane().getTableModel().getRowCount(); rowIx++) {
							// When the next baseline reaches the bottom margin, y is reset for the
							// next page and this page's pass ends.
							if (y >= height - bottomMargin) {
								y = y0;
								break;
							}
							x = x0;
							for (colIx = 0; ; colIx++) {
								if (colIx >= colCount)
									break;
								
								// On pages other than the requested one, x stays at x0, because it
								// is only used for drawing.
								if (pageCount == page) {
									colWidth = columnWidth[colIx];
									if (header) {
										String s = MeldeDex.editor().getTasksPane().getTableModel().getColumnName(colIx);
										if (g != null)
											g.drawString(s, (int)x, (int)y);
									}
									else {
										// The cell is cast to String, so the task model has to
										// supply string values; any other type ends up in the
										// error dialog.
										String s = (String) MeldeDex.editor().getTasksPane().getTableModel().getValueAt(rowIx, colIx);
										if (g != null)
											g.drawString(s, (int)x, (int)y);
									}
									
									x += colWidth;
								}
							}
							// The header pass switches to the plain font and, by decrementing
							// rowIx, does not use up a task row.
							if (header) {
								header = false;
								if (g != null)
									g.setFont(fontPlain10pt);
								// This cancels the loop increment so that the first task row is
								// drawn next.
								rowIx--;
							}
							if (pageCount == page && g != null) {
								// The underline runs from x0 to the end of the last drawn column.
								g.drawLine((int)x0, (int)y+3, (int)x, (int)y+3);
							}
							y += 2;
							if (pageCount == page && g != null) {
								x = x0-4;
								// separators after the first two columns
								for (int i = 0; i < 2; i++) {
									// The separators sit 4 points left of the second and third
									// columns: x0 - 4 + 40 = 46 and 46 + 130 = 176.
									int colW = columnWidth[i];
									x += colW;
									g.drawLine((int)x, (int)y1, (int)x, (int) y+2);
								}
							}
							// The next row's separators start just below this row.
							y1 = y;
							y += rowHeight;
						}
						// The requested page exists once its pass is done. If the rows ran out on
						// an earlier page, NO_SUCH_PAGE follows. With no tasks, page 0 still
						// exists and holds only the title.
						if (pageCount == page)
							return PAGE_EXISTS;
						else if (rowIx >= MeldeDex.editor().getTasksPane().getTableModel().getRowCount())
							return NO_SUCH_PAGE;
					}
				}
				catch ( Exception e ) {
					JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), "Printing error",
							JOptionPane.ERROR_MESSAGE);
					return NO_SUCH_PAGE;
				}
			}
			
		}, "Task-List", OrientationRequested.PORTRAIT, true);
		
	}

	@SuppressWarnings("unused") 
	public static void printFlightMatrix() {

		// Prints the groups table (the flight matrix) with narrow computed columns, wrapping
		// columns onto extra horizontal pages as the pilot list does.
		printData(new Printable() {

			public synchronized int print(Graphics g, PageFormat pf, int page)
			throws PrinterException {

				try {
					Graphics2D g2d = (Graphics2D) g;
					int height = (int) pf.getImageableHeight();
					int width = (int) pf.getImageableWidth();
					if (g != null) {
						g2d.translate(pf.getImageableX(), pf.getImageableY());
						g2d.setStroke(new BasicStroke(0.5f));
					}

					//setup font
					float fontSize = fontPlain10pt.getSize2D();
					float charWidth = fontSize * 0.5f;
					// The last model column is left out of the printout.
					int colCount = MeldeDex.editor().getGroupsPane().getTableModel().getColumnCount()-1;
					int rowHeight = (int)(fontSize * 1.1f);
					float topMargin = 10;
					float bottomMargin = 10;
					float y0 = topMargin + rowHeight;
					float leftMargin = 20;
					float rightMargin = 20;
					float x0 = leftMargin;
					float y = y0;
					String tName;
					boolean doubleLineHeader = false;
					// Round columns get room for 3 characters. If the first round's task has a
					// non-empty short name, they get 4 characters and the header switches to two
					// lines.
					int nChars = 3;
					// Only round index 0 is checked, so the first round decides the header style
					// for all columns.
					tName = MeldeDex.editor().getCompetition().getRoundTask(0).getShortName();
					if (tName != null && tName.length() != 0) {
						nChars = 4;
						doubleLineHeader = true;
					}
					int[] columnWidth = new int[colCount];
					// With charWidth 5, a round column is 15 points wide, or 20 points when the
					// short names are used.
					Arrays.fill(columnWidth, (int)(nChars*charWidth));
					// Column 0 is (int)(3 * 5) + 2 = 17 points and column 1 is 20 characters = 100
					// points.
					columnWidth[0] = (int)(3*charWidth) + 2;
					// Width of the second column.
					columnWidth[1] = (int)(20*charWidth);
					
					int nRounds = MeldeDex.editor().getCompetition().getNumberOfRounds();
					// When there are exactly three columns beside the round columns, column 2 is
					// widened to 12 characters (60 points).
					if (colCount - nRounds == 3) {
						columnWidth[2] = (int)(12*charWidth);
					}

					int pageRow = 0;
					int pagesPerRow;
					int pageCol;
					int pageCount = 0;
					int totalTableWidth = 0;
					for (int i=0; i<colCount; i++)
						totalTableWidth += columnWidth[i];
					// Pages per row are computed from the summed widths, the same way as in the
					// pilot list.
					pagesPerRow = (int) Math.ceil(totalTableWidth / (width - leftMargin - rightMargin));

					if (MeldeDex.editor().getCompetition().getCompetitionName() != null && MeldeDex.editor().getCompetition().getCompetitionName().length() > 0) {
						if (page == 0 && g != null) {
							g.setFont(fontBold10pt);
							g.drawString(MeldeDex.editor().getCompetition().getCompetitionName(), 20, (int)y);
						}
						// The title takes 3 points more than in the other table printers:
						// rowHeight + 8.
						y += (rowHeight + 8);
					}

					float y1 = y - rowHeight;
					boolean header = true;
					float x;
					float colWidth;
					int colIndex;
					// This uses the same page-row and page-column walk as printPilotList, over
					// every row of the groups model.
					for (int rowIx = 0, row0 = 0; rowIx < MeldeDex.editor().getGroupsPane().getTableModel().getRowCount(); ) {
						if (y >= height - bottomMargin) {
							y = y0;
							y1 = y - rowHeight;
							pageRow++;
							header = true;
							row0 = rowIx;
						}
						pageCol = 0;
						x = x0;
						for (int colIx = 0; colIx < colCount; colIx++) {
							colWidth = columnWidth[colIx];
							if (x + colWidth > width - rightMargin) {
								x = x0;
								pageCol++;
							}
							pageCount = (pageRow * pagesPerRow) + pageCol;
							if (pageCount == page && g != null) {
								// Model columns are printed in their own order; no column
								// selection applies here.
								colIndex = colIx;
								if (header) {
									g.setFont(fontBold10pt);
									String s = MeldeDex.editor().getGroupsPane().getTableModel().getColumnName(colIndex);
									if (doubleLineHeader) {
										if (s.contains("\n")) {
											doubleLineHeader = true;
											String s1 = s.split("\n")[0];
											String s2 = s.split("\n")[1];
											g.drawString(s1, (int)x, (int)y);
											// The second header line uses the 6 pt bold font. That
											// font stays set until the next header cell sets bold
											// 10 pt again.
											g.setFont(fontBold6pt);
											g.drawString(s2, (int)x, (int)y+rowHeight);
										}
										else {
											g.drawString(s, (int)x, (int)y+rowHeight);
										}
										g.drawLine((int)x, (int)y+3+rowHeight, (int)(x+colWidth), (int)y+3+rowHeight);
									}
									else {
										g.drawString(s, (int)x, (int)y);
										g.drawLine((int)x, (int)y+3, (int)(x+colWidth), (int)y+3);
									}
								}
								else {
									g.setFont(fontPlain10pt);
									// Group cells are cast to String; null prints as empty.
									String s = (String) MeldeDex.editor().getGroupsPane().getTableModel().getValueAt(rowIx, colIndex);
									if (s == null)
										s = "";
									g.drawString(s, (int)x, (int)y);
									// Only every third row counted from row0 gets an underline, so
									// groups of three pilots are ruled off.
									if (rowIx + 1 - row0 >= 3 && (rowIx+1-row0)%3 == 0) {
										g.drawLine((int)x, (int)y+3, (int)(x+colWidth), (int)y+3);
									}
								}
								if (x > x0) {
									if (header && doubleLineHeader)
										g.drawLine((int)(x-4), (int)y1, (int)(x-4), (int)y+2+rowHeight);
									else
										g.drawLine((int)(x-4), (int)y1, (int)(x-4), (int)y+2);
								}
							}
							x += colWidth;
						}
						// Header handling and row advance are the same as in the pilot list: the
						// header takes no data row, and a 2-point gap follows every third row.
						if (header) {
							header = false;
							y += 2;
							rowIx--;
							if (doubleLineHeader) {
								y += rowHeight;
							}
						}
						else if (rowIx+1-row0 >= 3 && (rowIx+1-row0)%3 == 0)
							y += 2;
						y1 = y;
						y += rowHeight;
						rowIx++;
					}
					// The page count is the number of page rows × pagesPerRow, the same rule as in
					// the pilot list.
					if (page + 1 > (pageRow + 1) * pagesPerRow)
						return NO_SUCH_PAGE;
					return PAGE_EXISTS;

				}
				catch ( Exception e ) {
					JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), "Printing error",
							JOptionPane.ERROR_MESSAGE);
					return NO_SUCH_PAGE;
				}
			}

		}, "Matrix", OrientationRequested.PORTRAIT);

	}


	@SuppressWarnings("unused") 
	public static void printTotalScores(final ArrayList<Integer> printTotalColumns) {
		// The total-scores pane is rebuilt from the current competition first, so the model read
		// below holds fresh data.
		MeldeDex.editor().getTotalScoresPane().dataStructureChanged(MeldeDex.editor().getCompetition());
		
		// Prints the selected columns of the total-scores table in landscape, using the same
		// layout walk as the pilot list.
		printData(new Printable() {
			public synchronized int print(Graphics g, PageFormat pf, int page)
			throws PrinterException {

				try {
					Graphics2D g2d = (Graphics2D) g;
					int height = (int) pf.getImageableHeight();
					int width = (int) pf.getImageableWidth();
					if (g != null) {
						g2d.translate(pf.getImageableX(), pf.getImageableY());
						g2d.setStroke(new BasicStroke(0.5f));
					}
					
					//setup font
					float fontSize = fontPlain10pt.getSize2D();
					float charWidth = fontSize * 0.5f;
					int colCount = printTotalColumns.size();
					int rowHeight = (int)(fontSize * 1.1f);
					float topMargin = 10;
					float bottomMargin = 10;
					float y0 = topMargin + rowHeight;
					float leftMargin = 20;
					float rightMargin = 20;
					float x0 = leftMargin;
					float y = y0;
					int[] columnWidth = new int[colCount];
					boolean doubleLineHeader = false;
					for (int i=0; i<colCount; i++) {
						int index = printTotalColumns.get(i);
						// Columns are 70% of their on-screen preferred width. Unlike the pilot
						// list, long headers do not widen them.
						columnWidth[i] = (int)(0.7*MeldeDex.editor().getTotalScoresPane().getTable().getColumnModel().getColumn(index).getPreferredWidth());
						String s = MeldeDex.editor().getTotalScoresPane().getTableModel().getColumnName(index);
						// Any header with a newline switches the whole header to two lines.
						if (s.contains("\n")) {
							doubleLineHeader = true;
						}
					}
					
					int pageRow = 0;
					int pagesPerRow;
					int pageCol;
					int pageCount = 0;
					int totalTableWidth = 0;
					for (int i=0; i<colCount; i++)
						totalTableWidth += columnWidth[i];
					pagesPerRow = (int) Math.ceil(totalTableWidth / (width - leftMargin - rightMargin));
					
					if (MeldeDex.editor().getCompetition().getCompetitionName() != null && MeldeDex.editor().getCompetition().getCompetitionName().length() > 0) {
						if (page == 0 && g != null) {
							g.setFont(fontBold10pt);
							g.drawString(MeldeDex.editor().getCompetition().getCompetitionName(), 20, (int)y);
						}
						y += (rowHeight + 5);
					}
					
					float y1 = y - rowHeight;
					boolean header = true;
					float x;
					float colWidth;
					int colIndex;
					for (int rowIx = 0, row0 = 0; rowIx < MeldeDex.editor().getTotalScoresPane().getTableModel().getRowCount(); ) {
						if (y >= height - bottomMargin) {
							y = y0;
							y1 = y - rowHeight;
							pageRow++;
							header = true;
							row0 = rowIx;
						}
						pageCol = 0;
						x = x0;
						for (int colIx = 0; colIx < colCount; colIx++) {
							colWidth = columnWidth[colIx];
							if (x + colWidth > width - rightMargin) {
								x = x0;
								pageCol++;
							}
							pageCount = (pageRow * pagesPerRow) + pageCol;
							if (pageCount == page && g != null) {
								colIndex = printTotalColumns.get(colIx);
								if (header) {
									g.setFont(fontBold10pt);
									String s = MeldeDex.editor().getTotalScoresPane().getTableModel().getColumnName(colIndex);
									if (doubleLineHeader) {
										if (s.contains("\n")) {
											doubleLineHeader = true;
											String s1 = s.split("\n")[0];
											String s2 = s.split("\n")[1];
											g.drawString(s1, (int)x, (int)y);
											g.drawString(s2, (int)x, (int)y+rowHeight);
										}
										else {
											g.drawString(s, (int)x, (int)y+rowHeight);
										}
										g.drawLine((int)x, (int)y+3+rowHeight, (int)(x+colWidth), (int)y+3+rowHeight);
									}
									else {
										g.drawString(s, (int)x, (int)y);
										g.drawLine((int)x, (int)y+3, (int)(x+colWidth), (int)y+3);
									}
								}
								else {
									g.setFont(fontPlain10pt);
									String s = (String) MeldeDex.editor().getTotalScoresPane().getTableModel().getValueAt(rowIx, colIndex);
									if (s == null)
										s = "";
									// A value wrapped in parentheses is printed without them, and
									// a slanted line is drawn over it from (x, y - 6) to (x +
									// colWidth - 22, y).
									if (s.startsWith("(") && s.endsWith(")")) {
										s = s.substring(1, s.length()-1);
										// The slant ends 22 points short of the column's right
										// edge, at the baseline.
										g.drawLine((int)x, (int)y-6, (int)(x+colWidth-22), (int)y);
									}
									// Truncation uses the same capacity estimate as the pilot
									// list, and applies after the parentheses are removed.
									if (s.length() > colWidth / charWidth) {
										s = s.substring(0, (int)(colWidth / charWidth -0.5)) + "...";
									}
									g.drawString(s, (int)x, (int)y);
									// Every third row from row0 gets an underline, in step with
									// the 2-point gap added further down.
									if (rowIx + 1 - row0 >= 3 && (rowIx+1-row0)%3 == 0) {
										g.drawLine((int)x, (int)y+3, (int)(x+colWidth), (int)y+3);
									}
								}
								
								if (x > x0) {
									if (header && doubleLineHeader)
										g.drawLine((int)(x-4), (int)y1, (int)(x-4), (int)y+2+rowHeight);
									else
										g.drawLine((int)(x-4), (int)y1, (int)(x-4), (int)y+2);
								}
							}
							x += colWidth;
						}
						if (header) {
							header = false;
							y += 2;
							rowIx--;
							if (doubleLineHeader) {
								y += rowHeight;
							}
						}
						else if (rowIx+1-row0 >= 3 && (rowIx+1-row0)%3 == 0)
							y += 2;
						y1 = y;
						y += rowHeight;
						rowIx++;
					}
					// The page count rule is the same as in the other wrapping tables.
					if (page + 1 > (pageRow + 1) * pagesPerRow)
						return NO_SUCH_PAGE;
					return PAGE_EXISTS;
					
				}
				catch ( Exception e ) {
					JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), "Printing error",
							JOptionPane.ERROR_MESSAGE);
					return NO_SUCH_PAGE;
				}
			}
			
		}, "Total-Scores", OrientationRequested.LANDSCAPE);
		
	}


	/*----------------------------------------------------------------------------*/
	@SuppressWarnings("unused") 
	public static void printTotalScores(final ArrayList<Integer> printTotalColumns, final Competition competition, 
			final AbstractMeldeDexEditorPanel resultsPane) 
	{
		// A null competition ends the call before any dialog or preview.
		if (competition == null)
			return;
		
		// The pane is refreshed with the editor's current competition, not with the competition
		// argument. The argument is used only for the title below.
		resultsPane.dataStructureChanged(MeldeDex.editor().getCompetition());
		
		printData(new Printable() {
			public synchronized int print(Graphics g, PageFormat pf, int page)
			throws PrinterException {

				try {
					Graphics2D g2d = (Graphics2D) g;
					int height = (int) pf.getImageableHeight();
					int width = (int) pf.getImageableWidth();
					if (g != null) {
						g2d.translate(pf.getImageableX(), pf.getImageableY());
						g2d.setStroke(new BasicStroke(0.5f));
					}
					
					//setup font
					float fontSize = fontPlain10pt.getSize2D();
					float charWidth = fontSize * 0.5f;
					int colCount = printTotalColumns.size();
					int rowHeight = (int)(fontSize * 1.1f);
					float topMargin = 10;
					float bottomMargin = 10;
					float y0 = topMargin + rowHeight;
					float leftMargin = 20;
					float rightMargin = 20;
					float x0 = leftMargin;
					float y = y0;
					int[] columnWidth = new int[colCount];
					boolean doubleLineHeader = false;
					for (int i=0; i<colCount; i++) {
						int index = printTotalColumns.get(i);
						// This variant sizes columns at 80% of the given pane's preferred widths;
						// otherwise it lays out and draws like the one-argument printTotalScores.
						columnWidth[i] = (int)(0.8*resultsPane.getTable().getColumnModel().getColumn(index).getPreferredWidth());
						String s = resultsPane.getTableModel().getColumnName(index);
						if (s.contains("\n")) {
							doubleLineHeader = true;
						}
					}
					
					int pageRow = 0;
					int pagesPerRow;
					int pageCol;
					int pageCount = 0;
					int totalTableWidth = 0;
					for (int i=0; i<colCount; i++)
						totalTableWidth += columnWidth[i];
					pagesPerRow = (int) Math.ceil(totalTableWidth / (width - leftMargin - rightMargin));
					
					// The title comes from the competition argument.
					if (competition.getCompetitionName() != null && competition.getCompetitionName().length() > 0) {
						if (page == 0 && g != null) {
							g.setFont(fontBold10pt);
							g.drawString(competition.getCompetitionName(), 20, (int)y);
						}
						y += (rowHeight + 5);
					}
					
					float y1 = y - rowHeight;
					boolean header = true;
					float x;
					float colWidth;
					int colIndex;
					// The row count comes from resultsPane's model, so any pane whose cells are
					// strings can be printed this way.
					for (int rowIx = 0, row0 = 0; rowIx < resultsPane.getTableModel().getRowCount(); ) {
						if (y >= height - bottomMargin) {
							y = y0;
							y1 = y - rowHeight;
							pageRow++;
							header = true;
							row0 = rowIx;
						}
						pageCol = 0;
						x = x0;
						for (int colIx = 0; colIx < colCount; colIx++) {
							colWidth = columnWidth[colIx];
							if (x + colWidth > width - rightMargin) {
								x = x0;
								pageCol++;
							}
							pageCount = (pageRow * pagesPerRow) + pageCol;
							if (pageCount == page && g != null) {
								colIndex = printTotalColumns.get(colIx);
								if (header) {
									g.setFont(fontBold10pt);
									String s = resultsPane.getTableModel().getColumnName(colIndex);
									if (doubleLineHeader) {
										if (s.contains("\n")) {
											doubleLineHeader = true;
											String s1 = s.split("\n")[0];
											String s2 = s.split("\n")[1];
											g.drawString(s1, (int)x, (int)y);
											g.drawString(s2, (int)x, (int)y+rowHeight);
										}
										else {
											g.drawString(s, (int)x, (int)y+rowHeight);
										}
										g.drawLine((int)x, (int)y+3+rowHeight, (int)(x+colWidth), (int)y+3+rowHeight);
									}
									else {
										g.drawString(s, (int)x, (int)y);
										g.drawLine((int)x, (int)y+3, (int)(x+colWidth), (int)y+3);
									}
								}
								else {
									g.setFont(fontPlain10pt);
									String s = (String) resultsPane.getTableModel().getValueAt(rowIx, colIndex);
									if (s == null)
										s = "";
									// Values in parentheses are marked with a slanted line here as
									// well.
									if (s.startsWith("(") && s.endsWith(")")) {
										s = s.substring(1, s.length()-1);
										g.drawLine((int)x, (int)y-6, (int)(x+colWidth-22), (int)y);
									}
									if (s.length() > colWidth / charWidth) {
										s = s.substring(0, (int)(colWidth / charWidth -0.5)) + "...";
									}
									g.drawString(s, (int)x, (int)y);
									if (rowIx + 1 - row0 >= 3 && (rowIx+1-row0)%3 == 0) {
										g.drawLine((int)x, (int)y+3, (int)(x+colWidth), (int)y+3);
									}
								}
								
								if (x > x0) {
									if (header && doubleLineHeader)
										g.drawLine((int)(x-4), (int)y1, (int)(x-4), (int)y+2+rowHeight);
									else
										g.drawLine((int)(x-4), (int)y1, (int)(x-4), (int)y+2);
								}
							}
							x += colWidth;
						}
						if (header) {
							header = false;
							y += 2;
							rowIx--;
							if (doubleLineHeader) {
								y += rowHeight;
							}
						}
						else if (rowIx+1-row0 >= 3 && (rowIx+1-row0)%3 == 0)
							y += 2;
						y1 = y;
						y += rowHeight;
						rowIx++;
					}
					if (page + 1 > (pageRow + 1) * pagesPerRow)
						return NO_SUCH_PAGE;
					return PAGE_EXISTS;
					
				} catch ( Exception e ) {
					JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), 
							"Printing error", JOptionPane.ERROR_MESSAGE);
					return NO_SUCH_PAGE;
				}
			}
		}, "Total-Scores", OrientationRequested.LANDSCAPE);

	}


	@SuppressWarnings("unused") 
	public static void printTeamScores() {
		
		// Prints the teams table in five fixed columns. A line is drawn above each row that starts
		// a new team.
		printData(new Printable() {
			public synchronized int print(Graphics g, PageFormat pf, int page)
			throws PrinterException {

				try {
					//setup font
					float fontSize = fontPlain10pt.getSize2D();
					float charWidth = fontSize * 0.5f;
					// Only the first five model columns are printed.
					int colCount = 5;
					int rowHeight = (int)(fontSize * 1.1f);
					float topMargin = 10;
					float bottomMargin = 10;
					float y0 = topMargin + rowHeight;
					float leftMargin = 10;
					float x;
					float colWidth;
					
					Graphics2D g2d = (Graphics2D) g;
					int height = (int) pf.getImageableHeight();
					if (g != null) {
						g2d.translate(pf.getImageableX(), pf.getImageableY());
						g2d.setStroke(new BasicStroke(0.5f));
					}
					float x0 = leftMargin;
					float y = y0;
					// Widths are given in characters; at 5 points per character they are 20, 200,
					// 125, 55 and 55 points.
					int[] columnWidthChars = {4, 40, 25, 11, 11};
					
					// As in the task list, each outer pass lays out one page and carries rowIx
					// over; the title appears only on the first page.
					for (int rowIx = 0, pageCount = 0; ; pageCount++) {
						if (pageCount == 0 && MeldeDex.editor().getCompetition().getCompetitionName() != null 
								&& MeldeDex.editor().getCompetition().getCompetitionName().length() > 0) {
							if (page == 0 && g != null) {
								g.setFont(fontBold10pt);
								// The title is the competition name followed by " - Team Scores".
								String title = String.format("%s - Team Scores", MeldeDex.editor().getCompetition().getCompetitionName());
								g.drawString(title, (int)x0, (int) y);
							}
							y += (rowHeight + 5);
						}
						float y1 = y - rowHeight;
						if (g != null)
							g.setFont(fontBold10pt);						
						boolean header = true;
						boolean newTeamStarted;
						// header is set to true for every page, so each page repeats the column
						// names.
						for (int row0 = rowIx; rowIx < MeldeDex.editor().getTeamsPane().getTableModel().getRowCount(); rowIx++) {
							// A row that would reach the bottom margin is deferred to the next
							// page.
							if (y >= height - bottomMargin) {
								y = y0;
								break;
							}
							x = x0;
							newTeamStarted = false;
							// The model's first five columns are printed in order; x advances only
							// on the requested page.
							for (int colIx = 0; colIx < colCount; colIx++) {
								if (pageCount == page) {
									colWidth = charWidth * columnWidthChars[colIx];
									if (header) {
										String s = MeldeDex.editor().getTeamsPane().getTableModel().getColumnName(colIx);
										if (g != null)
											g.drawString(s, (int)x, (int)y);
									}
									else {
										// Null cells draw nothing. Non-null values are converted
										// with String.valueOf and truncated with the usual
										// capacity estimate.
										Object val = MeldeDex.editor().getTeamsPane().getTableModel().getValueAt(rowIx, colIx);
										if (val != null) {
											String s = String.valueOf(val);
											// revised string trimming
											if (s.length() > colWidth / charWidth)
												s = s.substring(0, (int)(colWidth / charWidth -0.5)) + "...";
											if (g != null)
												g.drawString(s, (int)x, (int)y);
										}
										// A non-null first column marks the first row of a team;
										// the following rows of the same team leave it empty.
										if (colIx == 0 && val != null) {
											newTeamStarted = true;
										}
									}
									x += colWidth;
								}
							}
							// After the header, the body switches to the plain font and rowIx is
							// decremented so that no team row is used up.
							if (header) {
								header = false;
								if (g != null)
									g.setFont(fontPlain10pt);
								// The header gets 4 extra points below it.
								y += 4;
								rowIx--;
							}
							else if (newTeamStarted) {
								// The team separator runs from 2 points left of x0 to the end of
								// the drawn columns, one row height above the baseline, and the
								// team gets 2 points of extra space.
								if (pageCount == page && g != null)
									g.drawLine((int)x0-2, (int)y-rowHeight, (int)x, (int)y-rowHeight);
								y += 2;
								newTeamStarted = false;
							}
							// Five separators are drawn, one after each column including the last,
							// at x0 - 4 plus the running width: 26, 226, 351, 406 and 461.
							if (pageCount == page && g != null) {
								x = x0-4;
								// The widths are cast to int before they are added, so the
								// positions stay whole points.
								for (int colW : columnWidthChars) {
									x +=(int) (colW*charWidth);
									g.drawLine((int)x, (int)y1, (int)x, (int) y+2);
								}
								// Color is reset to black after the separators.
								g.setColor(Color.BLACK);
							}
							y1 = y;
							y += rowHeight;
						}
						// A page exists once its pass is done; NO_SUCH_PAGE follows only after the
						// rows have run out on an earlier page.
						if (pageCount == page)
							return PAGE_EXISTS;
						else if (rowIx >= MeldeDex.editor().getTeamsPane().getTableModel().getRowCount())
							return NO_SUCH_PAGE;
					}
					
				} catch ( Exception e ) {
					JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), "Printing error",
							JOptionPane.ERROR_MESSAGE);
					return NO_SUCH_PAGE;
				}
			}
			
		}, "Team-Scores", OrientationRequested.PORTRAIT);

	}

	@SuppressWarnings("unused") 
	public static void printScoreCards(final int cardsPerPage, final Competition competition) {

		// Flyoff competitions use a different job name; the layout does not change.
		String jobName = "Score-Cards";
		if (competition.isFlyoffCompetition())
			jobName = "Flyoff-Score-Cards";

		printData(new Printable() {
			public synchronized int print(Graphics g, PageFormat pf, int page)
			throws PrinterException {
				
				try {
					int roundCount = competition.getNumberOfRounds();
					int pageCount;			
					// Pages = ceil(pilots / cardsPerPage) × rounds. For example, 13 pilots at 4
					// cards per page over 5 rounds gives 4 × 5 = 20 pages.
					pageCount = (int) Math.ceil((double)competition.getCompetitorCount() / cardsPerPage) * roundCount;
					// With no pilots there is one page of blank cards per round.
					if (competition.getCompetitorCount() == 0)
						pageCount = roundCount;
					
					// Pages past the count return NO_SUCH_PAGE without any drawing.
					if (page < pageCount) {
						int width = (int) pf.getImageableWidth();
						int height = (int) pf.getImageableHeight();
						Graphics2D g2d = (Graphics2D) g;
						if (g != null) {
							g2d.translate(pf.getImageableX(), pf.getImageableY());
							g2d.setStroke(new BasicStroke(0.5f));
						}
						Font font = fontPlain12pt;
						int rowHeight = (int)(font.getSize2D() * 1.2f);
						int cardWidth;
						int cardHeight;
						int xOffset;
						int yOffset;
						int nCols = 2;
						// The cards form 2 columns of cardsPerPage / 2 rows; with 2 cards per page
						// they form a single column of 2 rows. For example, 4 cards give a 2 × 2
						// grid and 8 cards give 2 × 4.
						int nRows = cardsPerPage / 2;
						// With 2 cards per page the cards are stacked in one column.
						if (cardsPerPage == 2) {
							nCols = 1; nRows = 2;
						}
						// Each card gets an equal share of the imageable area, with integer
						// division.
						cardWidth = width / nCols;
						cardHeight = height / nRows;
						// Pages cycle through the rounds first. For example, with 5 rounds, page 7
						// is round index 2 for the second batch of pilots.
						int row, roundIx = (page%roundCount);
						for (int card = 0; card < cardsPerPage; card++) {
							// The pilot index for this card: batch page / roundCount times
							// cardsPerPage, plus the card's slot. With 4 per page, page 7 of 5
							// rounds holds pilots 4 to 7.
							int compIx = cardsPerPage * (page / roundCount) + card;
							// A slot past the last pilot prints a blank card with a "Pilot:" line.
							if (compIx >= competition.getCompetitorCount())
								compIx = -1;
							// At the halfway card the coordinate system is moved to the far corner
							// of the card grid and rotated 180°. The remaining cards then fill the
							// right column upside down, because x always restarts at 0.
							if (card == cardsPerPage / 2 && cardsPerPage > 2) {
								if (g != null)
									g2d.translate(cardWidth * nCols, cardHeight * nRows);
								if (g != null)
									g2d.rotate(Math.PI);
							}
							// Row within the current column; after the rotation it counts from the
							// opposite edge.
							row = card % nRows;
							xOffset = 0; 
							yOffset = row * cardHeight;

							// The border is inset 1 point at the left, 4 at the top, and shrunk by
							// 5 and 8 points so that neighbouring cards keep a gap.
							if (g != null)
								g.drawRect(xOffset+1, yOffset+4, cardWidth-5, cardHeight-8);
							// Card content is indented 20 points from the border.
							xOffset += 20; 

							// Tall cards push the content down by cardHeight / 5 - 35 points. For
							// example, a height of 390 gives a shift of 43, while heights of 175
							// or less give no shift.
							int yShift = cardHeight / 5 - 35;
							// Only a positive shift moves the content. The signature line below
							// subtracts yShift again, so for a positive shift it stays 15 points
							// above the card bottom.
							yOffset += yShift > 0 ? yShift : 0;
							String compName = competition.getCompetitionName();
							float fontSize = fontPlain8pt.getSize2D();
							// A null competition name prints nothing.
							if (compName == null)
								compName = "";
							else if ((compName.length() * fontSize) > 2. * cardWidth / 1.1) {
								// The name is allowed about 2 × cardWidth / 1.1 / 8 characters.
								// For example, a 270-point card allows (int)61.4 = 61 characters
								// before "..." is added.
								int nChars = (int) (2. * cardWidth / 1.1 / fontSize);
								compName = compName.substring(0, nChars) + "...";
							}
							// The trailing spaces make the underlined name font draw a long line
							// after the label.
							String name = String.format("Pilot:                                                    ");
							String groupString = "";
							if (compIx >= 0) {
								Competitor pilot = competition.getCompetitor(compIx);
								name = pilot.getFullName();
								// A non-empty tag is appended in parentheses, as in "Jane Doe
								// (12)".
								if (pilot.getTag().length() > 0)
									name = String.format("%s (%s)", name, pilot.getTag());
								// The group shown is the one this pilot has in the card's round,
								// formatted by the competition.
								int group = competition.getCompetitor(compIx).getGroupNum(roundIx);	
								groupString = competition.formatGroupNumberAsString(group);
							}
							
							// Round tasks are looked up by the round index derived from the page
							// number.
							String task = competition.getRoundTask(roundIx).getDescription();
							// The task's text tips label the score cells, and their count limits
							// how many cells are drawn.
							String[] textTips = competition.getRoundTask(roundIx).getScoreCardTextTips();
							// header
							if (g != null) {
								g.setFont(PrintUtils.fontBold8pt);
								g.setColor(Color.GRAY);
								// The competition name sits above the shifted content: the shift
								// is subtracted again, so it stays 15 points below the row's top.
								g.drawString(compName, xOffset + cardWidth / 10, yOffset + 15 - (yShift > 0 ? yShift : 0));
								g.setColor(Color.BLACK);
								g.setFont(PrintUtils.fontUnBold12pt);
								g.drawString(name, xOffset + cardWidth / 10, yOffset + 15 + rowHeight * 1);
								g.setFont(PrintUtils.fontBold12pt);
								g.drawString("Round:  " + (roundIx + 1), xOffset + cardWidth / 10, yOffset + 20 + rowHeight * 2);
								g.drawString("Group:  " + groupString, xOffset + cardWidth / 2, yOffset + 20 + rowHeight * 2);
								g.setFont(PrintUtils.fontPlain8pt);
								fontSize = fontPlain8pt.getSize2D();
								// The task description is cut with the same character estimate as
								// the competition name.
								if ((task.length() * fontSize) > 2. * cardWidth / 1.1) {
									int nChars = (int) (2. * cardWidth / 1.1 / fontSize);
									task = task.substring(0, nChars) + "...";
								}
								g.drawString(task, xOffset + cardWidth / 10, yOffset + 20 + rowHeight * 3);
							}
							//special score cells
							int nCellsInRow = 4;
							// By default there are 4 cells per row, each a fifth of the card wide
							// and a sixth of it tall minus 3.
							int cellWidth = cardWidth / 5;
							int cellHeight = cardHeight / 6 - 3;
							// isAlesTdTask gives larger cells: 2 per row, a third of the card wide
							// and a third tall minus 3. The checks below can still change width
							// and count.
							if (competition.getRoundTask(roundIx).isAlesTdTask()) {
								cellWidth = cardWidth / 3;
								cellHeight = cardHeight / 3 - 3;
								nCellsInRow = 2;
							}
							// F3J tasks use 2 wider cells per row and F5J tasks 3. Other tasks
							// with more than 8 tips get 5 cells per row at 80% width.
							if (competition.getRoundTask(roundIx).isF3Jtask()) {
								cellWidth = cardWidth / 3;
								nCellsInRow = 2;
							}
							else if (competition.getRoundTask(roundIx).isF5Jtask()) {
								cellWidth = cardWidth / 4;
								nCellsInRow = 3;
							}
							else if (textTips.length > 8) {
								// Example: on a 270-point card the default cell is 54 points wide,
								// so the narrowed cell is (int)43.2 = 43.
								cellWidth = (int) (0.8*cellWidth);
								nCellsInRow = 5;
							}
							// xr and yr are the top-left corner of the next cell.
							int xr = xOffset + cardWidth / 10;
							// yr starts one cell height above the first row, because the first
							// pass of the loop adds cellHeight before drawing.
							int yr = yOffset + rowHeight * 5 - cellHeight - 3;
							// At most two rows of cells are drawn, and fewer if there are fewer
							// tips. For example, 9 tips at 5 per row give a row of 5 and a row of
							// 4.
							for (int c = 0; c < nCellsInRow*2; c++) {
								// The break is taken once every tip has a cell.
								if (textTips != null && c >= textTips.length)
									break;
								// At the start of each row x returns to the left indent and y
								// moves down one cell.
								if (c % nCellsInRow == 0) {
									xr = xOffset + cardWidth / 10; 
									yr += cellHeight;
								}
								if (g != null) {
									g.drawRect(xr, yr, cellWidth, cellHeight);
									if (textTips != null) {
										g.setFont(fontPlain8pt);
										g.setColor(Color.GRAY);
										g.drawString(textTips[c], xr+1, yr+8);
										g.setColor(Color.BLACK);
									}
								}
								xr += cellWidth;
							}
							// The penalty line goes below the last cell row for every task except
							// isAlesTdTask ones.
							if (g != null && !competition.getRoundTask(roundIx).isAlesTdTask()) {
								g.setFont(PrintUtils.fontBold12pt);
								g.drawString("Penalty:_________", xOffset + cardWidth / 10, yr + cellHeight + rowHeight + 8);
							}
							// signatures
							if (g != null) {
								g.setFont(PrintUtils.fontBold12pt);
								// The signature and timer lines share the y position near the card
								// bottom, split at mid-card.
								g.drawString("Sign Pilot:________", xOffset + cardWidth / 10, yOffset + cardHeight - 15 - yShift);
								g.drawString("Timer:_______", xOffset + cardWidth / 2 + 5, yOffset + cardHeight - 15 - yShift);
							}

						} // for each card							
						// With a positive page index below the count, the page exists even if all
						// its slots are blank cards.
						return PAGE_EXISTS;
					}
					else
						return NO_SUCH_PAGE;
					
				} catch ( Exception e ) {
					JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), "Printing error",
							JOptionPane.ERROR_MESSAGE);
					return NO_SUCH_PAGE;
				}
			}
			
		}, jobName, OrientationRequested.PORTRAIT);

	}

	@SuppressWarnings("unused") 
	public static void printScoreCardsSelectedPilot(final List<Competitor> selPilots, final int cardsPerPage, 
			final Competition competition) {

		String jobName = "Score-Cards";
		if (competition.isFlyoffCompetition())
			jobName = "Flyoff-Score-Cards";
		
		printData(new Printable() {
			public synchronized int print(Graphics g, PageFormat pf, int page)
			throws PrinterException {

				try {
					int roundCount = competition.getNumberOfRounds();
					int pageCountPerPilot;
					int pageCount;			
					// Pages per pilot = ceil(rounds / cardsPerPage). For example, 7 rounds at 4
					// cards per page gives 2 pages per pilot, so 3 pilots give 6 pages.
					pageCountPerPilot = (int) Math.ceil((double)roundCount / cardsPerPage);
					// Pilots are printed in the order of selPilots.
					pageCount = pageCountPerPilot * selPilots.size();

					if (page < pageCount) {
						// Integer division picks the pilot whose block of pages contains this
						// page.
						int pilotIndex = page / pageCountPerPilot;

						int width = (int) (pf.getImageableWidth());
						int height = (int) pf.getImageableHeight();
						Graphics2D g2d = (Graphics2D) g;
						if (g != null) {
							g2d.translate(pf.getImageableX(), pf.getImageableY());
							g2d.setStroke(new BasicStroke(0.5f));
						}
						Font font = fontPlain12pt;
						int rowHeight = (int)(font.getSize2D() * 1.2f);
						int cardWidth;
						int cardHeight;
						int xOffset;
						int yOffset;
						int nCols = 2;
						int nRows = cardsPerPage / 2;
						if (cardsPerPage == 2) {
							nCols = 1; nRows = 2;
						}
						cardWidth = width / nCols;
						cardHeight = height / nRows;
						
						for (int card = 0; card < cardsPerPage; card++) {
							// Round for this slot: the page's position within the pilot's block
							// times cardsPerPage, plus the card. For example, page 3 with 2 pages
							// per pilot is pilot 1's second page and holds rounds 4 to 7.
							int roundIx = (page - pilotIndex * pageCountPerPilot) * cardsPerPage + card;
							
							// The first round index past the last round ends the page early,
							// leaving the remaining slots empty and without borders.
							if (roundIx >= competition.getNumberOfRounds())
								return PAGE_EXISTS;
							// Cards after the halfway point are drawn upside down in the right
							// column, as in printScoreCards.
							if (card == cardsPerPage / 2 && cardsPerPage > 2) {
								if (g != null)
									g2d.translate(cardWidth * nCols, cardHeight * nRows);
								if (g != null)
									g2d.rotate(Math.PI);
							}
							int row = card % nRows;
							xOffset = 0; 
							yOffset = row * cardHeight;

							if (g != null)
								g.drawRect(xOffset+1, yOffset+4, cardWidth-5, cardHeight-8);
							xOffset += 20; 

							int yShift = cardHeight / 5 - 35;
							yOffset += yShift > 0 ? yShift : 0;
							String compName = competition.getCompetitionName();
							float fontSize = fontPlain8pt.getSize2D();
							if (compName == null)
								compName = "";
							else if ((compName.length() * fontSize) > 2. * cardWidth / 1.1) {
								int nChars = (int) (2. * cardWidth / 1.1 / fontSize);
								compName = compName.substring(0, nChars) + "...";
							}

							// The same pilot is on every card of the page; only the round changes.
							String name = selPilots.get(pilotIndex).getFullName();
							if (selPilots.get(pilotIndex).getTag().length() > 0)
								name = String.format("%s (%s)", name, selPilots.get(pilotIndex).getTag());
							// The group is the one the pilot has in this card's round.
							int group = selPilots.get(pilotIndex).getGroupNum(roundIx);	
							String groupString = competition.formatGroupNumberAsString(group);
							String task = competition.getRoundTask(roundIx).getDescription();
							String[] textTips = competition.getRoundTask(roundIx).getScoreCardTextTips();
							// header
							if (g != null) {
								g.setFont(PrintUtils.fontBold8pt);
								g.setColor(Color.GRAY);
								g.drawString(compName, xOffset + cardWidth / 10, yOffset + 15 - (yShift > 0 ? yShift : 0));
								g.setColor(Color.BLACK);
								g.setFont(PrintUtils.fontUnBold12pt);
								g.drawString(name, xOffset + cardWidth / 10, yOffset + 15 + rowHeight * 1);
								g.setFont(PrintUtils.fontBold12pt);
								g.drawString("Round:  " + (roundIx + 1), xOffset + cardWidth / 10, yOffset + 20 + rowHeight * 2);
								g.drawString("Group:  " + groupString, xOffset + cardWidth / 2, yOffset + 20 + rowHeight * 2);
								g.setFont(PrintUtils.fontPlain8pt);
								fontSize = fontPlain8pt.getSize2D();
								if ((task.length() * fontSize) > 2. * cardWidth / 1.1) {
									int nChars = (int) (2. * cardWidth / 1.1 / fontSize);
									task = task.substring(0, nChars) + "...";
								}
								g.drawString(task, xOffset + cardWidth / 10, yOffset + 20 + rowHeight * 3);
							}
							//special score cells
							int nCellsInRow = 4;
							int cellWidth = cardWidth / 5;
							int cellHeight = cardHeight / 6 - 3;
							if (competition.getRoundTask(roundIx).isAlesTdTask()) {
								cellWidth = cardWidth / 3;
								cellHeight = cardHeight / 3 - 3;
								nCellsInRow = 2;
							}
							if (competition.getRoundTask(roundIx).isF3Jtask()) {
								cellWidth = cardWidth / 3;
								nCellsInRow = 2;
							}
							else if (competition.getRoundTask(roundIx).isF5Jtask()) {
								cellWidth = cardWidth / 4;
								nCellsInRow = 3;
							}
							else if (textTips.length > 8) {
								cellWidth = (int) (0.8*cellWidth);
								nCellsInRow = 5;
							}
							int xr = xOffset + cardWidth / 10;
							int yr = yOffset + rowHeight * 5 - cellHeight - 3;
							for (int c = 0; c < nCellsInRow*2; c++) {
								if (textTips != null && c >= textTips.length)
									break;
								if (c % nCellsInRow == 0) {
									xr = xOffset + cardWidth / 10; 
									yr += cellHeight;
								}
								if (g != null) {
									g.drawRect(xr, yr, cellWidth, cellHeight);
									if (textTips != null) {
										g.setFont(fontPlain8pt);
										g.setColor(Color.GRAY);
										g.drawString(textTips[c], xr+1, yr+8);
										g.setColor(Color.BLACK);
									}
								}
								xr += cellWidth;
							}
							if (g != null && !competition.getRoundTask(roundIx).isAlesTdTask()) {
								g.setFont(PrintUtils.fontBold12pt);
								// Here the penalty line is placed a sixth of the card height below
								// the last cell row's top, plus rowHeight + 5.
								g.drawString("Penalty:_________", xOffset + cardWidth / 10, yr + cardHeight / 6 + rowHeight + 5);
							}
							// signatures
							if (g != null) {
								g.setFont(PrintUtils.fontBold12pt);
								g.drawString("Sign Pilot:________", xOffset + cardWidth / 10, yOffset + cardHeight - 15 - yShift);
								g.drawString("Timer:_______", xOffset + cardWidth / 2 + 5, yOffset + cardHeight - 15 - yShift);
							}

						} // for each card							
						return PAGE_EXISTS;
					}
					else
						return NO_SUCH_PAGE;
					
				} catch ( Exception e ) {
					JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), "Printing error",
							JOptionPane.ERROR_MESSAGE);
					return NO_SUCH_PAGE;
				}
			}
			
		}, jobName, OrientationRequested.PORTRAIT);

	}

	@SuppressWarnings("unused") 
	public static void printScoreCardsSelectedPilotTaskGroup(final List<Competitor> selPilots, final Competition competition, final List<Integer> groupList, final int cardsPerPage) {

		String jobName = "Score-Cards";
		if (competition.isFlyoffCompetition())
			jobName = "Flyoff-Score-Cards";
		// The selected round is read once, when the call is made, and every card uses it.
		final int roundIndex = competition.getSelectedRoundIndex();
		
		printData(new Printable() {
			public synchronized int print(Graphics g, PageFormat pf, int page)
			throws PrinterException {

				try {
					int nCards = selPilots.size();
					int pageCount;			
					// One card per selected pilot: for example, 9 pilots at 4 per page gives
					// ceil(2.25) = 3 pages.
					pageCount = (int) Math.ceil((double)nCards / cardsPerPage);
					// The first pilot on the page; it advances once per card.
					int pilotIndex = page * cardsPerPage;

					if (page < pageCount) {
						
						int width = (int) (pf.getImageableWidth());
						int height = (int) pf.getImageableHeight();
						Graphics2D g2d = (Graphics2D) g;
						if (g != null) {
							g2d.translate(pf.getImageableX(), pf.getImageableY());
							g2d.setStroke(new BasicStroke(0.5f));
						}
						Font font = fontPlain12pt;
						int rowHeight = (int)(font.getSize2D() * 1.2f);
						int cardWidth;
						int cardHeight;
						int xOffset;
						int yOffset;
						int nCols = 2;
						int nRows = cardsPerPage / 2;
						if (cardsPerPage == 2) {
							nCols = 1; nRows = 2;
						}
						cardWidth = width / nCols;
						cardHeight = height / nRows;
						
						for (int card = 0; card < cardsPerPage; card++) {
							// When the pilots run out, the page ends and the later slots stay
							// empty.
							if (pilotIndex >= selPilots.size())
								return PAGE_EXISTS;
							if (card == cardsPerPage / 2 && cardsPerPage > 2) {
								if (g != null)
									g2d.translate(cardWidth * nCols, cardHeight * nRows);
								if (g != null)
									g2d.rotate(Math.PI);
							}
							int row = card % nRows;
							xOffset = 0; 
							yOffset = row * cardHeight;

							if (g != null)
								g.drawRect(xOffset+1, yOffset+4, cardWidth-5, cardHeight-8);
							xOffset += 20; 

							int yShift = cardHeight / 5 - 35;
							yOffset += yShift > 0 ? yShift : 0;
							String compName = competition.getCompetitionName();
							float fontSize = fontPlain8pt.getSize2D();
							if (compName == null)
								compName = "";
							else if ((compName.length() * fontSize) > 2. * cardWidth / 1.1) {
								int nChars = (int) (2. * cardWidth / 1.1 / fontSize);
								compName = compName.substring(0, nChars) + "...";
							}

							String name = selPilots.get(pilotIndex).getFullName();
							if (selPilots.get(pilotIndex).getTag().length() > 0)
								name = String.format("%s (%s)", name, selPilots.get(pilotIndex).getTag());
							// groupList is read by the same index as selPilots, so both lists must
							// have the same order and length.
							int group = groupList.get(pilotIndex);	
							String groupString = competition.formatGroupNumberAsString(group);
							// The task and its cell layout come from the single round chosen at
							// call time.
							String task = competition.getRoundTask(roundIndex).getDescription();
							String[] textTips = competition.getRoundTask(roundIndex).getScoreCardTextTips();
							// header
							if (g != null) {
								g.setFont(PrintUtils.fontBold8pt);
								g.setColor(Color.GRAY);
								g.drawString(compName, xOffset + cardWidth / 10, yOffset + 15 - (yShift > 0 ? yShift : 0));
								g.setColor(Color.BLACK);
								g.setFont(PrintUtils.fontUnBold12pt);
								g.drawString(name, xOffset + cardWidth / 10, yOffset + 15 + rowHeight * 1);
								g.setFont(PrintUtils.fontBold12pt);
								g.drawString("Round:  " + (roundIndex + 1), xOffset + cardWidth / 10, yOffset + 20 + rowHeight * 2);
								g.drawString("Group:  " + groupString, xOffset + cardWidth / 2, yOffset + 20 + rowHeight * 2);
								g.setFont(PrintUtils.fontPlain8pt);
								fontSize = fontPlain8pt.getSize2D();
								if ((task.length() * fontSize) > 2. * cardWidth / 1.1) {
									int nChars = (int) (2. * cardWidth / 1.1 / fontSize);
									task = task.substring(0, nChars) + "...";
								}
								g.drawString(task, xOffset + cardWidth / 10, yOffset + 20 + rowHeight * 3);
							}
							//special score cells
							int nCellsInRow = 4;
							int cellWidth = cardWidth / 5;
							int cellHeight = cardHeight / 6 - 3;
							if (competition.getRoundTask(roundIndex).isAlesTdTask()) {
								cellWidth = cardWidth / 3;
								cellHeight = cardHeight / 3 - 3;
								nCellsInRow = 2;
							}
							if (competition.getRoundTask(roundIndex).isF3Jtask()) {
								cellWidth = cardWidth / 3;
								nCellsInRow = 2;
							}
							else if (competition.getRoundTask(roundIndex).isF5Jtask()) {
								cellWidth = cardWidth / 4;
								nCellsInRow = 3;
							}
							else if (textTips.length > 8) {
								cellWidth = (int) (0.8*cellWidth);
								nCellsInRow = 5;
							}
							int xr = xOffset + cardWidth / 10;
							int yr = yOffset + rowHeight * 5 - cellHeight - 3;
							for (int c = 0; c < nCellsInRow*2; c++) {
								if (textTips != null && c >= textTips.length)
									break;
								if (c % nCellsInRow == 0) {
									xr = xOffset + cardWidth / 10; 
									yr += cellHeight;
								}
								if (g != null) {
									g.drawRect(xr, yr, cellWidth, cellHeight);
									if (textTips != null) {
										g.setFont(fontPlain8pt);
										g.setColor(Color.GRAY);
										g.drawString(textTips[c], xr+1, yr+8);
										g.setColor(Color.BLACK);
									}
								}
								xr += cellWidth;
							}
							if (g != null && !competition.getRoundTask(roundIndex).isAlesTdTask()) {
								g.setFont(PrintUtils.fontBold12pt);
								g.drawString("Penalty:_________", xOffset + cardWidth / 10, yr + cardHeight / 6 + rowHeight + 5);
							}
							// signatures
							if (g != null) {
								g.setFont(PrintUtils.fontBold12pt);
								g.drawString("Sign Pilot:________", xOffset + cardWidth / 10, yOffset + cardHeight - 15 - yShift);
								g.drawString("Timer:_______", xOffset + cardWidth / 2 + 5, yOffset + cardHeight - 15 - yShift);
							}
							
							// The next card on the page moves to the next selected pilot.
							pilotIndex++;

						} // for each card							
						return PAGE_EXISTS;
					}
					else
						return NO_SUCH_PAGE;
					
				} catch ( Exception e ) {
					JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), "Printing error",
							JOptionPane.ERROR_MESSAGE);
					return NO_SUCH_PAGE;
				}
			}
			
		}, jobName, OrientationRequested.PORTRAIT);

	}

	@SuppressWarnings("unused") 
	public static void printScoreSheetsSelectedPilot(final List<Competitor> selPilots, final Competition competition)
	{
		String jobName = "Score-Sheets";
		if (competition.isFlyoffCompetition())
			jobName = "Flyoff-Score-Sheets";
		
	    printData(new Printable() {
	      public synchronized int print(Graphics g, PageFormat pf, int pageToPrint)
	          throws PrinterException {

	    	  try {
	        	Graphics2D g2d = (Graphics2D) g;
	    		if (g != null) {
	    			// translate to the correct position
	    			g2d.translate(pf.getImageableX(), pf.getImageableY());
	    			// use line width of 0.5
	    			g2d.setStroke(new BasicStroke(0.5f));
	    		}

	        	int pageWidth = (int) pf.getImageableWidth();
	        	int pageHeight = (int) pf.getImageableHeight();
	        	Font font = fontPlain10pt;
	        	float fontSize = font.getSize2D();
	        	float charWidth = fontSize * 0.5f;
	    		// Score sheet rows are (int)(10 * 1.1) + 5 = 16 points high.
	    		int rowHeight = (int)(fontSize * 1.1f) + 5;
	    		float topMargin = 5;
	    		float bottomMargin = 5;
	    		float y0 = topMargin + rowHeight;
	    		float x0 = 20;
	    		float x, y1;
	            int colIndex;
	    		float y = y0;
	    		int numRounds = competition.getNumberOfRounds();
	            int spaceBetweenCards = 20;		
	    		
				// The height of one pilot's sheet is the name line, an optional title line, a
				// header row, one row per round, and a gap.
				int cardHeight = rowHeight + 5;
				// The title line is reserved whenever the name is non-null.
				if (competition.getCompetitionName() != null)
					cardHeight += rowHeight + 5;
				// Each table row adds rowHeight + 2.
				cardHeight += rowHeight + 2;
				// Example: 7 rounds give 21 + 21 + 18 + 7 × 18 + 20 = 206 points.
				cardHeight += numRounds*(rowHeight + 2);
	    		cardHeight += spaceBetweenCards;
				// The gap after the last sheet is not needed, so it is added back before dividing.
				// For example, (770 - 10 + 20) / 206 = 3 sheets per page.
				int cardsPerPage = (pageHeight-(int)topMargin-(int)bottomMargin+spaceBetweenCards) / cardHeight;
	    		// A page exists only if its first sheet's pilot index is below the number of
	    		// selected pilots.
	    		if (cardsPerPage * pageToPrint >= selPilots.size())
	    			return NO_SUCH_PAGE;

	    		// A probe stops here once the page is known to exist.
	    		if (g == null)
	    			return PAGE_EXISTS;
	            
				// The page holds a run of consecutive pilots, the last page possibly fewer.
				int pilotIndexStart = pageToPrint * cardsPerPage;
				int pilotIndexEnd = pilotIndexStart + cardsPerPage;
				// The end of the run is clamped to the list size.
				if (pilotIndexEnd > selPilots.size())
					pilotIndexEnd = selPilots.size();
				int pilotIndex;
	    		Competitor pilot;
	    		int numFlightScores = 0;
				// The widest flight count over all rounds sets how many score columns every row
				// has.
				for (int i=0; i<numRounds; i++) {
					int n = competition.getRoundTask(i).getNumFlights();
					if (n > numFlightScores)
						numFlightScores = n;
				}
	    		// Three fixed columns, the flight columns, then the penalty and timer columns.
	    		int nColumns = 3 + numFlightScores + 2; // Rnd, Grp, Task ... Pnlty, Timer
	    		String[] colNames = new String[nColumns];
	            int[] colWidths = new int[nColumns];
	            colIndex = 0;
	            colNames[colIndex] = "Rnd"; colWidths[colIndex++] = 5;
	            colNames[colIndex] = "Grp"; colWidths[colIndex++] = 5;
	            colNames[colIndex] = "Task"; colWidths[colIndex++] = 6;
	    		// For F3K and mixed events the flight columns are numbered; for other events they
	    		// take the first word of the first round's flight-time titles.
	    		if (competition.getEventType() == Competition.COMP_TYPE_F3K || competition.getEventType() == Competition.COMP_TYPE_MIXED) {
	    			// numbered flight score columns
		            for (int i=0; i<numFlightScores; i++) {
		    			// The two leading spaces indent the number inside its column.
		    			colNames[colIndex] = String.format("  %d", i+1);
		            	colWidths[colIndex++] = 8;
		            }
	    		}
	    		else { // use flight time column names
		            for (int i=0; i<numFlightScores; i++) {
		            	// Titles come from round 0 only, and each is split on whitespace.
		            	String tName = competition.getRoundTask(0).getFlightTimesColumnTitles()[i].split("\\s")[0];
		            	colNames[colIndex] = tName;
		            	colWidths[colIndex++] = 10;
		            }	    			
	    		}
	    		// ALES and TD events get no penalty column. nColumns is reduced, so the loops
	    		// still end at the timer column, which moves one slot left.
	    		if (competition.getEventType() != Competition.COMP_TYPE_ALES && competition.getEventType() != Competition.COMP_TYPE_TD) {
					colNames[colIndex] = "Pnlty"; colWidths[colIndex++] = 7;
	    		}
	    		else {
	    			// The last array slot then stays unused.
	    			nColumns--;	    			
	    		}
				// The timer column is 20 characters (100 points) wide.
				colNames[colIndex] = "Timer"; colWidths[colIndex++] = 20;
	                
				// For F3J events the first flight column gets 5 more characters.
				if (competition.getEventType() == Competition.COMP_TYPE_F3J) {
					colWidths[3] += 5;
				}
				
				String compTitle = null;
				// The title is drawn only for a non-empty competition name. A date, when present,
				// is appended with its toString form.
				if (competition.getCompetitionName() != null && competition.getCompetitionName().length() > 0) {
					compTitle = competition.getCompetitionName();
					// The date text is appended after " - ".
					if (competition.getDate() != null)
						compTitle = String.format("%s - %s", compTitle, competition.getDate().toString());
				}
	            
	    		for (pilotIndex = pilotIndexStart; pilotIndex < pilotIndexEnd; pilotIndex++) {
	    			pilot = selPilots.get(pilotIndex);

	    			// The pilot's name uses the underlined 14 pt font at x = 30.
	    			g.setFont(fontUnBold14pt);
	    			String name = pilot.getFullName();
	    			if (pilot.getTag().length() > 0)
	    				name = String.format("%s (%s)", name, pilot.getTag());
	    			g.drawString(name, 30, (int)y);
	    			y += (rowHeight + 5);
	    			
	    			if (compTitle != null) {
	    				g.setFont(fontBold10pt);
	    				// The title is drawn 3 points above its baseline row.
	    				g.drawString(compTitle, 30, (int)y-3);
	    				y += (rowHeight + 5);
	    			}
	    			
					g.setFont(fontBold10pt);
					x = x0;
					// y1 is the top of the header cell, 2 points below the previous row's area.
					y1 = y-rowHeight+2;
					g.drawLine((int)x0, (int)y1, (int)x, (int)y1);
					g.drawLine((int)x, (int)y1, (int)x, (int)y+4);
					// Each header name is drawn 3 points into its cell, followed by a vertical
					// rule at the cell's right edge.
					for (colIndex = 0; colIndex < nColumns; colIndex++) {
						g.drawString(colNames[colIndex], (int)x+3, (int)y);
						x += colWidths[colIndex]*charWidth;
						g.drawLine((int)x, (int)y1, (int)x, (int)y+4);
					}
					// The box is closed by rules above and below the header.
					g.drawLine((int)x0, (int)y1-1, (int)x, (int)y1-1);
					g.drawLine((int)x0, (int)y+4, (int)x, (int)y+4);	    		
					y += (rowHeight + 2);

					// One row per round: the round number, the pilot's group in that round and the
					// task's short name. The remaining cells are empty boxes.
					for (int rowIndex = 0; rowIndex < numRounds; rowIndex++) {
	                	x = x0;
	                	y1 = y-rowHeight+2;
	                	colIndex = 0;
	                	g.drawLine((int)x, (int)y1, (int)x, (int)y+4);
	                	g.drawString(String.valueOf(rowIndex+1), (int)x+5, (int)y);
	                	x += colWidths[colIndex++]*charWidth;
	                	g.drawLine((int)x, (int)y1, (int)x, (int)y+4);
	                	// The group is looked up per round, so a pilot who changes groups shows
	                	// each one.
	                	int group = pilot.getGroupNum(rowIndex);
	                	String groupString = competition.formatGroupNumberAsString(group);
	                	g.drawString(groupString, (int)x+5, (int)y);
	                	x += colWidths[colIndex++]*charWidth;
	                	g.drawLine((int)x, (int)y1, (int)x, (int)y+4);
	                	// Each row shows the short name of that round's task.
	                	String taskName = competition.getRoundTask(rowIndex).getShortName();
	                	g.drawString(taskName, (int)x+3, (int)y);
	                	x += colWidths[colIndex++]*charWidth;
	                	g.drawLine((int)x, (int)y1, (int)x, (int)y+4);
	                	
		    			// colIndex continues from the fourth column, so the score, penalty and
		    			// timer cells are outlined only.
		    			for (; colIndex < nColumns; colIndex++) {
		    				x += colWidths[colIndex]*charWidth;
		    				g.drawLine((int)x, (int)y1, (int)x, (int)y+4);
		    			}
	                	
		    			// A bottom rule closes each round row.
		    			g.drawLine((int)x0, (int)y+4, (int)x, (int)y+4);	    		
	                	y += 2;
	                	y += rowHeight;
	                }
					// The gap matches spaceBetweenCards in the height computation, so the sheets
					// line up with cardsPerPage.
					y += spaceBetweenCards;
	    		}
	    		
	    		return PAGE_EXISTS;
	    		
	      } catch ( Exception e ) {
	    	  // The trace is also written to standard error before the dialog.
	    	  e.printStackTrace();
          	JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), "Printing error",
	        		JOptionPane.ERROR_MESSAGE);
	            return NO_SUCH_PAGE;
	          }
	      }
	      
	    }, jobName, OrientationRequested.PORTRAIT);

	}



	@SuppressWarnings("unused") 
	public static void printOfficialScoreCards(final int cardsPerPage)
	{

		// Prints blank cards for an official checker, one page per round, with every card on a
		// page for the same round.
		printData(new Printable() {
		      public synchronized int print(Graphics g, PageFormat pf, int page)
		          throws PrinterException {

			  try {
		    	int roundCount = MeldeDex.editor().getCompetition().getNumberOfRounds();
	    		int pageCount;			
	    		// The page count equals the round count, regardless of the number of pilots.
	    		pageCount = roundCount;
	    		
	    		if (page < pageCount) {
	    			int width = (int) pf.getImageableWidth();
	    			int height = (int) pf.getImageableHeight();
	    			Graphics2D g2d = (Graphics2D) g;
	    			if (g != null) {
	    				g2d.translate(pf.getImageableX(), pf.getImageableY());
	    				g2d.setStroke(new BasicStroke(0.5f));
	    			}
	    	        Font font = fontPlain12pt;
	    	        int rowHeight = (int)(font.getSize2D() * 1.2f);
	    	        int cardWidth;
	    	        int cardHeight;
	    	        int xOffset;
	    	        int yOffset;
	    	        int nCols = 2;
	    	        int nRows = cardsPerPage / 2;
	    	        if (cardsPerPage == 2) {
	    	        	nCols = 1; nRows = 2;
	    	        }
	    	        cardWidth = width / nCols;
	    	        cardHeight = height / nRows;
	    	        // The page number is the round index.
	    	        int row, roundIx = page;
	    			for (int card = 0; card < cardsPerPage; card++) {
	    				// Cards after the halfway point are turned upside down in the right
	    				// column, as in printScoreCards.
	    				if (card == cardsPerPage / 2 && cardsPerPage > 2) {
	    					if (g != null)
	    					g2d.translate(cardWidth * nCols, cardHeight * nRows);
	    					if (g != null)
	    					g2d.rotate(Math.PI);
	    				}
	    				row = card % nRows;
	    				xOffset = 0; 
						yOffset = row * cardHeight;

						if (g != null)
	        			g.drawRect(xOffset+1, yOffset+4, cardWidth-5, cardHeight-8);
	        			xOffset += 20; 

	        			int yShift = cardHeight / 5 - 35;
						yOffset += yShift > 0 ? yShift : 0;
	        			// No pilot or group is filled in; the pilot label is padded with spaces,
	        			// like the blank score cards.
	        			String name = "Pilot:                                                    ";
	    				String groupString = "";
	        			String task = MeldeDex.editor().getCompetition().getRoundTask(roundIx).getDescription();
	        			// header
	        			if (g != null) {
	        				g.setFont(PrintUtils.fontUnBold12pt);
	            			g.drawString(name, xOffset + cardWidth / 10, yOffset + 20 + rowHeight * 0);
	        				g.setFont(PrintUtils.fontBold12pt);
	            			g.drawString("Round:  " + (roundIx + 1), xOffset + cardWidth / 10, yOffset + 25 + rowHeight * 1);
	            			g.drawString("Group:  " + groupString, xOffset + cardWidth / 2, yOffset + 25 + rowHeight * 1);
	        				g.setFont(PrintUtils.fontPlain8pt);
	        				float fontSize = fontPlain8pt.getSize2D();
	    	        		if ((task.length() * fontSize) > 2. * cardWidth / 1.1) {
	    	        			int nChars = (int) (2. * cardWidth / 1.1 / fontSize);
	    						task = task.substring(0, nChars) + "...";
	    	        		}
	            			g.drawString(task, xOffset + cardWidth / 10, yOffset + 25 + rowHeight * 2);
	        			}
	        			//special score cells
	        			int xr = xOffset + cardWidth / 12;
	        			// Start value so that the first row lands at yOffset + 4 × rowHeight: the
	        			// loop adds cardHeight / 6 - 3, which cancels the -cardHeight / 6 + 3
	        			// here.
	        			int yr = yOffset + rowHeight * 4 - cardHeight / 6 + 3;
	        			// Ten cells numbered 1 to 10 in two rows of five, each a sixth of the card
	        			// wide.
	        			for (int c = 0; c < 10; c++) {
	        				if (c % 5 == 0) {
	        					xr = xOffset + cardWidth / 12; yr += cardHeight / 6 - 3;
	        				}
	        				if (g != null) {
		        			g.drawRect(xr, yr, cardWidth / 6, cardHeight / 6 - 3);
		        			g.setFont(PrintUtils.fontPlain8pt);
		        			g.setColor(Color.GRAY);
							g.drawString(""+(c+1), xr+1, yr+8);
		        			g.setColor(Color.BLACK);
	        				}
							xr += cardWidth / 6;
	        			}
	        			if (g != null) {
	        				g.setFont(PrintUtils.fontBold12pt);
	            			// The penalty line is placed a sixth of the card height below the
	            			// second row's top.
	            			g.drawString("Penalty:_________", xOffset + cardWidth / 10, yr + cardHeight / 6 + rowHeight + 5);
	        			}
	        			// signatures
	        			if (g != null) {
	        				g.setFont(PrintUtils.fontBold12pt);
	            			// A single signature line replaces the pilot and timer lines.
	            			g.drawString("Official Timechecker:__________", xOffset + cardWidth / 10, yOffset + cardHeight - 15 - yShift);
	        			}

						}
	    				return PAGE_EXISTS;
					}
	    			else
	    				return NO_SUCH_PAGE;
					
			  } catch ( Exception e ) {
          		JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), "Printing error",
		        		JOptionPane.ERROR_MESSAGE);
		            return NO_SUCH_PAGE;
			  }
		      }
		      
		    }, "Score-Checker-Cards", OrientationRequested.PORTRAIT);

	}


	public static void printOfficialScoreCardsAllPilots(final int cardsPerPage)
	{
		
		// Groups from all rounds are laid out with one card per pilot. Cards on a page come from
		// up to cardsPerPage different groups, and a batch of groups takes as many pages as its
		// largest group has pilots.
		class OfficialScoreCardsPrintable implements Printable {
			private ArrayList<CompetitorGroup> groupsList = new ArrayList<>();
			/**
			 * Entry i is the page count of batch i, that is, of groups i × cardsPerPage up to (i +
			 * 1) × cardsPerPage - 1.
			 */
			private ArrayList<Integer>pagesPerBatch = new ArrayList<>(); // each entry containing max pilot count on cards hosted in same page
			/**
			 * Sum of the batch entries. print compares against it to decide whether a page exists.
			 */
			private int totalPageCount = 0;

			/**
			 * Everything is computed once, when the object is built, from the competition at that
			 * time.
			 */
			OfficialScoreCardsPrintable(int cardsPerPage) {
		    	int roundCount = MeldeDex.editor().getCompetition().getNumberOfRounds();
				// Groups are listed round by round, with group numbers starting at 1.
				for (int roundIndex = 0; roundIndex < roundCount; roundIndex++) {
					int nGroupsInRound = MeldeDex.editor().getCompetition().getGroupCount(roundIndex);
					for (int groupN = 1; groupN <= nGroupsInRound; groupN++) {
						// The last argument passed to CompetitorGroup differs from the false used
						// by the start-list and score printers.
						groupsList.add(new CompetitorGroup(MeldeDex.editor().getCompetition(), groupN, roundIndex, true));
					}
				}
				// Groups are taken cardsPerPage at a time. For example, sizes 5, 4, 6, 3, 2 at 4
				// per page give batches with maxima 6 and 2, so 8 pages.
				for (int groupIndex = 0; groupIndex < groupsList.size(); ) {
					int maxPilotCount = 0;
					for (int cardIndex = 0; cardIndex < cardsPerPage && groupIndex < groupsList.size(); cardIndex++, groupIndex++) {
						int groupSize = groupsList.get(groupIndex).getCompetitorCount();
						if (groupSize > maxPilotCount)
							maxPilotCount = groupSize;
					}
					pagesPerBatch.add(maxPilotCount);
					// The total page count is the sum of the batch maxima.
					totalPageCount += maxPilotCount;
				}
			}
			
			public synchronized int print(Graphics g, PageFormat pf, int page)
					throws PrinterException {

				try {
					// Pages past the total return before any drawing.
					if (page >= totalPageCount)
						return NO_SUCH_PAGE;
					int width = (int) pf.getImageableWidth();
	    			int height = (int) pf.getImageableHeight();
	    			Graphics2D g2d = (Graphics2D) g;
	    			if (g != null) {
	    				g2d.translate(pf.getImageableX(), pf.getImageableY());
	    				g2d.setStroke(new BasicStroke(0.5f));
	    			}
	    	        Font font = fontPlain12pt;
	    	        int rowHeight = (int)(font.getSize2D() * 1.2f);
	    	        int cardWidth;
	    	        int cardHeight;
	    	        int xOffset;
	    	        int yOffset;
	    	        int nCols = 2;
	    	        int nRows = cardsPerPage / 2;
	    	        if (cardsPerPage == 2) {
	    	        	nCols = 1; nRows = 2;
	    	        }
	    	        cardWidth = width / nCols;
	    	        cardHeight = height / nRows;
	    	        int row, nPages = 0;
	    	        int batchIndex;
	    	        // The running sum of batch pages locates the page. For batches [6, 2], page 6
	    	        // passes batch 0 (sum 6), stops in batch 1 (sum 8), and nPages is set back to
	    	        // 6.
	    	        for (batchIndex = 0; batchIndex < pagesPerBatch.size(); batchIndex++) {
	    	        	nPages += pagesPerBatch.get(batchIndex);
	    	        	if (nPages > page) {
	    	        		nPages -= pagesPerBatch.get(batchIndex);
	    	        		break;
	    	        	}
	    	        }
	    	        // pilotIndex is the page's position within its batch, and the same position is
	    	        // used in every group of the batch.
	    	        int pilotIndex = page - nPages;
	    	        // The first group of the batch.
	    	        int groupIndex = batchIndex * cardsPerPage;
	    			// Cards run over the batch's groups, and stop early when the last group is
	    			// reached.
	    			for (int card = 0; card < cardsPerPage && groupIndex < groupsList.size(); card++, groupIndex++) {
	    				if (card == cardsPerPage / 2 && cardsPerPage > 2) {
	    					if (g != null) {
		    					g2d.translate(cardWidth * nCols, cardHeight * nRows);
		    					g2d.rotate(Math.PI);
	    					}
	    				}
	    				row = card % nRows;
	    				xOffset = 0; 
						yOffset = row * cardHeight;

						// A group with fewer pilots than pilotIndex leaves its slot empty, without
						// even a border.
						if (pilotIndex < groupsList.get(groupIndex).getCompetitorCount()) {

							if (g != null)
								g.drawRect(xOffset+1, yOffset+4, cardWidth-5, cardHeight-8);
							xOffset += 20; 
							
							int yShift = cardHeight / 5 - 35;
							yOffset += yShift > 0 ? yShift : 0;
							String compName = MeldeDex.editor().getCompetition().getCompetitionName();
							float fontSize = fontPlain8pt.getSize2D();
							if (compName == null)
								compName = "";
							else if ((compName.length() * fontSize) > 2. * cardWidth / 1.1) {
								int nChars = (int) (2. * cardWidth / 1.1 / fontSize);
								compName = compName.substring(0, nChars) + "...";
							}
							// The card shows the group's own name rather than a formatted number.
							String groupString = groupsList.get(groupIndex).getGroupName();
							Competitor pilot = groupsList.get(groupIndex).getCompetitor(pilotIndex);
							String name = pilot.getFullName();
							if (pilot.getTag().length() > 0)
								name = String.format("%s (%s)", name, pilot.getTag());
							int roundIx = groupsList.get(groupIndex).getRoundIndex();
							String task = MeldeDex.editor().getCompetition().getRoundTask(roundIx).getDescription();
							MeldeDex.editor().getCompetition().getRoundTask(roundIx).getScoreCardTextTips();
							// header
							if (g != null) {
								g.setFont(PrintUtils.fontBold8pt);
								g.setColor(Color.GRAY);
								g.drawString(compName, xOffset + cardWidth / 10, yOffset + 15 - (yShift > 0 ? yShift : 0));
								g.setColor(Color.BLACK);
								g.setFont(PrintUtils.fontUnBold12pt);
								g.drawString(name, xOffset + cardWidth / 10, yOffset + 15 + rowHeight * 1);
								g.setFont(PrintUtils.fontBold12pt);
								g.drawString("Round:  " + (roundIx + 1), xOffset + cardWidth / 10, yOffset + 20 + rowHeight * 2);
								g.drawString("Group:  " + groupString, xOffset + cardWidth / 2, yOffset + 20 + rowHeight * 2);
								g.setFont(PrintUtils.fontPlain8pt);
								fontSize = fontPlain8pt.getSize2D();
								if ((task.length() * fontSize) > 2. * cardWidth / 1.1) {
									int nChars = (int) (2. * cardWidth / 1.1 / fontSize);
									task = task.substring(0, nChars) + "...";
								}
								g.drawString(task, xOffset + cardWidth / 10, yOffset + 20 + rowHeight * 3);
							}
							//special score cells
							int xr = xOffset + cardWidth / 12;
							// The first cell row lands at yOffset + 5 × rowHeight - 3, because the
							// loop adds cardHeight / 6 - 3 before drawing.
							int yr = yOffset + rowHeight * 5 - cardHeight / 6 +0;
							for (int c = 0; c < 10; c++) {
								if (c % 5 == 0) {
									xr = xOffset + cardWidth / 12; yr += cardHeight / 6 - 3;
								}
								if (g != null) {
									g.drawRect(xr, yr, cardWidth / 6, cardHeight / 6 - 3);
									g.setFont(PrintUtils.fontPlain8pt);
									g.setColor(Color.GRAY);
									g.drawString(""+(c+1), xr+1, yr+8);
									g.setColor(Color.BLACK);
								}
								xr += cardWidth / 6;
							}
							if (g != null) {
								g.setFont(PrintUtils.fontBold12pt);
								g.drawString("Penalty:_________", xOffset + cardWidth / 10, yr + cardHeight / 6 + rowHeight + 5);
							}
							// signatures
							if (g != null) {
								g.setFont(PrintUtils.fontBold12pt);
								g.drawString("Official Timechecker:__________", xOffset + cardWidth / 10, yOffset + cardHeight - 15 - yShift);
							}
						}
					}
					return PAGE_EXISTS;
			  } catch ( Exception e ) {
				  JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), "Printing error",
						  JOptionPane.ERROR_MESSAGE);
				  return NO_SUCH_PAGE;
			  }
		  }
			
		}

		// Building the Printable here fixes the group list and page count when the call is made.
		printData(new OfficialScoreCardsPrintable(cardsPerPage), "Score-Checker-Cards", OrientationRequested.PORTRAIT);

	}
	
	
	public static void printBibNumbersFullPage() {

		printData(new Printable() {
			public synchronized int print(Graphics g, PageFormat pf, int page)
			throws PrinterException {

				try {
					// One landscape page per competitor, in competition order.
					int pageCount = MeldeDex.editor().getCompetition().getCompetitorCount();
					if (page >= pageCount)
						return NO_SUCH_PAGE;
					// A probe returns once the page is known to exist, without building fonts or
					// layouts.
					if (g == null)
						return PAGE_EXISTS;
					
					Graphics2D g2d = (Graphics2D)g;
					int pageHeight = (int) pf.getImageableHeight();
					int pageWidth = (int) pf.getImageableWidth();
					g2d.translate(pf.getImageableX(), pf.getImageableY());

					// The name font is a tenth of the imageable height, e.g. 54 points for a
					// 540-point page.
					Font nameFont = new Font("Arial Black", Font.BOLD, pageHeight / 10);
					FontRenderContext frc = g2d.getFontRenderContext();
					Competitor pilot = MeldeDex.editor().getCompetition().getCompetitor(page);
					String nameString = pilot.getFullName();
					// TextLayout bounds give the ink width and height used for centring.
					TextLayout layout = new TextLayout(nameString, nameFont, frc);
					int nameWidth = (int)layout.getBounds().getWidth();
					int nameHeight = (int)layout.getBounds().getHeight();
					// The name is centred horizontally by its measured width.
					int nameX = pageWidth/2 - nameWidth/2;
					// The name's baseline is its height plus a 25th of the page below the top.
					int nameY = nameHeight + pageHeight/25;
					g.setFont(nameFont);
					g.drawString(nameString, nameX, nameY);
					
					// The number font is five sixths of the page height. For example, 540 × 5 / 6
					// = 450 points.
					int fontSize = pageHeight * 5/6;
					Font numberFont = new Font("Arial Black", Font.BOLD, fontSize);
					String numberString = "" + (page+1);
					// A non-empty tag replaces the default number, which is the page index plus
					// one.
					if (pilot.getTag().length() > 0)
						numberString = pilot.getTag();
					layout = new TextLayout(numberString, numberFont, frc);
					int numberWidth = (int)layout.getBounds().getWidth();
					int numberHeight = (int)layout.getBounds().getHeight();
					int numberX = pageWidth/2 - numberWidth/2;
					// Strings that start with "1" move left by an eighth of the font size, e.g. 56
					// points at 450.
					if (numberString.startsWith("1"))
						numberX -= fontSize / 8;
					// The number starts one 25th of the page below the name.
					int numberY = nameY + numberHeight + pageHeight/25;
					g.setFont(numberFont);
					g.drawString(numberString, numberX, numberY);
					
					// The competition name appears below the number at a 25th of the page height,
					// when the name is non-empty.
					nameFont = new Font("Arial Black", Font.BOLD, pageHeight/25);
					nameString = MeldeDex.editor().getCompetition().getCompetitionName();
					if (nameString != null && nameString.length() > 0) {
						layout = new TextLayout(nameString, nameFont, frc);
						nameWidth = (int)layout.getBounds().getWidth();
						nameHeight = (int)layout.getBounds().getHeight();
						nameX = pageWidth/2 - nameWidth/2;
						// It is placed a 20th of the page below the number.
						nameY = numberY + nameHeight + pageHeight/20;
						g.setFont(nameFont);
						g.drawString(nameString, nameX, nameY);
					}
					return PAGE_EXISTS;
					
				} catch ( Exception e ) {
					JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), "Printing error",
							JOptionPane.ERROR_MESSAGE);
					return NO_SUCH_PAGE;
				}
			}
			
		}, "Bib-Numbers", OrientationRequested.LANDSCAPE);

	}
		
	public static void printBibNumbersHalfPage() {

		printData(new Printable() {
			public synchronized int print(Graphics g, PageFormat pf, int page)
			throws PrinterException {

				try {
					int pageCount = MeldeDex.editor().getCompetition().getCompetitorCount();
					if (page >= pageCount)
						return NO_SUCH_PAGE;
					if (g == null)
						return PAGE_EXISTS;
					
					Graphics2D g2d = (Graphics2D)g;
					// Each bib uses half of the imageable height as its page height.
					int pageHeight = (int) pf.getImageableHeight() / 2;
					int pageWidth = (int) pf.getImageableWidth();
					g2d.translate(pf.getImageableX(), pf.getImageableY());
					
					// The first bib starts a 20th of the half-page above the top.
					int offsetY = -pageHeight/20;
					// The same pilot's bib is drawn twice, once in each half of the page.
					for (int i = 0; i < 2; i++) {
						
						Font nameFont = new Font("Arial Black", Font.BOLD, pageHeight / 10);
						FontRenderContext frc = g2d.getFontRenderContext();
						// Both halves read the same competitor, so one sheet gives two copies.
						Competitor pilot = MeldeDex.editor().getCompetition().getCompetitor(page);
						String nameString = pilot.getFullName();
						TextLayout layout = new TextLayout(nameString, nameFont, frc);
						int nameWidth = (int)layout.getBounds().getWidth();
						int nameHeight = (int)layout.getBounds().getHeight();
						int nameX = pageWidth/2 - nameWidth/2;
						// Positions are the full-page ones, computed from the half height and
						// shifted by offsetY.
						int nameY = offsetY + nameHeight + pageHeight/25;
						g.setFont(nameFont);
						g.drawString(nameString, nameX, nameY);
						
						int fontSize = pageHeight * 5/6;
						Font numberFont = new Font("Arial Black", Font.BOLD, fontSize);
						String numberString = "" + (page+1);
						if (pilot.getTag().length() > 0)
							numberString = pilot.getTag();
						layout = new TextLayout(numberString, numberFont, frc);
						int numberWidth = (int)layout.getBounds().getWidth();
						int numberHeight = (int)layout.getBounds().getHeight();
						int numberX = pageWidth/2 - numberWidth/2;
						if (numberString.startsWith("1"))
							numberX -= fontSize / 8;
						int numberY = nameY + numberHeight + pageHeight/25;
						g.setFont(numberFont);
						g.drawString(numberString, numberX, numberY);
						
						nameFont = new Font("Arial Black", Font.BOLD, pageHeight/25);
						nameString = MeldeDex.editor().getCompetition().getCompetitionName();
						if (nameString != null && nameString.length() > 0) {
							layout = new TextLayout(nameString, nameFont, frc);
							nameWidth = (int)layout.getBounds().getWidth();
							nameHeight = (int)layout.getBounds().getHeight();
							nameX = pageWidth/2 - nameWidth/2;
							// Here the competition name sits a 25th of the half-page below the
							// number, not a 20th.
							nameY = numberY + nameHeight + pageHeight/25;
							g.setFont(nameFont);
							g.drawString(nameString, nameX, nameY);
						}
						// The second copy starts 12 tenths of the half height lower, e.g. 6 × 2 ×
						// 385 / 10 = 462 points for a 385-point half.
						offsetY += 6*2*pageHeight/10;
						
					}
					// A cut line is drawn across the middle of the page.
					g.drawLine(0, pageHeight, pageWidth, pageHeight);
					return PAGE_EXISTS;
					
				} catch ( Exception e ) {
					JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), "Printing error",
							JOptionPane.ERROR_MESSAGE);
					return NO_SUCH_PAGE;
				}
			}
			
		}, "Bib-Numbers", OrientationRequested.PORTRAIT);

	}
		
	// Before printing, the start list is sorted with mode 1 when all rounds are printed, and with
	// mode 3 when one round is printed. Mode 1 is set again after printData returns.
	@SuppressWarnings("unused") 
	public static void printStartList(final int printThisRoundNumber) {
		
		// sort the start list before printing
		if (printThisRoundNumber <= 0)
			((StartListPane)MeldeDex.editor().getStartListPane()).sortGroups(1);
		else
			((StartListPane)MeldeDex.editor().getStartListPane()).sortGroups(3);
		
		printData(new Printable() {
			public synchronized int print(Graphics g, PageFormat pf, int page)
			throws PrinterException {

				try {
					Graphics2D g2d = (Graphics2D) g;
					if (g != null) {
						g2d.translate(pf.getImageableX(), pf.getImageableY());
						g2d.setStroke(new BasicStroke(0.5f));
					}
					int width = (int) pf.getImageableWidth();
					int height = (int) pf.getImageableHeight();
					Font font = fontPlain10pt;
					float fontSize = font.getSize2D();
					int rowHeight = (int)(fontSize * 1.1f);
					float topMargin = 10;
					float bottomMargin = 10;
					float y0 = topMargin + rowHeight;
					float x0 = 20;
					float y = y0;
					// All start list columns are printed, side by side.
					int colCount = MeldeDex.editor().getStartListPane().getTableModel().getColumnCount();
					int colWidth, colIx;


					// Columns share the width evenly after 20-point margins on both sides. For
					// example, (555 - 40) / 5 = 103 points each.
					colWidth = (int)((width-2*x0)/colCount);
					float x;
					// roundIndex starts at -1 and is raised at each round marker row, so the first
					// round is index 0.
					int roundIndex = -1;
					int groupNumber = 0, nGroups = 0;
					Competition competition = MeldeDex.editor().getCompetition();
					// Each outer pass lays out one page; rowIx, roundIndex and groupNumber carry
					// over to the next pass.
					for (int rowIx = 0, pageCount = 0; ; pageCount++) {
						// Only the first page gets the title.
						if (pageCount == 0 && competition.getCompetitionName() != null 
								&& competition.getCompetitionName().length() > 0) {
							if (page == 0 && g != null) {
								g.setFont(fontBold10pt);
								g.drawString(competition.getCompetitionName(), 20, (int)y);
							}
							y += (rowHeight + 5);
						}
						// A row that would reach the bottom margin is deferred to the next page.
						for (int row0 = rowIx; rowIx < MeldeDex.editor().getStartListPane().getTableModel().getRowCount(); rowIx++) {
							if (y >= height - bottomMargin) {
								y = y0;
								break;
							}
							x = x0;
							int n;
							for (colIx = 0; colIx < colCount; colIx++) {
								String s = (String) MeldeDex.editor().getStartListPane().getTableModel().getValueAt(rowIx, colIx);
								if (s == null)
									s = "";
								// A "_ " prefix marks a round row. The prefix is dropped and the
								// row is drawn bold.
								if (s.startsWith("_ ")) {
									s = s.substring(2);
									font = fontBold10pt;
									// When one round is printed, a round row of any other round
									// leaves the column loop at once, and rows of that round draw
									// nothing and take no space.
									groupNumber = 0;
									// round start
									if (++roundIndex >= 0 && printThisRoundNumber > 0 && roundIndex+1 != printThisRoundNumber)
										break;
									// pre-check for free space for the round
									y += 5;
									// The round is kept on this page only if its largest group
									// fits.
									int groupSize = 0;
									// Only the first colCount groups are checked, the ones that
									// share the first row of group columns.
									nGroups = competition.getGroupCount(roundIndex); 
									for (int groupN = 1; groupN <= colCount && groupN <= nGroups; groupN++) {
										CompetitorGroup aGroup = new CompetitorGroup(competition, groupN,  roundIndex, false);
										if (aGroup.getCompetitorCount() > groupSize) {
											groupSize = aGroup.getCompetitorCount();
										}
									}
									// The needed height is the largest group plus three more rows.
									n = groupSize + 1 + 2;
									// Example: y = 700 with rowHeight 11 and a group of 8 needs
									// 700 + 11 × 11 + 5 = 826 points, beyond 760, so the round
									// moves to the next page.
									if ((y + n*rowHeight + 5) >= height - bottomMargin) {
										y = height;
										// Setting y to the page height forces the page break on
										// the next check. rowIx and roundIndex are decremented so
										// the same round row is taken up again on the next page.
										rowIx--;
										roundIndex--;
										break;
									}
								}
								else {
									// For a single-round printout, rows of other rounds are
									// skipped as well.
									if (roundIndex >= 0 && printThisRoundNumber > 0 && roundIndex+1 != printThisRoundNumber)
										break;
									// A "_____" prefix marks a group heading. Each heading cell in
									// the row raises groupNumber, because groups sit side by side
									// in the columns.
									if (s.startsWith("_____")) {
										s = s.substring(5);
										font = fontBold10pt;
										// Group numbers restart at zero with each round row.
										groupNumber++;
										// group start
										if (colIx == 0) {
											// Only the first column checks the space, before the
											// whole row of groups is laid out.
											y += 5;
											// pre-check for free space for the groups
											int groupSize = 0;
											// The largest group from the current number onward, up
											// to the round's group count, decides the fit.
											for (int groupN = groupNumber; groupN <= groupNumber+colCount && groupN <= nGroups; groupN++) {
												CompetitorGroup aGroup = new CompetitorGroup(competition, groupN,  roundIndex, false);
												if (aGroup.getCompetitorCount() > groupSize) {
													groupSize = aGroup.getCompetitorCount();
												}
											}
											// Groups need their pilot rows plus one heading row.
											n = groupSize + 1;
											// If they do not fit, the heading row is moved to the
											// next page, and groupNumber is decremented to undo
											// this cell's increment.
											if ((y + n*rowHeight) >= height - bottomMargin) {
												y = height;
												rowIx--;
												groupNumber--;
												break;
											}
										}
									} else {
										// Other cells are plain, and are cut to about 2 × colWidth
										// / fontSize characters.
										font = fontPlain10pt;
										// fit string
										if (s.length() > 2. * colWidth / fontSize) {
											// Example: a 103-point column allows 20.6, so longer
											// text becomes its first 20 characters plus "...".
											s = s.substring(0, (int)(2.*colWidth / fontSize -0.5)) + "...";
										}
									}
								}
								if (pageCount == page && g != null) {
									g.setFont(font);
									g.drawString(s, (int)x, (int)y);
								}
								x += colWidth;
							}
							// Rows skipped for other rounds do not advance y.
							if (roundIndex < 0 || printThisRoundNumber <= 0 || roundIndex+1 == printThisRoundNumber)
								y += rowHeight;
						}
						// As in the other page loops, the requested page exists once its pass is
						// done; NO_SUCH_PAGE comes only after the rows ran out earlier.
						if (pageCount == page)
							return PAGE_EXISTS;
						else if (rowIx >= MeldeDex.editor().getStartListPane().getTableModel().getRowCount())
							return NO_SUCH_PAGE;
					}

				} catch ( Exception e ) {
					JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+MeldeDex.stackTraceToString(e), "Printing error",
							JOptionPane.ERROR_MESSAGE);
					return NO_SUCH_PAGE;
				}
			}
			
		}, "Start-List", OrientationRequested.PORTRAIT);

		((StartListPane)MeldeDex.editor().getStartListPane()).sortGroups(1);
	}

	// Prints only the currently selected round.
	@SuppressWarnings("unused") 
	public static void printSelectedRoundScores(Competition competition, AbstractMeldeDexEditorPanel resultsPane) 
	{
		printSelectedRoundScores(false, competition, resultsPane);
	}

	public static void printSelectedRoundScores(boolean allRounds, Competition competition, AbstractMeldeDexEditorPanel resultsPane) 
	{
		// With allRounds, rounds 0 up to getDoneRoundCount() - 1 are printed; otherwise only the
		// selected round.
		int startRoundIndex = 0, endRoundIndex = competition.getDoneRoundCount() - 1, selIndex = competition.getSelectedRoundIndex();
		// Both ends become the selected round.
		if (!allRounds)
			startRoundIndex = endRoundIndex = selIndex;
		final int startRoundInd = startRoundIndex;
		final int endRoundInd = endRoundIndex;

		printData(new Printable() {
			public synchronized int print(Graphics g, PageFormat pf, int pageToPrint)
			throws PrinterException {

				try {
					Graphics2D g2d = (Graphics2D) g;
					if (g != null) {
						g2d.translate(pf.getImageableX(), pf.getImageableY());
						g2d.setStroke(new BasicStroke(0.5f));
					}
					int pageWidth = (int) pf.getImageableWidth();
					int pageHeight = (int) pf.getImageableHeight();
					Font font = fontPlain10pt;
					float fontSize = font.getSize2D();
					int rowHeight = (int)(fontSize * 1.1f);
					float topMargin = 10;
					float bottomMargin = 10;
					float y0 = topMargin + rowHeight;
					float x0 = 20;
					float y = y0;
					if (competition.getCompetitionName() != null && competition.getCompetitionName().length() > 0) {
						if (pageToPrint == 0 && g != null) {
							g.setFont(fontBold10pt);
							g.drawString(competition.getCompetitionName(), 20, (int)y);
						}
						y += rowHeight + 10;
					}

					// The column count here comes from the round-scores pane. It is read again
					// from resultsPane whenever a round is selected.
					int colCount = MeldeDex.editor().getRoundScoresPane().getTableModel().getColumnCount()-1;
					int colWidth, colIx;
					// Score columns are 45 points wide, 35 for F3K events. The first column gets
					// 80 more when x advances.
					colWidth = 45;
					if (competition.getEventType() == Competition.COMP_TYPE_F3K)
						colWidth = 35;
					// The two-line header decision is made once, from the columns shown before
					// printing starts.
					boolean doubleLineHeader = false;
					boolean headerRow = false;
					float x;
					// check for double line headers
					for (int i = 0; i < colCount; i++) {
						String s = resultsPane.getTableModel().getColumnName(i);
						if (s.contains("\n")) {
							doubleLineHeader = true;
							break;
						}
					}

					// rowIndex and groupNumber carry over between pages of the same round.
					int rowIndex = 0;
					int groupNumber = 0;
					// Pages are walked from 0 to the requested page, selecting each round in the
					// pane in turn. The pane's groups are sorted with mode 4 only on the pass that
					// draws; mode 0 is set again after printData returns.
					for (int pageIndex = 0, roundIndex = startRoundInd; pageIndex <= pageToPrint; pageIndex++) {

						// The first page, and a round that differs from the pane's selection,
						// select the round anew. Continuing a round on a later page keeps the
						// current selection and rows.
						if (pageIndex == 0 || roundIndex != competition.getSelectedRoundIndex()) {

							// select new round
							((RoundScoresPane)resultsPane).selectRound(roundIndex);
							rowIndex = 0;
							groupNumber = 0;
							colCount = resultsPane.getTableModel().getColumnCount()-1;

							// pre-check for round fits on page 
							int nPilots = new CompetitorGroup(competition, 1, roundIndex, false).getCompetitorCount();
							// The round title takes rowHeight + 10.
							int roundHeaderHeight = rowHeight + 10;
							int groupHeaderHeight = rowHeight + 2 + 5;
							if (doubleLineHeader)
								groupHeaderHeight += rowHeight;
							// Group 1's height: one row per pilot, plus 2 points for every second
							// row. For example, 8 pilots give 88 + 8 = 96 points.
							int groupHeight = nPilots*rowHeight + 2*(nPilots/2);
							// If the round's title and first group do not fit, the page is left
							// blank from here and the round starts on the next page.
							if (y + roundHeaderHeight + groupHeaderHeight + groupHeight >= pageHeight - bottomMargin) {
								y = y0;
								continue;
							}
						}
						// sort round scores before printing
						if (pageIndex == pageToPrint && g != null) {
							((RoundScoresPane)resultsPane).sortGroups(4);
						}
						// nameRow marks the last group heading and sets the rhythm of the
						// horizontal rules.
						int nameRow = 0;

						// rowIndex continues where the previous page stopped.
						for (; rowIndex < resultsPane.getTableModel().getRowCount(); rowIndex++) {
							if (y >= pageHeight - bottomMargin) {
								y = y0;
								break;
							}
							headerRow = false;
							// Rows whose first cell starts with "#####" are group headings.
							String s = resultsPane.getTableModel().getValueAt(rowIndex, 0).toString();
							// A heading raises the group number and checks that the whole group
							// fits; if not, the heading moves to the next page.
							if (s.startsWith("#####")) {
								y += 5;
								groupNumber++;
								// pre-check for group fits on page
								int nPilots = new CompetitorGroup(competition, groupNumber, roundIndex, false).getCompetitorCount();
								int groupHeaderHeight = rowHeight + 2 + 5;
								if (doubleLineHeader)
									groupHeaderHeight += rowHeight;
								int groupHeight = nPilots*rowHeight + 2*(nPilots/2);
								// The height check uses the same formula as the round check above.
								if (y + groupHeaderHeight + groupHeight >= pageHeight - bottomMargin) {
									y = y0;
									break;
								}
								headerRow = true;
								// The round title is drawn only before the first group of the
								// round.
								if (groupNumber == 1) {
									if (pageIndex == pageToPrint && g != null) {
										g.setFont(fontBold10pt);
										g.drawString(String.format("Round %s - %s", roundIndex+1, competition.getRoundTask(roundIndex).getDescription()), 20, (int)y);
									}
									y += rowHeight + 10;
								}
							}
							// print row content
							x = x0;
							for (colIx = 0; colIx < colCount; colIx++) {
								Object cellValue = resultsPane.getTableModel().getValueAt(rowIndex, colIx);
								// Boolean cells print as "yes" or nothing.
								s = cellValue == null ? "########" : cellValue.toString();
								if (cellValue instanceof Boolean) {
									s = (Boolean)cellValue ? "yes" : "";
								}
								// In a heading row, the first cell gives the group label with any
								// remaining '#' shown as spaces, and the other cells print their
								// column names.
								if (s.startsWith("#####")) {
									s = s.substring(5);
									s = s.replaceAll("#", " ");
									font = fontBold10pt;
									if (colIx > 0) {
										s = resultsPane.getTableModel().getColumnName(colIx);
									}
									// nameRow marks this heading row, so the rule pattern below
									// restarts from it.
									nameRow = rowIndex;
								}
								else {
									font = fontPlain10pt;
									if (colIx == 0) {
										// fit name
										double maxNameLength = 2. * (colWidth + 90) / fontSize;
										if (s.length() > maxNameLength) {
											s = s.substring(0, (int)(maxNameLength -1.)) + "...";
										}
									}
								}
								if (pageIndex == pageToPrint && g != null) {
									g.setFont(font);
									if (doubleLineHeader && headerRow) {
										if (s.contains("\n")) {
											String s1 = s.split("\n")[0];
											String s2 = s.split("\n")[1];
											// A second header line starting with "Max" loses its
											// first four characters.
											if (s2.startsWith("Max"))
												s2 = s2.substring(4);
											g.drawString(s1, (int)x, (int)y);
											g.drawString(s2, (int)x, (int)y+rowHeight);
										}
										else {
											g.drawString(s, (int)x, (int)y+rowHeight);
										}
									}
									else {
										g.drawString(s, (int)x, (int)y);
									}
								}

								x += colWidth;
								// The name column is 80 points wider than the score columns.
								if (colIx == 0)
									x += 80;
							}
							if (headerRow) {
								if (doubleLineHeader) {
									y += rowHeight;
								}
								headerRow = false;
							}
							// A rule and a 2-point gap follow the heading and every second row
							// after it, which matches the 2 × (nPilots / 2) in the height checks.
							if ((rowIndex-nameRow)%2 == 0) {
								if (pageIndex == pageToPrint && g != null) {
									g.drawLine((int)x0, (int)y+2, (int)x, (int)y+2);
								}
								y += 2;
							}
							y += rowHeight;
						}
						// When the round's rows are done, the walk moves to the next round, or,
						// past the last round, decides whether the requested page was reached.
						if (rowIndex >= resultsPane.getTableModel().getRowCount()) {
							roundIndex++;
							if (roundIndex > endRoundInd) {
								if (pageIndex < pageToPrint)
									return NO_SUCH_PAGE;
								else
									return PAGE_EXISTS;
							}
							// The decrement keeps the next round on the same page, after a gap of
							// rowHeight + 10.
							pageIndex--;
							y += rowHeight+10;
						}
					}
					return PAGE_EXISTS;

				} catch ( Exception e ) {
					String trace = MeldeDex.stackTraceToString(e);
					// The stack trace is cut to 1000 characters.
					JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+trace.substring(0, Math.min(1000, trace.length())), "Printing error",
							JOptionPane.ERROR_MESSAGE);
					return NO_SUCH_PAGE;
				}
			}
		}, "Round-Scores", OrientationRequested.PORTRAIT);

		((RoundScoresPane)resultsPane).sortGroups(0);

		// Selecting rounds while laying out pages changes the pane's selection, so the round
		// selected before the call is restored.
		if (selIndex != competition.getSelectedRoundIndex())
			((RoundScoresPane)resultsPane).selectRound(selIndex);

	}

	// Prints the entry sheet for the selected round only.
	@SuppressWarnings("unused") 
	public static void printScoreKeeperEntrySheet(Competition competition, AbstractMeldeDexEditorPanel scoresPanel) 
	{
		printScoreKeeperEntrySheet(false, competition, scoresPanel);
	}

	public static void printScoreKeeperEntrySheet(boolean allRounds, Competition competition, AbstractMeldeDexEditorPanel roundsPanel) 
	{
		// With allRounds, every scheduled round is printed (getNumberOfRounds), not only the
		// finished ones as in printSelectedRoundScores.
		int startRoundIndex = 0, endRoundIndex = competition.getNumberOfRounds() - 1, selIndex = competition.getSelectedRoundIndex();
		if (!allRounds)
			startRoundIndex = endRoundIndex = selIndex;
		final int startRoundInd = startRoundIndex;
		final int endRoundInd = endRoundIndex;

		printData(new Printable() {
			public synchronized int print(Graphics g, PageFormat pf, int pageToPrint)
			throws PrinterException {

				try {
					Graphics2D g2d = (Graphics2D) g;
					if (g != null) {
						g2d.translate(pf.getImageableX(), pf.getImageableY());
						g2d.setStroke(new BasicStroke(0.5f));
					}
					int pageWidth = (int) pf.getImageableWidth();
					int pageHeight = (int) pf.getImageableHeight();
					Font font = fontPlain10pt;
					float fontSize = font.getSize2D();
					// Entry rows are (int)(10 * 1.1) + 3 = 14 points high, to leave room for
					// handwriting.
					int rowHeight = (int)(fontSize * 1.1f) + 3;
					float topMargin = 10;
					float bottomMargin = 10;
					float y0 = topMargin + rowHeight;
					float x0 = 20;
					float y = y0;
					if (competition.getCompetitionName() != null && competition.getCompetitionName().length() > 0) {
						if (pageToPrint == 0 && g != null) {
							g.setFont(fontBold12pt);
							g.drawString(competition.getCompetitionName(), 20, (int)y);
						}
						y += rowHeight + 5;
					}

					int rowIndex = 0;
					int colCount = 0;
					int nPilots;
					int roundHeaderHeight, groupHeaderHeight, groupHeight;
					int[] colWidths = null;
					int groupNumber = 0;

					boolean doubleLineHeader = false;
					boolean headerRow = false;
					String colTitle;
					float x, y1;
					int colIx;

					
					// The page walk works as in printSelectedRoundScores: rounds are selected in
					// turn, and the requested page alone draws.
					for (int pageIndex = 0, roundIndex = startRoundInd; pageIndex <= pageToPrint; pageIndex++) {

						if (pageIndex == 0 || roundIndex != competition.getSelectedRoundIndex()) {

							// select new round
							((RoundScoresPane)roundsPanel).selectRound(roundIndex);
							rowIndex = 0;
							groupNumber = 0;
							// Widths are set up for each round, since the columns can differ
							// between rounds.
							colCount = roundsPanel.getTableModel().getColumnCount()-1;
							colWidths = new int[colCount];
							Arrays.fill(colWidths, 45);
							// The name column is 125 points; the other columns are 45.
							colWidths[0] = 125; // pilot name;
							// F3J rounds widen column 1 by 20 points.
							if (competition.getRoundTask(roundIndex).isF3Jtask()) {
								colWidths[1] += 20;
							}
							// The two-line header state is reset and recomputed for each round.
							doubleLineHeader = false;
							headerRow = false;
							// check for double line headers
							for (int i = 0; i < colCount; i++) {
								String s = roundsPanel.getTableModel().getColumnName(i);
								if (s.contains("\n")) {
									doubleLineHeader = true;
									break;
								}
							}

							// pre-check for round fits on page 
							nPilots = new CompetitorGroup(competition, 1, roundIndex, false).getCompetitorCount();
							// The round title takes rowHeight + 5 here.
							roundHeaderHeight = rowHeight + 5;
							groupHeaderHeight = rowHeight + 2 + 5;
							if (doubleLineHeader)
								groupHeaderHeight += rowHeight;
							groupHeight = nPilots*rowHeight + 2*(nPilots/2);
							if (y + roundHeaderHeight + groupHeaderHeight + groupHeight >= pageHeight - bottomMargin) {
								y = y0;
								continue;
							}
						} else {
							// A page that continues the same round refreshes the panel from the
							// current competition first.
							roundsPanel.dataStructureChanged(MeldeDex.editor().getCompetition());
						}
						int nameRow = 0;

						for (; rowIndex < roundsPanel.getTableModel().getRowCount(); rowIndex++) {
							if (y >= pageHeight - bottomMargin) {
								y = y0;
								break;
							}
							headerRow = false;
							String s = roundsPanel.getTableModel().getValueAt(rowIndex, 0).toString();
							if (s.startsWith("#####")) {
								y += 5;
								groupNumber++;
								// pre-check for group fits on page
								nPilots = new CompetitorGroup(competition, groupNumber, roundIndex, false).getCompetitorCount();
								groupHeaderHeight = rowHeight + 2 + 5;
								if (doubleLineHeader)
									groupHeaderHeight += rowHeight;
								groupHeight = nPilots*rowHeight + 2*(nPilots/2);
								if (y + groupHeaderHeight + groupHeight >= pageHeight - bottomMargin) {
									y = y0;
									break;
								}
								headerRow = true;
								if (groupNumber == 1) {
									if (pageIndex == pageToPrint && g != null) {
										g.setFont(fontBold10pt);
										g.drawString(String.format("Round %s - %s", roundIndex+1, competition.getRoundTask(roundIndex).getDescription()), 20, (int)y);
									}
									y += rowHeight+5;
								}
							}
							// print row content
							x = x0;
							// y1 is the top of the row, where the vertical rules start.
							y1 = y-rowHeight+2;
							for (colIx = 0; colIx < colCount; colIx++) {
								Object cellValue = roundsPanel.getTableModel().getValueAt(rowIndex, colIx);
								s = cellValue == null ? "########" : cellValue.toString();
								if (cellValue instanceof Boolean) {
									s = (Boolean)cellValue ? "yes" : "";
								}
								// skip score, total and launch penalty columns
								colTitle = roundsPanel.getTableModel().getColumnName(colIx);
								// Columns titled with "Score", "Total", or both "Launch" and
								// "Penalty" are skipped entirely, so the later columns close up to
								// the left.
								if (colTitle.contains("Score") || colTitle.contains("Total")
										|| (colTitle.contains("Launch") && colTitle.contains("Penalty"))) {
									// Skipped columns neither draw nor advance x.
									continue;
								}

									
									// Heading rows print the group label in the first column and
									// the column names elsewhere.
									if (s.startsWith("#####")) {
										s = s.substring(5);
										s = s.replaceAll("#", " ");
										font = fontBold10pt;
										if (colIx > 0) {
											s = roundsPanel.getTableModel().getColumnName(colIx);
										}
										nameRow = rowIndex;
									}
									else {
										font = fontPlain10pt;
										if (colIx == 0) {
											// fit name
											double maxNameLength = 2. * colWidths[0] / fontSize;
											if (s.length() > maxNameLength) {
												s = s.substring(0, (int)(maxNameLength -1.)) + "...";
											}
										}
										else {
									// Pilot rows keep only the name; every other cell is printed
									// empty.
									s = "";
										}
									}
									
									if (pageIndex == pageToPrint && g != null) {
										g.setFont(font);
										if (doubleLineHeader && headerRow) {
											if (s.contains("\n")) {
												String s1 = s.split("\n")[0];
												String s2 = s.split("\n")[1];
												if (s2.startsWith("Max"))
													s2 = s2.substring(4);
												g.drawString(s1, (int)x, (int)y);
												g.drawString(s2, (int)x, (int)y+rowHeight);
											}
											else {
												g.drawString(s, (int)x, (int)y+rowHeight);
											}
											// Every column except the first gets a vertical rule 4
											// points to its left, tall enough for a two-line
											// header.
											if (x > x0)
												g.drawLine((int)(x-4), (int)y1, (int)(x-4), (int)y+rowHeight+4);
										}
										else {
											g.drawString(s, (int)x, (int)y);
											if (x > x0)
												g.drawLine((int)(x-4), (int)y1, (int)(x-4), (int)y+4);
										}
									}

									// x advances by the per-round column width, not by a shared
									// width.
									x += colWidths[colIx];
									
								
							}
							if (headerRow) {
								if (doubleLineHeader) {
									y += rowHeight;
								}
								headerRow = false;
							}
							if (pageIndex == pageToPrint && g != null) {
								// Every row is ruled underneath, up to the end of the last printed
								// column.
								g.drawLine((int)x0, (int)y+4, (int)x, (int)y+4);
							}
							y += 2;
							y += rowHeight;
						}
						// A finished round continues on the same page after a gap of one row, or
						// ends the walk after the last round.
						if (rowIndex >= roundsPanel.getTableModel().getRowCount()) {
							roundIndex++;
							if (roundIndex > endRoundInd) {
								if (pageIndex < pageToPrint)
									return NO_SUCH_PAGE;
								else
									return PAGE_EXISTS;
							}
							// The decrement keeps the next round on the current page.
							pageIndex--;
							y += rowHeight;
						}
					}
					return PAGE_EXISTS;

				} catch ( Exception e ) {
					String trace = MeldeDex.stackTraceToString(e);
					JOptionPane.showMessageDialog(MeldeDex.editor(), e.getMessage()+"\n\n"+trace.substring(0, Math.min(1000, trace.length())), "Printing error",
							JOptionPane.ERROR_MESSAGE);
					return NO_SUCH_PAGE;
				}
			}
		}, "Scores-Entry-Sheet", OrientationRequested.PORTRAIT);

		// The panel's round selection is restored if laying out the pages changed it.
		if (selIndex != competition.getSelectedRoundIndex())
			((RoundScoresPane)roundsPanel).selectRound(selIndex);

	}

}
