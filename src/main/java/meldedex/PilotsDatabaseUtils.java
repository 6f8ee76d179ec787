/*
 * Imports pilot lists from csv or xlsx files into the competition, merges the registration table
 * into a pilot database file, and imports F3XVault contest csv files into a new competition. Each
 * public method confirms with the user where needed, picks a file, and switches to a wait cursor.
 * It then reads every row as a String array through readPilotsDatabaseFile and catches errors into
 * a message dialog, while its finally block restores the default cursor. Column positions live in
 * static fields that a header pass sets and later steps read, so showSubsetSelectionDlg depends on
 * importPilotList having parsed the header first. The subset dialog also shares its two lists with
 * moveRight and moveLeft through static fields.
 */
package meldedex;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.table.TableModel;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

/**
 * This class provides utility methods for importing/exporting pilot data to/from a csv or xlsx file.
 *
 */
public class PilotsDatabaseUtils implements MeldeDexConstants {

	/**
	 * Filter instances are kept static so choosePilotsDatabaseFile can tell which one the user
	 * picked by identity comparison when appending a missing extension.
	 */
	private static F3kFileFilter csvFilter = new F3kFileFilter("csv", "Comma separated value files (.csv)");
	private static F3kFileFilter xlsxFilter = new F3kFileFilter("xlsx", "Excel files (.xlsx)");

	/**
	 * Index of the running-number column; mergePilotListToDatabaseFile overwrites this cell in
	 * every output row with 1, 2, 3 in key order.
	 */
	private static int COUNTER = 0;
	/**
	 * Column positions found in a header row, with -1 meaning the column is absent; reads of a row
	 * check for -1 before indexing optional columns. Being static, they carry over between calls,
	 * which is why both importers reset them before their header pass.
	 */
	private static int FIRST_NAME = -1;
	private static int LAST_NAME = -1;
	private static int TAG = -1;
	private static int CLASS = -1;
	private static int FREQ1 = -1;
	private static int FREQ2 = -1;
	private static int TEAM = -1;
	private static int FAI_AMA_NUM = -1;
	private static int COUNTRY = -1;
	private static int CLUB = -1;
	private static int EMAIL = -1;
	private static int MODELS = -1;
	private static int INFO = -1;

	// columns specific to F3XVault data
	private static int AMA = -1;
	private static int FAI = -1;
	private static int FAI_LICENSE = -1;
	/**
	 * Index of the Round_1 column; round k's group letter is read from column RND_STARTS + k, so
	 * the round columns must be contiguous.
	 */
	private static int RND_STARTS = -1;


	//=================================================================
	// Methods for importing/exporting pilot lists and the pilots database file
	//=================================================================

