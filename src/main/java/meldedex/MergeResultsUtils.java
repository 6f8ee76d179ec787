package meldedex;

import java.awt.Cursor;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

/**
 * Merges the results of the current contest into a tour/series table (a row per pilot) or a team
 * qualifications table (a row per team), kept in a .csv or .xlsx file.<BR/>
 * The table has a "Name" column, a column per merged contest and a "Total" column. A contest's
 * value is the pilot's percent of the leader, or the team's score as a percent of the best team.
 * Merging the same contest again replaces its column, and the rows are sorted by Total.
 */
public class MergeResultsUtils {

	private static final String NAME = "Name";
	private static final String TOTAL = "Total";

	private static F3kFileFilter csvFilter = new F3kFileFilter("csv", "Comma separated value files (.csv)");
	private static F3kFileFilter xlsxFilter = new F3kFileFilter("xlsx", "Excel files (.xlsx)");

	/** Dates as the program writes them first, then as F3XVault files may hold them */
	private static final String[] DATE_FORMATS = {"MM-dd-yyyy", "yyyy-MM-dd"};

	public static void mergeResults(MeldeDex editor, boolean openExisting) {
		mergeResults(editor, openExisting, false);
	}

	/**
	 * Merges the current contest into a new file, or into an existing one when openExisting is
	 * true.
	 */
	public static void mergeResults(MeldeDex editor, boolean openExisting, boolean teamQualifications) {
		Competition competition = editor.getCompetition();
		if (competition.getCompetitorCount() == 0 || competition.getDoneRoundCount() == 0) {
			JOptionPane.showMessageDialog(editor, "You have no competition data to merge.", "No competition data", JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (teamQualifications && !competition.haveTeams()) {
			JOptionPane.showMessageDialog(editor, "Your competition has no teams defined", "No valid teams", JOptionPane.ERROR_MESSAGE);
			return;
		}
		String tableName = teamQualifications ? "team qualifications" : "tour/series results";
		File file = chooseFile(editor, openExisting, tableName);
		if (file == null) {
			return;
		}
		editor.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			List<String[]> table = new ArrayList<>();
			if (openExisting) {
				table = readTable(file);
				if (table.isEmpty() || !NAME.equals(table.get(0)[0]) || !TOTAL.equals(table.get(0)[table.get(0).length - 1])) {
					JOptionPane.showMessageDialog(editor,
							String.format("File \"%s\" is not a %s file", file.getName(), tableName),
							"Invalid file format", JOptionPane.ERROR_MESSAGE);
					return;
				}
			}
			table = mergeTable(table, contestTitle(competition), contestValues(competition, teamQualifications));
			if (F3kFileFilter.getExtension(file).equalsIgnoreCase("csv")) {
				CSVWriter writer = null;
				try {
					writer = new CSVWriter(new FileWriter(file));
					writer.writeAll(table);
				} finally {
					if (writer != null) writer.close();
				}
			} else {
				ExcelSpreadsheetWriter.writeAll(file, teamQualifications ? "Team qualifications" : "Tour results", table, true, false);
			}
		} catch (Exception e) {
			JOptionPane.showMessageDialog(editor,
					String.format("Failed when merging results into file \"%s\": %n%n%s", file.getName(), e.getLocalizedMessage()),
					"File write error", JOptionPane.ERROR_MESSAGE);
		} finally {
			editor.setCursor(Cursor.getDefaultCursor());
		}
	}

	/**
	 * Asks for an existing .csv or .xlsx file to read, or for a new one, confirming an overwrite.
	 * Returns null when the user gives up.
	 */
	private static File chooseFile(MeldeDex editor, boolean openExisting, String tableName) {
		JFileChooser fileChooser = new JFileChooser(new File("."));
		fileChooser.setDialogTitle(String.format(openExisting ? "Select existing %s file" : "Select file name for new %s", tableName));
		fileChooser.addChoosableFileFilter(csvFilter);
		fileChooser.addChoosableFileFilter(xlsxFilter);
		fileChooser.setCurrentDirectory(editor.getCurrentDir());
		if (fileChooser.showDialog(editor, openExisting ? "Open" : "Save") != JFileChooser.APPROVE_OPTION) {
			return null;
		}
		editor.setCurrentDir(fileChooser.getCurrentDirectory());
		File file = fileChooser.getSelectedFile();
		String ext = F3kFileFilter.getExtension(file);
		if (!ext.equalsIgnoreCase("csv") && !ext.equalsIgnoreCase("xlsx")) {
			file = new File(file.getAbsolutePath() + (fileChooser.getFileFilter() == csvFilter ? ".csv" : ".xlsx"));
		}
		if (openExisting && !file.canRead()) {
			JOptionPane.showMessageDialog(editor,
					String.format("File \"%s\" could not be opened for reading", file.getAbsolutePath()),
					"File not readable", JOptionPane.ERROR_MESSAGE);
			return null;
		}
		if (!openExisting && file.exists()) {
			int reply = JOptionPane.showConfirmDialog(editor, "File \"" + file.getName() + "\" exists.\nDo you want to overwrite it?",
					"File exists", JOptionPane.YES_NO_OPTION);
			if (reply != JOptionPane.YES_OPTION) {
				return null;
			}
		}
		return file;
	}

	private static List<String[]> readTable(File file) throws Exception {
		if (F3kFileFilter.getExtension(file).equalsIgnoreCase("csv")) {
			try (CSVReader reader = new CSVReader(new FileReader(file))) {
				return reader.readAll();
			}
		}
		return ExcelSpreadsheetReader.readAll(file, 0);
	}

	/**
	 * The contest's column title: its name and start date.
	 */
	static String contestTitle(Competition competition) {
		String name = competition.getCompetitionName() != null ? competition.getCompetitionName() : "Contest";
		return competition.getDate() != null ? name + " " + competition.getDate() : name;
	}

	/**
	 * The contest's value for each pilot, its percent of the leader, or for each team, its score
	 * as a percent of the best team's score.
	 */
	static Map<String, Double> contestValues(Competition competition, boolean teamQualifications) {
		Map<String, Double> values = new LinkedHashMap<>();
		if (!teamQualifications) {
			for (Competitor pilot : competition.getCompetitorList()) {
				values.put(pilot.getFullName(), pilot.getPercent());
			}
			return values;
		}
		double bestScore = 0;
		for (Team team : competition.getTeams()) {
			bestScore = Math.max(bestScore, team.getTeamScore());
		}
		for (Team team : competition.getTeams()) {
			values.put(team.getName(), bestScore > 0 ? team.getTeamScore() * 100 / bestScore : 0);
		}
		return values;
	}

	/**
	 * Puts one contest's values into the table, in the column with the contest's title or a new
	 * one before Total, matching rows by name and appending new names. Every row's Total is summed
	 * again and the rows are sorted by it, highest first.
	 * 
	 * @param table
	 *            the header and rows read from the file; empty for a new file
	 */
	static List<String[]> mergeTable(List<String[]> table, String contestTitle, Map<String, Double> values) throws ParseException {
		NumberFormat formatter = NumberFormat.getNumberInstance();
		formatter.setMaximumFractionDigits(2);
		String[] header = table.isEmpty() ? new String[] {NAME, TOTAL} : table.get(0);
		int col = Arrays.asList(header).indexOf(contestTitle);
		if (col <= 0 || col == header.length - 1) {
			// A new contest column goes before Total
			col = header.length - 1;
			header = Arrays.copyOf(header, header.length + 1);
			header[col + 1] = TOTAL;
			header[col] = contestTitle;
		}
		Map<String, String[]> rows = new LinkedHashMap<>();
		for (String[] line : table.subList(Math.min(1, table.size()), table.size())) {
			String[] row = new String[header.length];
			Arrays.fill(row, "");
			// The cells of an added column move one place right, where Total stood
			System.arraycopy(line, 0, row, 0, Math.min(line.length, header.length - 1));
			row[col] = "";
			rows.put(row[0], row);
		}
		for (Map.Entry<String, Double> value : values.entrySet()) {
			String[] row = rows.get(value.getKey());
			if (row == null) {
				row = new String[header.length];
				Arrays.fill(row, "");
				row[0] = value.getKey();
				rows.put(row[0], row);
			}
			row[col] = formatter.format(value.getValue());
		}
		final Map<String[], Double> totals = new LinkedHashMap<>();
		for (String[] row : rows.values()) {
			double total = 0;
			for (int i = 1; i < header.length - 1; i++) {
				if (row[i].trim().length() > 0) {
					total += formatter.parse(row[i].trim()).doubleValue();
				}
			}
			row[header.length - 1] = formatter.format(total);
			totals.put(row, total);
		}
		List<String[]> sortedRows = new ArrayList<>(rows.values());
		Collections.sort(sortedRows, new Comparator<String[]>() {
			public int compare(String[] row1, String[] row2) {
				return Double.compare(totals.get(row2), totals.get(row1));
			}
		});
		List<String[]> merged = new ArrayList<>();
		merged.add(header);
		merged.addAll(sortedRows);
		return merged;
	}

	/**
	 * Reads a date written as MM-dd-yyyy or yyyy-MM-dd. A blank or unreadable value gives null.
	 */
	public static Date parseDate(String text) {
		if (text == null) {
			return null;
		}
		for (String format : DATE_FORMATS) {
			SimpleDateFormat dateFormat = new SimpleDateFormat(format);
			dateFormat.setLenient(false);
			ParsePosition position = new ParsePosition(0);
			Date date = dateFormat.parse(text.trim(), position);
			if (date != null && position.getIndex() == text.trim().length()) {
				return date;
			}
		}
		return null;
	}
}
