/*
 * Builds one .xlsx workbook in memory with Apache POI from rows of strings, saves it to disk and
 * can then open it. Callers normally use the static writeAll, which checks that POI classes load,
 * creates a writer, sends the rows to one of two layouts and saves. Both layouts treat the first
 * row as a bold header. They turn each remaining string into a numeric or text cell, with
 * alignment, borders and fonts picked from its content. All methods share a cursor made of the
 * current sheet, the current row and the next row and column indexes, so addSheet must come before
 * addRow, and addRow before any setNextCell.
 */
package meldedex;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelSpreadsheetWriter {
  private Workbook wb;
  /**
   * Zero-based column for the next setNextCell. addSheet and addRow reset it, so once a row is
   * filled it equals that row's cell count.
   */
  private int nextCol = 0;
  /**
   * Zero-based index of the row addRow creates next; each new sheet resets it to 0.
   */
  private int nextRow = 0;
  private Sheet currentSheet;
  private Row currentRow;
  /**
   * Each font is created on first request and then shared by every style that asks for it, so this
   * class adds at most one bold and one strike-out font to the workbook, however many cells use
   * them.
   */
  private Font boldFont;
  private Font strikeoutFont;
  private DataFormat dataFormat;
  /**
   * Excel number format patterns, chosen once in the constructor from the competition type and
   * fixed for the writer's lifetime.
   */
  private String roundScoreFormat;
  private String totalScoreFormat;
  
  /**
   * Uses Class.forName to look for the POI XSSF workbook class. A missing jar shows up as
   * ClassNotFoundException and returns false, instead of failing later when a workbook is created.
   */
  public static boolean excelLibsAvailable() {
    try { 
      Class.forName("org.apache.poi.xssf.usermodel.XSSFWorkbook");
      return true;
    } catch (ClassNotFoundException e) {
      return false;
    }
  }
  
  /**
   * Reads the competition's event type only here, so a writer keeps its formats even if the
   * competition changes afterwards.
   */
  public ExcelSpreadsheetWriter() {
   wb = new XSSFWorkbook();
   dataFormat = wb.createDataFormat();
   // F3K shows whole-number scores, and any other type shows one decimal. For example, a
   // total of 12345.6 displays as "12,346" under "#,###" and as "12,345.6" under "#,##0.0".
   if (MeldeDex.editor().getCompetition().getEventType() == Competition.COMP_TYPE_F3K) {
       roundScoreFormat = "##0";
       totalScoreFormat = "#,###";
     } else {
       roundScoreFormat = "##0.0";
       totalScoreFormat = "#,##0.0";
     }
  }
  
  public void addSheet(String sheetName) {
    currentSheet = wb.createSheet(sheetName);
    nextRow = 0;
    nextCol = 0;
  }
  /**
   * Creates the row at nextRow and then increments it, so successive calls create rows 0, 1, 2 and
   * so on; without a prior addSheet, currentSheet is null.
   */
  public void addRow() {
    currentRow = currentSheet.createRow(nextRow++);
    nextCol = 0;
  }
  
  /**
   * Writes into the next column of the current row and advances the cursor; the returned cell lets
   * callers apply a style afterwards.
   */
  public Cell setNextCell(String cellValue) {
    Cell c = currentRow.createCell(nextCol++);
    c.setCellValue(cellValue);
    return c;
  }
  
  /**
   * The Integer is unboxed and stored as a numeric value, so a null argument throws
   * NullPointerException; the Double overload behaves the same way.
   */
  public Cell setNextCell(Integer cellValue) {
    Cell c = currentRow.createCell(nextCol++);
    c.setCellValue(cellValue);
    return c;
  }
  
  public Cell setNextCell(Double cellValue) {
    Cell c = currentRow.createCell(nextCol++);
    c.setCellValue(cellValue);
    return c;
  }
  
  /**
   * Builds a fresh CellStyle on every call and assigns it to the cell. A negative alignment or
   * border code leaves that setting at the POI default, and one border code applies to all four
   * sides. Bold wins when both font flags are true, and strikeout is then ignored.
   */
  public CellStyle configureCellStyle(Cell c, short alignment, short borderStyle, boolean useBoldFont, boolean useStrikeoutFont) {
    CellStyle style = wb.createCellStyle();
    if (alignment >= 0) style.setAlignment(alignment);
    if (borderStyle >= 0) {
      style.setBorderBottom(borderStyle);
      style.setBorderLeft(borderStyle);
      style.setBorderRight(borderStyle);
      style.setBorderTop(borderStyle);
    }
    if (useBoldFont) {
      if (boldFont == null) {
        boldFont = wb.createFont();
        boldFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
      }
      style.setFont(boldFont);
    }
    else if (useStrikeoutFont) {
      if (strikeoutFont == null) {
        strikeoutFont = wb.createFont();
        strikeoutFont.setStrikeout(true);
      }
      style.setFont(strikeoutFont);
    }
    c.setCellStyle(style);
    return style;
  }
  
  /**
   * Each side has its own thin-border switch, so callers can draw boxes that span several rows;
   * bold again takes precedence over strikeout.
   */
  public CellStyle configureCellStyle(Cell c, short alignment, boolean useBoldFont, boolean useStrikeoutFont,
                                       boolean leftBorder, boolean rightBorder, boolean topBorder, boolean bottomBorder) {
    CellStyle style = wb.createCellStyle();
    if (alignment >= 0) style.setAlignment(alignment);
    if (leftBorder) style.setBorderLeft(CellStyle.BORDER_THIN);
    if (rightBorder) style.setBorderRight(CellStyle.BORDER_THIN);
    if (bottomBorder) style.setBorderBottom(CellStyle.BORDER_THIN);
    if (topBorder) style.setBorderTop(CellStyle.BORDER_THIN);
    if (useBoldFont) {
      if (boldFont == null) {
        boldFont = wb.createFont();
        boldFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
      }
      style.setFont(boldFont);
    }
    else if (useStrikeoutFont) {
      if (strikeoutFont == null) {
        strikeoutFont = wb.createFont();
        strikeoutFont.setStrikeout(true);
      }
      style.setFont(strikeoutFont);
    }
    c.setCellStyle(style);
    return style;
  }
  
  
  /**
   * Sizes columns 0 through nextCol - 1, where nextCol is the cell count of the most recently
   * added row.
   */
  public void autoSizeColumns() {
    for (int i = 0; i < nextCol; i++) {
      currentSheet.autoSizeColumn(i);
    }    
  }
  
  /**
   * FileOutputStream replaces any existing file. Try-with-resources closes the stream even when
   * write throws, and the IOException then reaches the caller.
   */
  public void saveAs(String filename) throws IOException {
    try (FileOutputStream fileOut = new FileOutputStream(filename)) {
      wb.write(fileOut);
    }
  }

  public void saveAs(File file) throws IOException {
    try (FileOutputStream out = new FileOutputStream(file)) {
      wb.write(out);
    }
  }
  
  /**
   * Generic layout: every body cell gets a thin box border, with no row grouping and no number
   * formats.
   */
  public void writeAll(String sheetName, List<String[]> data) {
    addSheet(sheetName);
    // Copies the list so removing the header leaves the caller's list intact; an empty list makes
    // remove(0) throw IndexOutOfBoundsException.
    List<String[]> lines = new ArrayList<String[]>(data);
    String[] header = lines.remove(0);
    addRow();
    for (int col = 0; col < header.length; col++) {
      String val = (header[col] == null)? "" : header[col];
      Cell c = null;
      Double dblVal = null;
      // Null entries become empty text. A header that parses as a Double, such as "3", is stored
      // as a number rather than text.
      try {dblVal = Double.parseDouble(val);} catch (Exception e) {}
      if (dblVal != null) c = setNextCell(dblVal);
      else c = setNextCell(val);
      CellStyle style = configureCellStyle(c, CellStyle.ALIGN_CENTER, CellStyle.BORDER_THIN, true, false);
      // A header with a line break wraps, and the row gets twice the sheet's default height, which
      // is room for two lines.
      if (val.contains("\n")) {
        style.setWrapText(true);
        currentRow.setHeightInPoints(2 * currentSheet.getDefaultRowHeightInPoints());
        c.setCellStyle(style);
      }      
    }
    for (String[] line: lines) {
      addRow();
      for (int col = 0; col < line.length; col++) {
        short stringCellAlignment = CellStyle.ALIGN_LEFT;
        String val = (line[col] == null)? "" : line[col];
        Double dblVal = null;
        // Classifies body cells, first match wins. Booleans become blank or a centered "yes",
        // short colon values such as "12:34" or "1:02:03" stay centered text, and values ending in
        // % stay centered text; anything else may become a number.
        if (val.equalsIgnoreCase("false")) val = "";
        else if (val.equalsIgnoreCase("true")) {val = "yes"; stringCellAlignment = CellStyle.ALIGN_CENTER;}
        else if (val.contains(":") && val.length() <= 7) stringCellAlignment = CellStyle.ALIGN_CENTER;
        else if (val.endsWith("%")) stringCellAlignment = CellStyle.ALIGN_CENTER;
        else {
          // parenthesized values are written as struck-out text
          if (val.startsWith("(") && val.endsWith(")")) {
            // "(123.4)" is written as centered, struck-out text "123.4", not as a number. The
            // continue skips the cell creation below, so the column still gets exactly one cell.
            try {
              Cell c = setNextCell(val.substring(1, val.length() - 1));
              configureCellStyle(c, CellStyle.ALIGN_CENTER, CellStyle.BORDER_THIN, false, true);
              continue;
            } catch (NumberFormatException e2) {}
          }
          // isNumeric requires the whole string to parse. "1,234" in a locale that groups with
          // commas becomes 1234.0, while "12abc" stays text. A failed parse leaves dblVal null,
          // which produces a text cell.
          try { if (isNumeric(val)) dblVal = NumberFormat.getNumberInstance().parse(val).doubleValue(); } catch (Exception e) {}
        }
        if (dblVal != null) {
          Cell c = setNextCell(dblVal);
          configureCellStyle(c, CellStyle.ALIGN_CENTER, CellStyle.BORDER_THIN, false, false);
        } else {
          Cell c = setNextCell(val);
          configureCellStyle(c, stringCellAlignment, CellStyle.BORDER_THIN, false, false);
        }
      }
    }
    autoSizeColumns();
  }
  
  /**
   * Results layout: body rows are boxed in groups of three, parenthesized scores stay numeric but
   * are struck out, percentages are stored as fractions, and columns whose header contains "Total"
   * or "%" get a number format.
   */
  public void writeTotalScores(String sheetName, List<String[]> data) {
    addSheet(sheetName);
    List<String[]> lines = new ArrayList<String[]>(data);
    String[] header = lines.remove(0);
    addRow();
    for (int col = 0; col < header.length; col++) {
      boolean leftBorder = true; boolean rightBorder = true; boolean topBorder = true; boolean bottomBorder = true;
      String val = (header[col] == null)? "" : header[col];
      Cell c = null;
      Double dblVal = null;
      try {dblVal = Double.parseDouble(val);} catch (Exception e) {}
      if (dblVal != null) c = setNextCell(dblVal);
      else c = setNextCell(val);
      CellStyle style = configureCellStyle(c, CellStyle.ALIGN_CENTER, true, false, leftBorder, rightBorder, topBorder, bottomBorder);
      if (val.contains("\n")) {
        style.setWrapText(true);
        currentRow.setHeightInPoints(2 * currentSheet.getDefaultRowHeightInPoints());
        c.setCellStyle(style);
      }      
    }
    for (int row = 0; row < lines.size(); row++) {
      String[] line = lines.get(row);
        addRow();
        for (int col = 0; col < line.length; col++) {
          short cellAlignment = CellStyle.ALIGN_LEFT;
          boolean strikeThrough = false;
          boolean leftBorder = true; boolean rightBorder = true; boolean topBorder = false; boolean bottomBorder = false; 
          Cell c = null;
          
          // rows are boxed in groups of three
          if (row % 3 == 0) topBorder = true;
          else if (row % 3 == 2) bottomBorder = true;
          // The last row always closes its box. With 7 body rows, rows 0–2 and 3–5 form boxes, and
          // row 6 gets a top border from 6 % 3 == 0 and a bottom border from this check.
          if (row == lines.size() - 1) bottomBorder = true;
          
          String val = (line[col] == null)? "" : line[col];
          Double dblVal = null;
          // Unlike the generic layout, any value containing a colon is centered here, whatever its
          // length.
          if (val.equalsIgnoreCase("false")) val = "";
          else if (val.equalsIgnoreCase("true")) {val = "yes"; cellAlignment = CellStyle.ALIGN_CENTER;}
          else if (val.contains(":")) cellAlignment = CellStyle.ALIGN_CENTER;
          else if (val.endsWith("%")) {
            // parse(String) stops at the first character it cannot read, so "85.5%" gives 85.5,
            // which becomes 0.855 for Excel's percent display; a value that does not parse stays
            // text.
            try {
              dblVal = NumberFormat.getNumberInstance().parse(val).doubleValue();
              dblVal /= 100;
              cellAlignment = CellStyle.ALIGN_CENTER;
            } catch (Exception e) {}
          }
          else {
            // The parentheses are stripped and the value still goes through the numeric check, so
            // "(812.3)" becomes the number 812.3, centered and struck out.
            if (val.startsWith("(") && val.endsWith(")")) {
              val = val.substring(1, val.length() - 1);
              cellAlignment = CellStyle.ALIGN_CENTER;
              strikeThrough = true;
            }
            try {
              if (isNumeric(val)) {
                dblVal = NumberFormat.getNumberInstance().parse(val).doubleValue();
                cellAlignment = CellStyle.ALIGN_CENTER;
              }
            } catch (Exception e) {}
          }
          if (dblVal != null) c = setNextCell(dblVal);
          else c = setNextCell(val);
          CellStyle style = configureCellStyle(c, cellAlignment, false, strikeThrough, leftBorder, rightBorder, topBorder, bottomBorder);
          // The header text picks the column format. "Total" columns use totalScoreFormat. "%"
          // columns show 1.0 as "100.0%" and any other value with two decimals, e.g. 0.855 as
          // "85.50%"; text cells in a % column keep the base style.
          if (header[col].contains("Total"))  {
            style.setDataFormat(dataFormat.getFormat(totalScoreFormat));
            c.setCellStyle(style);
          } else if (header[col].contains("%"))  {
            if (dblVal != null) {
              if (dblVal == 1)
                style.setDataFormat(dataFormat.getFormat("###.0%"));
              else
                style.setDataFormat(dataFormat.getFormat("###.00%"));
            }
            c.setCellStyle(style);
          }
        }
    }
    autoSizeColumns();
  }
  
  /**
   * If POI is missing, this shows an error dialog over the editor and returns without writing or
   * throwing, so callers cannot tell from the call itself. Save errors propagate as IOException.
   */
  static void writeAll(File file, String sheetName, List<String[]> lines, boolean launchExcel, boolean totalScoresTable) throws IOException {
    if (!ExcelSpreadsheetReader.excelLibsAvailable()) {
      JOptionPane.showMessageDialog(MeldeDex.editor(),
          String.format("Excel utilities are not available. Verify your install or MeldeDex version."),
          "Excel file write error", JOptionPane.ERROR_MESSAGE);
          return;
      }
    ExcelSpreadsheetWriter xlWriter = new ExcelSpreadsheetWriter();
    // Both layouts expect the header as the first element of lines.
    if (totalScoresTable) xlWriter.writeTotalScores(sheetName, lines);
    else xlWriter.writeAll(sheetName, lines);
    xlWriter.saveAs(file);
    if (launchExcel) {
      try {
        // Runs the Windows shell's start command on the canonical path, which opens the file in
        // the application associated with it. The quoted pair fills start's title argument, so the
        // path is not taken as a window title. Any failure, including on systems without cmd, is
        // swallowed.
        String[] commands = { "cmd", "/c", "start", "\"\"", file.getCanonicalPath() };
        Runtime.getRuntime().exec(commands);
      } catch (Exception e2) {
        // failing to open the saved file is not an error
      }
    }
  }
  
  /**
   * Parses with the default-locale NumberFormat and counts the string as numeric only when parsing
   * consumes every character: "42.5" passes, while "42.5x" stops at index 4 and fails. An empty
   * string also returns true, but the callers' later parse throws and their catch leaves it as
   * text.
   */
  private static boolean isNumeric(String str)
  {
    NumberFormat formatter = NumberFormat.getInstance();
    ParsePosition pos = new ParsePosition(0);
    formatter.parse(str, pos);
    if (str.length() == pos.getIndex()) return true;
    else return false;
  }

}
