package meldedex;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads the rows of one sheet of an .xlsx workbook as text, the counterpart of
 * ExcelSpreadsheetWriter.
 */
public class ExcelSpreadsheetReader {

  public static boolean excelLibsAvailable() {
    return ExcelSpreadsheetWriter.excelLibsAvailable();
  }

  /**
   * Returns the rows of the sheet, each cell as Excel displays it. Rows are padded with "" to
   * the width of the first row, the header, and blank rows are left out.
   */
  public static List<String[]> readAll(File file, int sheetIndex) throws IOException, InvalidFormatException {
    List<String[]> lines = new ArrayList<>();
    DataFormatter formatter = new DataFormatter();
    try (Workbook wb = WorkbookFactory.create(file)) {
      Sheet sheet = wb.getSheetAt(sheetIndex);
      int width = 0;
      for (Row row : sheet) {
        int nCells = Math.max(row.getLastCellNum(), width);
        String[] line = new String[nCells];
        boolean blank = true;
        for (int col = 0; col < nCells; col++) {
          line[col] = formatter.formatCellValue(row.getCell(col));
          blank = blank && line[col].trim().isEmpty();
        }
        if (blank) {
          continue;
        }
        if (lines.isEmpty()) {
          width = nCells;
        }
        lines.add(line);
      }
    }
    return lines;
  }
}