	/**
	 * Import a list of competitors from a csv or xlsx file into the registration table.
	 */
	public static void importPilotList() {

		// Existing competitors are only removed after the user confirms here and later picks
		// import all or subset; cancelling any later dialog leaves them in place.
		Competition competition = MeldeDex.editor().getCompetition();
		if (competition.getCompetitorCount() > 0) {
			int reply = JOptionPane.showConfirmDialog(MeldeDex.editor(),
					"All existing pilot data will be deleted and new pilot list imported.\nDo you want to continue?",
					"Import new pilot list",
					JOptionPane.OK_CANCEL_OPTION,
					JOptionPane.WARNING_MESSAGE);
			if (reply != JOptionPane.OK_OPTION) return;
		}

		// null means the user cancelled or the file was not readable; in the latter case the
		// chooser already showed a message.
		File dataFile = choosePilotsDatabaseFile("Select pilot list file for importing", true, null);
		if (dataFile == null) return;

		// The wait cursor is set before the try so every return inside it, including the early
		// ones, passes through the finally block that resets it.
		MeldeDex.editor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			// read data from database        
			List<String[]> data = readPilotsDatabaseFile(dataFile);
			// null means readPilotsDatabaseFile already reported the read error.
			if (data == null) return;

			// process header; positions left from an earlier import are reset first
			FIRST_NAME = LAST_NAME = TAG = CLASS = FREQ1 = FREQ2 = TEAM = FAI_AMA_NUM = COUNTRY = CLUB = EMAIL = MODELS = INFO = -1;
			// The first row is taken as the header; an empty file makes remove(0) throw, which the
			// catch below reports.
			String[] header = data.remove(0);
			// Header cells are matched by substring and the first matching branch wins, so order
			// matters: a cell "Class Team" maps to CLASS, not TEAM. Example: {"#", "First Name",
			// "Last Name", "Tag"} gives FIRST_NAME 1, LAST_NAME 2, TAG 3 and leaves the rest at
			// -1. A later cell hitting the same branch overwrites the earlier position.
			for (int i = 0; i < header.length; i++) {
				if (header[i].contains("First") && header[i].contains("Name")) FIRST_NAME = i;
				else if (header[i].contains("Last") && header[i].contains("Name")) LAST_NAME = i;
				else if (header[i].contains("Tag")) TAG = i;
				else if (header[i].contains("Class")) CLASS = i;
				else if (header[i].contains("Freq 1")) FREQ1 = i;
				else if (header[i].contains("Freq 2")) FREQ2 = i;
				else if (header[i].contains("Team")) TEAM = i;
				else if (header[i].contains("FAI") || header[i].contains("AMA")) FAI_AMA_NUM = i;
				else if (header[i].contains("State")) COUNTRY = i;
				else if (header[i].contains("Club")) CLUB = i;
				else if (header[i].contains("E-mail")) EMAIL = i;
				else if (header[i].contains("Glider") && header[i].contains("Model")) MODELS = i;
				else if (header[i].contains("Info")) INFO = i;
				
			}

			// warn user if the data format does not follow standard format
			int reply = -1;
			
			// clean up data		      
			ArrayList<String[]> cleanedUpData = new ArrayList<>();
			// Names seen so far, as "Last,First" or whichever single name column exists; used to
			// drop duplicate rows, keeping the first one in file order.
			ArrayList<String> nameList = new ArrayList<String>();
			for (String[] line : data) {

				// The non-standard format warning is shown at most once: YES_OPTION is 0, so after
				// the user agrees reply is no longer negative and later short rows pass silently,
				// while any other answer returns without touching the competition.
				if (line.length < 3 && reply < 0) {
					reply = JOptionPane.showConfirmDialog(MeldeDex.editor(),
							String.format( "Non-standard data format detected in the file: \"%s\""
									+ "\n\nExpected data format must match the Pilot List table or have a minimum "
									+ "\nof 3 values in each row: 1 - number, 2 - first name, 3 - last name. "
									+ "\nThe first row of the file is a header row."
									+ "\n\nDo you want to continue importing the data anyway?\n\n",
									dataFile.getAbsolutePath()),
							"Import new pilot list",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);

					if (reply != JOptionPane.YES_OPTION) return;
				}

				// Blank rows arrive as zero-length arrays and are dropped after the format check.
				if (line.length == 0) continue;
				
				String name = null;
				// Rows are skipped entirely when neither name column was found in the header.
				// Example: last "Doe", first "Jan" gives key "Doe,Jan", and a second row with the
				// same two names is discarded.
				if (FIRST_NAME >= 0 && LAST_NAME >= 0) name = line[LAST_NAME] + "," + line[FIRST_NAME];
				else if (LAST_NAME >= 0) name = line[LAST_NAME];
				else if (FIRST_NAME >= 0) name = line[FIRST_NAME];
				else continue;
				
				if (nameList.contains(name)) {
					// duplicate entry found in data file
					continue; 
				}
				else {
					// add name
					nameList.add(name);
				}

				// copy line into clean data array list
				cleanedUpData.add(line);
			}
			// From here on data holds only named, de-duplicated rows, which is the count shown in
			// the next dialog.
			data = cleanedUpData;

			// ask whether to import all entries or a subset
			reply = JOptionPane.showOptionDialog(MeldeDex.editor(),
					String.format("Number of pilot entries found in the file: %d"
							+ "\n\nDo you want to import all pilot entries, \nor select a subset of all pilot entries?\n\n",
							data.size()),
					"Import new pilot list",
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					new String[] {"Import all pilots", "Select a subset", "Cancel"}, 
					null);

			// Button index 0 means import all and 1 means choose a subset; Cancel (2) or closing
			// the dialog (-1) ends without changes.
			if (reply == 0 || reply == 1) {
				if (reply == 1) {
					// let user select subset for importing
					data = showSubsetSelectionDlg(data, dataFile);
					// null means the user cancelled the subset dialog, so the current competitors
					// are kept.
					if (data == null) return;
				}

				// Removal happens only now, after every dialog has been answered. A row shorter
				// than a mapped column index throws during the loop below and is reported by the
				// catch, with the pilots added before it already in the competition.
				competition.removeAllCompetitors();
				for (int i = 0; i < data.size(); i++) {
					// load values into a new Competitor object 
					String[] line = data.get(i);
					// A file may have only one of the two name columns
					Competitor aPilot = new Competitor(competition, (FIRST_NAME >= 0) ? line[FIRST_NAME] : "", (LAST_NAME >= 0) ? line[LAST_NAME] : "");
					// Each optional column is copied only when the header contained it; absent
					// columns leave the property unset.
					if (TAG >= 0) aPilot.setProperty("Tag", line[TAG]);
					if (CLASS >= 0) aPilot.setProperty("Class", line[CLASS]);
					if (FREQ1 >= 0) aPilot.setProperty("Freq 1", line[FREQ1]);
					if (FREQ2 >= 0) aPilot.setProperty("Freq 2", line[FREQ2]);
					if (TEAM >= 0) aPilot.setProperty("Team", line[TEAM]);
					if (FAI_AMA_NUM >= 0) aPilot.setProperty("FAI/AMA Num", line[FAI_AMA_NUM]);
					if (COUNTRY >= 0) aPilot.setProperty("State", line[COUNTRY]);
					if (CLUB >= 0) aPilot.setProperty("Club", line[CLUB]);
					if (EMAIL >= 0) aPilot.setProperty("E-mail", line[EMAIL]);
					if (MODELS >= 0) aPilot.setProperty("Glider Models", line[MODELS]);
					if (INFO >= 0) aPilot.setProperty("Info", line[INFO]);
					
					competition.addCompetitor(aPilot);                	
				}
			}

		} catch (Exception e) {
			// Failures during parsing, such as an empty file or a short row, are reported here
			// with the file name and exception message, then printed to the error stream.
			JOptionPane.showMessageDialog(MeldeDex.editor(),
					String.format("Failed when importing pilot data from file \"%s\": %n%n%s", dataFile.getName(), e.getLocalizedMessage()),
					"File read error",
					JOptionPane.ERROR_MESSAGE);

			e.printStackTrace();

		} finally {
			// Runs on every exit path, including the early returns, so the editor does not keep
			// the wait cursor.
			MeldeDex.editor().setCursor(Cursor.getDefaultCursor());
		}

	}				 	 

	//-------------------------------------------------------
	// methods for showing a subset selection dialog
	//-------------------------------------------------------

	private static JList leftList;
	/**
	 * Display names and their JList views for the two sides of the subset dialog; static so the
	 * arrow-button listeners, which call moveRight and moveLeft, can reach them while the modal
	 * dialog is open. leftData holds pilots not chosen, rightData those to import.
	 */
	private static ArrayList<String> leftData;
	private static JList rightList;
	private static ArrayList<String> rightData;

	/**
	 * Shows a two-list picker over the rows in data and returns the chosen rows, or null if the
	 * user cancels. It relies on FIRST_NAME and LAST_NAME set by the caller's header pass. The
	 * returned list is the same object passed in, cleared and refilled in the alphabetical order
	 * of the selected display names.
	 */
	private static List<String[]> showSubsetSelectionDlg(List<String[]> data, File dataFile) {

		// create a left list
		leftData = new ArrayList<String>();

		// get all data into a HashMap
		HashMap<String, String[]> pilotData = new HashMap<String, String[]>();

		// Each row is indexed by its display name so names chosen in the dialog can be turned back
		// into rows; if two rows share a display name, the later row replaces the earlier in
		// pilotData while both names stay in leftData.
		for (String[] line : data) {

			String  firstName = (FIRST_NAME >= 0) ? line[FIRST_NAME] : ""; 
            String lastName = (LAST_NAME >= 0) ? line[LAST_NAME] : "";

			String fullName;
			// Display name is "Last, First" when both exist, otherwise whichever is non-empty;
			// e.g. first "Jan" and last "" give "Jan".
			if (firstName.length() > 0 && lastName.length() > 0) {
				fullName = lastName + ", " + firstName;
			}
			else if (firstName.length() > 0) {
				fullName = firstName;
			}
			else {
				fullName = lastName;
			}

			pilotData.put(fullName, line);
			leftData.add(fullName);
		}

		// create left list
		leftList = new JList<>();
		leftList.setFont(leftList.getFont().deriveFont(Font.PLAIN));
		// Sorted once here; moveLeft re-sorts after returning names so the left list stays
		// alphabetical.
		Collections.sort(leftData);
		leftList.setListData(leftData.toArray());
		JScrollPane leftPane = new JScrollPane(leftList,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		leftPane.setPreferredSize(new Dimension(200, 500));

		// create right list
		rightData = new ArrayList<String>();
		rightList = new JList<>();
		rightList.setFont(rightList.getFont().deriveFont(Font.PLAIN));

		JScrollPane rightPane = new JScrollPane(rightList,
				JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		rightPane.setPreferredSize(new Dimension(200,500));

		// create labels for two lists
		JLabel leftLabel = new JLabel("All pilots in data file");
		JLabel rightLabel = new JLabel("Import these pilots");

		// create arrow buttons
		JButton btnLeft = new JButton(new ImageIcon(MeldeDex.class.getResource("arrow_left.png")));
		JButton btnRight = new JButton(new ImageIcon(MeldeDex.class.getResource("arrow_right.png")));
		btnLeft.setMargin(new Insets(2,2,2,2));
		btnRight.setMargin(new Insets(2,2,2,2));

		// Listeners run on the event thread while the modal option dialog below is open, changing
		// leftData and rightData in place.
		btnLeft.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {moveLeft();}});            

		btnRight.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {moveRight();}});            

		// add components to dialog
		JPanel panel = new JPanel(new GridBagLayout()); 
		panel.setPreferredSize(new Dimension(600, 400));

		// Layout puts the lists in columns 0 and 2 spanning rows 1 and 2 with weight 1 so they
		// grow, and stacks the arrows in column 1, the right arrow anchored to the bottom of row 1
		// and the left arrow to the top of row 2 so they sit together mid-height.
		panel.add(leftLabel, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		panel.add(rightLabel, new GridBagConstraints(2, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

		panel.add(leftPane, new GridBagConstraints(0, 1, 1, 2, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));
		panel.add(rightPane, new GridBagConstraints(2, 1, 1, 2, 1, 1, GridBagConstraints.WEST,
				GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0));

		panel.add(btnRight, new GridBagConstraints(1, 1, 1, 1, 0, 1, GridBagConstraints.SOUTH,
				GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));
		panel.add(btnLeft, new GridBagConstraints(1, 2, 1, 1, 0, 1, GridBagConstraints.NORTH,
				GridBagConstraints.NONE, new Insets(3, 3, 3, 3), 0, 0));

		// The custom buttons make index 0 ("Import") equal to OK_OPTION; "Cancel" and closing the
		// window give 1 and -1.
		int reply = JOptionPane.showOptionDialog(MeldeDex.editor(),
				panel,
				String.format("MeldeDex: import pilot entries from \"%s\"", dataFile.getAbsoluteFile()),
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE,
				null,
				new String[] {"Import", "Cancel"},
				null);

		if (reply != JOptionPane.OK_OPTION) return null;
		// Importing nothing is refused: with no names on the right the same panel is shown again,
		// keeping the current lists, until the user picks at least one pilot or cancels.
		while (true) {

			if (rightData.size() == 0) {
				JOptionPane.showMessageDialog(MeldeDex.editor(), 
						"You have not selected any pilots for importing",
						"No pilots selected",
						JOptionPane.ERROR_MESSAGE);

				reply = JOptionPane.showOptionDialog(MeldeDex.editor(),
						panel,
						String.format("MeldeDex: import pilot entries from \"%s\"", dataFile.getAbsoluteFile()),
						JOptionPane.OK_CANCEL_OPTION,
						JOptionPane.PLAIN_MESSAGE,
						null,
						new String[] {"Import", "Cancel"},
						null);

				if (reply != JOptionPane.OK_OPTION) return null;
			}
			else break;
		}

		// replace the data with the selected entries
		data.clear();

		// get all selected entries
		for (String name : rightData) {
			// rightData is sorted, so the returned rows follow the alphabetical order of display
			// names rather than file order.
			data.add(pilotData.get(name));
		}

		return data;
	}



	/**
	 * Moves the selected left-hand names to the right-hand list. Indices are removed from highest
	 * to lowest because getSelectedIndices is ascending and each removal shifts later elements;
	 * e.g. selecting 1 and 3 in [A, B, C, D] removes D then B, leaving [A, C]. The right list is
	 * re-sorted and both views are reset from the backing lists.
	 */
	protected static void moveRight() {
		int[] indices = leftList.getSelectedIndices();
		if (indices.length == 0) return;
		for (int i = indices.length - 1; i >= 0; i--) {
			rightData.add(leftData.remove(indices[i]));
		}
		Collections.sort(rightData);
		rightList.setListData(rightData.toArray());
		leftList.setListData(leftData.toArray());
	}


	/**
	 * Mirror of moveRight; only leftData needs re-sorting, since removals keep rightData in its
	 * sorted order.
	 */
	protected static void moveLeft() {
		int[] indices = rightList.getSelectedIndices();
		if (indices.length == 0) return;
		for (int i = indices.length - 1; i >= 0; i--) {
			leftData.add(rightData.remove(indices[i]));
		}
		Collections.sort(leftData);
		rightList.setListData(rightData.toArray());
		leftList.setListData(leftData.toArray());
	}

	//-----------------------------------------
	// Utility methods
	//-----------------------------------------

	private static File choosePilotsDatabaseFile( String title,	boolean forReading, File defaultFile ) {

		// The initial "." directory is replaced right after by the editor's remembered directory.
		JFileChooser fileChooser = 
				new JFileChooser(new File("."));
		fileChooser.setDialogTitle(title);
		fileChooser.addChoosableFileFilter(csvFilter);
		fileChooser.addChoosableFileFilter(xlsxFilter);
		// Only csv and xlsx are selectable, with xlsx preselected.
		fileChooser.setAcceptAllFileFilterUsed(false);
		
		fileChooser.setFileFilter(xlsxFilter);
		fileChooser.setCurrentDirectory(MeldeDex.editor().getCurrentDir());
		// defaultFile pre-fills the name field when saving to a new file; null leaves it empty.
		fileChooser.setSelectedFile(defaultFile);

		int returnVal;
		if (forReading) {
			returnVal = fileChooser.showDialog(MeldeDex.editor(), "Open");
		}
		else {
			returnVal = fileChooser.showDialog(MeldeDex.editor(), "Save updated database");
		}

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// The directory is remembered on approval, even if the readability check below then
			// fails.
			MeldeDex.editor().setCurrentDir(fileChooser.getCurrentDirectory());

			File file = fileChooser.getSelectedFile();
			String ext = F3kFileFilter.getExtension(file);
			// A name without a csv or xlsx extension (tested case-insensitively) gets the one
			// matching the selected filter appended; e.g. "pilots" with the csv filter becomes
			// "pilots.csv", and "pilots.txt" with the xlsx filter becomes "pilots.txt.xlsx".
			if ( !(ext.equalsIgnoreCase("csv") || ext.equalsIgnoreCase("xlsx")) ) {
				if (fileChooser.getFileFilter() == xlsxFilter) {
				    file = new File(file.getAbsolutePath() + ".xlsx");
				}
				else if (fileChooser.getFileFilter() == csvFilter) {
					file = new File(file.getAbsolutePath() + ".csv");
				}
				else {
					file = new File(file.getAbsolutePath() + ".xlsx");	
				}
			}
			
			// Readability is checked only for opening; a save target may not exist yet.
			if (forReading && !file.canRead()) {
				JOptionPane.showMessageDialog(MeldeDex.editor(),
						String.format("File \"%s\" could not be opened for reading", file.getAbsolutePath()),
						"File not readable",
						JOptionPane.ERROR_MESSAGE);
				return null;
			}
			return file;

		} else {
			return null;
		}
	}

        /**
         * Returns every row of the file as a String array, header included, or null after showing
         * an error dialog. The extension alone picks the reader: csv goes to CSVReader, anything
         * else to ExcelSpreadsheetReader with argument 0.
         */
        private static List<String[]> readPilotsDatabaseFile(File dataFile) {

		FileReader fr = null;
                
		try {                
                    // check whether file is a csv or xlsx
                    String ext = F3kFileFilter.getExtension(dataFile);                    
                    if (ext.equalsIgnoreCase("csv")) {
        		fr = new FileReader(dataFile);
			CSVReader reader = new CSVReader(fr);
			// readAll completes before the finally block closes the FileReader, so the returned
			// list is fully read when the file is released.
			return reader.readAll();		
                    }
                    else {
                        return ExcelSpreadsheetReader.readAll(dataFile, 0);
                    }
                    
		} catch (Exception e) {
			JOptionPane.showMessageDialog(MeldeDex.editor(),
					String.format("Failed when reading pilot list file \"%s\": \n\n%s", dataFile.getName(), e.getLocalizedMessage()),
					"File read error",
					JOptionPane.ERROR_MESSAGE);

			return null;

		} finally {
			// Only the csv path opens a FileReader; close failures are ignored because the data
			// has already been read or the error already reported.
			if (fr != null) try {fr.close();} catch (IOException e) {}
		} 

	}                    

        
        
        //=====================================================================
        // Methods for merging pilot list to pilot database
        //=====================================================================

        /** 
         * Merge the entries from the pilot list into the database file of the chosen format
         * (csv or xlsx).
	 */
	public static void mergePilotListToDatabaseFile() {
	
		// The chosen file must already exist and be readable; its rows are the base that the
		// registration table is merged into.
		File dataFile = choosePilotsDatabaseFile("Select existing pilot database file", true, null);
		if (dataFile == null) return;
		
		MeldeDex.editor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		try {
			
			// read data from database		
			List<String[]> data = readPilotsDatabaseFile(dataFile);
			if (data == null) return;

                        // remove the header line from the data file
			data.remove(0);

			// read row and column count
			TableModel tableModel = MeldeDex.editor().getRegistrationPane().getTableModel();			
			// Every column of the table is merged, as Create new database file writes them all.
			int nCols = tableModel.getColumnCount();
			
			// retrieve headers
			String[] header = new String[nCols]; 
			// The output header comes from the table's column names, not from the file, so the
			// written file's first row always has the table's layout.
			for (int col = 0; col < nCols; col++) {				
				header[col] = tableModel.getColumnName( col );
			}
			
			// hash the data file using last name + first name as key
			HashMap<String, String[]> pilotData = new HashMap<String, String[]>();
			
			// Same once-only format prompt as in importPilotList, with reply doubling as the
			// already-asked flag.
			int reply = -1;
			for (String[] line : data) {
				
				if (line.length < 3 && reply < 0) {
					reply = JOptionPane.showConfirmDialog(MeldeDex.editor(),
							String.format(
									"Non-standard data format detected in the file: \"%s\"" +
									"\n\nExpected data format must match the Pilot List table or have a minimum " +
									"\nof 3 values in each row: 1 - number, 2 - first name, 3 - last name." +
									"\nThe first row of the file is a header row and is not used." +
									"\n\nDo you want to continue exporting and merging the data anyway?\n\n",
									dataFile.getAbsolutePath()),
							"Export pilot data",							
							JOptionPane.YES_NO_OPTION,
							JOptionPane.QUESTION_MESSAGE);
					
					if (reply != JOptionPane.YES_OPTION) return;
				}
				
				if (line.length == 0) continue;
				
				// create a line to be inserted in the hashMap
				// make sure a number, a first name, and a last name is there
				if (line.length == 1) {
					line = new String[] {"", line[0], ""};
				}
				if (line.length == 2) {
					line = new String[] {"", line[0], line[1]};
				}
				
				// put this in the hash map
				String key = line[RegistrationPane.FIRST_NAME_COLUMN]; // default if a new entry
				// Key is last name followed directly by first name with no separator, e.g. "Doe"
				// and "Jan" give "DoeJan"; table rows below use the same form so matching pilots
				// meet in the map. A later file row with the same key replaces an earlier one.
				if (line.length > 2) key = line[RegistrationPane.LAST_NAME_COLUMN] + line[RegistrationPane.FIRST_NAME_COLUMN];
				
				// Rows shorter than the table are padded with empty strings to nCols; longer rows
				// are kept as they are, extra cells included.
				if (line.length < nCols) {
					// create a longer line and copy the inputs
					String[] newLine = new String[nCols];
					Arrays.fill(newLine, "");
					for (int i = 0; i < line.length; i++) {
						newLine[i] = line[i];
					}
					line = newLine;
				}

				// put it into hash map
				pilotData.put(key, line);
			}
			
			// now run through the pilots list in the GUI and update or append to hashMap
			int nRows = MeldeDex.editor().getCompetition().getCompetitorCount();
			// nRows comes from the competition, which assumes the table model shows one row per
			// competitor.
			for (int row = 0; row < nRows; row++) {
				
				String[] newLine = new String[nCols];
				
				for (int col = 0; col < nCols; col++) {
					// Null cells become empty strings so newLine[i].length() below cannot hit a
					// null table cell.
					newLine[col] = (tableModel.getValueAt(row, col) == null) ? "" : tableModel.getValueAt(row, col).toString();
				}
				
				String key = newLine[RegistrationPane.LAST_NAME_COLUMN] + newLine[RegistrationPane.FIRST_NAME_COLUMN];
				
				if (pilotData.containsKey(key)) {
					// pilot's name already exists in the database
					// empty values in the pilot list are filled in
					// from the pilots database file
					String[] oldLine = pilotData.get(key);
					// The table row wins for every column it has a value in; an empty cell from
					// column 3 on takes the database value. E.g. table Club "" and file Club
					// "Eagles" give "Eagles", while table Club "Falcons" keeps "Falcons". Pilots
					// only in the file keep their file row untouched.
					for (int i = 3; i < nCols; i++) { // start with i = 3 (skip counter, first, and last name)
						if (newLine[i].length() == 0 && i < oldLine.length && oldLine[i].length() > 0) {
							newLine[i] = oldLine[i];
						}
					}
				}
				
				// put this line in the hash map
				pilotData.put(key, newLine);
			}
			
			// now put the data into an ArrayList and add counter
			data.clear();
			// data is reused as the output list: the table header first, then one row per key.
			data.add(header);
                        ArrayList<String> keys = new ArrayList<String>(pilotData.keySet());
                        // Keys sort by String natural order, which is case-sensitive, so
                        // upper-case last names come before lower-case ones; counters are then
                        // renumbered 1, 2, 3 in that order, replacing any numbers from the file or
                        // the table.
                        Collections.sort(keys);
			int counter = 0;
			for (String key : keys) {
				String[] line = pilotData.get(key);
				line[COUNTER] = String.valueOf(++counter);
				data.add(line);
			}

			// choose where to write the new database file
			String[] options = {"Overwrite", "Create new file", "Cancel"};
			// "Overwrite" is index 0 (YES_OPTION) and "Create new file" index 1 (NO_OPTION), the
			// default button; Cancel or closing returns without writing.
			reply = JOptionPane.showOptionDialog(MeldeDex.editor(),
					String.format("Do you want to overwrite file \"%s\"\n"
							+ "or create a new file for the updated pilot database?", dataFile.getAbsoluteFile()),
					"Save updated pilot database",
					JOptionPane.YES_NO_CANCEL_OPTION,
					JOptionPane.QUESTION_MESSAGE,
					null,
					options, 
					options[1]);
			
			if (reply != JOptionPane.YES_OPTION && reply != JOptionPane.NO_OPTION) return;
			else if (reply == JOptionPane.NO_OPTION) {
				// The chooser is pre-filled with the original file, and its extension handling
				// decides csv or xlsx output below.
				dataFile = choosePilotsDatabaseFile("Select file for saving updated pilot database", false, dataFile);
				if (dataFile == null) return;
			}

                        // check if csv or xlsx file
                        String ext = F3kFileFilter.getExtension(dataFile);                    
                        // Output format follows the target's extension, so saving a merged csv
                        // database under an xlsx name writes a spreadsheet.
                        if (ext.equalsIgnoreCase("csv")) {
                            // write the file
                            CSVWriter writer = null;
                            try {
                                    // Closing the writer in the finally block flushes the rows to
                                    // disk; a write error still reaches the outer catch after the
                                    // close.
                                    writer = new CSVWriter(new FileWriter(dataFile));
                                    writer.writeAll(data);
                            } finally {
                                    try {
                                            if (writer != null ) writer.close();
                                    } catch (IOException e) {}
                            }
                        }
                        else {                            
                            // xlsx spreadsheet
                            ExcelSpreadsheetWriter.writeAll(dataFile, "Pilot List", data, true, false);
                        }
			
		} catch (Exception e) {
			// Read errors were already reported by readPilotsDatabaseFile; this catches failures
			// from header removal, merging and writing.
			JOptionPane.showMessageDialog(MeldeDex.editor(),
					String.format("Failed when writing pilot data to file \"%s\": %n%n%s", dataFile.getName(), e.getLocalizedMessage()),
					"File write error",
					JOptionPane.ERROR_MESSAGE);

			e.printStackTrace();

		} finally {
			MeldeDex.editor().setCursor(Cursor.getDefaultCursor());
		}

	}				 	 
	//======================================
	
	/**
	 * Import contest data in the F3XVault format into the contest pane.
	 */
	public static void importF3XVaultFile() {

            // The existing contest is replaced by a fresh competition only once the file has
            // passed every header check and the event type is known; earlier returns leave it
            // unchanged.
            Competition competition = MeldeDex.editor().getCompetition();
            if (competition.getCompetitorCount() > 0) {
                int reply = JOptionPane.showConfirmDialog(MeldeDex.editor(),
                                "All existing contest data will be deleted and a new contest created.\nDo you want to continue?",
                                "Import F3XVault data file",
                                JOptionPane.OK_CANCEL_OPTION,
                                JOptionPane.WARNING_MESSAGE);
                if (reply != JOptionPane.OK_OPTION) return;
            }

            // Only csv names are returned by this chooser, so readPilotsDatabaseFile takes its
            // CSVReader path.
            File dataFile = chooseF3XVaultFile("Select F3XVault data file for importing", null);
            if (dataFile == null) return;

            // read csv file
            MeldeDex.editor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            try {
                // read data from database                    
                List<String[]> data = readPilotsDatabaseFile(dataFile);
                if (data == null) return;

                // process basic instructions in first several lines of file
                if (data.size() < 8) {
                    JOptionPane.showMessageDialog(MeldeDex.editor(),
                        String.format("\nFile \"%s\" is not a valid F3XVault data file", dataFile.getAbsolutePath()),
                        "Invalid file format",
                        JOptionPane.ERROR_MESSAGE);

                    return;
                }
                
                // The first eight rows are fixed key/value pairs; each must have exactly two
                // cells, with the expected key in column 0 in this order and the value in column
                // 1.
                String[] line1 = data.get(0);
                String[] line2 = data.get(1);
                String[] line3 = data.get(2);
                String[] line4 = data.get(3);
                String[] line5 = data.get(4);
                String[] line6 = data.get(5);
                String[] line7 = data.get(6);
                String[] line8 = data.get(7);
                
                if (line1.length != 2 || !line1[0].equals("Event_ID") ||
                    line2.length != 2 || !line2[0].equals("Event_Name") ||
                    line3.length != 2 || !line3[0].equals("Event_Location") ||
                    line4.length != 2 || !line4[0].equals("Start_Date") ||
                    line5.length != 2 || !line5[0].equals("End_Date") ||
                    line6.length != 2 || !line6[0].equals("Contest_Director") ||
                    line7.length != 2 || !line7[0].equals("Event_Type") ||
                    line8.length != 2 || !line8[0].equals("Number_Rounds")) {
                    
                    JOptionPane.showMessageDialog(MeldeDex.editor(),
                        String.format("\nFile \"%s\" is not a valid F3XVault data file", dataFile.getAbsolutePath()),
                        "Invalid file format",
                        JOptionPane.ERROR_MESSAGE);

                    return;
                }

                // Event type comes from the exact Event_Type text; any other text aborts before a
                // competition is created.
                int eventType = COMP_TYPE_UNKNOWN;
                switch(line7[1]) {
                    case "F3K Hand Launch" : eventType = COMP_TYPE_F3K; break;
                    case "F3J Thermal Duration" : eventType = COMP_TYPE_F3J; break;
                    case "Thermal Duration" : eventType = COMP_TYPE_TD; break;
                    case "F5J Thermal Duration" : eventType = COMP_TYPE_F5J; break;
                    default :
                        // invalid event type
                        JOptionPane.showMessageDialog(MeldeDex.editor(),
                            String.format("\nEvent type \"%s\" is not supported by MeldeDex", line7[1]),
                            "Invalid event type",
                            JOptionPane.ERROR_MESSAGE);

                        return;
                }
                
                // create new competition
                competition = MeldeDex.editor().createNewCompetition(eventType);
                // Event_ID must be an integer, otherwise NumberFormatException ends the import in
                // the catch block.
                competition.setF3xvaultID(Integer.parseInt(line1[1]));
                competition.setCompetitionName(line2[1]);
                // Dates that MergeResultsUtils.parseDate cannot read come back null and are left
                // unset; readable ones are stored reformatted with the MM-dd-yyyy pattern.
                Date startDate = MergeResultsUtils.parseDate(line4[1]);
                if (startDate != null) {
                    String date = new SimpleDateFormat("MM-dd-yyyy").format(startDate); 
                    competition.setDate(date);
                }

                // data.get(4) is the End_Date row, line5.
                Date endDate = MergeResultsUtils.parseDate(data.get(4)[1]);
                if (endDate != null) {
                    String date = new SimpleDateFormat("MM-dd-yyyy").format(endDate); 
                    competition.setEndDate(date);
                }
                
                // Rounds are set only when positive; nRounds also bounds the task and group loops
                // below.
                int nRounds = Integer.parseInt(data.get(7)[1]);
                if (nRounds > 0) {
                    competition.setNumberOfRounds(nRounds);
                }
                
                // get a task for each round if F3K
                if (eventType == COMP_TYPE_F3K) {
                    // read the list of tasks
                    for (int round = 0; round < nRounds; round++) {
                        // The ninth row holds one task code per round starting at column 1; a row
                        // with fewer than nRounds + 1 cells throws and is reported by the catch.
                        String taskCode = data.get(8)[round + 1];
                        
                        switch (taskCode) {
                            case "f3k_a" : competition.setRoundTask(round,StdTask.F3K_A); break;
                            case "f3k_b" : competition.setRoundTask(round,StdTask.F3K_B); break;
                            case "f3k_c" : competition.setRoundTask(round,StdTask.F3K_C); break;
                            case "f3k_d" : competition.setRoundTask(round,StdTask.F3K_D); break;
                            case "f3k_e" : competition.setRoundTask(round,StdTask.F3K_E); break;
                            case "f3k_a2" : competition.setRoundTask(round,StdTask.F3K_A2); break;
                            case "f3k_b2" : competition.setRoundTask(round,StdTask.F3K_B2); break;
                            case "f3k_c2" : competition.setRoundTask(round,StdTask.F3K_C2); break;
                            case "f3k_d2" : competition.setRoundTask(round,StdTask.F3K_D); break; // use D instead
                            case "f3k_e2" : competition.setRoundTask(round,StdTask.F3K_E); break; // use E instead
                            case "f3k_c3" : competition.setRoundTask(round,StdTask.F3K_C3); break;
                            case "f3k_f" : competition.setRoundTask(round,StdTask.F3K_F); break;
                            case "f3k_g" : competition.setRoundTask(round,StdTask.F3K_G); break;
                            case "f3k_h" : competition.setRoundTask(round,StdTask.F3K_H); break;
                            case "f3k_i" : competition.setRoundTask(round,StdTask.F3K_I); break;
                            case "f3k_j" : competition.setRoundTask(round,StdTask.F3K_J); break;
                            case "f3k_k" : competition.setRoundTask(round,StdTask.F3K_K); break;
                            case "f3k_l" : competition.setRoundTask(round,StdTask.F3K_L); break;
                            case "f3k_m" : competition.setRoundTask(round,StdTask.F3K_M); break;
                            case "f3k_n" : competition.setRoundTask(round,StdTask.F3K_N); break;
                            // An unknown code only warns, leaving that round's task as the new
                            // competition set it, and the loop goes on.
                            default:
                                JOptionPane.showMessageDialog(MeldeDex.editor(),
                                    String.format("\nUnknown task code \"%s\" for round %d.", taskCode, round+1),
                                    "Unknown task code",
                                    JOptionPane.WARNING_MESSAGE);
                        }
                    }
                }
                
                // advance to pilot data
                int row = 8;
                String[] header = null;
				// Searches from row 8 for the "Pilot_id" header row, ignoring case; on a match row
				// is advanced past it so the loop below starts at the first pilot. If no row
				// matches, row ends at data.size() and no pilots are read.
				for (; row < data.size(); row++) {
					header = data.get(row);
					if (header != null && header.length != 0 && header[0].trim().length() != 0 &&
							header[0].equalsIgnoreCase("Pilot_id")) {
						row++;
						break;
					}
				}
		
				// retrieve the headers of the columns, with no position left from an earlier import
				TAG = FIRST_NAME = LAST_NAME = CLASS = AMA = FAI = FAI_LICENSE = TEAM = RND_STARTS = -1;
				// Header names are matched exactly, ignoring case. The scan stops at Round_1, so
				// columns after it are never mapped and must be the round columns.
				for (int i = 0; i < header.length; i++) {
					if (header[i].equalsIgnoreCase("Pilot_Bib")) TAG = i;
					else if (header[i].equalsIgnoreCase("First_Name")) FIRST_NAME = i;
					else if (header[i].equalsIgnoreCase("Last_Name")) LAST_NAME = i;
					else if (header[i].equalsIgnoreCase("Pilot_Class")) CLASS = i;
					else if (header[i].equalsIgnoreCase("AMA")) AMA = i;
					else if (header[i].equalsIgnoreCase("FAI")) FAI = i;
					else if (header[i].equalsIgnoreCase("FAI License")) FAI_LICENSE = i;
					else if (header[i].equalsIgnoreCase("Team_Name")) TEAM = i;
					else if (header[i].equalsIgnoreCase("Round_1")) {
						RND_STARTS = i;
						break;
					}
				}
				
				
				// import data for the pilots
				while (row < data.size()) {

					String[] line = data.get(row);
					// Rows with an empty first cell, such as blank separator lines, are skipped.
					if (line == null || line.length == 0 || line[0].trim().length() == 0) {
						 row++;
						 continue;
					}

					// Column 0 is the F3XVault pilot id and must be an integer.
					int f3xVaultID = Integer.parseInt(line[0]);
					String amaNum = (AMA >= 0) ? line[AMA] : null;
					String faiNum = (FAI >= 0) ? line[FAI] : null;
					String ama_fai_num = amaNum;
					// The AMA number wins; the FAI number is used only when the AMA cell is absent
					// or blank, e.g. AMA "" and FAI "123" store "123".
					if (amaNum == null || amaNum.trim().length() == 0) ama_fai_num = faiNum;

					// load values into a new Competitor object 
					Competitor aPilot = new Competitor(competition, line[FIRST_NAME], line[LAST_NAME]);
					if (TAG >= 0) aPilot.setProperty("Tag", line[TAG]);
					if (CLASS >= 0) aPilot.setProperty("Class", line[CLASS]);
					if (TEAM >= 0) aPilot.setProperty("Team", line[TEAM]);
					if (ama_fai_num != null && ama_fai_num.trim().length() != 0) aPilot.setProperty("FAI/AMA Num", ama_fai_num.trim());
					
					aPilot.setF3xvaultID(f3xVaultID);
					// The pilot is added before its groups are set; setGroupNum then updates the
					// same object.
					competition.addCompetitor(aPilot);                	

					// start groups
					for (int round = 0; round < nRounds; round++) {
						// Group letters are upper-cased before conversion, so "b" and "B" give the
						// same group; e.g. groups A, B, blank, C over four rounds set rounds 1 and
						// 2 only, since the first blank round ends the loop.
						if (line[RND_STARTS + round].trim().length() > 0) {
							int groupNum = Competition.groupLetterToNumber(line[RND_STARTS + round].toUpperCase());
							aPilot.setGroupNum(round, groupNum);
						}
						else break; // stop at the first round without a group
					}

					// row advances only here or at a skipped row, so each row is visited once.
					row++;
				}

            } catch (Exception e) {
                JOptionPane.showMessageDialog(MeldeDex.editor(),
                        String.format("Failed when importing pilot data from file \"%s\": %n%n%s", dataFile.getName(), e.getLocalizedMessage()),
                        "File read error",
                        JOptionPane.ERROR_MESSAGE);

                e.printStackTrace();

            } finally {
                MeldeDex.editor().setCursor(Cursor.getDefaultCursor());
            }
	}
	
        /**
         * Like choosePilotsDatabaseFile but offers csv only and always opens for reading: any
         * other extension gets ".csv" appended, e.g. "event" becomes "event.csv", and the result
         * must be readable or null is returned after an error message.
         */
        private static File chooseF3XVaultFile(String title, File defaultFile) {

            JFileChooser fileChooser = 
                            new JFileChooser(new File("."));
            fileChooser.setDialogTitle(title);
            fileChooser.addChoosableFileFilter(csvFilter);			
            fileChooser.setAcceptAllFileFilterUsed(false);
            fileChooser.setCurrentDirectory(MeldeDex.editor().getCurrentDir());
            fileChooser.setSelectedFile(defaultFile);

            int returnVal = fileChooser.showDialog(MeldeDex.editor(), "Open");

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                    MeldeDex.editor().setCurrentDir(fileChooser.getCurrentDirectory());

                    File file = fileChooser.getSelectedFile();
                    String ext = F3kFileFilter.getExtension(file);
                    if ( !ext.equalsIgnoreCase("csv"))
                        file = new File(file.getAbsolutePath() + ".csv");

                    if (!file.canRead()) {
                            JOptionPane.showMessageDialog(MeldeDex.editor(),
                                    String.format("File \"%s\" could not be opened for reading", file.getAbsolutePath()),
                                    "File not readable",
                                    JOptionPane.ERROR_MESSAGE);
                            return null;
                    }
                    return file;

            } else {
                    return null;
            }
        }
}
